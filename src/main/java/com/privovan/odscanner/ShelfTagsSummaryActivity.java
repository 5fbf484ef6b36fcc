/*
 * Shows the tagged shelf locations as a list, with a tag count for each location and overall
 * totals, and links to adding tags, uploading, viewing one location's tags and deleting
 * everything. onCreate binds an empty adapter and starts LoadDataTask. That task empties the list
 * first, reads the grouped rows from ShelfTagsData off the main thread, then back on the main
 * thread sums the totals and swaps the adapter's list in. When no rows come back, it calls
 * deleteInventory and starts a repeating shake of the floating action button on the shared static
 * Handler; onPause and onDestroy cancel the shake. onRestart finishes the activity and starts it
 * again with the same intent, so coming back always reloads the data.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.activities.UploadActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ShelfTagsSummaryActivity extends AppCompatActivity  {

    RecyclerView mRecyclerView;
    FloatingActionButton fab;
    MyAdapter myAdapter;
    private TextView tvLocationCountView;
    private TextView tvTagCountView;

    /**
     * Static, so every instance of this activity shares one handler; the shake runnable re-posts
     * itself, so it must be removed in onPause and onDestroy or it keeps running and holds the
     * button.
     */
    private static Handler mHandler = new Handler();
    /**
     * elapsedRealtime of the last menu click that was acted on; taps within 1000 ms of it are
     * swallowed.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_tags_summary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvLocationCountView = (TextView) findViewById(R.id.location_count);
        tvTagCountView = (TextView) findViewById(R.id.tag_count);
        fab = findViewById(R.id.fab);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Totals stay at zero until LoadDataTask.onPostExecute writes the real sums.
        tvLocationCountView.setText("0");
        tvTagCountView.setText("0");

        // Starts with an empty mutable list; onPreExecute clears whatever list the adapter holds,
        // and onPostExecute replaces it with the loaded one.
        myAdapter = new MyAdapter(this, new ArrayList<LoadDataResult>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(myAdapter);

        try {
            populateList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void populateList() {
        LoadDataTask task = new LoadDataTask(ShelfTagsSummaryActivity.this);
        task.execute();
    }

    /**
     * Rather than refreshing in place, the activity is recreated from its own intent, so returning
     * from any screen started here runs a fresh load.
     */
    public void onRestart()
    {
        super.onRestart();
        finish();
        startActivity (getIntent());
    }

    /**
     * The shake is started again only when a later load finds no rows.
     */
    public void onPause()
    {
        super.onPause();
        StopShakingFAB();
    }

    public void OnSendClick(View v) {
        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("uploadType", UploadActivity.UploadType.ShelfTags);
        startActivity(intent);
    }

    public void OnAddClick(View v) {
        Intent intent = new Intent(ShelfTagsSummaryActivity.this, ShelfTagsItemActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setOptionalIconsVisible is an AppCompat MenuBuilder method, so it is only called when
        // the menu really is one; it makes icons show in the overflow menu.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scanned_inventory_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // prevent multiple clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (itemId) {
            case R.id.menu_delete:
                ConfirmDeleteAll(ShelfTagsSummaryActivity.this);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Danger-styled confirmation; Delete wipes the stored tags and reloads, so the list and totals
     * empty, and if no rows remain the reload starts the shake.
     */
    public void ConfirmDeleteAll(Context context) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Delete Tags?");
        dialog.setSubMsg("Are you sure you want to delete\nall scanned tags?");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfTagsData invData = new ShelfTagsData();
                invData.deleteInventory();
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
     * Pending shakes are removed first so that repeated empty loads never stack several runnables;
     * the first shake comes after 5000 ms.
     */
    private void StartShakingFAB() {
        mHandler.removeCallbacks(mShakeRunnable);
        mHandler.postDelayed(mShakeRunnable, 5000);
    }
    private void StopShakingFAB() {
        mHandler.removeCallbacks(mShakeRunnable);
    }

    @Override
    protected void onDestroy() {
        StopShakingFAB();
        super.onDestroy();
    }
    /**
     * Each run plays the shake and re-posts itself 3500 ms later until StopShakingFAB removes it,
     * e.g. shakes at 5 s, 8.5 s, 12 s after StartShakingFAB.
     */
    private Runnable mShakeRunnable = new Runnable() {
        @Override
        public void run() {
            Animation animation = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
            fab.startAnimation(animation);
            mHandler.postDelayed(this, 3500);
        }
    };
    /**
     * Reuses a row layout that has order-summary fields; only the count and name fields are
     * filled, and the rest are blanked or hidden.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {
        private final WeakReference<ShelfTagsSummaryActivity> weakActivity;
        List<LoadDataResult> listItems;

        public MyAdapter(ShelfTagsSummaryActivity activity, List<LoadDataResult> list) {
            this.weakActivity = new WeakReference<>(activity);
            this.listItems = list;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_summary_list, parent, false);
            MyHolder holder = new MyHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            LoadDataResult obj = listItems.get(position);

            String strItemsCount;
            int itemcount = obj.itemCount;
            // Example: 0 gives "0 Tags", 1 gives "1 Tag", 7 gives "7 Tags".
            if (itemcount != 1) {
                strItemsCount = itemcount + " Tags";
            }
            else {
                strItemsCount = itemcount + " Tag";
            }
            // location must be non-null because isEmpty is called on it; an empty string is shown
            // as "No Location".
            String strLocation =obj.location.isEmpty() ? "No Location" : obj.location;

            holder.tvItemCount.setText(strItemsCount);
            holder.tvVendorName.setText(strLocation);
            // Clearing these on every bind keeps a recycled row from showing another row's
            // leftover text or icons.
            holder.tvGroupName.setText("");
            holder.tvOrderTotal.setText("");
            holder.warnFreeShipping.setVisibility(View.GONE);
            holder.warnMinOrder.setVisibility(View.GONE);

            // The click passes the captured bound position to listItems at click time; the index
            // argument from the holder is not used.
            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View view, int index) {
                    ShelfTagsSummaryActivity activity = weakActivity.get();
                    String location = listItems.get(position).location;
                    Intent intent = new Intent(activity, ShelfTagsListActivity.class);
                    intent.putExtra("location", location);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView tvItemCount;
            private TextView tvOrderTotal;
            private TextView tvVendorName;
            private TextView tvGroupName;
            ImageView warnFreeShipping;
            ImageView warnMinOrder;

            private ListItemClickListener listItemClickListener;

            MyHolder(View itemView) {
                super(itemView);
                tvItemCount = itemView.findViewById(R.id.tvItemCount);
                tvOrderTotal = itemView.findViewById(R.id.tvOrderTotal);
                tvVendorName = itemView.findViewById(R.id.tvVendorName);
                tvGroupName = itemView.findViewById(R.id.tvGroupName);
                warnFreeShipping = itemView.findViewById(R.id.warnFreeShipping);
                warnMinOrder = itemView.findViewById(R.id.warnMinOrder);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // listItemClickListener is set on every bind, and a holder is only shown after
                // binding, so it is set by the time a click arrives.
                listItemClickListener.onItemClickListener(v, getLayoutPosition());
            }
            public void setListItemClickListener(ListItemClickListener listItemClickListener) {
                this.listItemClickListener = listItemClickListener;
            }

        }
    }

    public interface ListItemClickListener {
        void onItemClickListener(View v, int position);
    }

    /**
     * Static, with only a weak reference, so a running load does not keep a closed activity alive;
     * every main-thread step checks that the activity still exists and is not finishing.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<LoadDataResult>> {
        private final WeakReference<ShelfTagsSummaryActivity> weakActivity;

        LoadDataTask(ShelfTagsSummaryActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ShelfTagsSummaryActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Empties the adapter's current list at once, so stale rows vanish while the query
                // runs.
                activity.myAdapter.listItems.clear();
                activity.myAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<LoadDataResult> doInBackground(Void... voids) {
            // If the query throws, the error is printed and the rows gathered before it, possibly
            // none, are returned as a normal result.
            List<LoadDataResult> result = new ArrayList<>();
            try {
                List<ShelfTagsData.InventoryByLocationResults> r0 = ShelfTagsData.getInventoryByLocation();
                for (ShelfTagsData.InventoryByLocationResults row : r0) {
                    LoadDataResult r = new LoadDataResult();
                    r.itemCount = row.itemCount;
                    r.location = row.location;
                    result.add(r);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Boolean... booleans) {
            super.onProgressUpdate(booleans);
        }

        @Override
        protected void onPostExecute(List<LoadDataResult> listItems) {
            super.onPostExecute(listItems);
            ShelfTagsSummaryActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Example: rows (A,3), (B,0), (C,5) give locations = 3 and tagCount = 8.
            int locations = 0;
            int tagCount = 0;
            for(LoadDataResult row : listItems) {
                tagCount += row.itemCount;
                locations++;
            }

            activity.tvTagCountView.setText(String.valueOf(tagCount));
            activity.tvLocationCountView.setText(String.valueOf(locations));

            // The returned list itself becomes the adapter's list, so the next onPreExecute clears
            // this same object.
            activity.myAdapter.listItems = listItems;
            activity.myAdapter.notifyDataSetChanged();

            // An empty result also triggers deleteInventory before the shake starts.
            if (listItems.size() == 0) {
                ShelfTagsData.deleteInventory();
                activity.StartShakingFAB();
            }
        }

        @Override
        protected void onCancelled(List<LoadDataResult> o) {
            super.onCancelled(o);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * One list row: a location name and how many tags were scanned there.
     */
    private static class LoadDataResult {
        int itemCount;
        String location;
    }
}
