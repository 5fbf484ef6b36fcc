/*
 * Shows and edits the shelf tags stored for one location, which arrives as the "location" intent
 * extra. LoadDataTask reads the items from ShelfTagsData on a background thread and hands one list
 * to both the activity and the adapter. Tapping a row selects it and shows plus and minus
 * controls. Each quantity change is written back through SetShelfTagQty and the header count is
 * refreshed. Removing a tag writes quantity 0 and drops it from the list. The menu can delete the
 * whole location, the upload button sends this location to UploadActivity, and onRestart reloads
 * the list after other screens have changed it.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.activities.UploadActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShelfTagsListActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    MyAdapter myAdapter;
    /**
     * Key for every ShelfTagsData read and write here; it is also passed to the adapter, the add
     * screen and the upload screen.
     */
    private String mLocation = "";

    private TextView tvShelfTagsLocation;
    private TextView tvTagCount;
    private TextView tvOrderTotal;
    private TextView tvTagCountLabel;
    private TextView tvOrderGroup;
    private FloatingActionButton fab;
    private static Handler mHandler = new Handler();
    /**
     * Filled in by LoadDataTask.onPostExecute with the same list object the adapter holds, so
     * removals made through the adapter change the size refreshHeaderTotals reads.
     */
    private List<ShelfTagsData.InventoryItem> itemList;

    private String locationView = "";
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted menu click, used for the
     * one-second debounce.
     */
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_tags_list);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Intent Data
        Intent intent = getIntent();
        // The extra must be present, because the check below calls isEmpty on it; an empty string
        // is allowed and is shown as "No Location".
        this.mLocation = intent.getStringExtra("location");

        if (mLocation.isEmpty()){
            locationView = "No Location";
        }
        else{
            locationView = mLocation;
        }

        //Controls
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvShelfTagsLocation = (TextView)findViewById(R.id.tvShelfTagsLocation);
        tvTagCount = (TextView)findViewById(R.id.tvTagCount);
        tvOrderTotal = (TextView)findViewById(R.id.tvOrderTotal);
        tvTagCountLabel = (TextView)findViewById(R.id.tvTagCountLabel);
        tvOrderGroup = (TextView)findViewById(R.id.tvOrderGroup);
        fab = (FloatingActionButton)findViewById(R.id.fab);

        tvShelfTagsLocation.setText(locationView);
        // Header counts stay blank until the background load fills them in.
        tvTagCountLabel.setText("");
        tvTagCount.setText("");
        tvOrderTotal.setText("");
        tvOrderGroup.setText("");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //Data
        List<ShelfTagsData.InventoryItem>itemList = new ArrayList<>();
        // The adapter starts with an empty list, so nothing is drawn until LoadDataTask swaps in
        // the loaded items; the empty vendor ID argument is not stored.
        myAdapter = new MyAdapter(this,itemList,"", mLocation);
        mRecyclerView.setAdapter(myAdapter);

        Button btnUpload = (Button)findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmUploadAll(ShelfTagsListActivity.this);
            }
        });


        //Load Cached (Async)
        LoadDataTask task = new LoadDataTask(this, mLocation);
        // Loading runs off the main thread; results reach the views only in onPostExecute.
        task.execute();
    }

    /**
     * Recounts itemList after a quantity change or removal; the label is singular only for exactly
     * one item, e.g. 1 gives "1 Tag" and 0 gives "0 Tags".
     */
    private void refreshHeaderTotals() {
        tvTagCount.setText(String.valueOf(itemList.size()));
        if (itemList != null){
            tvTagCount.setText(String.valueOf(itemList.size()));
            if (itemList.size() == 1){
                tvTagCountLabel.setText(" Tag");
            }
            else tvTagCountLabel.setText(" Tags");
        }
        else{
            tvTagCount.setText(null);
            tvOrderTotal.setText(null);
        }
    }

    /**
     * On confirmation this deletes every item stored for mLocation, opens the summary screen and
     * finishes this activity, so the emptied list is not left on the back stack.
     */
    public void ConfirmDeleteAll(Context context){
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Delete Location?");
        dialog.setSubMsg("Are you sure you want to delete\nall tags in this location?");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfTagsData data = new ShelfTagsData();
                data.deleteItemsByLocation(mLocation);

                Intent i = new Intent(ShelfTagsListActivity.this, ShelfTagsSummaryActivity.class);
                startActivity(i);
                ((Activity)context).finish();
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
     * The upload screen receives the ShelfTags upload type and a one-element list holding only
     * this location; this activity finishes once it starts.
     */
    public void ConfirmUploadAll(Context context){

        final ConfirmDialog dialog = new ConfirmDialog(ShelfTagsListActivity.this);
        dialog.setDialogStyle("info");
        dialog.setMainMsg("Upload Shelf Tags?");
        dialog.setSubMsg("Are you sure you want to\nupload all shelf tags?");
        dialog.setIcon(R.drawable.ic_upload_cloud_48dp);
        dialog.setPositiveButton("Upload", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, UploadActivity.class);
                i.putExtra("uploadType", UploadActivity.UploadType.ShelfTags);
                ArrayList<String> locations = new ArrayList<String>();
                locations.add(mLocation);
                i.putExtra("locations", locations);
                startActivity(i);
                ((Activity)context).finish();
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
     * Opens the item entry screen for the same location; when the user comes back, onRestart
     * reloads the list so a new tag shows up.
     */
    public void OnAddClick(View v)
    {
        Intent i = new Intent(ShelfTagsListActivity.this, ShelfTagsItemActivity.class);
        i.putExtra("location", mLocation);
        startActivity(i);
    }

    //Remove tag from the list
    public void ConfirmDeleteItem(int position){

        final ConfirmDialog dialog = new ConfirmDialog(ShelfTagsListActivity.this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Remove Tag?");
        dialog.setSubMsg("Are you sure you want to remove this tag?");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Remove Tag", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfTagsData.InventoryItem item = myAdapter.listItems.get(position);
                myAdapter.removeItem(item);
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

    @Override
    public void onRestart(){
        super.onRestart();
        // Reloads on every restart, because tags may have been added or changed in other
        // activities while this one was stopped.
        LoadDataTask task = new LoadDataTask(this, mLocation);
        task.execute();
    }

    @Override
    public void onPause(){

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shelf_tags_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Example: a tap accepted at 5000 ms and another at 5600 ms differ by 600, so the second
        // is consumed with no action; a tap at 6100 would be handled.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        if (id == R.id.menu_delete) {
            ConfirmDeleteAll(ShelfTagsListActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the rows for the location, tracks the selected row, and calls back into the activity
     * through a weak reference to refresh the header.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        /**
         * Starts at 0, so the first row is drawn selected with its plus and minus controls
         * showing.
         */
        int selectedPosition = 0;
        String location = "";
        String vendorID = "";
        WeakReference<ShelfTagsListActivity> mActivity;
        List<ShelfTagsData.InventoryItem> listItems;
        public MyAdapter(ShelfTagsListActivity activity, List<ShelfTagsData.InventoryItem> listItems, String vendorID, String location)
        {
            this.mActivity = new WeakReference<ShelfTagsListActivity>(activity);
            this.listItems = listItems;
            this.location = location;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_order_item_list, viewGroup, false);

            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(MyHolder myHolder, final int position) {

            final ShelfTagsData.InventoryItem item = listItems.get(position);
            if (item.ItemDescription != null)
                myHolder.tvProductName.setText(item.ItemDescription);
            else
                myHolder.tvProductName.setText("Unknown Item");

            myHolder.tvBrand.setText(item.Brand);
            // ItemQty is an Integer, so every loaded item needs a non-null quantity for this call.
            myHolder.tvOrderQty.setText(item.ItemQty.toString());
            myHolder.tvItemID.setText(item.ItemID);

            // A fresh listener is built on every bind and captures the bound position; selection
            // and the quantity buttons use that captured position, while the long press passes the
            // holder's reported position to the delete dialog.
            myHolder.setListItemClickListener(new ListItemClickListener() {

                @Override
                public void onItemClickListener(View v, int clickPosition) {

                    final ShelfTagsData.InventoryItem item = listItems.get(position);
                    // Only a change of selection rebinds, so the old row loses its highlight and
                    // the new one gains it; tapping the selected row again does nothing.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }

                }

                @Override
                public void onItemLongClick(View v, int clickPosition) {
                    final ShelfTagsData.InventoryItem item = listItems.get(clickPosition);
                    ConfirmDeleteItem(clickPosition);
                }

                @Override
                public void imgIncreaseOnClick(View v, int clickPosition) {

                    ShelfTagsListActivity activity = mActivity.get();
                    ShelfTagsData.InventoryItem item = listItems.get(position);
                    Integer qty = item.ItemQty;
                    // Updates the in-memory item first, then persists the new value; e.g. quantity
                    // 3 becomes 4 and SetShelfTagQty(location, id, 4) is written.
                    item.ItemQty++;

                    ShelfTagsData.SetShelfTagQty(location, item.ItemID, item.ItemQty);

                    activity.refreshHeaderTotals();
                    notifyDataSetChanged();

                }

                @Override
                public void imgDecreaseOnClick(View v, int clickPosition) {
                    ShelfTagsListActivity activity = mActivity.get();
                    ShelfTagsData.InventoryItem item = listItems.get(position);
                    // A decrease that would reach 0 asks for removal instead: quantity 1 opens the
                    // confirmation, while quantity 5 becomes 4 and is saved.
                    if (item.ItemQty - 1 == 0) {
                        ConfirmDeleteItem(clickPosition);
                    } else {
                        Integer qty = item.ItemQty;
                        item.ItemQty--;

                        ShelfTagsData.SetShelfTagQty(location, item.ItemID,  item.ItemQty);

                        activity.refreshHeaderTotals();
                    }
                    // Rebinds even when the removal dialog was shown; the row itself only
                    // disappears after confirmation, in removeItem.
                    notifyDataSetChanged();
                }

            });

            // Only the selected row gets the grey background and visible buttons; INVISIBLE on the
            // others keeps their layout space, so row heights match.
            if (selectedPosition == position) {
                myHolder.rlRowParent.setBackgroundColor(Color.parseColor("#C9C9CA"));
                myHolder.imgIncreaseQty.setVisibility(View.VISIBLE);
                myHolder.imgDecreaseQty.setVisibility(View.VISIBLE);
            } else {
                myHolder.rlRowParent.setBackgroundColor(Color.parseColor("#ffffff"));
                myHolder.imgIncreaseQty.setVisibility(View.INVISIBLE);
                myHolder.imgDecreaseQty.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns null only when selectedPosition is -1; otherwise it returns the item at that
         * index.
         */
        public ShelfTagsData.InventoryItem getSelected() {
            if (selectedPosition != -1) {
                return listItems.get(selectedPosition);
            }
            return null;
        }

        /**
         * Persists quantity 0 before removing the item from the list by object identity, then
         * refreshes the header and redraws every row.
         */
        public void removeItem(ShelfTagsData.InventoryItem item) {
            ShelfTagsListActivity activity = mActivity.get();

            ShelfTagsData.SetShelfTagQty(location, item.ItemID, 0);
            listItems.remove(item);

            activity.refreshHeaderTotals();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }
    }

    /**
     * Row events delivered from MyHolder to the adapter, each with the position the holder
     * reported.
     */
    public interface ListItemClickListener {

        void onItemClickListener(View v, int position);
        void onItemLongClick(View v, int pos);
        void imgIncreaseOnClick(View v, int pos);
        void imgDecreaseOnClick(View v, int pos);
    }

    /**
     * Caches the row's views and forwards the row tap, the long press and the two quantity button
     * taps to the listener that onBindViewHolder sets.
     */
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvProductName;
        TextView tvBrand;
        TextView tvOrderQty;
        TextView tvItemID;
        ImageView imgIncreaseQty;
        ImageView imgDecreaseQty;
        ListItemClickListener listItemClickListener;
        RelativeLayout rlRowParent;

        public MyHolder(View itemView) {
            super(itemView);

            this.tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            this.tvBrand = (TextView) itemView.findViewById(R.id.tvBrand);
            this.tvOrderQty = (TextView) itemView.findViewById(R.id.tvOrderQty);
            this.tvItemID = (TextView) itemView.findViewById(R.id.tvItemID);
            this.imgIncreaseQty = (ImageView) itemView.findViewById(R.id.imgIncreaseQty);
            this.imgDecreaseQty = (ImageView) itemView.findViewById(R.id.imgDecreaseQty);
            this.rlRowParent = itemView.findViewById(R.id.rlRowParent);

            // Attach a click listener to the entire row view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current adapter index at the time of the
                    // click.
                    listItemClickListener.onItemClickListener(v, getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listItemClickListener.onItemLongClick(v, getAdapterPosition());
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            this.imgIncreaseQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.imgIncreaseOnClick(v, getAdapterPosition());
                }
            });

            this.imgDecreaseQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.imgDecreaseOnClick(v, getAdapterPosition());
                }
            });

        }

        @Override
        public void onClick(View v) {
            listItemClickListener.onItemClickListener(v, getLayoutPosition());
        }

        /**
         * Replaced on every bind, so events always go to the listener built for the item last
         * bound to this holder.
         */
        public void setListItemClickListener(ListItemClickListener listItemClickListener) {
            this.listItemClickListener = listItemClickListener;
        }
    }

    /**
     * Static with a weak reference, so a pending load does not keep a closed activity in memory.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<ShelfTagsData.InventoryItem>> {

        private final WeakReference<ShelfTagsListActivity> weakActivity;

        private String mLocation = "";


        LoadDataTask(ShelfTagsListActivity activity, String location) {

            this.weakActivity =  new WeakReference<>(activity);
            this.mLocation = location;
        }


        @Override
        protected List<ShelfTagsData.InventoryItem> doInBackground(Void... params) {

            ShelfTagsData data = new ShelfTagsData();
            // Runs on a worker thread, so the storage read does not block the UI.
            return data.getInventoryItems(mLocation);
        }

        @Override
        protected void onPostExecute(List<ShelfTagsData.InventoryItem> itemList) {

            ShelfTagsListActivity activity = weakActivity.get();

            // The result is dropped if the activity was collected, is finishing or was destroyed,
            // because its views are no longer usable.
            if ((activity == null) || activity.isFinishing() || activity.isDestroyed())
                return;

            //Cached items
            activity.itemList = itemList;
            activity.tvTagCount.setText(String.valueOf(itemList.size()));
            if (itemList.size() == 1){
                activity.tvTagCountLabel.setText(" Tag");
            }
            else{
                activity.tvTagCountLabel.setText(" Tags");
            }

            activity.myAdapter.listItems = itemList;
            // The whole list is replaced, so every row is rebound; selectedPosition keeps its old
            // index.
            activity.myAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
        }

    }
}
