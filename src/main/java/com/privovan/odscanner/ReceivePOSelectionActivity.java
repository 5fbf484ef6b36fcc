/*
 * Shows the active purchase orders fetched from the server so the user can pick one to receive.
 * populateList starts a LoadDataTask, which clears the screen, downloads and parses the orders on
 * a background thread, checks each against local receiving docs, sorts them, and hands the list
 * back to the activity and adapter on the UI thread. The full list stays in itemList while the
 * search box feeds a vendor-name subset into MyAdapter. Tapping a card expands its details, and
 * its button either starts a new receiving doc or opens the existing one. The list reloads on
 * create, on swipe-to-refresh and on restart.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privovan.odscanner.helpers.StringHelper;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivePOSelectionActivity extends AppCompatActivity
{
    RecyclerView mRecyclerView;
    TextView tvRowCount;
    TextView tvErrorMsg;
    MyAdapter myAdapter;
    EditText etSearchText;
    SwipeRefreshLayout mSwipeContainer;
    /**
     * Full list from the last successful load; the adapter may show a filtered subset of it. Stays
     * null until the first load succeeds, so filtering before then does nothing.
     */
    private List<APIResult> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_po_selection);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        etSearchText = (EditText) findViewById(R.id.etSearchText);
        mSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        tvRowCount = (TextView) findViewById(R.id.tvRowCount);
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts blank; LoadDataTask sets "Loading..." and then the record count.
        tvRowCount.setText(null);

        // Each edit to the search text refilters right away, including the programmatic clear done
        // when a load starts.
        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) { filter(s.toString()); }
        });

        //Set up the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Starts with an empty list so the RecyclerView has an adapter before any data arrives;
        // LoadDataTask later swaps in the loaded list.
        myAdapter = new MyAdapter(this, new ArrayList<APIResult>(), layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(myAdapter);

        //Setup the swipe layout
        mSwipeContainer.setColorSchemeResources(R.color.info, R.color.infoDark);
        // Needs a longer pull than the default before a refresh fires.
        mSwipeContainer.setDistanceToTriggerSync(400);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                populateList();
            }
        });

        //Get the data from the API and populate the list
        populateList();
    }

    //This code is needed to allow the keyboard to pop up, then go away
    //when you click on anything other than the EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Hides the keyboard on every touch while any view has focus, then still passes the touch
        // on so the tapped view reacts normally.
        if(getCurrentFocus()!=null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads when the user comes back from another screen, so each order's CurrentDocID
        // reflects any receiving doc created or opened meanwhile.
        populateList();
    }

    /**
     * Each call starts a new task; nothing here cancels a load already running.
     */
    private void populateList()
    {
        LoadDataTask loadDataTask = new LoadDataTask(this);
        loadDataTask.execute();
    }

    /**
     * Case-insensitive substring match on vendor name over the full list; empty text matches every
     * item. The adapter always gets a new list, so itemList itself is never changed here.
     */
    private void filter(String text)
    {
        if (itemList != null)
        {
            //New array list that will hold the filtered data
            ArrayList<APIResult> filteredList = new ArrayList<>();

            //looping through existing elements and adding the element to filtered list
            for(APIResult item : itemList)
            {
                //if the vendor name contains the search text, add it to the new array list
                if (item.VendorName.toLowerCase().contains(text.toLowerCase()))
                {
                    filteredList.add(item);
                }
            }

            //Update the row count label
            int oldCount = itemList.size();
            // Row count text: with 10 loaded and 10 matching it reads "10 records", 1 of 1 reads
            // "1 record", and 3 of 10 reads "3 of 10 records".
            int newCount = filteredList.size();
            if (oldCount == newCount) {
                if (oldCount != 1) {
                    tvRowCount.setText(oldCount + " records");
                }
                else {
                    tvRowCount.setText(oldCount + " record");
                }
            }
            else {
                tvRowCount.setText(newCount + " of " + oldCount + " records");
            }

            //Update the adapter with the filtered list
            myAdapter.filterList(filteredList);
        }
    }

    /**
     * Lets MyHolder pass click events to the listener MyAdapter attaches at bind time, along with
     * the clicked adapter position.
     */
    interface ListItemClickListener
    {
        void onItemClickListener(View view, int position);
        void onItemLongClick(View view, int position);
        void tvReceiveOrderOnClick(View view, int position);
    }

    /**
     * Binds orders to cards and tracks one expanded card through selectedPosition plus hasClicked;
     * a card is expanded only when both match.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyHolder>
    {
        WeakReference<ReceivePOSelectionActivity> mActivity;
        List<APIResult> listItems;
        LinearLayoutManager layoutManager;
        /**
         * Starts at 0 with hasClicked false, so no card is expanded until one is tapped.
         */
        int selectedPosition=0;
        boolean hasClicked = false;

        MyAdapter(ReceivePOSelectionActivity activity, List<APIResult> listItems, LinearLayoutManager layoutManager)
        {
            this.mActivity = new WeakReference<>(activity);
            this.listItems = listItems;
            this.layoutManager = layoutManager;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_card_receive_select_po,parent,false);

            return new MyHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position)
        {
            //This is the simple date format that tells Android how to format the different dates
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            APIResult item = listItems.get(position);

            if (item.VendorName != null) {
                holder.tvVendorName.setText(item.VendorName);
            }
            else {
                holder.tvVendorName.setText("Unknown Vendor");
            }

            //This is the order's line count
            holder.tvItemCount.setText(Integer.toString(item.ItemCount));
            // Any count but 1, including 0, uses the plural label.
            if (item.ItemCount != 1) {
                holder.tvItemCountLabel.setText("items");
            }
            else {
                holder.tvItemCountLabel.setText("item");
            }

            //Put the order total into a currency format and then set it in the textview
            String strOrderTotal = StringHelper.formatCurrency(item.OrderTotal);
            holder.tvOrderTotal.setText(strOrderTotal);

            holder.tvPOID.setText(item.POID);
            holder.tvSysOrderID.setText(String.valueOf(item.SysOrderId));

            if (item.SentDate != null){
                holder.tvSendDate.setText(dateFormat.format(item.SentDate));
            }
            else {
                holder.tvSendDate.setText("-");
            }

            if (item.ShipDate != null) {
                holder.tvShipDate.setText(dateFormat.format(item.ShipDate));
            }
            else {
                holder.tvShipDate.setText("-");
            }


            // A positive CurrentDocID means a receiving doc already exists locally, so the button
            // opens it and the "already started" note shows.
            if (item.CurrentDocID <= 0) {
                holder.tvReceiveOrder.setText("Receive Order");
                holder.tvAlreadyStarted.setVisibility(View.GONE);
            }
            else {
                holder.tvReceiveOrder.setText("Open");
                holder.tvAlreadyStarted.setVisibility(View.VISIBLE);
            }

            int CardBgColorSelected = ContextCompat.getColor(App.getContext(), R.color.cardBackgroundSelected);
            int CardBgColorDefault= ContextCompat.getColor(App.getContext(), R.color.cardBackgroundColorDefault);
            //if the card has been clicked, highlight it
            if(selectedPosition==position && hasClicked) {
                holder.cardMain.setCardBackgroundColor(CardBgColorSelected);
                holder.rlDetails.setVisibility(View.VISIBLE);
            }
            else {
                holder.cardMain.setCardBackgroundColor(CardBgColorDefault);
                holder.rlDetails.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind and captures this bind's position.
            holder.setListItemClickListener(new ListItemClickListener()
            {
                @Override
                public void onItemClickListener(View view, int clickedPosition)
                {
                    // if the card is already clicked, we toggle this time,
                    // else we just highlight the view
                    if(selectedPosition==position && hasClicked) {
                        hasClicked=false;
                    }
                    else
                    {
                        hasClicked=true;
                        selectedPosition=position;
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void tvReceiveOrderOnClick(View view, int position)
                {
                    // Uses the adapter position passed by the holder, not the bound position, to
                    // pick the order.
                    ReceivePOSelectionActivity activity = mActivity.get();
                    APIResult selectedItem = listItems.get(position);

                    //If no receiving doc exists for this order yet, start creating one; otherwise open the existing doc
                    if(selectedItem.CurrentDocID <= 0) {
                        // Starts a new receiving doc for this purchase order; this screen stays
                        // open and reloads on return through onRestart.
                        Intent intent = new Intent(activity, ReceiveCreateOptionsActivity.class);
                        intent.putExtra("ReceiveType", "PurchaseOrder");
                        intent.putExtra("SysOrderID", selectedItem.SysOrderId);
                        intent.putExtra("VendorID", selectedItem.VendorID);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(activity, ReceivingViewDocActivity.class);
                        intent.putExtra("docId", selectedItem.CurrentDocID);
                        startActivity(intent);
                        // Opening an existing doc finishes this screen, so going back from the doc
                        // does not return here.
                        activity.finish();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    return;
                }
            });
        }

        /**
         * Returns the item at selectedPosition even when no card is expanded, which is the first
         * item until a card is tapped.
         */
        public APIResult getSelected() {
            if(selectedPosition != RecyclerView.NO_POSITION) {
                return listItems.get(selectedPosition);
            }
            else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        /**
         * Points the adapter at the filtered list; the previous list object is left as is.
         */
        private void filterList(ArrayList<APIResult> filteredList) {
            this.listItems = filteredList;
            // Positions refer to a different list now, so no card stays expanded.
            hasClicked = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the card's views and forwards item clicks, long clicks and the button click to
     * whichever listener the adapter last set.
     */
    private static class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CardView cardMain;
        TextView tvVendorName;
        TextView tvItemCount;
        TextView tvItemCountLabel;
        TextView tvOrderTotal;
        TextView tvSendDate;
        TextView tvPOID;
        TextView tvSysOrderID;
        TextView tvShipDate;
        TextView tvReceiveOrder;
        TextView tvAlreadyStarted;
        RelativeLayout rlDetails;

        ListItemClickListener listItemClickListener;

        MyHolder(View itemView)
        {
            super(itemView);
            cardMain = (CardView) itemView.findViewById(R.id.cardMain);
            tvVendorName = (TextView) itemView.findViewById(R.id.tvVendorName);
            tvItemCount = (TextView) itemView.findViewById(R.id.tvItemCount);
            tvItemCountLabel = (TextView) itemView.findViewById(R.id.tvItemCountLabel);
            tvOrderTotal = (TextView) itemView.findViewById(R.id.tvOrderTotal);
            tvSendDate = (TextView) itemView.findViewById(R.id.tvSendDate);
            rlDetails = (RelativeLayout) itemView.findViewById(R.id.rlDetails);
            tvPOID = (TextView) itemView.findViewById(R.id.tvPOID);
            tvSysOrderID = (TextView) itemView.findViewById(R.id.tvSysOrderID);
            tvShipDate = (TextView) itemView.findViewById(R.id.tvShipDate);
            tvReceiveOrder = (TextView) itemView.findViewById(R.id.tvReceiveOrder);
            tvAlreadyStarted = (TextView) itemView.findViewById(R.id.tvAlreadyStarted);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the item's current position in the adapter's data
                    // at the time of the click.
                    listItemClickListener.onItemClickListener(view, getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listItemClickListener.onItemLongClick(view, getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });


            tvReceiveOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listItemClickListener.tvReceiveOrderOnClick(view, getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {
            listItemClickListener.onItemClickListener(view, getLayoutPosition());
        }


        void setListItemClickListener(ListItemClickListener itemClickListener) {
            this.listItemClickListener = itemClickListener;
        }
    }

    /**
     * Loads the orders off the UI thread. It holds the activity only through a weak reference and
     * checks that the activity is still alive before touching any views.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, AsyncTaskResult<List<APIResult>>>
    {
        private final WeakReference<ReceivePOSelectionActivity> weakActivity;

        LoadDataTask(ReceivePOSelectionActivity activity)
        {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            ReceivePOSelectionActivity activity = weakActivity.get();

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            {
                activity.mSwipeContainer.setRefreshing(true);
                // After a load the adapter holds the same list object as itemList, so this clear
                // empties itemList too, and a search typed during the load matches nothing.
                activity.myAdapter.listItems.clear();
                activity.myAdapter.notifyDataSetChanged();
                activity.tvErrorMsg.setVisibility(View.GONE);
                activity.tvErrorMsg.setText(null);
                // Clearing the search text runs filter, which rewrites the row count, so
                // "Loading..." is set after it.
                activity.etSearchText.setText("");
                activity.tvRowCount.setText("Loading...");
            }
        }

        @Override
        protected AsyncTaskResult<List<APIResult>> doInBackground(Void... voids)
        {
            List<APIResult> receivingDocs = new ArrayList<>();

            try
            {
                //Build the URL
                OkHttpClient myClient = App.httpClient;
                Device appDevice = new Device();
                int partnerID = appDevice.getPartnerID();
                String url = App.getBaseURL() + "/PurchaseOrder/GetActive?partnerId=" + partnerID;

                //Get the API result
                Request request = new Request.Builder().url(url).build();
                // Blocking call; allowed here only because doInBackground runs on a worker thread.
                Response response = myClient.newCall(request).execute();

                //Put the data into an array list
                if (response.body() != null) {
                    String responseBody = response.body().string();
                    // An empty body gives an empty list rather than an error.
                    if (!responseBody.isEmpty()) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Any missing field or wrong type makes the JSON getters throw. The catch
                        // below then turns the whole load into an error result, so no partial list
                        // is shown.
                        JSONArray jsonArray = new JSONArray(responseBody);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject currentItem = jsonArray.getJSONObject(i);
                            APIResult resultItem = new APIResult();
                            resultItem.POID = currentItem.getString("poId");
                            resultItem.SysOrderId = currentItem.getInt("sysOrderId");
                            resultItem.VendorID = currentItem.getString("vendorId");
                            resultItem.VendorName = currentItem.getString("vendorName");
                            resultItem.ItemCount = currentItem.getInt("poLineCount");
                            resultItem.OrderTotal = currentItem.getDouble("poTotal");
                            String aSendDate = currentItem.getString("sentDate");
                            if (!aSendDate.isEmpty()) {
                                // Replacing the "T" separator makes an ISO-style timestamp match
                                // the space-separated pattern; parse fails with an exception for
                                // any other shape.
                                resultItem.SentDate = formatter.parse(aSendDate.replace("T", " "));
                            } else {
                                resultItem.SentDate = null;
                            }
                            String aShipDate = currentItem.getString("shipDate");
                            // A ship date beginning with "0001" is treated as no date and shown as
                            // "-".
                            if (!aShipDate.isEmpty() && !aShipDate.startsWith("0001")) {
                                resultItem.ShipDate = formatter.parse(aShipDate.replace("T", " "));
                            } else {
                                resultItem.ShipDate = null;
                            }
                            // Looks up a local receiving doc for this order; the adapter treats a
                            // result of 0 or less as none.
                            resultItem.CurrentDocID = ReceivingDocData.SysOrderIDExists(resultItem.SysOrderId);
                            receivingDocs.add(resultItem);
                        }

                        //Sort the list by vendor name, and then sent date
                        Collections.sort(receivingDocs, new APIResultComparator());
                    }
                }

                //Return the list
                return new AsyncTaskResult<>(receivingDocs);
            }
            catch (Exception ex) {
                return new AsyncTaskResult<>(ex);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<APIResult>> result)
        {
            ReceivePOSelectionActivity activity = weakActivity.get();

            // Skips all view updates, including stopping the refresh spinner, once the activity is
            // gone.
            if ((activity != null && !activity.isFinishing() && !activity.isDestroyed()))
            {
                if (!isCancelled()) {
                    if (result.isError()) {
                        Exception ex = result.getError();
                        String errMsg;

                        // Connection errors get fixed messages; anything else shows the
                        // exception's own message after a generic prefix.
                        if (ex instanceof ConnectException) { errMsg = "No Connection Available"; }
                        else if (ex instanceof UnknownHostException) { errMsg = "Unable To Connect\nCheck Your Internet Connection\nAnd Try Again."; }
                        else { errMsg = "An Unknown Error Occurred. " + ex.getMessage(); }

                        activity.tvErrorMsg.setVisibility(View.VISIBLE);
                        activity.tvErrorMsg.setText(errMsg);
                        activity.tvRowCount.setText(null);
                    }
                    else {
                        activity.itemList = result.getResult();
                        // The adapter shares the itemList object rather than a copy.
                        activity.myAdapter.listItems = activity.itemList;
                        activity.myAdapter.notifyDataSetChanged();
                        if (activity.itemList != null) {
                            int itemCount = activity.itemList.size();
                            if (itemCount != 1) {
                                activity.tvRowCount.setText(itemCount + " records");
                            } else {
                                activity.tvRowCount.setText(itemCount + " record");
                            }

                            // Apply any search text typed while the load was running.
                            if (activity.etSearchText.length() > 0)
                                activity.filter(activity.etSearchText.getText().toString());
                        } else {
                            activity.tvRowCount.setText(null);
                        }
                    }
                }
                // Runs on success, error or cancellation, so the spinner always stops while the
                // activity is alive.
                activity.mSwipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * One parsed order row; CurrentDocID is filled from local data, not from the server response.
     */
    private static class APIResult
    {
        String POID;
        int SysOrderId;
        String VendorID;
        String VendorName;
        int ItemCount;
        double OrderTotal;
        Date SentDate;
        Date ShipDate;
        int CurrentDocID;
    }

    /**
     * Groups a vendor id, an order id and a receiving doc id.
     */
    private static class PODocId {
        String VendorId;
        int SysOrderId;
        int DocId;

        PODocId(String vendorId, int sysOrderId, int docId) {
            this.VendorId = vendorId;
            this.SysOrderId = sysOrderId;
            this.DocId =docId;
        }
    }

    /**
     * Orders by vendor name (case-sensitive), then by sent date ascending, with a missing sent
     * date after any present one. Two orders from the same vendor with sent dates null and present
     * give 1 - 0 = 1, so the null one goes last, and two nulls compare equal.
     */
    private static class APIResultComparator implements Comparator<APIResult>
    {
        @Override
        public int compare(APIResult po1, APIResult po2)
        {
            int value1 = po1.VendorName.compareTo(po2.VendorName);
            if (value1 == 0) {
                if (po1.SentDate == null || po2.SentDate == null) {
                    return (po1.SentDate == null ? 1 : 0) - (po2.SentDate == null ? 1 : 0);
                }
                int value2 = po1.SentDate.compareTo(po2.SentDate);
                return value2;
            }
            else {
                return value1;
            }
        }
    }
}
