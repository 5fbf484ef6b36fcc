/*
 * Lets the user edit a receiving document's shipping charges, additional charges and reference
 * value. onCreate reads the "docId" extra, which is -1 when absent. It attaches focus listeners
 * that rewrite the charge fields to two decimals, and starts DisplayDataTask, which loads the
 * document through ReceivingDocData.GetDoc and fills the views. Pressing the toolbar Up button
 * parses the fields and starts SaveDataTask, which calls ReceivingDocData.UpdateHeader off the UI
 * thread and finishes the activity afterwards. Both tasks hold the activity weakly and skip UI
 * work once it is gone, finishing or destroyed.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.models.ReceivingDocument;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class ReceivingDocAddFeesActivity extends AppCompatActivity {

    /**
     * Set from the intent in onCreate and reused when saving on Up.
     */
    private int docId = 0;

    private TextView tvVendorName;
    private TextView tvBaseTypeID;
    private EditText etShippingCharges;
    private EditText etAdditionalCharges;
    private EditText etReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_doc_add_fees);

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvBaseTypeID = findViewById(R.id.tvBaseTypeID);
        etShippingCharges = findViewById(R.id.etShippingCharges);
        etAdditionalCharges = findViewById(R.id.etAdditionalCharges);
        etReference = findViewById(R.id.etReference);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // alter the shipping charges to always show 2 decimal places.
        etShippingCharges.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the text is parsed with a 0.00 fallback and rewritten with
                // exactly two decimals, so "5.5" becomes "5.50".
                if (!hasFocus) {
                    double val = DoubleHelper.tryParse(etShippingCharges.getText().toString(), 0.00);
                    DecimalFormat df = new DecimalFormat("0.00");
                    etShippingCharges.setText(df.format(val));
                }
            }
        });

        // alter the additional charges to always show 2 decimal places.
        etAdditionalCharges.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    double val = DoubleHelper.tryParse(etAdditionalCharges.getText().toString(), 0.00);
                    DecimalFormat df = new DecimalFormat("0.00");
                    etAdditionalCharges.setText(df.format(val));
                }
            }
        });

        // get the receiving document to show.
        Intent i = getIntent();
        docId = i.getIntExtra("docId", -1);

        // asynchronously retrieve the receiving document.
        DisplayDataTask task = new DisplayDataTask(this, docId);
        task.execute();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch first hides the soft keyboard when some view has focus, then dispatches the
        // event normally.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // Up saves instead of navigating directly; the screen closes only once SaveDataTask
            // completes. Values are read at the moment of the press, using the same 0.0 fallback
            // as the focus listeners.
            case android.R.id.home: {
                // save changes.
                double shippingCharges = DoubleHelper.tryParse(etShippingCharges.getText().toString(), 0.0);
                double additionalCharges = DoubleHelper.tryParse(etAdditionalCharges.getText().toString(), 0.0);
                String reference = etReference.getText().toString();

                // asynchronously update.
                SaveDataTask task = new SaveDataTask(this, docId, shippingCharges, additionalCharges, reference);
                task.execute();

                break;
            }

            default:

                break;
        }

        // Returns true for every item, so all menu selections are treated as handled.
        return true;
    }


    private static class DisplayDataTask extends AsyncTask<Void, Boolean, ReceivingDocument> {
        private final WeakReference<ReceivingDocAddFeesActivity> weakActivity;
        private final long docId;

        private DisplayDataTask(ReceivingDocAddFeesActivity activity, long docId) {
            this.weakActivity = new WeakReference<>(activity);
            this.docId = docId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReceivingDocument doInBackground(Void... wios) {
            // The document id was widened from int to long in the constructor before this lookup.
            return ReceivingDocData.GetDoc(this.docId);
        }

        @Override
        protected void onPostExecute(ReceivingDocument docHeader) {
            super.onPostExecute(docHeader);

            final ReceivingDocAddFeesActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // activity is no longer valid, don't do anything!
                return;
            }

            // A null document leaves the fields as the layout defines them.
            if (docHeader != null) {
                // display receiving document data header information
                activity.tvBaseTypeID.setText(docHeader.baseType);

                if (!docHeader.vendorName.isEmpty())
                    activity.tvVendorName.setText(docHeader.vendorName);
                else
                    activity.tvVendorName.setText("Unknown Vendor");

                // The order label appears only for a case-insensitive "PurchaseOrder" base type;
                // any other type clears it.
                if ((docHeader.baseType != null) && (docHeader.baseType.equalsIgnoreCase("PurchaseOrder")))
                    activity.tvBaseTypeID.setText("Order - " + docHeader.sysOrderId);
                else
                    activity.tvBaseTypeID.setText(null);

                // Beautify the numeric values.
                activity.etShippingCharges.setText(String.valueOf(DoubleHelper.formatWithFixedDecimals(docHeader.shippingCharges.doubleValue(), 2)));
                activity.etAdditionalCharges.setText(String.valueOf(DoubleHelper.formatWithFixedDecimals(docHeader.additionalCharges.doubleValue(), 2)));
                activity.etReference.setText(docHeader.referenceValue);
            }

        }
    }

    private static class SaveDataTask extends AsyncTask<Void, Boolean, Long> {
        private final WeakReference<ReceivingDocAddFeesActivity> weakActivity;
        private final long docId;
        private final double shippingFees;
        private final double additionalFees;
        private final String referenceValue;

        private SaveDataTask(ReceivingDocAddFeesActivity activity, long docId, double shippingFees, double additionalFees, String referenceValue) {
            this.weakActivity = new WeakReference<>(activity);
            this.docId = docId;
            this.shippingFees = shippingFees;
            this.additionalFees = additionalFees;
            this.referenceValue = referenceValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Void... wios) {
            // Runs on the background thread with the values captured when Up was pressed.
            return ReceivingDocData.UpdateHeader(this.docId, this.shippingFees, this.additionalFees, this.referenceValue);
        }

        @Override
        protected void onPostExecute(Long docId) {
            super.onPostExecute(docId);

            final ReceivingDocAddFeesActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // activity is no longer valid, don't do anything!
                return;
            }

            // close activity.
            activity.finish();
        }
    }

}
