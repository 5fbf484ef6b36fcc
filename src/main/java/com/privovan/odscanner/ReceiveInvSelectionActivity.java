/*
 * Shows a swipe-to-refresh list of order records, each with a vendor name, item count and order
 * total, that the user can narrow by typing vendor text. onCreate wires the views and an empty
 * adapter, then populateList starts a LoadDataTask. That task clears the screen, builds a fixed
 * five-record list on a background thread, and hands the result to both itemList and the adapter.
 * The filter method always reads the full list in itemList and gives the adapter a new filtered
 * list, while also updating the row count label.
 */
package com.privovan.odscanner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privovan.odscanner.helpers.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReceiveInvSelectionActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeContainer;
    MyAdapter myAdapter;
    EditText etSearchText;
    TextView tvRowCount;

    /**
     * Full list from the last completed load, which filter searches. It is null until the first
     * load finishes, so typing before then changes nothing.
     */
    private List<APIResult> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_inv_selection);
        mRecyclerView = findViewById(R.id.recyclerView);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        etSearchText = findViewById(R.id.etSearchText);
        mSwipeContainer = findViewById(R.id.swipeRefreshLayout);
        tvRowCount = findViewById(R.id.tvRowCount);

        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Clear out these values
        tvRowCount.setText(null);

        // Every edit, including the setText("") done in LoadDataTask.onPreExecute, runs the filter
        // again once the text has changed.
        etSearchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { filter(s.toString()); }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty mutable list, so getItemCount returns 0 and
        // onPreExecute can clear it on the first load.
        myAdapter = new MyAdapter(this, new ArrayList<APIResult>(), "", "");
        mRecyclerView.setAdapter(myAdapter);

        mSwipeContainer.setColorSchemeResources(R.color.info, R.color.infoDark);
        // By the SwipeRefreshLayout API, the pull must travel 400 pixels before onRefresh fires.
        mSwipeContainer.setDistanceToTriggerSync(400);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() { populateList(); }
        });

        populateList(); //Populate initial list with dummy data
    }

    private void populateList() {
        new LoadDataTask(this, "").execute();
    }

    //region Base interface and sub class ListItemClickListener for adapter click listener
    public interface ListItemClickListener{
        void onItemClickListener(View view, int position);
        void onItemLongClick(View view, int position);
        void imgIncreaseOnClick(View view, int position);
        void imgDecreaseOnClick(View view, int position);
    } // Base interface for click listener
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvVendorName, tvItemCount, tvItemCountLabel, tvOrderTotal, tvSendDate;
        ListItemClickListener listItemClickListener;
        RelativeLayout rlRowParent;
        MyHolder(View v) {
            super(v);
            tvVendorName = v.findViewById(R.id.tvVendorName);
            tvItemCount = v.findViewById(R.id.tvItemCount);
            tvItemCountLabel = v.findViewById(R.id.tvItemCountLabel);
            tvOrderTotal = v.findViewById(R.id.tvOrderTotal);
            tvSendDate = v.findViewById(R.id.tvSendDate);
            rlRowParent = v.findViewById(R.id.rlRowParent);
            // The row listeners read the listener object that onBindViewHolder assigns on each
            // bind, so a click goes through the callbacks of that row's most recent binding.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { listItemClickListener.onItemClickListener(view, getAdapterPosition()); }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listItemClickListener.onItemLongClick(view, getAdapterPosition());
                    return false; //do not consume the long-click event
                }
            });
        }
        @Override
        public void onClick(View v) { listItemClickListener.onItemClickListener(v, getLayoutPosition()); }
        public void setListItemClickListener(ListItemClickListener listItemClickListener) { this.listItemClickListener = listItemClickListener; }
    } //Custom ViewHolder class custom_card layout wrapped with click listener
    //endregion

    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        List<APIResult> listItems;
        WeakReference<ReceiveInvSelectionActivity> mActivity;
        /**
         * Defaults to 0, so the first row counts as selected until a different row is clicked.
         */
        int selectedPosition = 0;
        String location = "";
        String vendorID = "";

        public MyAdapter(ReceiveInvSelectionActivity context, List<APIResult> listItems, String vendorID, String location) {
            mActivity = new WeakReference<>(context);
            this.listItems = listItems;
            this.location = location;
        }
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_card_receive_select_po, parent, false);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            final APIResult result = listItems.get(position);

            // A missing vendor name shows a placeholder rather than an empty row.
            if(result.VendorName!=null) holder.tvVendorName.setText(result.VendorName);
            else holder.tvVendorName.setText("Unknown Vendor");
            holder.tvItemCount.setText(Integer.toString(result.ItemCount));
            // The label is singular only for exactly 1, so 0 shows "0 items" and 37 shows "37
            // items".
            if(result.ItemCount!=1) holder.tvItemCountLabel.setText("items");
            else holder.tvItemCountLabel.setText("item");
            holder.tvOrderTotal.setText(StringHelper.formatCurrency(result.OrderTotal));

            //bind listener
            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View view, int clickedPosition) { // onItemClickListener called from click listener in MyHolder
                    // Selection uses the position captured when this row was last bound, not
                    // clickedPosition. Because notifyDataSetChanged rebinds every visible row,
                    // those captured positions are refreshed after each change.
                    APIResult selectedResult = listItems.get(position);

                    // Rows are only redrawn when the selection actually moves, so clicking the
                    // already selected row does nothing.
                    if(selectedPosition != position) {
                        selectedPosition = position;
                        notifyDataSetChanged(); //tells any registered observer to update itself to match the data it represents
                    }
                }
                @Override
                public void onItemLongClick(View view, int position) {
                }
                // The increase and decrease callbacks only redraw all rows; they change no data.
                @Override
                public void imgIncreaseOnClick(View view, int position) {
                    ReceiveInvSelectionActivity activity = mActivity.get();
                    notifyDataSetChanged();
                }
                @Override
                public void imgDecreaseOnClick(View view, int position) {
                    ReceiveInvSelectionActivity activity = mActivity.get();
                    notifyDataSetChanged();
                }
            });
        } //populate each ViewHolder in listItems
        /**
         * Returns the record at the stored index in whatever list the adapter holds now. After a
         * filter, that list may be the filtered one rather than the full list.
         */
        public APIResult getSelected() {
            if (selectedPosition != RecyclerView.NO_POSITION) { // Check selection
                return listItems.get(selectedPosition);
            }
            return null;
        }
        @Override
        public int getItemCount() { return listItems.size(); }
        /**
         * Replaces the reference instead of copying into it, so itemList keeps the full data and
         * the next filter starts from all records again.
         */
        public void filterList(ArrayList<APIResult> filteredList) {
            listItems = filteredList;
            notifyDataSetChanged();
        }

    } //MyAdapter

    /**
     * Matching is a case-insensitive substring test on VendorName, so empty text matches every
     * item. For example, "nutra" keeps the two NutraNext records, and the label reads "2 of 5
     * records".
     */
    private void filter(String text) {
        if(itemList != null) {
            ArrayList<APIResult> filteredList = new ArrayList<>();
            for (APIResult item : itemList) {
                if (item.VendorName.toLowerCase().contains(
                        text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            int recordCount = itemList.size();
            int filteredRecordCount = filteredList.size();
            // When nothing is filtered out, the label shows the total with singular or plural
            // wording, such as "1 record" or "0 records".
            if (recordCount == filteredRecordCount) {
                if (recordCount != 1) {
                    tvRowCount.setText(recordCount + " records");
                } else {
                    tvRowCount.setText(recordCount + " record");
                }
            } else {
                tvRowCount.setText(filteredRecordCount + " of " + recordCount + " records");
            }

            myAdapter.filterList(filteredList);
        }
    }

    /**
     * The task is a static class holding only a weak reference, so it does not keep the activity
     * alive. Each callback checks that the activity still exists and is not finishing before it
     * touches views.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<APIResult>> {
        private final WeakReference<ReceiveInvSelectionActivity> weakActivity;
        private final String mLocation;

        LoadDataTask(ReceiveInvSelectionActivity activity, String location) {
            weakActivity = new WeakReference<>(activity);
            mLocation = location;
        }

        @Override
        protected void onPreExecute() {
            ReceiveInvSelectionActivity activity = weakActivity.get();
            // If the activity is gone or closing, nothing is done.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            }
            else {
                activity.mSwipeContainer.setRefreshing(true); //display swipe_refresh layout
                // This empties the list object the adapter currently holds. After an unfiltered
                // load, that is the same object as itemList.
                activity.myAdapter.listItems.clear();
                activity.myAdapter.notifyDataSetChanged();
                // Clearing the search text runs filter through the TextWatcher, which writes a
                // count into tvRowCount. The "Loading..." text is set afterwards so it replaces
                // that count.
                activity.etSearchText.setText("");
                activity.tvRowCount.setText("Loading...");
            }
        }

        @Override
        protected List<APIResult> doInBackground(Void... voids) {
            // This runs on a worker thread. It waits about two seconds before building the list,
            // so the refresh spinner stays visible for that long. If the wait is interrupted, the
            // stack trace is printed and the list is still returned.
            try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
            //Build a fixed list of sample data
            List<APIResult> resultsList = new ArrayList<>();

            APIResult obj1 = new APIResult();
            obj1.POID = "16372";
            obj1.VendorID = "2545";
            obj1.VendorName = "KEHE DC01 - SE";
            obj1.ItemCount = 6;
            obj1.OrderTotal = 228.44;
            obj1.SentDate = "9/10/2019";
            obj1.ShipDate = "9/27/2019";
            resultsList.add(obj1);
            APIResult obj2 = new APIResult();
            obj2.POID = "16310";
            obj2.VendorID = "2102";
            obj2.VendorName = "NutraNext";
            obj2.ItemCount = 1;
            obj2.OrderTotal = 61.50;
            obj2.SentDate = "06/28/2019";
            obj2.ShipDate = "06/28/2019";
            resultsList.add(obj2);
            APIResult obj3 = new APIResult();
            obj3.POID = "16311";
            obj3.VendorID = "2102";
            obj3.VendorName = "NutraNext";
            obj3.ItemCount = 1;
            obj3.OrderTotal = 41.00;
            obj3.SentDate = "06/28/2019";
            obj3.ShipDate = "06/28/2019";
            resultsList.add(obj3);
            APIResult obj4 = new APIResult();
            obj4.POID = "16383";
            obj4.VendorID = "2540";
            obj4.VendorName = "KEHE DC42 \u2013 FLOWERMOUND";
            obj4.ItemCount = 37;
            obj4.OrderTotal = 1152.95;
            obj4.SentDate = "09/18/2019";
            obj4.ShipDate = "10/03/2019";
            resultsList.add(obj4);
            APIResult obj5 = new APIResult();
            obj5.POID = "16289";
            obj5.VendorID = "2113";
            obj5.VendorName = "Bobs Beef Depot";
            obj5.ItemCount = 1;
            obj5.OrderTotal = 1.00;
            obj5.SentDate = "05/22/2019";
            obj5.ShipDate = "05/22/2019";
            resultsList.add(obj5);

            return resultsList;
        }

        @Override
        protected void onPostExecute(final List<APIResult> item) {
            // onPostExecute runs on the main thread, so views can be updated here.
            ReceiveInvSelectionActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            }
            else {
                // The activity and the adapter now share one list object. The search text was
                // emptied in onPreExecute, so showing the full list matches the empty filter.
                activity.itemList = item;
                activity.myAdapter.listItems = item;
                activity.myAdapter.notifyDataSetChanged();
                if (item != null) {
                    int resultCount = item.size();
                    if (resultCount != 1)
                        activity.tvRowCount.setText(resultCount + " records");
                    else activity.tvRowCount.setText(resultCount + " record");
                } else { //no listItems
                    activity.tvRowCount.setText(null);
                }
                // Stops the spinner started in onPreExecute. This also ends a spinner started by a
                // pull gesture, since the same task runs for both the first load and a swipe
                // refresh.
                activity.mSwipeContainer.setRefreshing(false); //hide swipe_refresh layout
            }
        }

    } //Async class loads the list on its own thread

    /**
     * A plain field holder filled in doInBackground. Only VendorName, ItemCount and OrderTotal are
     * shown on a row.
     */
    private static class APIResult {
        String POID;
        String VendorID;
        String VendorName;
        int ItemCount;
        double OrderTotal;
        String SentDate;
        String ShipDate;
    } //class holding our data like a POJO

}
