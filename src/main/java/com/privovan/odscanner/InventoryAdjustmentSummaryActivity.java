/*
 * Screen that lists pending inventory adjustments with summary totals, a delete-all action, and
 * buttons to add an item or start an upload. populateList starts a LoadDataTask that clears the
 * adapter on the UI thread, reads the joined rows from InventoryAdjustmentData in the background,
 * then fills the summary fields and the adapter; creation, swipe-to-refresh and delete-all all
 * reload through it. When the list is empty and the screen is resumed, a shared Handler shakes the
 * floating button after 5 seconds and then every 3.5 seconds, and stops in onPause. The screen
 * rebuilds itself on every restart, so coming back from another screen reloads the data.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.helpers.DoubleHelper;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class InventoryAdjustmentSummaryActivity extends AppCompatActivity {

    /**
     * Static, so every instance posts to one shared queue; onPause removes the shake runnable so
     * it does not keep running.
     */
    private static Handler mHandler = new Handler();
    /**
     * Time of the last accepted menu tap, used to drop double taps.
     */
    private long mLastClickTime = 0;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeContainer;
    MyAdapter myAdapter;
    FloatingActionButton fab;

    private TextView tvItemCount;
    private TextView tvItemCountLabel;
    private TextView tvEstCost;
    private TextView tvNetChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_adjustment_summary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);
        mSwipeContainer = findViewById(R.id.swipeRefreshLayout);
        fab = findViewById(R.id.fab);
        tvItemCount = findViewById(R.id.tvItemCount);
        tvItemCountLabel = findViewById(R.id.tvItemCountLabel);
        tvEstCost = findViewById(R.id.tvEstCost);
        tvNetChanges = findViewById(R.id.tvNetChanges);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mSwipeContainer.setColorSchemeResources(
                R.color.info,
                R.color.infoDark
        );

        mSwipeContainer.setDistanceToTriggerSync(400);

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                populateList();
            }
        });

        // Starts with an empty list, so getItemCount is 0 until the first load finishes.
        myAdapter = new MyAdapter(this, new ArrayList<LoadDataResult>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(myAdapter);

        populateList();

    }

    /**
     * Opens the upload screen with the InventoryAdjustment upload type.
     */
    public void OnSendClick(View view){
        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("uploadType", UploadActivity.UploadType.InventoryAdjustment);
        startActivity(intent);
    }

    /**
     * Each reload creates a new task because an AsyncTask instance can execute only once.
     */
    private void populateList() {

        new LoadDataTask(this).execute();
    }

    /**
     * Removing any pending run before posting keeps repeated calls from stacking several shake
     * loops.
     */
    private void StartShakingFAB(){
        mHandler.removeCallbacks(mShakeRunnable);
        mHandler.postDelayed(mShakeRunnable, 5000);
    }

    private void StopShakingFAB(){
        mHandler.removeCallbacks(mShakeRunnable);
    }

    private Runnable mShakeRunnable = new Runnable() {
        @Override
        public void run() {
            Animation shake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
            fab.startAnimation(shake);
            // Reposts itself, so the shake repeats until StopShakingFAB removes it.
            mHandler.postDelayed(this, 3500);
        }
    };

    /**
     * Finishes and relaunches with the same intent, so a fresh instance reloads the list after the
     * user returns from the item or upload screen.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        StopShakingFAB();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts shaking only when nothing is loading and the list is empty. While a load runs,
        // onPostExecute makes this decision instead.
        if(!isFinishing() && !mSwipeContainer.isRefreshing() && myAdapter.getItemCount() == 0){
            StartShakingFAB();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Makes icons show in the overflow menu; MenuBuilder is appcompat's internal menu class.
        if(menu instanceof MenuBuilder){
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.inventory_adjustment_menu, menu);
        menu.findItem(R.id.menu_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // A tap within 1000 ms of the last accepted tap is consumed without action. For example,
        // taps at 5000 ms and 5600 ms: the second is ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (id == R.id.menu_delete){
            // Skips the confirmation when the shown count is "0". That text is set by
            // onPostExecute, so it reflects the last completed load.
            if(tvItemCount.getText().toString().equals("0"))
                return super.onOptionsItemSelected(item);
            deleteAllItems(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a confirmation dialog. Only its Delete button removes all pending rows and reloads the
     * list; Cancel just closes it.
     */
    public void deleteAllItems(Context context){
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Delete Items?");
        dialog.setSubMsg("Are you sure you want to delete\nall scanned items?");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryAdjustmentData data = new InventoryAdjustmentData();
                data.DeleteAllItems();
                populateList();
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
     * Static nested class holding only a weak reference, so a running task does not keep a closed
     * activity alive. Every UI callback first checks that the activity still exists.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<LoadDataResult>> {

        private final WeakReference<InventoryAdjustmentSummaryActivity> weakActivity;

        LoadDataTask(InventoryAdjustmentSummaryActivity activity){
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            InventoryAdjustmentSummaryActivity activity = weakActivity.get();
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                return;
            }
            activity.mSwipeContainer.setRefreshing(true);
            // Clears the rows right away so stale entries are not shown during the reload.
            activity.myAdapter.listItems.clear();
            activity.myAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<LoadDataResult> doInBackground(Void... params) {

            List<LoadDataResult> itemsList = new ArrayList<>();
            LoadDataResult item;

            try {

                // Runs off the UI thread. If an exception occurs, the rows collected so far
                // (possibly none) are returned instead of failing.
                List<InventoryAdjustmentData.InventoryAdjustmentItems> list = InventoryAdjustmentData.GetInventoryAdjustmentItems();

                for (InventoryAdjustmentData.InventoryAdjustmentItems i : list){
                    item = new LoadDataResult();
                    item.upc = i.upc;
                    item.itemDescription = i.itemDescription;
                    item.reason = i.adjReason;
                    item.adjustmentQty = i.adjQuantity;
                    item.partnerName = i.partnerName;
                    item.brand = i.brand;
                    item.cost = i.cost;

                    itemsList.add(item);
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

            return itemsList;

        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<LoadDataResult> result) {
            super.onPostExecute(result);

            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            InventoryAdjustmentSummaryActivity activity = weakActivity.get();
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                return;
            }

            // Estimated cost adds quantity times cost with its sign, so decreases subtract, while
            // net changes adds absolute quantities. For example, +2 at 1.50 and -1 at 4.00 give a
            // cost of -1.00 and net changes of 3.
            int size = result.size();
            double totalCost = 0;
            double netChanges = 0;
            for(LoadDataResult item: result){
                totalCost += (item.adjustmentQty * item.cost);
                netChanges += Math.abs(item.adjustmentQty);
            }

            activity.tvItemCount.setText(String.valueOf(size));
            activity.tvEstCost.setText(DoubleHelper.formatCurrency(totalCost));

            if(size == 1)
                activity.tvItemCountLabel.setText("Item");
            else
                activity.tvItemCountLabel.setText("Items");


            // rem is the fractional part. Whole totals show "999+" from 1000 up and fractional
            // totals show "99+" from 99 up. For example, 1000 shows "999+", 120.5 shows "99+", and
            // 98.5 is shown as formatted.
            double rem = netChanges % 1;
            String qtyStr;
            if (rem == 0 && netChanges >= 1000){
                qtyStr = "999+";
            }
            else if(rem != 0 && netChanges >= 99){
                qtyStr = "99+";
            }
            else
                qtyStr = DoubleHelper.formatWithOptionalDecimal(netChanges);

            activity.tvNetChanges.setText(qtyStr);

            // Replaces the adapter's list with the new result.
            activity.myAdapter.listItems = result;
            activity.myAdapter.notifyDataSetChanged();
            activity.mSwipeContainer.setRefreshing(false);

            // Also requires the screen to be resumed, because onResume may have run while this
            // load was still in progress.
            if(result.size() == 0
                    && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                activity.StartShakingFAB();
            }
        }

        @Override
        protected void onCancelled(List<LoadDataResult> result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Row data for the adapter, copied from InventoryAdjustmentItems without the partner id.
     */
    private static class LoadDataResult {
        String upc;
        double adjustmentQty;
        String reason;
        String partnerName;
        String itemDescription;
        String brand;
        double cost;
    }

    public void OnAddClick(View view){
        startActivity(new Intent(this, InventoryAdjustmentItemActivity.class));
    }

    /**
     * An inner class, so its click handler can call the activity's startActivity directly.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder>{

        private final WeakReference<InventoryAdjustmentSummaryActivity> weakActivity;
        List<LoadDataResult> listItems;
        int selectedPosition = 0;
        boolean hasClicked = false;

        public MyAdapter(InventoryAdjustmentSummaryActivity activity, List<LoadDataResult> list){
            weakActivity = new WeakReference<>(activity);
            listItems = list;
        }

        @NonNull
        @Override
        public MyAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_inventory_adjustment_summary_list, parent, false);
            return new MyAdapter.MyHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyAdapter.MyHolder holder, int position) {
            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            LoadDataResult item = listItems.get(position);
            holder.tvAdjustmentQty.setText(DoubleHelper.formatWithOptionalDecimal(item.adjustmentQty));

            if(item.itemDescription != null)
                holder.tvItemDescription.setText(item.itemDescription);
            else
                holder.tvItemDescription.setText("Unknown Item");

            holder.tvReason.setText(item.reason);

            if (item.brand != null){
                holder.tvBrand.setText(item.brand);
                holder.tvBrand.setVisibility(View.VISIBLE);
            }
            else{
                holder.tvBrand.setText(null);
                holder.tvBrand.setVisibility(View.GONE);
            }

            if (item.upc != null) {
                holder.tvUPC.setText(item.upc);
                holder.tvUPC.setVisibility(View.VISIBLE);
            }
            else {
                holder.tvUPC.setText(null);
                holder.tvUPC.setVisibility(View.GONE);
            }

            // A new listener is set on each bind. It takes the position at click time, so it
            // matches the list as it is then.
            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View v, int layoutPosition) {

                    InventoryAdjustmentSummaryActivity activity = weakActivity.get();
                    if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                        return;
                    }

                    // Guards against -1 (no position) and against a position beyond the list after
                    // a reload replaced it.
                    if(layoutPosition < 0 || layoutPosition >= listItems.size()){
                        return;
                    }
                    LoadDataResult item = listItems.get(layoutPosition);
                    // Opens the item screen prefilled with this row; brand and cost are not
                    // passed.
                    Intent intent = new Intent(activity, InventoryAdjustmentItemActivity.class);
                    intent.putExtra("upc", item.upc);
                    intent.putExtra("itemDescription", item.itemDescription);
                    intent.putExtra("reason", item.reason);
                    intent.putExtra("adjustmentQty", item.adjustmentQty);
                    intent.putExtra("partnerName", item.partnerName);
                    startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tvItemDescription;
            private TextView tvAdjustmentQty;
            private TextView tvReason;
            private TextView tvUPC;
            private TextView tvBrand;

            private ListItemClickListener listItemClickListener;

            public MyHolder(View itemView) {
                super(itemView);
                tvItemDescription = itemView.findViewById(R.id.tvItemDescription);
                tvAdjustmentQty = itemView.findViewById(R.id.tvAdjustmentQty);
                tvReason = itemView.findViewById(R.id.tvReason);
                tvUPC = itemView.findViewById(R.id.tvUPC);
                tvBrand = itemView.findViewById(R.id.tvBrand);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's current position rather than the one it had
                // when bound.
                listItemClickListener.onItemClickListener(v, getLayoutPosition());
            }

            public void setListItemClickListener(ListItemClickListener listItemClickListener){
                this.listItemClickListener = listItemClickListener;
            }
        }

    }

    /**
     * Click callback that passes the clicked view and its layout position.
     */
    private interface ListItemClickListener {
        void onItemClickListener(View v, int layoutPosition);
    }

}
