/*
 * Summarises all scanned inventory grouped by location. refreshUI loads the per-location models,
 * adds up their item counts, counts the distinct locations and shows one row per model. Tapping a
 * row opens ScannedInventoryListActivity for that location. The menu's delete action removes every
 * listed location after a confirm and then reloads. onRestart recreates the activity, so coming
 * back from another screen shows fresh data.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.models.ScannedInventoryListByLocationModel;
import com.privovan.odscanner.models.scannedInventoryListSelected;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScannedInventorySummaryActivity extends AppCompatActivity {
    /**
     * Models from the last load; deleteInventory reads this list to decide which locations to
     * remove.
     */
    private List<ScannedInventoryListByLocationModel> inventoryList;
    /**
     * Time of the last accepted menu tap, from SystemClock.elapsedRealtime, used to ignore
     * repeated taps.
     */
    private  long mLastClickTime = 0;

    private TextView locationCountView;
    private TextView itemCountView;

    MyAdapter myAdapter;

    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_inventory_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        locationCountView = findViewById(R.id.location_count);
        itemCountView = findViewById(R.id.item_count);

        // Exceptions from loading are printed and swallowed, so the screen still opens with
        // whatever refreshUI set before it failed.
        try {
            refreshUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reloads from ScannedInventoryData and builds a new adapter, so it can run again after a
     * delete.
     */
    public void refreshUI()
    {
        List<String> locationList = new ArrayList<>();

        ScannedInventoryData data = new ScannedInventoryData();
        inventoryList = data.getInventoryByLocation();

        Integer itemCount = 0;
        // Example: models (A, 3 items), (B, 2) and (A, 1) give an item count of 6 and a location
        // count of 2, because the set merges repeated names.
        for(Integer index = 0; index < inventoryList.size(); index++) {
            itemCount = itemCount + inventoryList.get(index).getItemCount();
            locationList.add(inventoryList.get(index).getLocation());
        }

        itemCountView.setText(String.valueOf(itemCount));

        Set<String> uniqueLocations = new HashSet<>(locationList);
        locationCountView.setText(String.valueOf(uniqueLocations.size()));

        // Each call sets up the view again, and the new adapter replaces the old one.
        mRecyclerView   =  findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        myAdapter   =  new MyAdapter(this, inventoryList);
        mRecyclerView.setAdapter(myAdapter);
    }

    /**
     * Coming back to this screen finishes it and starts the same intent again, so the counts
     * reflect changes made on other screens.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    /**
     * Starts the upload without "selectedIDs", whereas the list screen passes exactly one
     * location.
     */
    public void OnSendClick(View view) {
        // Upload what's currently saved
        Intent intent = new Intent(ScannedInventorySummaryActivity.this, UploadActivity.class);
        intent.putExtra("uploadType", UploadActivity.UploadType.ScannedInventory);
        startActivity(intent);
    }

    public void OnAddClick(View view) {
        // Activity to add new inventory item
        startActivity(new Intent(ScannedInventorySummaryActivity.this, ScannedInventoryItemActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Casting to AppCompat's MenuBuilder lets icons show on overflow menu items.
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.scanned_inventory_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Taps less than 1000 ms after the last accepted one are consumed and ignored. Example: a
        // tap at 5400 ms after one at 5000 ms is dropped, and the stored time only moves forward
        // on accepted taps.
        long currentClickTime = SystemClock.elapsedRealtime();
        if (currentClickTime - mLastClickTime < 1000){ return  true; }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (id) {
            case R.id.menu_delete:
                deleteInventory();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then removes the stored inventory for every location in inventoryList
     * and rebuilds the summary.
     */
    private void deleteInventory(){
        final ScannedInventoryData data = new ScannedInventoryData();

        /* Creating new alert dialog to ask user if they want to clear all entered inventory */
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_alert_delete_inventory, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
        // set the delete prompt layout on the alertdialog builder
        mBuilder.setView(promptsView);
        mBuilder.setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        ArrayList<scannedInventoryListSelected> selectedInventoryList = new ArrayList<>();

                        // One entry per loaded model, so this reflects the data from the last
                        // refreshUI call.
                        for(Integer index = 0; index < inventoryList.size(); index++) {
                            scannedInventoryListSelected selectedLocation = new scannedInventoryListSelected();
                            selectedLocation.location = inventoryList.get(index).getLocation();
                            selectedInventoryList.add(selectedLocation);
                        }

                        data.removeInventoryItemsByLocation(selectedInventoryList);

                        // Reload the summary after removing the inventory
                        try {
                            // Reloading builds the adapter again from the reduced data.
                            refreshUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Cancel closes the dialog without touching any data.
                        dialog.cancel();
                    }
                });

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_alert_delete_inventory, null);
        mBuilder.setView(dialogView);

        AlertDialog alertDialog = mBuilder.create();

        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

            }
        });
        // The title is removed before show so only the custom view appears.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setView(promptsView);
        alertDialog.show();
    }

    /*****************/
    /*** ADAPTER   ***/
    /*****************/
    class MyAdapter extends RecyclerView.Adapter<MyHolder>{

        Context mContext;
        List<ScannedInventoryListByLocationModel> listItems;

        /**
         * mContext is used to start the list screen when a row is tapped.
         */
        public MyAdapter(Context ctx, List<ScannedInventoryListByLocationModel> listItems){
            mContext = ctx;
            this.listItems = listItems;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.row_order_summary_list, viewGroup, false);
            return  new MyHolder(view);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            ScannedInventoryListByLocationModel listData = listItems.get(position);
            String itemCountString = "";

            // Example: 1 shows "1 Item", while 0 or 5 show "0 Items" and "5 Items".
            Integer itemCount = listData.getItemCount();
            if(itemCount == 1) {
                itemCountString = itemCount + " Item";
            } else {
                itemCountString = itemCount + " Items";
            }

            String location = "";
            // An empty location name is shown as "No Location", but a tap still passes on the
            // empty string.
            if(listData.getLocation().isEmpty()) {
                location = "No Location";
            } else {
                location = listData.getLocation();
            }

            holder.tvItemCount.setText(itemCountString);
            holder.tvVendorName.setText(location);
            // The shared row layout has group, total and warning views that this screen leaves
            // blank or hidden.
            holder.tvGroupName.setText("");
            holder.tvOrderTotal.setText("");
            holder.warnFreeShipping.setVisibility(View.GONE);
            holder.warnMinOrder.setVisibility(View.GONE);

            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View v, int pos) {
                    // Reads the location at the bound position and passes the raw value, which is
                    // what the list screen queries by.
                    String selectedLocation = listItems.get(position).getLocation();

                    Intent inventoryListActivity = new Intent(mContext, ScannedInventoryListActivity.class);
                    inventoryListActivity.putExtra("location", selectedLocation);
                    mContext.startActivity(inventoryListActivity);
                }
            });
        }

        @Override
        public int getItemCount() {
            int arr = listItems.size();
            return arr;
        }

    }


    /*****************/
    /*** HOLDER    ***/
    /*****************/

    class MyHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        /**
         * Views of one location row in the shared summary layout; taps reach the adapter through
         * listItemClickListener.
         */
        TextView tvItemCount;
        TextView tvOrderTotal;
        TextView tvVendorName;
        TextView tvGroupName;
        ImageView warnFreeShipping;
        ImageView warnMinOrder;

        ListItemClickListener listItemClickListener;

        MyHolder(View itemView) {
            super(itemView);
            tvItemCount = itemView.findViewById(R.id.tvItemCount);
            tvOrderTotal = itemView.findViewById(R.id.tvOrderTotal);
            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvGroupName = itemView.findViewById(R.id.tvGroupName);

            warnFreeShipping = itemView.findViewById(R.id.warnFreeShipping);
            warnMinOrder = itemView.findViewById(R.id.warnMinOrder);

            itemView.setOnClickListener (this);
        }

        @Override
        public void onClick(View v) {
            // Passes the layout position, but the listener set in onBindViewHolder uses the bound
            // position instead.
            this.listItemClickListener.onItemClickListener(v,getLayoutPosition());
        }

        public void setListItemClickListener(ListItemClickListener itemClickListener) {
            this.listItemClickListener = itemClickListener;

        }
    }
    public interface ListItemClickListener{
        void onItemClickListener(View v ,int pos);
    }
}
