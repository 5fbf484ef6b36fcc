/*
 * Shows a summary of pending orders, with one row per vendor and group pair. onCreate loads those
 * rows from OrderData, adds up the item counts and order totals, counts the distinct groups, and
 * lists the rows in a RecyclerView through MyAdapter and MyHolder. Tapping a row opens
 * OrderItemListActivity for that row's vendor and group. The button handlers start the upload,
 * delete, view and add screens. The orderList field is filled in onCreate and used by both the
 * adapter and OnDeleteClick. onRestart rebuilds the screen so the figures are reloaded after the
 * user returns from another screen.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.models.OrderListByVendorModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderSummaryActivity extends AppCompatActivity {

    /**
     * Set in onCreate, and the adapter is given this same list instance, so clearing it in
     * OnDeleteClick also empties the adapter's data.
     */
    List<OrderListByVendorModel> orderList;
    MyAdapter myAdapter;
    RecyclerView mRecyclerView ;

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any failure while loading or binding is only printed. The screen keeps whatever text and
        // views were set before the exception was thrown.
        try {

            List<String> GroupIDList = new ArrayList<>();
            OrderData myOrderData = new OrderData(this);

            orderList = myOrderData.getOrdersByVendor();

            // totCases adds up getOrderTotal, which is a money amount rather than a case count,
            // and it is shown as currency. For example, rows of 12.50 and 7.25 give 19.75, which
            // shows as "$19.75" in a US locale.
            double totCases=0;
            int totItems=0;
            for (int i=0;i<orderList.size();i++ )
            {
                totItems+=orderList.get(i).getItemCount();
                totCases+=orderList.get(i).getOrderTotal();
                // Every row adds its group here, duplicates included. For example, groups A, A and
                // B give three entries, and the set below reduces them to a count of 2.
                GroupIDList.add(orderList.get(i).getGroup());
            }

            TextView tv;
            tv = (TextView)findViewById(R.id.item_count);
            tv.setText(String.valueOf(totItems));

            // Distinct groups across all vendor orders
            Set<String> grouplist = new HashSet<>(GroupIDList);

            tv = (TextView)findViewById(R.id.group_count);
            tv.setText(String.valueOf(grouplist.size()));

            tv = (TextView)findViewById(R.id.order_total);
            tv.setText(NumberFormat.getCurrencyInstance().format(totCases));

            mRecyclerView = findViewById(R.id.recyclerView); //Where to place the cards view
            // The adapter keeps a reference to orderList, so the rows always reflect the list
            // loaded just above.
            mRecyclerView.setLayoutManager(new LinearLayoutManager( this));
            myAdapter = new MyAdapter(this, orderList);
            mRecyclerView.setAdapter(myAdapter);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Finishing and then restarting with this activity's own intent runs onCreate again. The
     * totals and rows are therefore rebuilt from OrderData each time the user comes back to this
     * screen.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled menu item returns true, and any other item is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.main_menu_logout:
                // The login screen is started and this screen is finished, so Back does not return
                // to the summary after logging out.
                App.logout();
                startActivity(new Intent(this, MainLoginActivity.class));
                finish();
                return true;
            case R.id.main_menu_sync_data:
                Intent intent = new Intent(this, SyncActivity.class);
                startActivity(intent);
                return true;
            case R.id.order_history:
                startActivity(new Intent(this, OrderHistoryActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void OnSendClick(View view) {
        Intent intent = new Intent(this, UploadActivity.class);
        // The enum value is sent as a serializable extra under the key uploadType.
        intent.putExtra("uploadType", UploadActivity.UploadType.Order);
        startActivity(intent);
    }

    /**
     * Deletes the stored items for each vendor and group pair currently listed, then clears the
     * list and opens a new summary screen, which reloads its data from OrderData.
     */
    public void OnDeleteClick(View view) {
        String vendorid;
        String groupid;
        OrderData myOrderData = new OrderData(this);

        for (int i=0;i<orderList.size();i++) {

            vendorid = orderList.get(i).getVendorID();
            groupid = orderList.get(i).getGroup();
            myOrderData.deleteOrderItems(vendorid, groupid);
        }
        orderList.clear();
        Intent intent = new Intent(this, OrderSummaryActivity.class);
        startActivity(intent);
    }

    public void OnViewClick(View view) {
        Intent intent = new Intent(this, OrderItemListActivity.class);
        // The list screen's own defaults: the order with no vendor and no group.
        intent.putExtra("vendorID", "");
        intent.putExtra("groupID", "");
        startActivity(intent);
    }

    public void OnAddClick(View view) {
        Intent intent = new Intent(this, OrderItemActivity.class);
        startActivity(intent);
    }

    /**
     * Order history, sync and log out, handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_summary_menu, menu);
        return true;
    }

    /**
     * Caches the views of one row. Clicks are forwarded to the listener that onBindViewHolder sets
     * on every bind, so a bound row always has a listener.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView tvItemCount, tvOrderTotal, tvVendorName, tvGroupName;
        ListItemClickListener listItemClickListener;
        ImageView warnFreeShipping, warnMinOrder;

        MyHolder(View itemView){
            super(itemView);

            tvItemCount = itemView.findViewById(R.id.tvItemCount);
            tvOrderTotal = itemView.findViewById(R.id.tvOrderTotal);
            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvGroupName = itemView.findViewById(R.id.tvGroupName);
            warnFreeShipping = (ImageView)itemView.findViewById(R.id.warnFreeShipping);
            warnMinOrder = (ImageView)itemView.findViewById(R.id.warnMinOrder);

            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // The current layout position is passed along, but the listener in MyAdapter looks up
            // its row by the position captured when the row was bound.
            listItemClickListener.onItemClickListener(v, getLayoutPosition());
        }

        public void setListItemClickListener (ListItemClickListener listItemClickListener){
            this.listItemClickListener = listItemClickListener;
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        Context mContext;
        List<OrderListByVendorModel> listItems;

        public MyAdapter(Context mContext, List<OrderListByVendorModel> listItems) {
            this.mContext = mContext;
            this.listItems = listItems;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated with attachToRoot set to false, because the RecyclerView
            // attaches the view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_order_summary_list, viewGroup, false);
            MyHolder vh = new MyHolder(view);

            return vh;
        }


        @Override
        public void onBindViewHolder(final MyHolder myHolder, final int position) {
            OrderListByVendorModel mylist = listItems.get(position);

            String vendorName = mylist.getVendorName();
            int itemCount = mylist.getItemCount();
            String cur;

            // A null vendor name is shown as a fixed placeholder instead.
            if (vendorName==null) vendorName="Unknown Vendor";

            // The label is singular only for exactly one: 1 gives "1 Item", while 0 gives "0
            // Items" and 3 gives "3 Items".
            if (itemCount==1) cur= " Item";
            else cur = " Items";

            myHolder.tvVendorName.setText(vendorName.toString());
            myHolder.tvItemCount.setText(itemCount + cur);
            myHolder.tvGroupName.setText(mylist.getGroup());

            cur= NumberFormat.getCurrencyInstance().format(mylist.getOrderTotal());
            myHolder.tvOrderTotal.setText(cur);

            // Both warning icons are hidden on every bind, so a recycled row view never keeps an
            // icon from a row shown earlier.
            myHolder.warnFreeShipping.setVisibility(View.GONE);
            myHolder.warnMinOrder.setVisibility(View.GONE);

            // Each bind replaces the listener on the recycled holder with a new one tied to this
            // row's vendor and group.
            myHolder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View v, int pos) {
                    OrderListByVendorModel mylist = listItems.get(position);
                    String vendorID = mylist.getVendorID();
                    String groupID = mylist.getGroup();

                    Intent intent = new Intent(mContext, OrderItemListActivity.class);
                    intent.putExtra("vendorID", vendorID);
                    intent.putExtra("groupID", groupID);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }
    }

    /**
     * Callback used by MyHolder to report a row tap together with a position.
     */
    public interface ListItemClickListener {
        void onItemClickListener(View v, int position);
    }
}
