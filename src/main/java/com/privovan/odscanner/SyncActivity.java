/*
 * Full data sync screen. onCreate clears the status views and starts MyManualSyncTask, which
 * verifies the device and partner status and then runs the sync stages one after another on a
 * background thread, sending each step as a progressResults value. onProgressUpdate turns
 * step/totalSteps into the overall percentage and record/totalRecords into the detail progress bar
 * and count text. onPostExecute writes LastSyncDate, which StartupActivity uses for its one-day
 * resync check, then opens the screen that matches the result string and finishes. The task
 * reaches the activity only through a weak reference, and onDestroy cancels it.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privovan.odscanner.api.ODScannerAPI;
import com.privovan.odscanner.api.models.ItemDiscountGetDeletedResponse;
import com.privovan.odscanner.api.models.ItemDiscountGetResponse;
import com.privovan.odscanner.repositories.DataManager;
import com.privovan.odscanner.repositories.Network;
import com.privovan.odscanner.repositories.PartnerSettingItem;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class SyncActivity extends AppCompatActivity {

    /**
     * Written on the background thread when verifyDevice returns a different positive partner ID,
     * and read in onPostExecute; AsyncTask makes fields set in doInBackground visible there.
     */
    Integer newPartnerID = 0;

    private MyManualSyncTask backgroundTask;

    /**
     * One progress message. step out of totalSteps (15 in every message here) drives the
     * percentage, and record out of totalRecords drives the detail bar; a totalRecords of 0 means
     * the message carries no per-record count.
     */
    private static class progressResults {
        private Integer step;
        private Integer totalSteps;
        private Integer record;
        private Integer totalRecords;
        private String message;

        private progressResults(Integer currentStep, Integer steps, Integer currentRecord, Integer records, String progressMessage) {
            this.step = currentStep;
            this.totalSteps = steps;
            this.record = currentRecord;
            this.totalRecords = records;
            this.message = progressMessage;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        TextView tvSubStatus = findViewById(R.id.subStatus);
        TextView tvPercent = findViewById(R.id.tvPercentComplete);
        TextView tvErrorMsg = findViewById(R.id.errorMsg);

        tvPercent.setText(" 0%");
        tvSubStatus.setText("");
        tvErrorMsg.setText("");

        backgroundTask = new MyManualSyncTask(this);
        backgroundTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a destroyed
        // screen neither records LastSyncDate nor starts another activity.
        if (backgroundTask != null) backgroundTask.cancel(true);
    }

    /**
     * Static and holding only a WeakReference, so the queued callbacks do not keep the activity
     * alive; each one fetches the activity and stops if it is gone or finishing.
     */
    private static class MyManualSyncTask extends AsyncTask<String, progressResults, String> {

        private final WeakReference<SyncActivity> activityReference;

        MyManualSyncTask(SyncActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            SyncActivity activity = activityReference.get();
            // An empty result still goes to onPostExecute, which repeats the same check before
            // acting.
            if (activity == null || activity.isFinishing()) return "";

            try {
                progressResults deviceResults = new progressResults(0, 15, 0, 0, "Verifying Device");
                publishProgress(deviceResults);
                Device device = new Device();
                int partnerID = device.getPartnerID();
                int mPartnerID = device.verifyDevice();

                // && binds before ||, so this reads as -1, or -777 together with a getPartnerID of
                // zero or less, the same rule as StartupActivity. Example: 0 and -777 gives
                // RegisterDevice, while 5 and -777 continues.
                if (mPartnerID == -1 || mPartnerID == -777 && partnerID <= 0) {
                    return "RegisterDevice";
                }

                // Example: getPartnerID 5 and verifyDevice 8 stores 8 for the ChangePartner intent
                // extra.
                if (partnerID != mPartnerID && mPartnerID > 0) {
                    activity.newPartnerID = mPartnerID;
                    return "ChangePartner";
                }

                // The status is compared without regard to case; t or c logs out and sends the
                // user to the login screen before any data is synced.
                String partnerStatus = device.getPartnerStatus();
                if (partnerStatus != null) {
                    partnerStatus = partnerStatus.toLowerCase();
                    if (partnerStatus.equals("t") || partnerStatus.equals("c")) {
                        App.logout();
                        return "UserLogin";
                    }
                }

                // All data objects are built before the stages run. Most stages first publish a
                // header with totalRecords 0, which sets the detail bar's max to 0 and clears the
                // count text. Then the stage's listener reports (currentStep, totalSteps) as
                // record counts under the same step number.
                EmployeeData employeeData = new EmployeeData();

                ItemData itemData = new ItemData(App.getContext());

                ItemPackData itemPackData = new ItemPackData(App.getContext());

                VendorData vendorData = new VendorData(App.getContext());

                VendorItemData vendorItemData = new VendorItemData(App.getContext());
                VendorItemDealData vendorItemDealData = new VendorItemDealData(App.getContext());

                AssociatedPartnersData associatedPartnersData = new AssociatedPartnersData((App.getContext()));

               deviceResults = new progressResults(1, 15, 0, 0, "Syncing Employees");
                publishProgress(deviceResults);
                employeeData.syncData();

                deviceResults = new progressResults(2, 15, 0, 0, "Checking For Item Changes");
                publishProgress(deviceResults);
                // Example: step 2 shows round(2/15*100) = 13%. The listener's values only move the
                // detail bar and counts, never the percentage.
                itemData.setOnSyncProgessListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(2, 15, currentStep, totalSteps, "Syncing Items");
                    publishProgress(innerResults);
                });
                itemData.SyncData();

                deviceResults = new progressResults(3, 15, 0, 0, "Checking For Pack Item Changes");
                publishProgress(deviceResults);
                itemPackData.setOnSyncProgessListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(3, 15, currentStep, totalSteps, "Syncing Pack Items");
                    publishProgress(innerResults);
                });
                itemPackData.SyncData();

                deviceResults = new progressResults(4, 15, 0, 0, "Checking For Vendor Changes");
                publishProgress(deviceResults);
                vendorData.setOnSyncProgessListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(4, 15, currentStep, totalSteps, "Syncing Vendors");
                    publishProgress(innerResults);
                });
                vendorData.syncData();

                // Brand and item overrides have no listener, so these steps show only their header
                // message.
                deviceResults = new progressResults(5, 15, 0, 0, "Syncing Brand Overrides");
                publishProgress(deviceResults);
                vendorData.syncBrandOverrides();

                deviceResults = new progressResults(6, 15, 0, 0, "Syncing Item Overrides");
                publishProgress(deviceResults);
                vendorData.syncItemOverrides();

                deviceResults = new progressResults(7, 15, 0, 0, "Checking For Vendor Item Changes");
                publishProgress(deviceResults);
                vendorItemData.setOnSyncProgessListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(7, 15, currentStep, totalSteps, "Syncing Vendor Items");
                    publishProgress(innerResults);
                });
                vendorItemData.syncData();

                deviceResults = new progressResults(8, 15, 0, 0, "Checking For Vendor Deal Changes");
                publishProgress(deviceResults);
                vendorItemDealData.setOnSyncProgessListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(8, 15, currentStep, totalSteps, "Syncing Vendor Deals");
                    publishProgress(innerResults);
                });
                vendorItemDealData.syncData();

                deviceResults = new progressResults(9, 15, 0, 0, "Checking For Deleted Items");
                publishProgress(deviceResults);
                // Deleted items report through a second listener on the same itemData object used
                // for step 2.
                itemData.setOnSyncDeletedProgressListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(9, 15, currentStep, totalSteps, "Syncing Deleted Items");
                    publishProgress(innerResults);
                });
                itemData.syncItemsDeleted();

                deviceResults = new progressResults(10, 15, 0, 0, "Syncing Settings");
                publishProgress(deviceResults);
                // The version is kept in an effectively final local so the anonymous Network can
                // return it when findAll asks for it.
                Long version = DataManager.getInstance().getPartnerSettingRepository().getVersion();
                List<? extends PartnerSettingItem> partnerSettingList = DataManager.getInstance().getPartnerSettingRepository().
                        findAll(new Network<Long>() {
                            @Override
                            public Long getData() {
                                return version;
                            }
                        });
                // A null list counts as zero settings, so the header shows no count and the loop
                // is skipped.
                int partnerSettingTotal = 0;
                if (partnerSettingList != null) {
                    partnerSettingTotal = partnerSettingList.size();
                }
                deviceResults = new progressResults(10, 15, 0, partnerSettingTotal, "Syncing Settings");
                publishProgress(deviceResults);
                if (partnerSettingList != null) {
                    int partnerSettingCount = 0;
                    for (PartnerSettingItem item : partnerSettingList) {
                        // The count rises after each write, so the published number is how many
                        // settings have already been stored.
                        DataManager.getInstance().getPartnerSettingRepository().replace(item, item);
                        partnerSettingCount++;
                        deviceResults = new progressResults(10, 15, partnerSettingCount, partnerSettingTotal, "Syncing Settings");
                        publishProgress(deviceResults);
                    }
                }

                // Deleted discounts keep their own last-version entry under the key
                // ItemDiscountDeleted, which is sent to the API with the verified partner ID.
                long lastVersion = DataManager.getInstance().getsLastSyncVersionRepository().getLastVersion("ItemDiscountDeleted");
                List<ItemDiscountGetDeletedResponse> listDeletedItemDiscounts = ODScannerAPI.getDeletedItemDiscounts(mPartnerID, lastVersion);
                int totalDeletedItemDiscounts = 0;
                if (listDeletedItemDiscounts != null) {
                    totalDeletedItemDiscounts = listDeletedItemDiscounts.size();
                }
                deviceResults = new progressResults(11, 15, 0, totalDeletedItemDiscounts, "Syncing Deleted Item Discounts");
                publishProgress(deviceResults);
                if (listDeletedItemDiscounts != null && totalDeletedItemDiscounts > 0) {
                    int count = 0;
                    // currentVersion moves only after remove returns, so the saved version is that
                    // of the last removed discount. Example: with versions 10, 11 and 12, a throw
                    // on the third saves 11, the exception is printed and the sync goes on to item
                    // discounts.
                    long currentVersion = lastVersion;
                    try {
                        for (ItemDiscountGetDeletedResponse discount : listDeletedItemDiscounts) {
                            count++;
                            deviceResults = new progressResults(11, 15, count, totalDeletedItemDiscounts, "Syncing Deleted Item Discounts");
                            publishProgress(deviceResults);
                            DataManager.getInstance().getItemDiscountRepository().remove(discount.getDiscountId());
                            currentVersion = discount.getVersion();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // remember the last processed version even when the loop fails
                        DataManager.getInstance().getsLastSyncVersionRepository().upsert("ItemDiscountDeleted", currentVersion);
                    }
                }

                // Item discounts take their version from the discount repository itself, not from
                // the last-version store used for deletions.
                Long discountVersion = DataManager.getInstance().getItemDiscountRepository().getVersion();
                List<ItemDiscountGetResponse> listItemDiscounts = ODScannerAPI.getItemDiscounts(mPartnerID, discountVersion);
                int totalItemDiscounts = 0;
                if (listItemDiscounts != null) {
                    totalItemDiscounts = listItemDiscounts.size();
                }

                deviceResults = new progressResults(12, 15, 0, totalItemDiscounts, "Syncing Item Discounts");
                publishProgress(deviceResults);
                if (listItemDiscounts != null) {
                    int count = 0;
                    for (ItemDiscountGetResponse itemDiscount : listItemDiscounts) {
                        count++;
                        // The count is published before the write, so the bar shows n/n while the
                        // last discount is still being stored.
                        deviceResults = new progressResults(12, 15, count, totalItemDiscounts, "Syncing Item Discounts");
                        publishProgress(deviceResults);
                        DataManager.getInstance().getItemDiscountRepository().replace(itemDiscount.getDiscountId(), itemDiscount.getItemId(),
                                itemDiscount.getBuyQuantity(), itemDiscount.getMoreFlag(), itemDiscount.getDiscountAmount(), itemDiscount.getDiscountAmountType(),
                                itemDiscount.getStartDate(), itemDiscount.getEndDate(), itemDiscount.getDiscountRound(), itemDiscount.getDiscountLabel(),
                                itemDiscount.getVersion());
                    }
                }

                // Step 13 has no header message, so until the listener first reports, the screen
                // still shows the item-discount counts.
                associatedPartnersData.setOnSyncProgressListener((currentStep, totalSteps) -> {
                    progressResults innerResults = new progressResults(13, 15, currentStep, totalSteps, "Syncing Associated Partners");
                    publishProgress(innerResults);
                });
                associatedPartnersData.syncData();

                // Step 15 gives 100%, and the 200 ms sleep keeps that message on screen before
                // onPostExecute moves on.
                deviceResults = new progressResults(15, 15, 0, 0, "Syncing Complete");
                publishProgress(deviceResults);
                SystemClock.sleep(200);
            }
            catch(Exception ex) {
                // An exception outside the discount-deletion loop skips the remaining stages, but
                // the result is still Finished, so onPostExecute records LastSyncDate and opens
                // MainActivity.
                ex.printStackTrace();
            }
            return "Finished";
        }

        @Override
        protected void onProgressUpdate(progressResults... values) {
            SyncActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;
            // Views are looked up on each update because the task keeps no view references, only
            // the weak activity reference.
            TextView tvSubStatus = activity.findViewById(R.id.subStatus);
            TextView tvPercent = activity.findViewById(R.id.tvPercentComplete);
            TextView tvProgressCounts = activity.findViewById(R.id.progressCounts);
            ProgressBar progessBarDetails = activity.findViewById(R.id.detailsProgress);

            for (int i = 0; i < values.length; i++) {
                progressResults innerResults = values[i];
                // Casting to double avoids integer division: step 13 gives 86.67, which rounds to
                // 87%.
                tvPercent.setText(String.valueOf(Math.round((double)innerResults.step / (double)innerResults.totalSteps * 100)) + "%");
                tvSubStatus.setText(innerResults.message);

                // The max is changed only when it differs and is set before setProgress, so the
                // progress is measured against the current stage's total.
                if (progessBarDetails.getMax() != innerResults.totalRecords)
                {
                    progessBarDetails.setMax(innerResults.totalRecords);
                }

                progessBarDetails.setProgress(innerResults.record);

                if (innerResults.totalRecords > 0) {
                    tvProgressCounts.setText(String.valueOf(innerResults.record) + "/" + String.valueOf(innerResults.totalRecords));
                }
                else {
                    tvProgressCounts.setText("");
                }
            }
        }

        @Override
        protected void onPostExecute(String mResult) {
            SyncActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;

            SharedPreferences settings = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_prefs), 0);
            SharedPreferences.Editor editor = settings.edit();

            // LastSyncDate is stored for every result that gets here, including RegisterDevice,
            // ChangePartner and UserLogin. StartupActivity sends the user back here when the value
            // is missing or more than a day away from now.
            editor.putLong("LastSyncDate", (new Date()).getTime());
            editor.apply();


            // Finished and the empty string both fall to default and open MainActivity.
            switch(mResult){
                case "RegisterDevice":
                    activity.startActivity(new Intent(activity, RegisterDeviceActivity.class));
                    break;
                case "ChangePartner":
                    Intent changePartnerIntent =  new Intent(activity, ChangePartnerActivity.class);
                    changePartnerIntent.putExtra("NewPartnerID", activity.newPartnerID);
                    activity.startActivity(changePartnerIntent);
                    break;
                case "UserLogin":
                    activity.startActivity(new Intent(activity, MainLoginActivity.class));
                    break;
                default:
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
            }
            activity.finish();
            System.gc();
        }

    }
}
