package com.privovan.odscanner;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class SyncHelper {
    /**
     * Registers an account with no password or extras. The account is returned whether or not
     * addAccountExplicitly succeeds, for example when it already exists.
     */
    public static Account CreateSyncAccount(Context context, String name, String type) {

        // Create the account type and default account
        Account newAccount = new Account(name, type);

        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        accountManager.addAccountExplicitly(newAccount, null, null);

        return newAccount;
    }
}
