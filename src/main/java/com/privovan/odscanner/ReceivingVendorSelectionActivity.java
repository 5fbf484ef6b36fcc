/*
 * Loads vendor rows on a background task, lists them in a RecyclerView, filters them by vendor
 * name as the user types, and opens ReceivingCreateActivity for the vendor picked. onCreate wires
 * the search box, swipe-to-refresh and adapter, then calls populateList. LoadDataTask empties the
 * list before loading and afterwards stores the result in both vendorList and the adapter. filter
 * rebuilds a list from vendorList and hands it to MyAdapter.filterList. Tapping a card toggles its
 * detail panel, and tapping its receive text starts the create screen and finishes this one.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privovan.odscanner.repositories.VendorRow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceivingVendorSelectionActivity extends AppCompatActivity {

    /**
     * Full result of the last load and the source every filter reads from; null until a load
     * returns a list.
     */
    private List<VendorRow> vendorList;
    MyAdapter myAdapter;

    RecyclerView mRecyclerView;
    EditText etSearchText;
    SwipeRefreshLayout mSwipeContainer;
    TextView tvRowCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_vendor_selection);

        mRecyclerView = findViewById(R.id.recyclerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        etSearchText = findViewById(R.id.etSearchText);

        mSwipeContainer = findViewById(R.id.swipeRefreshLayout);
        tvRowCount = findViewById(R.id.tvRowCount);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Stays empty until LoadDataTask shows its loading text.
        tvRowCount.setText(null);

        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change filters the full vendorList, not the list on screen, so deleting
                // characters widens the results again.
                filter(editable.toString());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Starts with an empty list so getItemCount works before the first load finishes.
        myAdapter = new MyAdapter(this, new ArrayList<>(), layoutManager);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(myAdapter);

        mSwipeContainer.setColorSchemeResources(R.color.info, R.color.infoDark);
        mSwipeContainer.setDistanceToTriggerSync(400);
        // A swipe reloads through the same task, which also clears the search box.
        mSwipeContainer.setOnRefreshListener(() -> ReceivingVendorSelectionActivity.this.populateList());

        populateList();
    }


    /**
     * Holds the activity only weakly, so a pending load does not keep a closed screen alive. Each
     * UI step first checks that the activity still exists and is not finishing.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<VendorRow>> {
        private final WeakReference<ReceivingVendorSelectionActivity> weakActivity;

        LoadDataTask(ReceivingVendorSelectionActivity act) {
            weakActivity = new WeakReference<>(act);
        }

        @Override
        protected void onPreExecute() {
            ReceivingVendorSelectionActivity act = weakActivity.get();

            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                act.mSwipeContainer.setRefreshing(true);
                act.myAdapter.listItems.clear();
                act.myAdapter.notifyDataSetChanged();
                // Setting the text fires afterTextChanged, so filter runs here. When listItems is
                // the same object as vendorList, the clear above has already emptied vendorList
                // too.
                act.etSearchText.setText("");
                // Comes after setText because the filter it triggers writes its own count to
                // tvRowCount.
                act.tvRowCount.setText("Loading...");
            }
        }

        @Override
        protected List<VendorRow> doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute copes with a null result.
            return VendorData.getVendors();
        }

        @Override
        protected void onPostExecute(List<VendorRow> receivingOrders) {
            ReceivingVendorSelectionActivity act = weakActivity.get();

            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                // On success both fields share one list, so an unfiltered view and the source are
                // the same object.
                act.vendorList = receivingOrders;
                // A null result becomes an empty list so getItemCount never reads null.
                act.myAdapter.listItems = receivingOrders != null ? receivingOrders : new ArrayList<>();
                act.myAdapter.notifyDataSetChanged();

                if (receivingOrders != null) {
                    int rowCount = receivingOrders.size();

                    // Singular only for exactly one row: 1 gives "1 record", while 0 or 12 give "0
                    // records" or "12 records".
                    if (rowCount != 1)
                        act.tvRowCount.setText(rowCount + " records");
                    else
                        act.tvRowCount.setText(rowCount + " record");

                    // Apply any search text typed while the load was running.
                    if (act.etSearchText.length() > 0)
                        act.filter(act.etSearchText.getText().toString());
                }
                else
                    act.tvRowCount.setText(null);

                act.mSwipeContainer.setRefreshing(false);
            }
        }
    }

    private void populateList() {
        new LoadDataTask(this).execute();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        // Hide keyboard on any touch while a view has focus
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // The event is still passed on, so the touch reaches its target after the keyboard hides.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Case-insensitive substring match on VendorName, so "acme" keeps "ACME Supply". A row with a
     * null name never matches, even when the text is empty.
     */
    private void filter(String text) {
        if (vendorList == null)
            return;

        ArrayList<VendorRow> filteredList = new ArrayList<>();

        for (VendorRow vr: vendorList) {
            // search by vendor name
            if (vr.VendorName != null && vr.VendorName.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(vr);
            }
        }

        int rawRowCount = vendorList.size();
        int rowCount = filteredList.size();

        // If every row survives, only the total shows. Otherwise both counts show, e.g. 3 kept of
        // 10 gives "3 of 10 records".
        if (rawRowCount == rowCount) {
            if (rawRowCount != 1)
                tvRowCount.setText(rawRowCount + " records");
            else
                tvRowCount.setText(rawRowCount + " record");
        }
        else
            tvRowCount.setText(rowCount + " of " + rawRowCount + " records");

        myAdapter.filterList(filteredList);
    }

    /**
     * selectedPosition and hasClicked are shared by every bound row. A click changes them and
     * rebinds all rows, so at most one row is expanded at a time.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        WeakReference<ReceivingVendorSelectionActivity> mActivity;
        List<VendorRow> listItems;
        LinearLayoutManager layoutManager;
        int selectedPosition = 0;
        boolean hasClicked = false;  // whether the row at selectedPosition is currently expanded

        public MyAdapter(ReceivingVendorSelectionActivity activity, List<VendorRow> listItems,
                         LinearLayoutManager layoutManager) {
            this.mActivity = new WeakReference<>(activity);
            this.listItems = listItems;
            this.layoutManager = layoutManager;
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.custom_card_receive_select_vendor, parent, false);
            return new MyHolder(view);
        }

        @SuppressLint({"DefaultLocale", "UseCompatLoadingForColorStateLists"})
        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            VendorRow vr = listItems.get(position);

            if (vr.VendorName != null)
                holder.tvVendorName.setText(vr.VendorName);
            else
                holder.tvVendorName.setText("Unknown Vendor");

            holder.tvVendorID.setText(vr.VendorID);

            int cardBackgroundSelected = ContextCompat.getColor(App.getContext(), R.color.cardBackgroundSelected);
            int cardBackgroundDefault = ContextCompat.getColor(App.getContext(), R.color.cardBackgroundColorDefault);
            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();

            // Holders are recycled, so every row not matching the selection is reset to the
            // default colour with its details hidden.
            if (selectedPosition == position && hasClicked) {
                holder.cardMain.setCardBackgroundColor(cardBackgroundSelected);
                holder.rlDetails.setVisibility(View.VISIBLE);
            }
            else {
                holder.cardMain.setCardBackgroundColor(cardBackgroundDefault);
                holder.rlDetails.setVisibility(View.GONE);
            }

            // A new listener is set on each bind and captures that bind's position. The full
            // rebind after each click keeps the captured positions current.
            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View v, int clickedPosition) {
                    // toggles using the position this holder was bound at
                    if (selectedPosition == position && hasClicked) {
                        // Clicking the expanded row again collapses it. Clicking row 5 while row 2
                        // is open moves the expansion to row 5.
                        hasClicked = false;
                    }
                    else {
                        hasClicked = true;
                        selectedPosition = position;
                    }

                    // Rebinding everything is what collapses the previously expanded row.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemLongClick(View v, int position) { }

                @Override
                public void tvReceiveOrderOnClick(View v, int position) {
                    // Uses the position from getAdapterPosition, not the one captured at bind
                    // time.
                    ReceivingVendorSelectionActivity act = mActivity.get();
                    VendorRow sr = listItems.get(position);
                    Intent intent = new Intent(act, ReceivingCreateActivity.class);

                    // The create screen receives a blank receive type and the chosen vendor's ID.
                    intent.putExtra("ReceiveType", "Blank");
                    intent.putExtra("VendorID", sr.VendorID);

                    startActivity(intent);
                    // Finishing after the start removes this screen, so going back does not return
                    // to the vendor list.
                    act.finish();
                }
            });
        }

        /**
         * Ignores hasClicked, so it returns the row at selectedPosition even when no row is
         * expanded.
         */
        public VendorRow getSelected() {
            if (selectedPosition != -1) {
                return listItems.get(selectedPosition);
            }

            return null;
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        private void filterList(ArrayList<VendorRow> filteredList) {
            // The adapter keeps the list filter built, replacing its reference rather than copying
            // items.
            listItems = filteredList;
            // Positions refer to a different list now, so no row stays expanded.
            hasClicked = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks from MyHolder's click handlers, implemented anew on each bind in onBindViewHolder;
     * the long-click one does nothing.
     */
    interface ListItemClickListener {
        void onItemClickListener(View v, int position);
        void onItemLongClick(View v, int position);
        void tvReceiveOrderOnClick(View v, int position);
    }

    /**
     * Looks up the card, name, ID, detail panel and receive text, and forwards each click to the
     * listener that onBindViewHolder sets.
     */
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvVendorName, tvVendorID, tvItemCountLabel, tvOrderTotal, tvSendDate, tvShipDate,
                 tvPOID, tvSysOrderID, tvReceiveOrder;
        CardView cardMain;
        RelativeLayout rlDetails;
        ListItemClickListener listItemClickListener;

        MyHolder(View itemView) {
            super(itemView);

            cardMain = itemView.findViewById(R.id.cardMain);
            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvVendorID = itemView.findViewById(R.id.tvVendorID);
            rlDetails = itemView.findViewById(R.id.rlDetails);
            tvReceiveOrder = itemView.findViewById(R.id.tvReceiveOrder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.onItemClickListener(v, getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listItemClickListener.onItemLongClick(v, getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the ordinary click also
                    // fires when the press ends and toggles the row.
                    return false;
                }
            });

            tvReceiveOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.tvReceiveOrderOnClick(v, getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            listItemClickListener.onItemClickListener(v, getLayoutPosition());
        }

        /**
         * Called on every bind, replacing the listener left by the row this holder showed before.
         */
        public void setListItemClickListener(ListItemClickListener listItemClickListener) {
            this.listItemClickListener = listItemClickListener;
        }
    }

    private static class APIResult {
        String POID, VendorName, VendorID;
        Date ShipDate, SentDate;
        int SysOrderId, ItemCount;
        double OrderTotal;
    }
}
