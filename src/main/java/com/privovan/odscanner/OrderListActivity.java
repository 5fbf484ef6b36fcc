/*
 * Lists open orders, one row per vendor and order group as returned by
 * OrderData.getOrdersByVendor, and reveals three swipe actions per row through
 * OrderHistoryActivity's SwipeController: upload that order, open its items in
 * OrderItemListActivity, or delete it. orderList is shared by the activity, its adapter and the
 * swipe callbacks, so a delete removes from that one list and notifies the adapter. A floating
 * button opens OrderItemActivity and the menu routes to order history or sync. Every restart
 * relaunches the activity so the list is read again.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.models.OrderListByVendorModel;
import com.privovan.odscanner.models.orderListSelected;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends AppCompatActivity {




    private RecyclerView listView;
    private List<OrderListByVendorModel> orderList;
    private Integer lastLongClckPosition;
    /**
     * Sent to OrderUploadActivity as the selectedType extra, telling it what kind of keys
     * selectedIDs holds.
     */
    private String selectedType = "VendorID";
    /**
     * Filled in onCreate with one vendor and group pair per order row; the swipe upload handler
     * builds its own local list instead.
     */
    private ArrayList<orderListSelected> selectedIDs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (RecyclerView) findViewById(R.id.listView);

        orderList = OrderData.getOrdersByVendor();

        // set up the multi-select list
        for (int i=0;i<orderList.size();i++){

            // Each row's vendor ID and group are copied into a new pair, keeping the same order as
            // orderList.
            OrderListByVendorModel model = orderList.get(i);
            orderListSelected selectedItem = new orderListSelected();

            selectedItem.groupID = model.getGroup();
            selectedItem.vendorID = model.getVendorID();

            selectedIDs.add(selectedItem);
        }

        // control visibility of image / message
        final ImageView attentionImage = (ImageView)findViewById(R.id.ivAttentionImage);
        final TextView attentionMsg = (TextView)findViewById(R.id.tvAttentionMsg);
        // The attention image and message appear only when there are no orders; with one or more
        // orders both are removed from the layout.
        if (orderList.size()>0) {
            attentionImage.setVisibility(View.GONE);
            attentionMsg.setVisibility(View.GONE);
        } else {
            attentionImage.setVisibility(View.VISIBLE);
            attentionMsg.setVisibility(View.VISIBLE);
        }




        //set layout for recyclerview
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter receives the same orderList object the swipe handlers edit, so removals
        // there match what the adapter counts.
        final OrderListActivity.OrderListAdapter adapter = new OrderListActivity.OrderListAdapter(this, R.layout.custom_list_orders, orderList);
        listView.setAdapter(adapter);

        // Kept as a Context so the delete handler can construct OrderData with it.
        Context Activity = this;
        // recycler view swipe
        final OrderHistoryActivity.SwipeController swipeController = new OrderHistoryActivity.SwipeController(new OrderHistoryActivity.SwipeControllerActions() {
            // Uploads only the swiped row: a fresh one-element list is built, separate from the
            // field selectedIDs.
            @Override
            public void onFirstClicked(int position) {

                ArrayList<orderListSelected> selectedIDs = new ArrayList<>();

                // get the selected record
                OrderListByVendorModel selectedOrder = orderList.get(position);

                orderListSelected selected = new orderListSelected();
                selected.vendorID = selectedOrder.getVendorID();
                selected.groupID = selectedOrder.getGroup();

                // add 1 vendor / group to list
                selectedIDs.add(selected);

                // Upload selected item
                UploadOrders(selectedIDs);

            }

            // Opens the items screen with the vendor ID and group extras OrderItemListActivity
            // reads in onCreate.
            @Override
            public void onSecondClicked(int position) {
                // Route to order list items
                final Intent intent = new Intent(OrderListActivity.this, OrderItemListActivity.class);

                OrderListByVendorModel selectedOrder = orderList.get(position);

                // Pass parameters (vendor ID and order group)
                intent.putExtra("vendorID", selectedOrder.getVendorID());
                intent.putExtra("groupID", selectedOrder.getGroup());


                // Start activity
                OrderListActivity.this.startActivity(intent);
            }

            @Override
            public void onThirdClicked(int position){



                // Storage is cleared first, then the row is removed from the shared list before
                // notifyItemRemoved so the adapter's count already matches; the following
                // notifyItemChanged passes the new item count as a payload.
                OrderListByVendorModel selectedOrder = orderList.get(position);

                //Delete
                OrderData om = new OrderData(Activity);
                om.deleteOrderItems(selectedOrder.getVendorID(), selectedOrder.getGroup());

                orderList.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemChanged(position, adapter.getItemCount());
                Toast.makeText(App.getContext(), "Order Deleted", Toast.LENGTH_SHORT).show();
            }
        }, this, false);

        // Attaching the helper lets the swipe controller receive swipe gestures on the list rows.
        final ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(listView);

        // The decoration runs on every list draw so the swipe controller can paint its action
        // buttons over the rows.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });




        // click on fab
        FloatingActionButton fabButton = findViewById(R.id.fab);

        // Starts OrderItemActivity without extras; when this screen returns, onRestart reloads the
        // list.
        fabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // open order items
                final Intent intent = new Intent(OrderListActivity.this, OrderItemActivity.class);
                OrderListActivity.this.startActivity(intent);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show menu icons in the overflow menu
        if (menu instanceof MenuBuilder){
            // setOptionalIconsVisible makes the menu's icons show inside the overflow menu, which
            // hides them otherwise.
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.order_list_menu, menu);


        return true;
    }

    //option bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The about entry is consumed with no action.
            case R.id.main_menu_about:
                return true;

            case R.id.order_history:
                // Route to order history
                Intent intent = new Intent(this, OrderHistoryActivity.class);
                startActivity(intent);
                return true;

            case R.id.main_menu_sync_data:
                // Route to sync screen
                Intent sync = new Intent(this, SyncActivity.class);

                this.startActivity(sync);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }


    /**
     * Sends the given vendor and group pairs and this screen's selectedType to
     * OrderUploadActivity; this screen stays open underneath.
     */
    private void UploadOrders(ArrayList<orderListSelected> selectedIDs) {

        // route to upload screen
        final Intent intent = new Intent(this, OrderUploadActivity.class);

        // Pass parameters
        intent.putExtra("selectedType", selectedType);
        intent.putExtra("selectedIDs", selectedIDs);

        // Start activity
        this.startActivity(intent);

    }


    ///////////////////////////////////////////////////////////////////////////////
    // Order List Adapter
    ///////////////////////////////////////////////////////////////////////////////

    public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {
        int resource;
        List<OrderListByVendorModel> orderList;
        Context context;


        public OrderListAdapter(Context context, int resource, List<OrderListByVendorModel> orderList) {

            this.context = context;
            this.resource = resource;
            this.orderList = orderList;
        }

        @Override
        public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_orders, parent, false);
            OrderListViewHolder orderListViewHolder = new OrderListViewHolder(view);

            return orderListViewHolder;
        }

        @Override
        public void onBindViewHolder(OrderListViewHolder holder, int position) {


            // An exception while binding one row is printed and swallowed, so that row may keep
            // text from whatever row the holder showed before.
            try {
                OrderListByVendorModel product = orderList.get(position);

                // A null or empty vendor name is replaced on the model itself, so later binds and
                // other users of orderList see the replacement.
                if (product.getVendorName() == null ||
                        product.getVendorName().isEmpty()) {
                    product.setVendorName("UNKNOWN VENDOR");
                }

                holder.tvMainName.setText(product.getVendorName());
                holder.tvItemCount.setText(product.getItemCount().toString());

                // Exactly one item reads "Item"; zero or more than one reads "Items".
                if (product.getItemCount() == 1) {
                    holder.tvItemCountLabel.setText("Item");
                } else {
                    holder.tvItemCountLabel.setText("Items");
                }
                holder.tvOrderGroup.setText(product.getGroup());
                // The total is formatted as currency in the device's default locale.
                holder.tvOrderTotal.setText(NumberFormat.getCurrencyInstance().format(product.getOrderTotal()));


            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return orderList.size();
        }


        /**
         * The child section starts hidden and each tap on the row layout flips it; this state
         * lives in the holder's views, so a recycled holder keeps whatever visibility it had.
         */
        public class OrderListViewHolder extends RecyclerView.ViewHolder {

            public TextView tvMainName, tvItemCount, tvItemCountLabel, tvOrderGroup, tvOrderTotal;
            public LinearLayout listLayout;
            public LinearLayout llChildItems;


            public OrderListViewHolder(View itemView) {
                super(itemView);
                tvMainName = itemView.findViewById(R.id.tvMainName);
                llChildItems = (LinearLayout) itemView.findViewById(R.id.child_items);
                listLayout = (LinearLayout) itemView.findViewById(R.id.list_layout);
                tvItemCount = itemView.findViewById(R.id.tvItemCount);
                tvItemCountLabel = itemView.findViewById(R.id.tvItemCountLabel);
                tvOrderGroup = itemView.findViewById(R.id.tvOrderGroup);
                tvOrderTotal = itemView.findViewById(R.id.tvOrderTotal);


                llChildItems.setVisibility(View.GONE);

                // toggle the child items on row click
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (llChildItems.getVisibility() == View.VISIBLE) {
                            llChildItems.setVisibility(View.GONE);
                        } else {
                            llChildItems.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }



}
