/*
 * Uploads the selected local orders to the server on a background task and shows progress and the
 * outcome. onCreate finds the status views and starts MyTask. doInBackground records the upload
 * time, reads the selected vendor and group pairs from the launching intent, and gathers their
 * items from OrderData. It then builds a JSON array, posts it, and parses the batch id, status and
 * message from the reply. publishProgress drives onProgressUpdate on the UI thread. onPostExecute
 * hides the progress views and shows either the confirmation section or the error section,
 * depending on the status. Local orders are removed only when the server reports Success.
 */
package com.privovan.odscanner;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privovan.odscanner.models.orderListSelected;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUploadActivity extends AppCompatActivity {
    TextView tvConfirmationNumber, tvStatus, tvSubStatus, tvPercent, tvErrorMsg, tvErrorDetail, tvProgressCounts;
    LinearLayout subStatusSection, confirmationSection, errorSection;
    ProgressBar pbMain, pbDetailsProgress;
    private String mDeviceId ;


    DatabaseHelper db;

    public static final String ACCOUNT = "sync";
    Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_upload);


        try {
            tvStatus = (TextView) findViewById(R.id.mainStatus);
            tvSubStatus = (TextView) findViewById(R.id.subStatus);
            tvPercent = (TextView) findViewById(R.id.tvPercentComplete);
            tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
            tvErrorDetail = (TextView) findViewById(R.id.tvErrorDetail);
            tvProgressCounts = (TextView) findViewById(R.id.progressCounts);
            tvConfirmationNumber = (TextView) findViewById(R.id.tvConfirmationNumber);

            pbDetailsProgress = (ProgressBar) findViewById(R.id.detailsProgress);
            pbMain = (ProgressBar)findViewById(R.id.progressBar);


            subStatusSection = (LinearLayout) findViewById(R.id.subStatusSection);
            confirmationSection = (LinearLayout) findViewById(R.id.confirmationSection);
            errorSection = (LinearLayout) findViewById(R.id.errorSection);

            // Starts the display at zero with empty text before the task sends its first progress
            // update.
            tvPercent.setText(" 0%");
            tvSubStatus.setText("");
            tvErrorMsg.setText("");
            tvErrorDetail.setText("");


            // The activity is passed both as the Context and as the Activity for the task.
            new MyTask(OrderUploadActivity.this, this).execute();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * One progress snapshot. step and totalSteps drive the percentage, and record and totalRecords
     * drive the detail bar. Every update sent in this file uses 4 steps and 0 records.
     */
    private class progressResults {
        public Integer step ;
        public Integer totalSteps ;
        public Integer record ;
        public Integer totalRecords ;
        public String message;

        public progressResults ( Integer Step, Integer TotalSteps, Integer Record, Integer TotalRecords, String Message) {
            step = Step;
            totalSteps=TotalSteps;
            record=Record;
            totalRecords = TotalRecords;
            message=Message;
        }
    }

    /**
     * Result handed to onPostExecute. BatchID is -1 after an exception, 0 when there is nothing to
     * send, and otherwise the server's value. Status is "Error", "No Orders", or the server's
     * status string.
     */
    private class backgroundResults{
        public Long BatchID;
        public String Status;
        public String ResultMsg;
        public String ResultDetails;
    }

    /**
     * No parameters are passed to execute; progress arrives as progressResults and the result as
     * backgroundResults.
     */
    private class MyTask extends AsyncTask<String, progressResults, backgroundResults> {
        private Context mContext;
        private Activity mActivity;
        private Exception mException;
        private  Device mDevice;
        private String mDeviceID;
        OkHttpClient client = new OkHttpClient();

        public MyTask(Context context, Activity activity) {
            mContext = context;
            mActivity = activity;
            mDevice = new Device();


        }

        @Override
        protected backgroundResults doInBackground(String... params) {

            backgroundResults myResults = new backgroundResults();
            List<OrderData.OrderItem> myOrderItems;
            ArrayList<orderListSelected> mySelectedIDs;
            OrderData myOrderData = new OrderData(mActivity);
            String resultResp = "";


            //Record the last order upload date
            SharedPreferences.Editor spEditor = getSharedPreferences(getResources()
                    .getString(R.string.shared_prefs), Context.MODE_PRIVATE).edit();

            // Stored as epoch milliseconds before the upload is attempted, so it is written
            // whatever the outcome.
            spEditor.putLong("LastOrderUploadDate", new Date().getTime());
            spEditor.apply();

            try {

                myOrderItems = new ArrayList<>();

                getIntent().getStringExtra("selectedType");
                // The launching intent must carry selectedIDs as a serializable ArrayList of
                // orderListSelected, each holding a vendorID and a groupID.
                mySelectedIDs = (ArrayList<orderListSelected>) getIntent().getSerializableExtra("selectedIDs");
                publishProgress(new progressResults(0, 4, 0,0,"Getting Items To Order"));

                for (int i = 0; i < mySelectedIDs.size(); i++) {
                    orderListSelected selected = mySelectedIDs.get(i);
                    List<OrderData.OrderItem> selectedType1 = myOrderData.getOrderItems(selected.vendorID, selected.groupID);

                    // A null item list for a pair is skipped, so pairs with nothing stored add
                    // nothing.
                    if (selectedType1 != null)
                        myOrderItems.addAll(selectedType1);
                }


                if (!myOrderItems.isEmpty()) {

                    //Prepare web request
                    publishProgress(new progressResults(1, 4, 0,0,"Preparing Request"));
                    String upcRequest="";
                    for (OrderData.OrderItem item : myOrderItems) {
                        // Each item becomes one object with groupId, vendorId, a fixed
                        // vendorPartnerId of 0, upc taken from ItemID, and quantity taken from
                        // OrderQty. Every object is followed by a comma.
                        upcRequest+="{" +
                                " \"groupId\": \"" + item.GroupID + "\"," +
                                " \"vendorId\": \"" + item.VendorID + "\"," +
                                " \"vendorPartnerId\": 0," +
                                " \"upc\": \"" + item.ItemID + "\"," +
                                " \"quantity\": " + item.OrderQty +
                                "  },";
                    }

                    //Remove last ,
                    upcRequest = upcRequest.replaceAll(",$","");
                    // For example, two items become "{...},{...}," and, once the trailing comma is
                    // removed and the brackets are added, "[{...},{...}]".
                    upcRequest = "[" + upcRequest +"]";

                    MediaType JSON = MediaType.parse("application/json");

                    publishProgress(new progressResults(2, 4, 0,0,"Sending Request"));
                    // The partner id comes from Device, and the username query value is fixed.
                    Request request = new Request.Builder()
                            .url(App.getBaseURL() + "/PurchaseOrder/UploadOrder?partnerId=" + mDevice.getPartnerID() + "&username=dt")
                            .post(RequestBody.create(JSON, upcRequest))
                            .build();



                    // Builds a client from the shared App.httpClient with a 10 second connect
                    // timeout and 180 second read and write timeouts. The call blocks this
                    // background thread until the whole body has been read as a string.
                    resultResp = App.httpClient.newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180, TimeUnit.SECONDS)
                            .build().newCall(request).execute().body().string();


                    //Set the Request results
                    JSONObject responseObj = new JSONObject(resultResp);
                    // A missing key or a reply that is not JSON throws JSONException. It is caught
                    // below, and the raw reply is kept in ResultDetails.
                    myResults.BatchID=responseObj.getLong("batchID");
                    myResults.Status=responseObj.getString("status");
                    myResults.ResultMsg=responseObj.getString("resultMsg");

                    publishProgress(new progressResults(3, 4, 0,0,"Cleaning Up"));

                    // Local orders are removed only when the server reports success.
                    if ("Success".equals(myResults.Status))
                        myOrderData.removeSentOrders(myResults.BatchID, mySelectedIDs);

                    publishProgress(new progressResults(4, 4, 0,0,"Complete"));

                } else {
                    // Nothing is sent when the selected pairs have no items.
                    myResults.BatchID=0L;
                    myResults.Status="No Orders";
                    myResults.ResultMsg="No Orders To Upload";
                }

            } catch (UnknownHostException e) {
                // A host that cannot be resolved is reported as a connection problem.
                myResults.BatchID = -1L;
                myResults.Status = "Error";
                myResults.ResultMsg = "Unable To Connect.\nCheck Your Internet Connection\nAnd Try Again.";

            } catch (JSONException jex) {
                myResults.BatchID = -1L;
                myResults.Status = "Error";
                myResults.ResultMsg = "Unknown Response\nCheck Your Internet Connection\nAnd Try Again";
                myResults.ResultDetails = jex.getMessage() + "\n\n" + resultResp;

            } catch (Exception e) {
                // For any other failure only the exception message is kept, and ResultDetails
                // stays null.
                myResults.BatchID = -1L;
                myResults.Status = "Error";
                myResults.ResultMsg = e.getMessage();
            }
            return myResults;
        }

        @Override
        protected void onProgressUpdate(progressResults... values) {
            for(int i =0; i< values.length;i++){

                progressResults results = values[i];
                // step over totalSteps times 100, then rounded. For example, step 1 of 4 gives 25,
                // and step 3 of 4 gives 75.
                Long percent = Math.round((double)results.step/(double)results.totalSteps * 100);
                tvPercent.setText(percent.toString() + "%");
                tvSubStatus.setText(results.message);

                // The maximum is reset only when it changes. With the 0 record counts used here,
                // the counts text is cleared.
                if (pbDetailsProgress.getMax()!=results.totalRecords)
                    pbDetailsProgress.setMax(results.totalRecords);

                pbDetailsProgress.setProgress(results.record);
                if (results.totalRecords>0)
                    tvProgressCounts.setText(results.record + "/" + results.totalRecords);
                else
                    tvProgressCounts.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(backgroundResults myResults) {

            super.onPostExecute(myResults);
            // Progress views are hidden whatever the outcome, before one result section is shown.
            subStatusSection.setVisibility(View.GONE);
            pbDetailsProgress.setVisibility(View.GONE);
            pbMain.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);

            // Only these three status values show a section. Any other status from the server
            // leaves both the confirmation and error sections hidden.
            if (myResults.Status.equals("Success")) {
                tvConfirmationNumber.setText("#" + myResults.BatchID.toString());
                confirmationSection.setVisibility(View.VISIBLE);
            }
            else if (myResults.Status.equals("No Orders")){
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText("No Orders To Upload");
            }
            else if (myResults.Status.equals("Error")){
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(myResults.ResultMsg);
                tvErrorDetail.setText(myResults.ResultDetails);
            }
        }
    }

}
