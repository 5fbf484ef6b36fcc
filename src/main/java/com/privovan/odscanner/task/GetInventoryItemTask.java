/*
 * Declares an AsyncTask that takes string arguments and yields an InventoryItem; as shown, the
 * background step returns null and the pre- and post-execute hooks only defer to AsyncTask.
 */
package com.privovan.odscanner.task;

import android.os.AsyncTask;

import com.privovan.odscanner.models.InventoryItem;

public class GetInventoryItemTask extends AsyncTask<String, String, InventoryItem>{
    private String barcode;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(InventoryItem inventoryItem) {
        super.onPostExecute(inventoryItem);
    }

    @Override
    protected InventoryItem doInBackground(String... strings) {
        return null;
    }
}
