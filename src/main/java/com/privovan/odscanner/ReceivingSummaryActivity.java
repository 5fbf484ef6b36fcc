/*
 * Lists the receiving documents stored on the device, with header totals for document count, item
 * count and cost. A background LoadDataTask reads the headers from ReceivingDocData and copies
 * each one into a LoadDataResult. On the UI thread it sums the totals, hands the list to the
 * adapter and stops the refresh spinner. A swipe-to-refresh runs the same task again. When a load
 * comes back empty, the floating action button starts a repeating shake that stops on pause and at
 * the end of every later load. Tapping a row opens that document by its docId, and the send and
 * add handlers open the upload and start screens.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.activities.UploadActivity;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ReceivingSummaryActivity extends AppCompatActivity {

    SwipeRefreshLayout mSwipeContainer;
    RecyclerView mRecyclerView;
    TextView tvItemCount;
    TextView tvTotalCost;
    TextView tvDocCount;
    FloatingActionButton fab;
    List<LoadDataResult> dataResults;
    MyAdapter myAdapter;
    /**
     * Static, so one Handler is shared by every instance. StartShakingFAB and StopShakingFAB post
     * and remove mShakeRunnable on it by object identity.
     */
    private static Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);
        mSwipeContainer = findViewById(R.id.swipeRefreshLayout);
        tvItemCount = findViewById(R.id.tvItemCount);
        tvTotalCost = findViewById(R.id.tvTotalCost);
        tvDocCount = findViewById(R.id.tvDocCount);
        fab = findViewById(R.id.fab);


        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Placeholders that stay until the first LoadDataTask finishes and writes the real totals.
        tvItemCount.setText("0");
        tvTotalCost.setText("$0.00");
        tvDocCount.setText("0");


        mSwipeContainer.setColorSchemeResources(R.color.info,
                R.color.infoDark);
        // The user must pull 400 pixels before onRefresh fires and populateList reloads.
        mSwipeContainer.setDistanceToTriggerSync(400);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                populateList();
            }
        });


        // The adapter starts empty; LoadDataTask clears its list before loading and swaps in the
        // loaded list afterwards.
        myAdapter = new MyAdapter(this, new ArrayList<LoadDataResult>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(myAdapter);


        populateList();

    }


    /**
     * After each shake it reposts itself 3500 ms later, so once started it repeats until
     * StopShakingFAB removes it from mHandler.
     */
    private Runnable mShakeRunnable = new Runnable() {
        @Override
        public void run() {
            Animation shake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
            fab.startAnimation(shake);
            mHandler.postDelayed(this, 3500);
        }
    };


    /**
     * Each call starts a new LoadDataTask; only a weak reference to this activity is passed in.
     */
    private void populateList() {
        new LoadDataTask(this).execute();
    }


    /**
     * One row of the list, copied field by field from a ReceivingDocData header.
     */
    private static class LoadDataResult {
        String vendorId;
        String vendorName;
        double additionalFees;
        double shippingFees;
        double totalItemCost;
        String invoiceId;
        String baseType;
        int docId;
        int sysOrderId;
        int itemCount;


        /**
         * Example: item cost 100.00 plus shipping 12.50 plus additional fees 2.50 gives 115.00,
         * the figure shown on the row and summed into the header total.
         */
        double getTotalCost() {
            return totalItemCost + shippingFees + additionalFees;
        }
    }


    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<LoadDataResult>> {
        /**
         * A weak reference, so a task still running does not keep a finished activity alive; each
         * UI callback rechecks it before touching views.
         */
        private final WeakReference<ReceivingSummaryActivity> weakActivity;

        LoadDataTask(ReceivingSummaryActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReceivingSummaryActivity activity = weakActivity.get();
            // Skips the UI work if the activity was collected, is finishing or is destroyed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.mSwipeContainer.setRefreshing(true);
            // Clears the rows before loading, so the spinner shows over an empty list instead of
            // stale data.
            activity.myAdapter.listItems.clear();
            activity.myAdapter.notifyDataSetChanged();
        }


        @Override
        protected List<LoadDataResult> doInBackground(Void... voids) {
            List<LoadDataResult> results = new ArrayList<>();
            try {
                // Any exception from here on makes the task return null, which onPostExecute
                // reports as a load failure.
                List<ReceivingDocData.GetHeadersWithTotalResult> receivingDocs = ReceivingDocData.GetHeadersWithTotals();

                for (ReceivingDocData.GetHeadersWithTotalResult item : receivingDocs) {
                    LoadDataResult result = new LoadDataResult();
                    result.docId = item.docId;
                    result.vendorId = item.vendorId;
                    result.vendorName = item.vendorName;
                    result.baseType = item.baseType;
                    result.sysOrderId = item.sysOrderId;
                    result.invoiceId = item.invoiceId;
                    result.shippingFees = item.shippingFees;
                    result.additionalFees = item.additionalFees;
                    result.totalItemCost = item.totalItemCost;
                    result.itemCount = item.itemCount;

                    results.add(result);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            //Return Data
            return results;
        }


        @Override
        protected void onProgressUpdate(Boolean... progress) {
            super.onProgressUpdate(progress);

        }


        @Override
        protected void onPostExecute(List<LoadDataResult> results) {
            super.onPostExecute(results);
            // Currency formatting follows the device's default locale.
            NumberFormat fmt = NumberFormat.getCurrencyInstance();

            ReceivingSummaryActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Pending shakes are removed before any outcome, so a later StartShakingFAB never
            // leaves two shake chains running on mHandler.
            activity.StopShakingFAB();

            // A null result means doInBackground caught an exception. The old header totals stay,
            // the list stays cleared, and a toast is shown.
            if (results == null) {
                activity.mSwipeContainer.setRefreshing(false);
                Toast.makeText(activity, "Unable to load receiving documents", Toast.LENGTH_LONG).show();
                return;
            }

            // Example: two documents with itemCount 3 and 5 and totals 115.00 and 20.00 show 2
            // documents, 8 items and 135.00 in local currency. An empty list shows 0, 0 and zero
            // currency.
            int docCount = results.size();
            int itemCount = 0;
            double totalCost = 0;

            for (LoadDataResult item : results) {
                itemCount += item.itemCount;
                totalCost += item.getTotalCost();
            }


            activity.tvDocCount.setText(String.valueOf(docCount));
            activity.tvItemCount.setText(String.valueOf(itemCount));
            activity.tvTotalCost.setText(fmt.format(totalCost));


            // The adapter keeps this list itself, the same object that is later stored in
            // dataResults.
            activity.myAdapter.listItems = results;
            activity.myAdapter.notifyDataSetChanged();
            activity.mSwipeContainer.setRefreshing(false);

            // With no documents, the button starts shaking after the 5000 ms delay set in
            // StartShakingFAB.
            if (results.size() == 0) {
                activity.StartShakingFAB();
            }

            activity.dataResults = results;


        }


        @Override
        protected void onCancelled(List<LoadDataResult> loadDataResults) {
            super.onCancelled(loadDataResults);

        }


        @Override
        protected void onCancelled() {
            super.onCancelled();

        }


    }


    private void StartShakingFAB() {
        // First shake after 5000 ms; mShakeRunnable then repeats every 3500 ms.
        mHandler.postDelayed(mShakeRunnable, 5000);
    }

    private void StopShakingFAB() {
        mHandler.removeCallbacks(mShakeRunnable);
    }

    /**
     * Coming back to this screen finishes this instance and starts a new one from the same intent,
     * so onCreate runs again and the list reloads.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        ReceivingSummaryActivity.this.finish();
        Intent intent = getIntent();
        startActivity(intent);

    }


    @Override
    public void onPause() {
        super.onPause();

        // Removes pending shakes so the static handler does not animate a screen that is no longer
        // shown.
        StopShakingFAB();
    }


    /**
     * Asks for confirmation first. Only the Upload button starts UploadActivity for receiving
     * documents, and it also finishes this screen so returning does not show the old list.
     */
    public void OnSendClick(View view) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("info");
        dialog.setMainMsg("Upload All Documents?");
        dialog.setSubMsg("Are you sure you want to\nupload all receiving documents");
        dialog.setIcon(R.drawable.ic_upload_cloud_48dp);
        final Context context = this;
        dialog.setPositiveButton("Upload", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UploadActivity.class);
                intent.putExtra("uploadType", UploadActivity.UploadType.ReceivingDoc);
                startActivity(intent);

                ((Activity) context).finish();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Opens the screen for starting a new receiving document; this list reloads on return through
     * onRestart.
     */
    public void OnAddClick(View view) {
        Intent intent = new Intent(this, ReceivingStartActivity.class);
        startActivity(intent);
    }


    private interface ListItemClickListener {
        void onItemClickListener(View itemView, int position);
    }


    /**
     * Row holder. Its own click handler forwards to the listener set during each bind.
     */
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvVendorName;
        private TextView tvItemCount;
        private TextView tvItemCountLabel;
        private TextView tvCostTotal;
        private TextView tvBaseTypeID;

        private ListItemClickListener listItemClickListener;


        public MyHolder(View itemView) {
            super(itemView);

            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvItemCount = itemView.findViewById(R.id.tvItemCount);
            tvCostTotal = itemView.findViewById(R.id.tvCostTotal);
            tvItemCountLabel = itemView.findViewById(R.id.tvItemCountLabel);
            tvBaseTypeID = itemView.findViewById(R.id.tvBaseTypeID);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Uses the holder's current layout position. The listener is always set in
            // onBindViewHolder before the row can be shown and clicked.
            this.listItemClickListener.onItemClickListener(v, getLayoutPosition());
        }


        public void setListItemClickListener(ListItemClickListener listener) {
            this.listItemClickListener = listener;
        }


    }


    /**
     * Binds LoadDataResult rows. listItems is replaced directly by LoadDataTask, so
     * notifyDataSetChanged must follow every swap.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        private final WeakReference<ReceivingSummaryActivity> weakActivity;
        List<LoadDataResult> listItems;

        public MyAdapter(ReceivingSummaryActivity activity, List<LoadDataResult> listItems) {
            weakActivity = new WeakReference<>(activity);
            this.listItems = listItems;
        }

        int selectedPosition = 0;
        boolean hasClicked = false;


        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_receiving_summary_list, parent, false);

            return new MyHolder(view);
        }


        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            NumberFormat costFormat = NumberFormat.getCurrencyInstance();

            LoadDataResult item = listItems.get(position);

            // A null vendor name shows the fixed text Unknown Vendor.
            if (item.vendorName != null) {
                holder.tvVendorName.setText(item.vendorName);
            }
            else {
                holder.tvVendorName.setText("Unknown Vendor");
            }

            holder.tvCostTotal.setText(costFormat.format(item.getTotalCost()));
            holder.tvItemCount.setText(String.valueOf(item.itemCount));

            // Exactly 1 uses the singular label; 0 or more than 1 use Items.
            if (item.itemCount == 1) {
                holder.tvItemCountLabel.setText("Item");
            }
            else {
                holder.tvItemCountLabel.setText("Items");
            }

            // The match ignores case. For example, baseType purchaseorder with sysOrderId 42 shows
            // PO - 42.
            if (item.baseType != null && item.baseType.equalsIgnoreCase("PurchaseOrder")) {
                holder.tvBaseTypeID.setText("PO - " + item.sysOrderId);
                holder.tvBaseTypeID.setVisibility(View.VISIBLE);
            }
            else {
                // Holders are recycled, so the label is cleared and hidden here, or a PO label
                // from an earlier row could show through.
                holder.tvBaseTypeID.setText(null);
                holder.tvBaseTypeID.setVisibility(View.GONE);
            }


            //Set click listener
            holder.setListItemClickListener(new ReceivingSummaryActivity.ListItemClickListener() {
                @Override
                public void onItemClickListener(View itemView, int position) {
                    // A new listener is made on each bind. It reads listItems at click time, so
                    // the docId comes from whatever list the adapter holds then.
                    ReceivingSummaryActivity activity = weakActivity.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    LoadDataResult item = listItems.get(position);

                    Intent intent = new Intent(activity, ReceivingViewDocActivity.class);
                    intent.putExtra("docId", item.docId);
                    startActivity(intent);
                }
            });

        }


        @Override
        public int getItemCount() {
            // Zero while a load is running, because onPreExecute clears the list.
            return listItems.size();
        }


    }


}
