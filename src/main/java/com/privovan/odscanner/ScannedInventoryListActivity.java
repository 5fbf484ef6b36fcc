/*
 * Shows the scanned inventory items stored for one location, given in the "location" extra, and
 * lets the user change quantities, remove items, or send the location to the upload screen.
 * onCreate attaches an empty adapter first. LoadDataTask then reads the items off the main thread
 * and puts the same list object into both itemList and the adapter. Quantity changes and removals
 * write through ScannedInventoryData.SetScannedItemQty and then call refreshHeaderTotals, which
 * reads itemList, so they rely on the load having finished. Tapping a row selects it, while a long
 * tap or lowering a quantity to zero goes through ConfirmDeleteItem.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.privovan.odscanner.models.scannedInventoryListSelected;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScannedInventoryListActivity extends AppCompatActivity {
    /**
     * Raw location from the intent, used for the query, for quantity writes and for the upload;
     * locationView only feeds the header text.
     */
    private String mLocation = "";
    private String locationView = "";
    private TextView tvItemCount;
    private TextView tvOrderTotal;
    private TextView tvItemCountLabel;
    private TextView tvInventoryLocation;
    private TextView tvOrderGroup;
    /**
     * Set in LoadDataTask.onPostExecute to the same list the adapter holds, so rows removed
     * through the adapter also leave this list before refreshHeaderTotals counts it.
     */
    private List<ScannedInventoryData.InventoryItem> itemList;

    MyAdapter myAdapter;

    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_inventory_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Location whose scanned items are listed
        mLocation = getIntent().getStringExtra("location");

        // Show a placeholder when the location is empty
        if(mLocation.isEmpty()) {
            locationView = "No Location";
        } else {
            locationView = mLocation;
        }

        mRecyclerView   =  findViewById(R.id.recyclerView);
        tvInventoryLocation = findViewById(R.id.tvInventoryLocation);
        tvItemCount = findViewById(R.id.tvItemCount);
        tvOrderTotal = findViewById(R.id.tvOrderTotal);
        tvItemCountLabel = findViewById(R.id.tvItemCountLabel);
        tvOrderGroup = findViewById(R.id.tvOrderGroup);
        tvInventoryLocation.setText(locationView);
        // The header starts blank; the count and its label are filled once loading finishes, and
        // total and group get no other text here.
        tvItemCountLabel.setText("");
        tvItemCount.setText("");
        tvOrderTotal.setText("");
        tvOrderGroup.setText("");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with an empty list so the RecyclerView can be attached before any
        // data exists.
        myAdapter   =  new MyAdapter(this, new ArrayList<ScannedInventoryData.InventoryItem>(), "", mLocation);
        mRecyclerView.setAdapter(myAdapter);

        Button btnUpload     = findViewById(R.id.btnUpload);

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity itself is passed as the context so the confirm handler can finish
                // it after starting the upload.
                ConfirmUploadAll(ScannedInventoryListActivity.this);
            }
        });

        // Loading is asynchronous; until onPostExecute runs, itemList is unset and the list shows
        // no rows.
        new LoadDataTask(this, mLocation).execute();
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference lets a closed
     * activity be collected while the query is still running.
     */
    @SuppressLint("StaticFieldLeak")
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<ScannedInventoryData.InventoryItem>> {
        private final WeakReference<ScannedInventoryListActivity> weakActivity;
        private final String mLocation;

        LoadDataTask(ScannedInventoryListActivity target, String location) {
            weakActivity = new WeakReference<>(target);
            mLocation = location;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected List<ScannedInventoryData.InventoryItem> doInBackground(Void... voids) { // Runs on background thread
            ScannedInventoryData data = new ScannedInventoryData();
            // Queries by the raw location, which may be empty, not by the "No Location" label.
            return data.getInventoryItems(mLocation);
        }

        @Override
        protected void onPostExecute(List<ScannedInventoryData.InventoryItem> list) {
            // Visually update view
            ScannedInventoryListActivity activity = weakActivity.get();
            // Results that arrive after the user has left the screen are dropped instead of
            // touching the views of a finished activity.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            activity.itemList = list;
            activity.tvItemCount.setText(String.valueOf(list.size()));

            // Singular only for exactly one: 1 shows "1 Item", while 0 or 2 show "0 Items" and "2
            // Items".
            if(list.size() == 1) {
                activity.tvItemCountLabel.setText(" Item");
            } else {
                activity.tvItemCountLabel.setText(" Items");
            }
            // The adapter now shares the list object held in itemList, so later removals through
            // the adapter change both.
            activity.myAdapter.listItems = list;
            activity.myAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Recounts the header after a quantity change or removal. itemList must already be set by
     * LoadDataTask. The label is singular only for exactly one item.
     */
    private void refreshHeaderTotals() {
        tvItemCount.setText(String.valueOf(itemList.size()));

        // If itemList is null, the count and total fields are cleared instead.
        if(itemList != null) {
            tvItemCount.setText(String.valueOf(itemList.size()));
            if(itemList.size() == 1) {
                tvItemCountLabel.setText(" Item");
            }
            else tvItemCountLabel.setText(" Items");
        } else {
            tvItemCount.setText(null);
            tvOrderTotal.setText(null);
        }
    }
    /**
     * Uploads just this screen's location: a one-element list of scannedInventoryListSelected
     * holding mLocation is sent as "selectedIDs", with an empty "selectedType". Confirming starts
     * UploadActivity, finishes the given context as an Activity and dismisses the dialog; Cancel
     * only dismisses it.
     */
    public void ConfirmUploadAll(final Context context) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("info");
        dialog.setMainMsg("Upload Inventory Items ?");
        dialog.setSubMsg("Are you sure you want to\nupload all these inventory items");
        dialog.setIcon(R.drawable.ic_upload_cloud_48dp);

        dialog.setPositiveButton("Upload Items", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<scannedInventoryListSelected> selectedInventoryList = new ArrayList<>();
                Intent uploadIntent = new Intent(context, UploadActivity.class);
                uploadIntent.putExtra("uploadType",UploadActivity.UploadType.ScannedInventory);

                scannedInventoryListSelected selectedLocation = new scannedInventoryListSelected();
                selectedLocation.location = mLocation;
                selectedInventoryList.add(selectedLocation);

                uploadIntent.putExtra("selectedType","");
                uploadIntent.putExtra("selectedIDs",selectedInventoryList);

                // The upload screen is started before this activity is finished, and the cast
                // below requires the context to be an Activity.
                startActivity(uploadIntent);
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
     * Asks before removing the row at position. The index is only resolved when Remove is tapped,
     * so it must still point into myAdapter.listItems at that moment.
     */
    public void ConfirmDeleteItem(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Remove Item ?" );
        dialog.setSubMsg("Are you sure you want to remove this item");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);

        dialog.setPositiveButton("Remove Item", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the row up by index, then removes it by object, so removeItem drops the
                // first entry equal to it and writes quantity 0 for its item ID.
                ScannedInventoryData.InventoryItem currentRow = myAdapter.listItems.get(position);
                myAdapter.removeItem(currentRow);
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
     * Confirming finishes the given context as an Activity and dismisses the dialog; no stored
     * items are changed by this method.
     */
    public void ConfirmDeleteAll(final Context context) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Remove All Items ?" );
        dialog.setSubMsg("Are you sure you want to remove\nall these items");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);

        dialog.setPositiveButton("Remove All", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Binds InventoryItem rows and keeps one highlighted row in selectedPosition. Quantity writes
     * pass location and vendorID along with each item's ID.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        List<ScannedInventoryData.InventoryItem> listItems;
        WeakReference<ScannedInventoryListActivity> mActivity;

        /**
         * Index of the highlighted row. Row 0 is selected before any tap, and getSelected treats
         * -1 as no selection.
         */
        int selectedPosition = 0;
        String location = "";
        String vendorID = "";

        /**
         * mActivity lets the adapter call back into refreshHeaderTotals.
         */
        public MyAdapter(ScannedInventoryListActivity ctx, List<ScannedInventoryData.InventoryItem> listItems, String vendorID, String location) {
            this.mActivity = new WeakReference<>(ctx);
            this.listItems = listItems;
            this.location = location;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.row_order_item_list, viewGroup, false);
            return new MyHolder(view);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            // A new listener is set on every bind, so a recycled holder acts on the row it
            // currently shows. The tap and quantity handlers use this bound position, while the
            // long tap and the confirm step on decrement use the position reported by the holder.
            final ScannedInventoryData.InventoryItem currentRow = listItems.get(position);

            if(currentRow.ItemDescription != null) {
                holder.tvProductName.setText(currentRow.ItemDescription);
            } else {
                holder.tvProductName.setText("Unknown Item");
            }
            holder.tvBrand.setText(currentRow.Brand);
            holder.tvOrderQty.setText(currentRow.ItemQty.toString());
            holder.tvItemID.setText(currentRow.ItemID);

            // Only the highlighted row shows the quantity buttons, so a quantity can only be
            // changed on the selected row.
            if (selectedPosition == position) {
                //If the current position is selected, highlight it.
                holder.rlRowParent.setBackgroundColor(Color.parseColor("#C9C9CA"));
                holder.imgIncreaseQty.setVisibility(View.VISIBLE);
                holder.imgDecreaseQty.setVisibility(View.VISIBLE);

            } else {
                //Otherwise use the plain background and hide the quantity buttons
                holder.rlRowParent.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.imgIncreaseQty.setVisibility(View.INVISIBLE);
                holder.imgDecreaseQty.setVisibility(View.INVISIBLE);
            }

            /*****************************************************/
            /** ADDING LISTENER TO ELEMENTS INSIDE THE ROW VIEW **/
            /*****************************************************/
            holder.setListItemClickListener(new ListItemClickListener() {

                //usual regular click
                @Override
                public void onItemClickListener(View v, int pos) {
                    final ScannedInventoryData.InventoryItem currentRow = listItems.get(position);

                    if(selectedPosition != position) { //If you have a new selection
                        selectedPosition = position; //Make selection the current position

                        // Every row is rebound because the old highlighted row must also lose its
                        // background and buttons.
                        notifyDataSetChanged(); //Let the adapter know it needs to reevaluate everything
                    }
                }

                //Long item click onLongClick
                @Override
                public void onItemLongClick(View v, int pos) {
                    final ScannedInventoryData.InventoryItem currentRow = listItems.get(pos);

                    // A long tap goes straight to the removal confirm and leaves the selection as
                    // it is.
                    ConfirmDeleteItem(pos);
                }

                @Override
                public void imgIncreaseOnClick(View v, int pos) {
                    ScannedInventoryListActivity activity = mActivity.get();
                    final ScannedInventoryData.InventoryItem currentRow = listItems.get(position);
                    Integer currentQty = currentRow.ItemQty;
                    // Example: quantity 3 becomes 4 here, and 4 is saved for this location and
                    // item ID before the header is redrawn and the rows are rebound.
                    currentRow.ItemQty = currentRow.ItemQty + 1;

                    ScannedInventoryData.SetScannedItemQty(location, vendorID, currentRow.ItemID, currentRow.ItemQty);

                    // The header counts rows, not summed quantities, so a quantity change leaves
                    // the number the same.
                    activity.refreshHeaderTotals();
                    notifyDataSetChanged();
                }

                @Override
                public void imgDecreaseOnClick(View v, int pos) {
                    ScannedInventoryListActivity activity = mActivity.get();
                    final ScannedInventoryData.InventoryItem currentRow = listItems.get(position);

                    // A row at quantity 1 is never lowered to 0 directly; the removal confirm
                    // opens instead. Example: 2 becomes 1 and is saved, while 1 opens the dialog.
                    if((currentRow.ItemQty - 1) == 0) {
                        ConfirmDeleteItem(pos);
                    } else {
                        Integer currentQty = currentRow.ItemQty;
                        currentRow.ItemQty = currentRow.ItemQty - 1;

                        ScannedInventoryData.SetScannedItemQty(location, vendorID, currentRow.ItemID, currentRow.ItemQty);

                        activity.refreshHeaderTotals();
                    }
                    // Runs on both branches; in the confirm branch the list has not changed yet.
                    notifyDataSetChanged();
                }

            });

        }

        /**
         * Returns the highlighted item, or null when selectedPosition is -1.
         */
        public ScannedInventoryData.InventoryItem getSelected() {
            if (selectedPosition != -1) {
                return listItems.get(selectedPosition);
            }
            return null;
        }

        /**
         * Writes quantity 0 to storage for this location and item, removes the entry from the
         * shared list, then recounts the header and rebinds the rows. The activity must still be
         * reachable through the weak reference.
         */
        public void removeItem(ScannedInventoryData.InventoryItem currentRow){
            ScannedInventoryListActivity activity = mActivity.get();

            ScannedInventoryData.SetScannedItemQty(location, vendorID, currentRow.ItemID, 0);

            listItems.remove(currentRow);

            activity.refreshHeaderTotals();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

    }  // End MyAdapter

    /**
     * Callbacks for one row: a tap, a long tap and the two quantity buttons, each given the view
     * and the holder's position.
     */
    public interface ListItemClickListener{
        void onItemClickListener(View v ,int pos);
        void onItemLongClick(View v ,int pos);
        void imgIncreaseOnClick(View v ,int pos);
        void imgDecreaseOnClick(View v ,int pos);
    }

    /**
     * Holds one row's views and forwards its taps, long taps and quantity button taps to the
     * listener the adapter set last.
     */
    private class MyHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        TextView tvProductName;
        TextView tvBrand;
        TextView tvOrderQty;
        TextView tvItemID;
        ImageView imgIncreaseQty;
        ImageView imgDecreaseQty;
        RelativeLayout rlRowParent;

        ListItemClickListener listItemClickListener;

        MyHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvBrand = itemView.findViewById(R.id.tvBrand);
            tvOrderQty  = itemView.findViewById(R.id.tvOrderQty);
            tvItemID  = itemView.findViewById(R.id.tvItemID);
            imgIncreaseQty = itemView.findViewById(R.id.imgIncreaseQty);
            imgDecreaseQty = itemView.findViewById(R.id.imgDecreaseQty);
            rlRowParent = itemView.findViewById(R.id.rlRowParent);

            itemView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                    // update is pending.
                    listItemClickListener.onItemClickListener(v, getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listItemClickListener.onItemLongClick(v, getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver a normal click when the press ends.
                    return false;
                }
            });

            imgIncreaseQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.imgIncreaseOnClick(v, getAdapterPosition());
                }
            });

            imgDecreaseQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.imgDecreaseOnClick(v, getAdapterPosition());
                }
            });
        }

        /**
         * The constructor registers anonymous listeners rather than this holder, so this runs only
         * if something registers the holder itself.
         */
        @Override
        public void onClick(View v) {
            this.listItemClickListener.onItemClickListener(v,getLayoutPosition());
        }

        public void setListItemClickListener(ListItemClickListener itemClickListener) {
            this.listItemClickListener = itemClickListener;
        }
    }
}
