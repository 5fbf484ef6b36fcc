/*
 * Shows the items of one open order, keyed by a vendor ID and order group taken from the launching
 * intent, and lets the user change quantities, remove items, delete the whole order or send it to
 * upload. onCreate loads the items through OrderData, fills a header and hands the same list
 * object to the inner MyAdapter, so the adapter's removals change the activity's itemList too.
 * Each quantity change or removal is written to OrderData first; refreshHeaderTotals then re-reads
 * the totals and the list is redrawn. Row gestures go from MyHolder's view listeners through the
 * ListItemClickListener interface to a listener that onBindViewHolder installs on every bind.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.helpers.StringHelper;
import com.privovan.odscanner.models.orderListSelected;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderItemListActivity extends AppCompatActivity {


    /**
     * ConfirmDeleteItem reaches the adapter's current list and its removeItem through this field,
     * so it must be set in onCreate before any row can be long-pressed.
     */
    MyAdapter myAdapter;
    private TextView tvVendorName;
    private TextView tvOrderGroup;
    private TextView tvItemCount;
    private TextView tvOrderTotal;
    RecyclerView mRecyclerView;
    /**
     * Both keys start empty but are replaced in onCreate by the intent extras; getStringExtra
     * gives null when an extra is missing.
     */
    private String vendorID = "";
    private String groupID = "";
    /**
     * The same list instance is given to MyAdapter, so removeItem shrinks this list as well.
     */
    private List<OrderData.OrderItem> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_item_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Get vendor and order group
        Intent myIntent = getIntent(); // gets the previously created intent
        // These two values key every OrderData call on this screen, so they are read before any
        // query or view setup.
        vendorID = myIntent.getStringExtra("vendorID");
        groupID = myIntent.getStringExtra("groupID");

        // Get open orders
        OrderData om = new OrderData(App.getContext());
        itemList = om.getOrderItems(vendorID, groupID);

        // get vendor name
        VendorData vd = new VendorData(this);
        String vendorName = vd.getVendorName(vendorID);
        // An empty name falls back to a fixed label, and a name equal to "nutraceutical" in any
        // letter case is shown as one spelling, so "NUTRACEUTICAL" becomes "Nutraceutical".
        if (vendorName.isEmpty()) {
            vendorName = "Unknown Vendor";
        }
        if (vendorName.equalsIgnoreCase("nutraceutical")) {
            vendorName = "Nutraceutical";
        }

        // Link recycler view
        mRecyclerView = findViewById(R.id.recyclerView);

        // Link header views
        tvVendorName = findViewById(R.id.tvVendorName);
        tvOrderGroup = findViewById(R.id.tvOrderGroup);
        tvItemCount = findViewById(R.id.tvItemCount);
        tvOrderTotal = findViewById(R.id.tvOrderTotal);

        tvVendorName.setText(vendorName);
        tvOrderGroup.setText(groupID);
        // The count is first taken from the loaded list, then refreshHeaderTotals replaces it with
        // the count from OrderData.getOrderTotal, or clears it when that returns null.
        tvItemCount.setText(String.valueOf(itemList.size()));

        // Set order total
        refreshHeaderTotals();

        // Create recycler view
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same vendor and group keys so its quantity writes target this
        // order.
        myAdapter = new MyAdapter(this, itemList, vendorID, groupID);
        mRecyclerView.setAdapter(myAdapter);

        // Link button up
        Button btnUpload = (Button) findViewById(R.id.btnUpload);

        // Uploading always goes through a confirmation dialog; nothing is sent from this click
        // itself.
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Confirm upload all dialog
                ConfirmUploadAll(OrderItemListActivity.this);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_item_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the delete-all entry is handled here; any other menu item, including the up arrow,
        // falls through to the superclass.
        if (id == R.id.menu_delete_all) {
            ConfirmDeleteAll(OrderItemListActivity.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Totals come from OrderData rather than from summing itemList, so this must run after a
     * database write to show it, as the adapter's handlers do. A null result blanks both header
     * fields.
     */
    private void refreshHeaderTotals(){

        OrderData.OrderTotal orderTotal =  OrderData.getOrderTotal(vendorID, groupID);

        if (orderTotal != null){
            tvItemCount.setText(String.valueOf(orderTotal.ItemCount));
            tvOrderTotal.setText(String.valueOf(StringHelper.formatCurrency(orderTotal.OrderTotal)));
        }else{
            tvItemCount.setText(null);
            tvOrderTotal.setText(null);
        }

    }

    /**
     * On confirm, builds a one-element list holding this screen's vendor and group, starts
     * UploadActivity in Order mode with an empty selectedType, then finishes this screen. context
     * is cast to Activity for finish, so callers must pass an Activity.
     */
    public void ConfirmUploadAll(final Context context){
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setDialogStyle("info");
        confirmDialog.setMainMsg("Upload Order ?");
        confirmDialog.setSubMsg("Are you sure you want to\ncreate an open order");
        confirmDialog.setIcon(R.drawable.ic_upload_cloud_48dp);
        confirmDialog.setPositiveButton("Upload Order", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route to upload screen
                final Intent intent = new Intent(context, UploadActivity.class);

                // Pass parameters
                intent.putExtra("uploadType", UploadActivity.UploadType.Order);

                ArrayList<orderListSelected> selectedIDs = new ArrayList<>();
                orderListSelected selected = new orderListSelected();
                selected.vendorID = vendorID;
                selected.groupID = groupID;

                selectedIDs.add(selected);

                intent.putExtra("selectedType", "");
                intent.putExtra("selectedIDs", selectedIDs);

                // Start activity
                OrderItemListActivity.this.startActivity(intent);

                // Close activity
                ((Activity)context).finish();

                // The dialog is dismissed after finish is requested, so it is closed before the
                // window goes away.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Deletes every item of this vendor and group through OrderData and then finishes; the list
     * and header are not updated because the screen closes.
     */
    public void ConfirmDeleteAll(final Context context){
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setDialogStyle("danger");
        confirmDialog.setMainMsg("Remove All Items ?");
        confirmDialog.setSubMsg("Are you sure you want to remove\nall these items");
        confirmDialog.setIcon(R.drawable.ic_delete_white_48dp);
        confirmDialog.setPositiveButton("Remove All", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete items
                OrderData.deleteOrderItems(vendorID, groupID);

                // Back to previous screen
                ((Activity)context).finish();

                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * position is captured when the dialog opens and only looked up on confirm, so it indexes the
     * adapter list as it stands at that moment; cancelling leaves storage and list unchanged.
     */
    public void ConfirmDeleteItem(final int position){
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setDialogStyle("danger");
        confirmDialog.setMainMsg("Remove Item ?");
        confirmDialog.setSubMsg("Are you sure you want to remove this item from the order");
        confirmDialog.setIcon(R.drawable.ic_delete_white_48dp);
        confirmDialog.setPositiveButton("Remove Item", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get item
                OrderData.OrderItem selectedItem = myAdapter.listItems.get(position);

                // remove item
                myAdapter.removeItem(selectedItem);

                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    //RECYCLER VIEW ADAPTER
    ///////////////////////////////////////////////////////////////////////////////////////////

    class MyAdapter extends RecyclerView.Adapter<MyHolder> {


        /**
         * Held weakly; the quantity handlers and removeItem fetch the activity through it to call
         * refreshHeaderTotals.
         */
        WeakReference<OrderItemListActivity> mActivity;
        List<OrderData.OrderItem> listItems;
        /**
         * Index of the highlighted row, the only one showing quantity buttons; starting at 0
         * selects the first row on first display, and getSelected treats -1 as no selection.
         */
        int selectedPosition = 0;
        String vendorID = "";
        String groupID = "";

        public MyAdapter(OrderItemListActivity activity, List<OrderData.OrderItem> listItems, String vendorID, String groupID) {
            mActivity = new WeakReference<>(activity);
            this.listItems = listItems;
            this.vendorID = vendorID;
            this.groupID = groupID;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate layout
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_order_item_list, parent, false);

            final MyHolder myHolder = new MyHolder(view);

            return myHolder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {

            // Every bind rewrites all fields and styling, because recycled holders keep whatever a
            // previous row set.
            final OrderData.OrderItem item = listItems.get(position);

            // set main fields
            holder.tvProductName.setText(item.ItemDescription);
            holder.tvBrand.setText(item.Brand);
            // OrderQty is an Integer object, so it is converted with toString before display.
            holder.tvOrderQty.setText(item.OrderQty.toString());
            holder.tvItemID.setText(item.ItemID);

            // selected row
            if (selectedPosition == position) {

                holder.rlRowParent.setBackgroundColor(Color.parseColor("#C9C9CA"));
                holder.imgIncreaseQty.setVisibility(View.VISIBLE);
                holder.imgDecreaseQty.setVisibility(View.VISIBLE);
            } else {

                holder.rlRowParent.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.imgIncreaseQty.setVisibility(View.INVISIBLE);
                holder.imgDecreaseQty.setVisibility(View.INVISIBLE);
            }

            //Set item click listener (implement interface manually)
            holder.setListItemClickListener(new ListItemClickListener() {

                // Main row (select the bound row)
                @Override
                public void onItemClickListener(View v, int clickedPosition) {

                    // Row clicks use the position captured at bind time, while the long-click and
                    // quantity handlers use the position MyHolder passes in from
                    // getAdapterPosition.
                    OrderData.OrderItem selectedItem = listItems.get(position);

                    // Selecting a different row redraws the whole list so the old row loses its
                    // highlight and buttons and the new one gains them; clicking the selected row
                    // again does nothing.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }

                }

                // Main row (delete)
                @Override
                public void onItemLongClick(View v, int position) {
                    OrderData.OrderItem selectedItem = listItems.get(position);

                    // A long press never deletes directly; it opens the confirmation dialog for
                    // that position.
                    ConfirmDeleteItem(position);
                }

                // Increase button
                @Override
                public void imgIncreaseOnClick(View v, int position) {
                    OrderItemListActivity activity = mActivity.get();
                    OrderData.OrderItem item = listItems.get(position);

                    Integer orderQty = item.OrderQty;
                    // The in-memory item is changed first, say from 3 to 4, and 4 is then written
                    // to OrderData before the header is re-read, since the header reads from
                    // storage.
                    item.OrderQty = item.OrderQty + 1;

                    // Update db
                    OrderData.SetItemOrderQty(groupID, vendorID, item.ItemID, item.OrderQty);

                    // Update totals
                    activity.refreshHeaderTotals();

                    notifyDataSetChanged();
                }

                // Decrease button
                @Override
                public void imgDecreaseOnClick(View v, int position) {
                    OrderItemListActivity activity = mActivity.get();
                    OrderData.OrderItem item = listItems.get(position);

                    // A quantity of 1 would fall to 0, so the delete confirmation is shown instead
                    // of writing 0; for example 2 becomes 1, but 1 asks to remove the item and
                    // stays 1 if cancelled.
                    if (item.OrderQty - 1 == 0) {
                        ConfirmDeleteItem(position);
                    } else {

                        Integer orderQty = item.OrderQty;
                        item.OrderQty = item.OrderQty - 1;

                        // Update db
                        OrderData.SetItemOrderQty(groupID, vendorID, item.ItemID, item.OrderQty);

                        // Update totals
                        activity.refreshHeaderTotals();

                    }
                    // Redraws in both branches so the new quantity text appears on the row.
                    notifyDataSetChanged();
                }

            });

        }

        // returns the selected object
        public OrderData.OrderItem getSelected() {
            // Returns the item at selectedPosition, which must lie within the list unless it is
            // -1.
            if (selectedPosition != -1) {
                return listItems.get(selectedPosition);
            }

            return null;
        }

        /**
         * Storage removal is done by writing quantity 0 through SetItemOrderQty; the object is
         * then removed from the shared list by equality, and the header is re-read only after both
         * steps.
         */
        public void removeItem(OrderData.OrderItem item){

            OrderItemListActivity activity = mActivity.get();

            // Delete from db
            OrderData.SetItemOrderQty(groupID, vendorID, item.ItemID, 0);

            // Remove from list
            listItems.remove(item);

            // Update totals
            activity.refreshHeaderTotals();

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so removals made by removeItem shrink the display
            // on the next redraw.
            return listItems.size();
        }
    }

    /**
     * Holds one row's views and forwards taps on the row and its two quantity images, plus long
     * presses, to the ListItemClickListener the adapter set last; onBindViewHolder sets it on
     * every bind, before any tap can arrive.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView tvProductName, tvBrand, tvOrderQty, tvItemID;
        ImageView imgIncreaseQty, imgDecreaseQty;
        RelativeLayout rlRowParent;

        MyHolder(View itemView) {
            super(itemView);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvBrand = (TextView) itemView.findViewById(R.id.tvBrand);
            tvOrderQty = (TextView) itemView.findViewById(R.id.tvOrderQty);
            tvItemID = (TextView) itemView.findViewById(R.id.tvItemID);
            imgIncreaseQty = (ImageView) itemView.findViewById(R.id.imgIncreaseQty);
            imgDecreaseQty = (ImageView) itemView.findViewById(R.id.imgDecreaseQty);
            rlRowParent = (RelativeLayout) itemView.findViewById(R.id.rlRowParent);


            // Handle main item click
            itemView.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //Use interface
                            listItemClickListener.onItemClickListener(v, getAdapterPosition());
                        }
                    }
            );

            // Handle the long click
            itemView.setOnLongClickListener(
                    new View.OnLongClickListener() {


                        @Override
                        public boolean onLongClick(View v) {
                            //Use interface
                            listItemClickListener.onItemLongClick(v, getAdapterPosition());

                            // Returning false leaves the long press unconsumed, so the row's click
                            // handler may also run when the press ends, selecting that row.
                            return false;
                        }

                    }
            );



            imgIncreaseQty.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //Use interface
                            listItemClickListener.imgIncreaseOnClick(v, getAdapterPosition());
                        }
                    }
            );

            imgDecreaseQty.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //Use interface
                            listItemClickListener.imgDecreaseOnClick(v, getAdapterPosition());
                        }
                    }
            );

        }


        ListItemClickListener listItemClickListener;

        /**
         * Reports the layout position, whereas the listeners set up in the constructor report the
         * adapter position.
         */
        @Override
        public void onClick(View v) {
            listItemClickListener.onItemClickListener(v, getLayoutPosition());
        }

        public void setListItemClickListener(ListItemClickListener itemClickListener) {
            this.listItemClickListener = itemClickListener;

        }

        //implementation
        @Override
        public boolean onLongClick(View v) {
            listItemClickListener.onItemLongClick(v, getLayoutPosition());
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }

    /**
     * Callback contract between MyHolder and the adapter; each method receives the tapped view and
     * a row position.
     */
    public interface ListItemClickListener {
        void onItemClickListener(View v, int position);

        void onItemLongClick(View v, int position);

        void imgIncreaseOnClick(View v, int position);

        void imgDecreaseOnClick(View v, int position);
    }

}
