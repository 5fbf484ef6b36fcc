/*
 * Shows one receiving document: a header with vendor, order link, SKU count, cost, fees and
 * reference, and a list of its line items. DisplayDataTask fetches the document through
 * ReceivingDocData.GetDoc off the main thread and then fills the header and swaps the item list
 * into MyAdapter. populateData reloads everything on create, on restart, after an item is removed,
 * and on resume when onPause cancelled an unfinished load. Menu items, the upload button and row
 * clicks open other screens or ConfirmDialog prompts, and each one passes docId along. A document
 * with no items starts a repeating shake on the floating button, and onPause stops it.
 */
package com.privovan.odscanner;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.StringHelper;
import com.privovan.odscanner.models.ReceivingDocument;
import com.privovan.odscanner.models.ReceivingDocumentLineItem;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReceivingViewDocActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen; onPause cancels it and onResume
     * checks isCancelled on it to decide whether to load again.
     */
    private static DisplayDataTask mDisplayDataTask;
    /**
     * Read from the "docId" extra, and -1 when the extra is absent; every child screen and data
     * call gets this value.
     */
    private int docId = 0;
    private TextView tvVendorName;
    private TextView tvBaseTypeID;
    private TextView tvSKUCount;
    private TextView tvCostTotal;
    private TextView tvShippingFees;
    private TextView tvAdditionalFees;
    private TextView tvReference;
    private Button btnUpload;
    private FloatingActionButton fab;
    private MyAdapter myAdapter;
    /**
     * SystemClock.elapsedRealtime of the last menu tap that was acted on; starting at 0 lets the
     * first tap through.
     */
    private long mLastClickTime = 0;
    /**
     * Holds the pending posts of mShakeRunnable; StopShakingFAB clears them through
     * removeCallbacks.
     */
    private static Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_view_doc);

        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.collapsing_toolbar_recycler_view);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvBaseTypeID = findViewById(R.id.tvBaseTypeID);
        tvSKUCount = findViewById(R.id.tvSKUCount);
        tvShippingFees = findViewById(R.id.tvShippingFees);
        tvAdditionalFees = findViewById(R.id.tvAdditionalFees);
        tvReference = findViewById(R.id.tvReference);
        tvCostTotal = findViewById(R.id.tvCostTotal);
        btnUpload = findViewById(R.id.btnUpload);
        fab = findViewById(R.id.fab);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set recycler view
        myAdapter = new MyAdapter(this, new ArrayList<ReceivingDocumentLineItem>());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(myAdapter);

        // Get intents from previous activity
        final Intent callerIntent = getIntent();
        docId = callerIntent.getIntExtra("docId", -1);

        // Set click event for Upload button
        btnUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConfirmUploadAll(ReceivingViewDocActivity.this);
            }
        });

        // Display this document's information in top layout and set the items in body
        populateData();
    }

    /**
     * Each call replaces the static task with a new one and runs it. The previous task is not
     * cancelled here, and any task writes to the screen only after its activity checks pass.
     */
    private void populateData() {

        mDisplayDataTask = new DisplayDataTask(this, docId);
        mDisplayDataTask.execute();

    }

    /**
     * Runs in three steps: onPreExecute resets the header on the UI thread, doInBackground fetches
     * the document, and onPostExecute fills the views. The WeakReference lets a closed screen be
     * collected while the fetch runs, and each UI step returns early if the activity is gone,
     * finishing or destroyed.
     */
    private static class DisplayDataTask extends AsyncTask<Void, Boolean, ReceivingDocument> {

        private final WeakReference<ReceivingViewDocActivity> weakActivity;
        /**
         * Widened from the int docId of the activity.
         */
        private final long docId;

        private DisplayDataTask(ReceivingViewDocActivity activity, long docId){
            this.weakActivity = new WeakReference<>(activity);
            this.docId = docId;
        }

        @Override
        protected void onPreExecute() {
            final ReceivingViewDocActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // Don't do anything
            } else {
                // Clears the old values while loading. The upload button stays hidden until a
                // document arrives, so a null result leaves it hidden.
                activity.tvVendorName.setText(null);
                activity.tvBaseTypeID.setText(null);
                activity.tvSKUCount.setText("0");
                activity.tvCostTotal.setText("$0.00");
                activity.btnUpload.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected ReceivingDocument doInBackground(Void... params) {

            // Runs on a background thread. A null result leaves the header as onPreExecute reset
            // it.
            return ReceivingDocData.GetDoc(docId);
        }

        @Override
        protected void onPostExecute(ReceivingDocument doc) {
            final ReceivingViewDocActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // Don't do anything
            } else {
                if (doc != null) {
                    // Populate vendor name
                    if (!doc.vendorName.isEmpty()) {
                        activity.tvVendorName.setText(doc.vendorName);
                    } else {
                        activity.tvVendorName.setText("Unknown Vendor");
                    }

                    // Populate basetype ID
                    if (doc.baseType != null && doc.baseType.equalsIgnoreCase("PurchaseOrder")) {
                        activity.tvBaseTypeID.setText("PO - " + doc.sysOrderId);
                        activity.tvBaseTypeID.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvBaseTypeID.setText(null);
                        activity.tvBaseTypeID.setVisibility(View.GONE);
                    }

                    // Populate total SKU
                    activity.tvSKUCount.setText(String.valueOf(doc.LineItems.size()));

                    // Populate total cost
                    activity.tvCostTotal.setText(StringHelper.formatCurrency(doc.getTotalCost()));

                    // Populate shipping fees
                    activity.tvShippingFees.setText(DoubleHelper.formatCurrency(doc.getShippingCharges().doubleValue()));

                    // Populate additional fees
                    activity.tvAdditionalFees.setText(DoubleHelper.formatCurrency(doc.getAdditionalCharges().doubleValue()));

                    // Populate reference value
                    if (doc.referenceValue != null && !doc.referenceValue.isEmpty()) {
                        activity.tvReference.setText("Ref - " + doc.referenceValue);
                        activity.tvReference.setVisibility(View.VISIBLE);
                    } else {
                        // Null or empty references only hide the view; its old text is left in
                        // place.
                        activity.tvReference.setVisibility(View.GONE);
                    }

                    // Enable upload button
                    activity.btnUpload.setVisibility(View.VISIBLE);

                    // Populate the recycler view
                    activity.myAdapter.lineItems = doc.LineItems;
                    activity.myAdapter.notifyDataSetChanged();

                    // With no items, the shake loop starts, first firing 5 seconds later.
                    if(doc.LineItems.size() == 0) {
                        activity.StartShakingFAB();
                    }
                }
            }
        }

    }

    /**
     * Opens the item screen with only docId and no itemId, unlike a row tap, which also sends the
     * row's itemId.
     */
    public void OnAddClick(View view) {

        Intent i = new Intent(ReceivingViewDocActivity.this, ReceivingItemActivity.class);
        i.putExtra("docId", docId);
        startActivity(i);
    }

    /**
     * After each shake the runnable posts itself again 3500 ms later, so it loops until
     * StopShakingFAB removes it. Counted from StartShakingFAB, shakes fall at 5.0 s, 8.5 s, 12.0 s
     * and so on.
     */
    final private Runnable mShakeRunnable = new Runnable() {
        @Override
        public void run() {
            Animation animShake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
            fab.startAnimation(animShake);
            mHandler.postDelayed(this, 3500);
        }
    };

    /**
     * Posting again while a run is pending queues a second copy of the runnable; removeCallbacks
     * clears every pending copy.
     */
    private void StartShakingFAB() {
        mHandler.postDelayed(mShakeRunnable, 5000);
    }

    private void StopShakingFAB() {
        mHandler.removeCallbacks(mShakeRunnable);
    }

    /**
     * On confirm, sends docId as a one-element "docIds" array with the ReceivingDoc upload type.
     * It then finishes the context cast to Activity, so callers must pass an Activity; the click
     * listener passes this screen.
     */
    public void ConfirmUploadAll(final Context context) {

        final ConfirmDialog dialog = new ConfirmDialog(ReceivingViewDocActivity.this);
        dialog.setDialogStyle("info");
        dialog.setMainMsg("Upload Document ?");
        dialog.setSubMsg("Are you sure you want to\nupload this receiving document");
        dialog.setIcon(R.drawable.ic_upload_cloud_48dp);

        dialog.setPositiveButton("Upload", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, UploadActivity.class);
                i.putExtra("uploadType", UploadActivity.UploadType.ReceivingDoc);
                i.putExtra("docIds", new int[]{docId});
                ReceivingViewDocActivity.this.startActivity(i);
                ((Activity) context).finish();

                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the summary screen and finishes only when DeleteDocument returns true. On false the
     * dialog just closes and this screen stays open.
     */
    public void ConfirmDeleteAll(final Context context) {

        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Delete Document ?");
        dialog.setSubMsg("Are you sure you want to delete\nthis receiving document");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);

        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReceivingDocData.DeleteDocument(docId)) {
                    Intent i = new Intent(ReceivingViewDocActivity.this, ReceivingSummaryActivity.class);
                    startActivity(i);
                    ((Activity) context).finish();
                }

                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The position comes from the holder at long-press time. The row is removed through the
     * adapter, which also deletes it from storage, and then the whole document reloads so the
     * header count and totals match.
     */
    public void ConfirmDeleteItem(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(ReceivingViewDocActivity.this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Remove Item ?");
        dialog.setSubMsg("Are you sure you want to remove this item");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);

        dialog.setPositiveButton("Remove Item", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                myAdapter.removeItem(position);
                populateData();

                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reloads when the user comes back from another screen, so items or fees added there appear
     * here.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        populateData();
    }

    /**
     * Stops the shake loop and cancels an unfinished load. A cancelled AsyncTask skips
     * onPostExecute, so no views are written while paused.
     */
    @Override
    public void onPause() {
        StopShakingFAB();

        if (mDisplayDataTask != null && mDisplayDataTask.getStatus() != AsyncTask.Status.FINISHED)
            mDisplayDataTask.cancel(true);

        super.onPause();
    }

    /**
     * Reloads only if onPause cancelled an unfinished load. A load that had already finished is
     * not repeated here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mDisplayDataTask != null && mDisplayDataTask.isCancelled())
            populateData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_receiving_view_doc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (id == R.id.menu_add_fees) {
            Intent i = new Intent(ReceivingViewDocActivity.this, ReceivingDocAddFeesActivity.class);
            i.putExtra("docId", docId);
            startActivity(i);
        } else if (id == R.id.menu_delete) {
            ConfirmDeleteAll(ReceivingViewDocActivity.this);
        }

        // Every item, handled or not, also reaches the superclass, which is how the up button is
        // handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter implements this once per bind, and the holder calls it with the position it
     * reads at tap time.
     */
    private interface ListItemClickListener {
        void onItemClickListener(View v, int position);
        void onItemLongClick(View v, int pos);
    }

    /**
     * Binds line items to rows. It keeps a WeakReference to the activity so that row taps can open
     * screens without holding the activity alive.
     */
    private static class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        private List<ReceivingDocumentLineItem> lineItems;
        private final WeakReference<ReceivingViewDocActivity> weakActivity;
        /**
         * Shows at most two decimals and drops trailing zeros: 3.0 shows as "3" and 2.456 as
         * "2.46".
         */
        private final DecimalFormat decimalFormat = new DecimalFormat("#.##");

        MyAdapter(ReceivingViewDocActivity activity, List<ReceivingDocumentLineItem> lineItems){
            this.weakActivity = new WeakReference<>(activity);
            this.lineItems = lineItems;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_receiving_view_doc_list_item, parent, false);
            return new MyHolder(itemView);

        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            ReceivingDocumentLineItem lineItem = lineItems.get(position);

            holder.tvItemID.setText(lineItem.itemId);
            holder.tvQtyShipped.setText(decimalFormat.format(lineItem.qtyShipped));
            holder.tvQtyReceived.setText(decimalFormat.format(lineItem.qtyReceived));
            holder.tvBrand.setText(lineItem.brand);
            holder.tvCost.setText(StringHelper.formatCurrency(lineItem.cost));

            // Set product name
            if (lineItem.productDescription != null) {
                holder.tvProductName.setText(lineItem.productDescription);
            } else {
                holder.tvProductName.setText("Unknown Item");
            }

            // Set item quantity icon color
            if (lineItem.qtyReceived < lineItem.qtyShipped) {
                holder.imgReceivedQtyAlertIcon.setVisibility(View.VISIBLE);
                holder.imgReceivedQtyAlertIcon.setColorFilter(null);
            } else if (lineItem.qtyReceived > lineItem.qtyShipped) {
                holder.imgReceivedQtyAlertIcon.setVisibility(View.VISIBLE);
                holder.imgReceivedQtyAlertIcon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.green));
            } else {
                holder.imgReceivedQtyAlertIcon.setVisibility(View.GONE);
            }

            // Set item cost icon color
            if (lineItem.cost <= 0) {
                holder.imgCostAlertIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imgCostAlertIcon.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and reads this adapter's current list. The
            // position it uses is the one the holder passes at tap time, not the one from this
            // bind.
            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View v, int position) {

                    ReceivingViewDocActivity activity = weakActivity.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()){
                        // Don't do anything
                    }
                    else{
                        ReceivingDocumentLineItem selectedItem = lineItems.get(position);

                        Intent i = new Intent(activity, ReceivingItemActivity.class);
                        i.putExtra("docId", selectedItem.docId);
                        i.putExtra("itemId", selectedItem.itemId);
                        activity.startActivity(i);
                    }
                }

                @Override
                public void onItemLongClick(View v, final int position) {
                    weakActivity.get().ConfirmDeleteItem(position);
                }
            });
        }

        /**
         * Deletes the record from storage first, then from the shared list, then animates the row
         * out. position must be a valid index into lineItems.
         */
        private void removeItem(int position) {
            ReceivingDocumentLineItem lineItem = lineItems.get(position);

            ReceivingDocData.DeleteDetail(lineItem.docId, lineItem.itemId, false);
            lineItems.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * A null list counts as empty, so the RecyclerView shows no rows instead of failing.
         */
        @Override
        public int getItemCount() {
            int size = 0;
            if (lineItems != null)
                size = lineItems.size();

            return size;
        }

    }

    /**
     * Holds the views of one row and forwards taps to the listener set during bind.
     * setListItemClickListener must run before the first tap, because the listener is used without
     * a null check.
     */
    private static class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView tvProductName;
        private TextView tvBrand;
        private TextView tvQtyShipped;
        private TextView tvQtyReceived;
        private TextView tvItemID;
        private ImageView imgReceivedQtyAlertIcon;
        private ImageView imgCostAlertIcon;
        private TextView tvCost;
        private ListItemClickListener listItemClickListener;

        private MyHolder(View itemView) {
            super(itemView);

            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvBrand = itemView.findViewById(R.id.tvBrand);
            tvQtyShipped = itemView.findViewById(R.id.tvQtyShipped);
            tvQtyReceived = itemView.findViewById(R.id.tvQtyReceived);
            tvItemID = itemView.findViewById(R.id.tvItemID);
            imgReceivedQtyAlertIcon = itemView.findViewById(R.id.imgReceivedQtyAlertIcon);
            imgCostAlertIcon = itemView.findViewById(R.id.imgCostAlertIcon);
            tvCost = itemView.findViewById(R.id.tvCost);

            // Short taps reach onClick below, which reports getLayoutPosition.
            itemView.setOnClickListener(this);

            // Long presses go through this listener, which reports getAdapterPosition.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listItemClickListener.onItemLongClick(view, getAdapterPosition());

                    // Consume the long click so the normal click does not fire as well
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
            listItemClickListener.onItemClickListener(view, getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            listItemClickListener.onItemLongClick(view, getLayoutPosition());
            return true;
        }

        private void setListItemClickListener(ListItemClickListener listener){
            this.listItemClickListener = listener;
        }

    }

}
