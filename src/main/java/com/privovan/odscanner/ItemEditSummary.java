/*
 * Lists items that have pending edits and lets the user open, add or upload them. onCreate builds
 * the views around an empty adapter and calls populateList, and a swipe-to-refresh calls it again.
 * Each call runs a new LoadDataTask: it clears the rows, fetches summaries in the background, then
 * fills the two counters and the adapter. If the result is empty, it starts a repeating shake of
 * the floating button on the shared static Handler, which onPause and onDestroy stop. The send
 * button passes the loaded item IDs to UploadActivity, and tapping a row opens
 * ItemEditDetailActivity for that item.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.activities.ItemEditDetailActivity;
import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.models.InventoryItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ItemEditSummary extends AppCompatActivity {

    /**
     * Its listItems is replaced by LoadDataTask on every load and read by OnSendClick, so Send
     * uploads exactly the rows from the last completed load.
     */
    MyAdapter myAdapter;
    RecyclerView mRecyclerView;
    FloatingActionButton fab;
    SwipeRefreshLayout mSwipeContainer;
    TextView tvItemCount, tvChangeCount;
    /**
     * Static, so it is shared by every instance of this activity; mShakeRunnable reposts itself
     * here, and removeCallbacks is the only thing that ends that loop.
     */
    private static final Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_edit_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        tvChangeCount = (TextView) findViewById(R.id.tvChangeCount);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Both counters read zero until the first load completes.
        tvItemCount.setText("0");
        tvChangeCount.setText("0");

        mSwipeContainer.setColorSchemeResources(R.color.info, R.color.infoDark);
        mSwipeContainer.setDistanceToTriggerSync(400);

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every pull starts a new task, whose onPreExecute empties the list before the
                // fetch runs.
                populateList();
            }
        });

        // Starts with an empty list so getItemCount returns 0 instead of failing before the first
        // load.
        myAdapter = new MyAdapter(this, new ArrayList<InventoryItem.InventoryItemChangesSummary>());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(myAdapter);

        populateList();
    }

    @Override
    public void onRestart() {
        // Coming back to this screen finishes this instance and relaunches it with the same
        // intent, so the list is rebuilt through onCreate rather than refreshed in place.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, the runnable keeps reposting itself every 3.5 seconds while the screen is
        // hidden.
        StopShakingFAB();
    }

    @Override
    protected void onDestroy() {
        StopShakingFAB();
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so a running load does not keep a closed activity
     * alive; each UI callback first checks that the activity still exists and is not finishing.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<InventoryItem.InventoryItemChangesSummary>> {

        private final WeakReference<ItemEditSummary> weakActivity;

        LoadDataTask(ItemEditSummary activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

           ItemEditSummary dialog = weakActivity.get();
            if (dialog == null || dialog.isFinishing() || dialog.isDestroyed())
            {
                return;
            }

            dialog.mSwipeContainer.setRefreshing(true);
            // At this point listItems may be the very list a previous load returned, so that list
            // is cleared in place.
            dialog.myAdapter.listItems.clear();
            dialog.myAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<InventoryItem.InventoryItemChangesSummary> doInBackground(Void... params) {
            ArrayList<InventoryItem.InventoryItemChangesSummary> list = new ArrayList<>();
            try {
                // Any exception is printed and the empty list is returned, so a failed query looks
                // like "no items" and also triggers the shake.
                list = InventoryItem.getChangesSummary();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onProgressUpdate(Boolean... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(List<InventoryItem.InventoryItemChangesSummary> results) {
            super.onPostExecute(results);

            ItemEditSummary dialog = weakActivity.get();
            if (dialog == null || dialog.isFinishing() || dialog.isDestroyed())
            {
                return;
            }

            // The item counter is the number of summaries, and the change counter is the sum of
            // their changesCount; for example, three items with 1, 2 and 4 changes show 3 and 7.
            dialog.tvItemCount.setText(String.valueOf(results.size()));
            int changeCount = 0;
            for(InventoryItem.InventoryItemChangesSummary i : results) {
                changeCount += i.changesCount;
            }
            dialog.tvChangeCount.setText(String.valueOf(changeCount));

            //get the records from onPostExecute and pass to the adapter
            dialog.myAdapter.listItems = results;
            dialog.myAdapter.notifyDataSetChanged();
            dialog.mSwipeContainer.setRefreshing(false);

            // This runs only after a load that returned nothing; a later non-empty load does not
            // stop the loop, but pausing the screen does.
            if (results.size() == 0) {
                dialog.StartShakingFAB();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Collects the itemId of every current row, in row order, into the "itemIds" extra with upload
     * type ItemEdit; an empty list still opens UploadActivity.
     */
    public void OnSendClick(View view) {
        ArrayList<String> itemIds = new ArrayList<String>();
        for (InventoryItem.InventoryItemChangesSummary i : myAdapter.listItems) {
            itemIds.add(i.itemId);
        }
        Intent intent = new Intent(ItemEditSummary.this, UploadActivity.class);
        intent.putExtra("uploadType", UploadActivity.UploadType.ItemEdit);
        intent.putExtra("itemIds", itemIds);
        startActivity(intent);
    }

    public void OnAddClick(View view) {
        // Unlike a row tap, this sends no "barcode" extra.
        Intent intent = new Intent(ItemEditSummary.this, ItemEditDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Loads the shake animation, plays it on the floating button, and schedules itself again 3500
     * ms later, until removed.
     */
    private Runnable mShakeRunnable = new Runnable() {
        public void run() {
            // Repeat this same runnable code block again after 3.5 seconds
            Animation shake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);

            fab.startAnimation(shake); // starts animation

            mHandler.postDelayed(this, 3500);
        }
    };

    private void StartShakingFAB() {
        // Removing first keeps at most one pending copy, so repeated empty loads do not stack
        // several loops; the first shake comes 5000 ms later.
        mHandler.removeCallbacks(mShakeRunnable);
        mHandler.postDelayed(mShakeRunnable, 5000);
    }

    private void StopShakingFAB() {
        mHandler.removeCallbacks(mShakeRunnable);
    }

    private void populateList(){
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new LoadDataTask(ItemEditSummary.this).execute();
    }


    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        private List<InventoryItem.InventoryItemChangesSummary> listItems;
        private final WeakReference<ItemEditSummary> weakActivity;

        public MyAdapter(ItemEditSummary activity, List<InventoryItem.InventoryItemChangesSummary> list) {
            weakActivity = new WeakReference<>(activity);
            listItems = list;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_edit_list, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            InventoryItem.InventoryItemChangesSummary currItem = listItems.get(position);
            // A null description marks a summary with no matching inventory item, which is shown
            // as "Unknown Item" on yellow; colour 0 resets the background, because recycled rows
            // may still be yellow.
            if (currItem.itemDescription != null) {
                holder.tvItemDescription.setText(currItem.itemDescription);
                holder.tvBrand.setText(currItem.brand);
                holder.rlMain.setBackgroundColor(0);
            } else {
                holder.tvItemDescription.setText("Unknown Item");
                holder.tvBrand.setText("No inventory item found");
                holder.rlMain.setBackgroundColor(Color.YELLOW);
            }
            holder.tvItemID.setText(currItem.itemId);
            holder.tvChangeCount.setText(String.valueOf(currItem.changesCount));

            // Only counts above 1 get the plural, so 0 and 1 both read "Change".
            if (currItem.changesCount > 1) {
                holder.tvItemCountLabel.setText("Changes");
            } else {
                holder.tvItemCountLabel.setText("Change");
            }

            // The listener is replaced on every bind, and the position it receives is the holder's
            // layout position at click time, which indexes listItems again.
            holder.setListItemClickListener(new ItemEditSummary.ListItemClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    ItemEditSummary activity = weakActivity.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed())
                    {
                        // activity is no longer valid, don't do anything!
                        return;
                    }

                    InventoryItem.InventoryItemChangesSummary item = listItems.get(position);

                    Intent intent = new Intent(activity, ItemEditDetailActivity.class);
                    intent.putExtra("barcode", item.itemId);
                    // MyAdapter is an inner class, so this startActivity is called on the
                    // enclosing ItemEditSummary.
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }
    }

    /**
     * Forwards a tap anywhere on the row to the listener set in onBindViewHolder, which must have
     * run before the tap.
     */
    private static class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView tvItemDescription, tvBrand, tvItemID, tvChangeCount, tvItemCountLabel;
        private final RelativeLayout rlMain;
        private ListItemClickListener listItemClickListener;

        public MyHolder(View itemView) {
            super(itemView);

            tvItemDescription = (TextView)itemView.findViewById(R.id.tvItemDescription);
            tvBrand = (TextView)itemView.findViewById(R.id.tvBrand);
            tvItemID = (TextView)itemView.findViewById(R.id.tvItemID);
            tvChangeCount = (TextView)itemView.findViewById(R.id.tvChangeCount);
            tvItemCountLabel = (TextView)itemView.findViewById(R.id.tvItemCountLabel);
            rlMain = (RelativeLayout)itemView.findViewById(R.id.rlMain);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listItemClickListener.onItemClickListener(v, this.getLayoutPosition());
        }

        public void setListItemClickListener(ItemEditSummary.ListItemClickListener itemClickListener) {
            this.listItemClickListener = itemClickListener;
        }
    }

    private interface ListItemClickListener {
        void onItemClickListener(View view, int position);
    }
}
