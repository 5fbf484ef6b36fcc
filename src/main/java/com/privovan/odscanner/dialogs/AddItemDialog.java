/*
 * Walks a user through adding a scanned barcode as a new item inside one dialog that swaps a
 * single step view at a time into a shared content frame: a lookup splash, general details, price
 * and taxes, and a review that submits. The splash first checks whether the item already exists
 * and, when it does not and manual adding is allowed, fetches product master data over HTTP; a
 * product with a non-zero Plu skips the general details step. Text watchers, the department
 * spinner and the tax toggles all write into one AddItemModel, which the review shows and the
 * upload task posts as JSON. Background work runs in static AsyncTasks that hold the dialog weakly
 * and update its views and fields from onPostExecute on the UI thread. The listener receives a
 * barcode or item id whenever the dialog finishes on its own and an empty string when the user
 * closes it, so it must be set before any of those paths can run.
 */
package com.privovan.odscanner.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.App;
import com.privovan.odscanner.DatabaseHelper;
import com.privovan.odscanner.Device;
import com.privovan.odscanner.Item;
import com.privovan.odscanner.ItemData;
import com.privovan.odscanner.R;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;
import com.privovan.odscanner.models.AddItemModel;
import com.privovan.odscanner.models.ProductMasterItem;
import com.privovan.odscanner.repositories.DataManager;
import com.privovan.odscanner.repositories.PartnerSettingIdentifier;
import com.privovan.odscanner.repositories.PartnerSettingItem;
import com.privovan.odscanner.watchers.MoneyTextWatcher;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Back, Continue and the close icon belong to the dialog layout and outlive every step, so each
 * step rebinds their text and click handlers instead of creating its own buttons.
 */
public class AddItemDialog extends Dialog {

    /**
     * Used for system services, color lookups and the department spinner's adapter.
     */
    private final Context context;
    LayoutInflater layoutInflater;
    /**
     * Holds exactly one step view at a time; each Show method clears it before adding the view it
     * inflates.
     */
    LinearLayout contentFrame;
    ImageView cancel;
    /**
     * next and nextText are the Continue button and its label, relabeled and rebound by every
     * step; upload is the progress bar shown only while a submit is in flight.
     */
    LinearLayout next;
    Button back;
    TextView nextText;
    ProgressBar upload;

    /**
     * The scanned barcode; it drives both lookups, prefills the first UPC field when the model has
     * none, and is what the listener receives when an existing item is found.
     */
    String uPC;
    /**
     * Stays null until GetProductMasterItemTask finishes while the splash is showing; from then on
     * it is non-null even after a lookup error, so returning to the splash no longer starts a new
     * search. A non-zero Plu here makes the flow skip the general info step in both directions.
     */
    ProductMasterItem masterItem;
    /**
     * Starts with zero rates, so the review hides every tax row until GetTaxesTask replaces it
     * with the loaded settings.
     */
    TaxSettings taxes;
    /**
     * Counts how many times the price step has been built; GetTaxesTask copies the default tax
     * flags into the model only when this is 1, so later visits keep the user's own toggles.
     */
    private int priceViewCount;
    /**
     * Mirrors the spinner's adapter list so a selected position maps straight to a department
     * code; index 0 is the empty placeholder.
     */
    ArrayList<String> deptsList;

    /**
     * Set through setAddItemFinishedListener and called directly by finishAddItem and close.
     */
    private AddItemFinishedListener listener;

    /**
     * Single accumulator for everything the user enters or the product master supplies; every step
     * reads from and writes to it, and the upload posts this same object.
     */
    AddItemModel addItemModel;
    /**
     * Passed unchanged to the existing-item lookup as its second argument.
     */
    private final boolean allowAddManaged;
    /**
     * When false, a barcode with no existing item ends the dialog instead of offering manual
     * entry.
     */
    private final boolean allowAddManual;


    /**
     * Only stores arguments and creates the empty model and zero-rate tax settings; no views exist
     * until onCreate. The transparent window background keeps the platform's default dialog
     * background from drawing behind the layout.
     */
    public AddItemDialog(Context context, String upc, boolean allowManaged, boolean allowManual){
        super(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        uPC = upc;
        addItemModel = new AddItemModel();
        taxes = new TaxSettings();
        allowAddManaged = allowManaged;
        allowAddManual = allowManual;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        // Hardware back does whatever the Back button currently does on the active step. Together
        // with setCancelable(false), this keeps the dialog from closing without the listener being
        // told. While Back is disabled (during an upload), hardware back does nothing.
        if (back.isEnabled()) {
            back.callOnClick();
        }
    }

    /**
     * Because the dialog is not cancelable, the close icon and the Back button on each step are
     * the only ways out besides the tasks finishing it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_add);
        setCancelable(false);

        contentFrame = findViewById(R.id.content_frame);
        upload = findViewById(R.id.pbUpload);
        upload.setVisibility(View.GONE);
        // The close icon reports an empty barcode through close(); it stays usable during lookups
        // but is disabled while an upload runs.
        cancel = findViewById(R.id.ivClose);
        cancel.setOnClickListener(view -> {
            close();
        });
        // Must run last: it assigns the back, next and nextText fields that onBackPressed and
        // every later step rely on, and on first show it starts the existing-item lookup.
        ShowSplashScreen();
    }

    /**
     * Must be called before the dialog can finish or close, since both paths call the listener
     * without checking it for null.
     */
    public void setAddItemFinishedListener(AddItemFinishedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Hands a barcode or item id to the listener without dismissing; each caller dismisses the
     * dialog itself right after.
     */
    public void finishAddItem(String barcode)
    {
        this.listener.onAddItemFinished(barcode);
    }

    /**
     * An empty string is how the listener learns that no item was added.
     */
    private void close() {
        this.listener.onAddItemFinished("");
        this.dismiss();
    }

    /**
     * Builds the first step. With no product master data yet it shows a searching state, hides
     * Continue and starts the existing-item lookup; once masterItem is set it shows that result
     * instead. If the user left before the product master fetch finished, masterItem is still null
     * and the search runs again.
     */
    private void ShowSplashScreen() {
        // remove any existing views
        contentFrame.removeAllViews();
        View splashScreen = layoutInflater.inflate(R.layout.activity_item_add,contentFrame,false);
        TextView upcText = splashScreen.findViewById(R.id.tvBarcode);
        TextView brandText = splashScreen.findViewById(R.id.tvMasterBrand);
        TextView descriptionText = splashScreen.findViewById(R.id.tvMasterDescription);
        TextView subLabel = splashScreen.findViewById(R.id.tvSubLabel);

        // Continue is part of the dialog layout, not the splash view, so it is found on the
        // dialog.
        LinearLayout nextButton = findViewById(R.id.btnContinue);

        if (masterItem == null){
            upcText.setText(null);
            descriptionText.setText(null);
            brandText.setText("Searching for your item..." );
            subLabel.setVisibility(View.INVISIBLE);
            // Its result arrives on the UI thread and either finishes the dialog, reveals Continue
            // and starts the product master fetch, or shows the lookup error.
            new GetExistingProductTask(uPC, this,allowAddManaged,allowAddManual).execute();
            if (nextButton != null){
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
        else{

            ProgressBar progressBar;
            progressBar = splashScreen.findViewById(R.id.pbProductMasterProgress);
            // masterItem being set means the fetch already finished, so the progress bar is hidden
            // at once.
            progressBar.setVisibility(View.GONE);

            // A master item without a description shows the barcode with Unknown Item and no
            // description line.
            if (masterItem !=null && masterItem.ItemDesc != null) {
                upcText.setText(uPC);
                String brand;
                // For a no-item-found reply both ItemDesc and Brand are empty strings, so this
                // branch runs and the empty brand is shown as Unknown Item.
                if (!masterItem.Brand.isEmpty()){
                    brand =masterItem.Brand;
                }
                else{
                    brand = "Unknown Item";
                }
                brandText.setText(brand);

                String size;
                // Without this a null size would be concatenated into the description as the text
                // null.
                if (masterItem.ItemSize != null)
                {
                    size = masterItem.ItemSize;
                }
                else
                {
                    size = "";
                }

                descriptionText.setText(masterItem.ItemDesc + " " + size);
            } else {
                upcText.setText(uPC);
                brandText.setText("Unknown Item");
                descriptionText.setText(null);
            }

        }

        contentFrame.addView(splashScreen);

        // On the splash, Back is labeled Cancel and closes with an empty barcode.
        back = findViewById(R.id.btnBack);
        back.setText("Cancel");
        back.setOnClickListener(view -> close());


        next = findViewById(R.id.btnContinue);
        nextText = findViewById(R.id.tvContinue);
        nextText.setText("Yes");
        // Restyles Back as enabled, then routes by Plu: a product master hit with a non-zero Plu
        // has already filled the general fields, so it goes straight to pricing.
        next.setOnClickListener(view ->{
            StyleEnabledButton(back);

            // check if the product master item was found
            ProductMasterItem pmItem = masterItem;

            // if product found
            if (pmItem != null && pmItem.Plu != null && pmItem.Plu != 0){
                ShowPriceView();
            }
            else{
                ShowGeneralInfo();
            }
        });
    }


    /**
     * Second step, for items the product master did not identify. Back returns to the splash; Next
     * validates the model rather than the text fields and only then opens pricing. The department
     * list loads in the background and fills the spinner when ready.
     */
    private void ShowGeneralInfo() {

        contentFrame.removeAllViews();
        View generalInfoView = layoutInflater.inflate(R.layout.fragment_item_add_general_info,contentFrame,false);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // when background area is clicked, hide the keyboard
        RelativeLayout genInfo = generalInfoView.findViewById(R.id.rlGenInfo);
        genInfo.setOnClickListener(view -> imm.hideSoftInputFromWindow(generalInfoView.getWindowToken(), 0));

        back.setOnClickListener(view -> ShowSplashScreen());
        back.setText("Back");
        StyleEnabledButton(back);

        nextText.setText("Next");
        next.setOnClickListener(view -> {
            if (ValidateGenInfoView(generalInfoView)){
                ShowPriceView();
            }
        });

        // Started before the view is attached; its onPostExecute runs later on the UI thread and
        // reaches the spinner through the view reference it holds.
        new LoadDepartmentsTask(this,generalInfoView, uPC).execute();

        contentFrame.addView(generalInfoView);
        // Each watcher is attached before setText so the prefilled value is written into the model
        // too. Example: on a first visit with no upc1 in the model, the field gets uPC and the
        // watcher then stores uPC as both upc1 and itemId.
        EditText upc1 = generalInfoView.findViewById(R.id.etUPC1);
        upc1.addTextChangedListener(new AddItemTextWatcher(upc1));
        upc1.setText(addItemModel.upc1 != null && !addItemModel.upc1.isEmpty() ? addItemModel.upc1 : uPC);

        EditText upc2 = generalInfoView.findViewById(R.id.etUPC2);
        upc2.addTextChangedListener(new AddItemTextWatcher(upc2));
        // Fields are refilled from the model, so coming back from the price step keeps what was
        // typed.
        upc2.setText(addItemModel.upc2);

        EditText upc3 = generalInfoView.findViewById(R.id.etUPC3);
        upc3.addTextChangedListener(new AddItemTextWatcher(upc3));
        upc3.setText(addItemModel.upc3);

        EditText brand = generalInfoView.findViewById(R.id.etBrand);
        brand.addTextChangedListener(new AddItemTextWatcher(brand));
        brand.setText(addItemModel.brand);

        EditText description = generalInfoView.findViewById(R.id.etDescription);
        description.addTextChangedListener(new AddItemTextWatcher(description));
        description.setText(addItemModel.itemDescription);


    }

    /**
     * Third step: price entry plus tax and EBT toggles. The tax rows start hidden and are revealed
     * by GetTaxesTask, which is started every time this step is built and reads priceViewCount to
     * decide whether to apply the default tax flags.
     */
    private void ShowPriceView() {
        contentFrame.removeAllViews();
        View priceView = layoutInflater.inflate(R.layout.fragment_item_add_price,contentFrame,false);
        // Incremented before GetTaxesTask starts, so the first visit reads as 1 when the task's
        // result arrives.
        priceViewCount++;
        TextView upcText = priceView.findViewById(R.id.tvBarcode);
        TextView brandText = priceView.findViewById(R.id.tvMasterBrand);
        TextView descriptionText = priceView.findViewById(R.id.tvMasterDescription);
        EditText etRegularPrice = priceView.findViewById(R.id.etRegularPrice);
        RelativeLayout rlPriceView = priceView.findViewById(R.id.rlPriceView);
        LinearLayout llTax1Outer = priceView.findViewById(R.id.llTax1Outer);
        LinearLayout llTax2Outer = priceView.findViewById(R.id.llTax2Outer);
        LinearLayout llTax3Outer = priceView.findViewById(R.id.llTax3Outer);
        LinearLayout llTax1 = priceView.findViewById(R.id.llTax1);
        TextView tvTax1Amount = priceView.findViewById(R.id.tvTax1Amount);
        TextView tvTax1Name = priceView.findViewById(R.id.tvTax1Name);
        LinearLayout llTax2 = priceView.findViewById(R.id.llTax2);
        TextView tvTax2Amount = priceView.findViewById(R.id.tvTax2Amount);
        TextView tvTax2Name = priceView.findViewById(R.id.tvTax2Name);
        LinearLayout llTax3 = priceView.findViewById(R.id.llTax3);
        TextView tvTax3Amount = priceView.findViewById(R.id.tvTax3Amount);
        TextView tvTax3Name = priceView.findViewById(R.id.tvTax3Name);
        LinearLayout llEbt = priceView.findViewById(R.id.llEbt);
        TextView tvEbtEligible = priceView.findViewById(R.id.tvEbtEligible);

        // The header pairs the scanned barcode with the model's brand and description, which come
        // from the product master or the general info step.
        upcText.setText(uPC);
        brandText.setText(addItemModel.brand);
        descriptionText.setText(addItemModel.itemDescription);

        // hide all the tax layouts until the tax settings are loaded
        llTax1Outer.setVisibility(View.GONE);
        llTax2Outer.setVisibility(View.GONE);
        llTax3Outer.setVisibility(View.GONE);
        llEbt.setVisibility(View.GONE);

        back.setText("Back");
        // Mirrors the splash routing: when a non-zero Plu skipped the general info step, Back
        // skips it too.
        back.setOnClickListener(view ->{
            ProductMasterItem pmItem = this.masterItem;
            if (pmItem != null && pmItem.Plu != null && pmItem.Plu != 0){
                ShowSplashScreen();
            }
            else{
                ShowGeneralInfo();
            }

        });

        nextText.setText("Next");
        next.setOnClickListener(view -> {
                if (ValidatePriceView(priceView)){
                    ShowReviewView(null);
                }
        });

        // format the price input and keep the model's price in sync with it
        etRegularPrice.addTextChangedListener(new MoneyTextWatcher(etRegularPrice,999.99,true));
        // Both watchers receive every change in the order they were added; this one parses the
        // field's text into the model's price.
        etRegularPrice.addTextChangedListener(new AddItemTextWatcher(etRegularPrice));
        etRegularPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(priceView.getWindowToken(), 0);
                }
            }
        });

        // Setting the stored price runs both watchers, so the field shows the formatted price and
        // the model's price is parsed again from that text.
        etRegularPrice.setText(String.valueOf(addItemModel.price));
        new GetTaxesTask(this).execute();

        // when background area is clicked, hide the keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        rlPriceView.setOnClickListener(view -> imm.hideSoftInputFromWindow(priceView.getWindowToken(), 0));

        // add on click listeners to tax check box's
        llTax1.setOnClickListener(view -> {
            addItemModel.chargeTax1 = !addItemModel.chargeTax1;
            ToggleSelected(llTax1,tvTax1Amount,tvTax1Name,addItemModel.chargeTax1);
            imm.hideSoftInputFromWindow(priceView.getWindowToken(), 0);
        });
        // The row is rebuilt on every visit, so a flag already true in the model is highlighted
        // again here.
        if (addItemModel.chargeTax1){
            ToggleSelected(llTax1,tvTax1Amount,tvTax1Name,addItemModel.chargeTax1);
        }

        llTax2.setOnClickListener(view -> {
            addItemModel.chargeTax2 = !addItemModel.chargeTax2;
            ToggleSelected(llTax2,tvTax2Amount,tvTax2Name,addItemModel.chargeTax2);
            imm.hideSoftInputFromWindow(priceView.getWindowToken(), 0);
        });
        if (addItemModel.chargeTax2){
            ToggleSelected(llTax2,tvTax2Amount,tvTax2Name,addItemModel.chargeTax2);
        }

        llTax3.setOnClickListener(view -> {
            addItemModel.chargeTax3 = !addItemModel.chargeTax3;
            ToggleSelected(llTax3,tvTax3Amount,tvTax3Name,addItemModel.chargeTax3);
            imm.hideSoftInputFromWindow(priceView.getWindowToken(), 0);
        });
        if (addItemModel.chargeTax3){
            ToggleSelected(llTax3,tvTax3Amount,tvTax3Name,addItemModel.chargeTax3);
        }

        llEbt.setOnClickListener(view -> {
            addItemModel.isEbtEligible = !addItemModel.isEbtEligible;
            // The EBT row has a single label, so the second text argument is null.
            ToggleSelected(llEbt,tvEbtEligible,null, addItemModel.isEbtEligible);
            imm.hideSoftInputFromWindow(priceView.getWindowToken(), 0);
        });
        if (addItemModel.isEbtEligible){
            ToggleSelected(llEbt,tvEbtEligible,null, addItemModel.isEbtEligible);
        }

        contentFrame.addView(priceView);

    }

    /**
     * Checks the model rather than the field's text, so it relies on the price watcher having
     * parsed the latest input.
     */
    private boolean ValidatePriceView(View priceView) {
        boolean retVal = true;
        EditText etRegularPrice = priceView.findViewById(R.id.etRegularPrice);

        // A price of 0 or less in the model is rejected; the price field's watcher sets -1.0 for
        // an empty or zero field.
        if (addItemModel.price <= 0){
            etRegularPrice.setError("Price must be greater than $0.00");
            retVal = false;
        }

        return  retVal;
    }

    /**
     * Checks all four required values in the model and marks every failing field at once instead
     * of stopping at the first; returns true only when none failed. Example: a blank brand and the
     * empty placeholder department give two errors and false.
     */
    private boolean ValidateGenInfoView(View genInfoView) {
        boolean retVal = true;

        EditText upc1 = genInfoView.findViewById(R.id.etUPC1);
        if (addItemModel.upc1 == null || addItemModel.upc1.isEmpty()  ) {
            upc1.setError("UPC is a required field");
            retVal = false;
        }

        EditText brand = genInfoView.findViewById(R.id.etBrand);
        if (addItemModel.brand == null || addItemModel.brand.isEmpty() ){
            brand.setError("Brand is a required field");
            retVal = false;
        }

        EditText description = genInfoView.findViewById(R.id.etDescription);
        if (addItemModel.itemDescription == null || addItemModel.itemDescription.isEmpty()){
            description.setError("Description is a required field");
            retVal = false;
        }

        Spinner spinner = genInfoView.findViewById(R.id.spDepartments);
        // The department error is placed on the spinner's selected row view, since a Spinner has
        // no setError of its own.
        TextView selected = (TextView)spinner.getSelectedView();
        // Choosing the blank first entry stores an empty code, which fails this check.
        if (addItemModel.departmentCode == null || addItemModel.departmentCode.isEmpty()){
            selected.setError("Department is a required field");
            retVal = false;
        }

        return  retVal;
    }

    /**
     * Final step. A non-empty errorMessage means an upload just failed: it is shown and the
     * controls that Submit disabled are re-enabled, because Back, Continue and the close icon
     * persist across steps. With no message the error row is hidden.
     */
    private void ShowReviewView(String errorMessage) {

        contentFrame.removeAllViews();
        View reviewView = layoutInflater.inflate(R.layout.fragment_item_add_review,contentFrame,false);

        TextView upc1 = reviewView.findViewById(R.id.tvUPC1);
        TextView upc2 = reviewView.findViewById(R.id.tvUPC2);
        TextView upc3 = reviewView.findViewById(R.id.tvUPC3);
        TextView brand = reviewView.findViewById(R.id.tvBrand);
        TextView description = reviewView.findViewById(R.id.tvDescription);
        TextView departmentCode = reviewView.findViewById(R.id.tvDepartment);
        TextView price = reviewView.findViewById(R.id.tvPrice);
        TextView tax1desc = reviewView.findViewById(R.id.tvTax1Desc);
        ImageView tax1Enabled = reviewView.findViewById(R.id.ivTax1Enabled);
        TextView tax2Desc = reviewView.findViewById(R.id.tvTax2Desc);
        ImageView tax2Enabled = reviewView.findViewById(R.id.ivTax2Enabled);
        TextView tax3desc = reviewView.findViewById(R.id.tvTax3Desc);
        ImageView tax3Enabled = reviewView.findViewById(R.id.ivTax3Enabled);
        ImageView ebtEnabled = reviewView.findViewById(R.id.ivEBTEligible);
        TextView errorMsg = reviewView.findViewById(R.id.tvErrorMsg);

        if ( errorMessage != null && !errorMessage.isEmpty()){
            errorMsg.setVisibility(View.VISIBLE);
            errorMsg.setText(errorMessage);
            nextText.setTextColor(context.getResources().getColor(R.color.white,null));
            upload.setVisibility(View.GONE);
            next.setEnabled(true);
            back.setEnabled(true);
            back.setTextColor(context.getResources().getColor(R.color.white,null));
            cancel.setEnabled(true);
        }
        else{
            errorMsg.setVisibility(View.GONE);
            errorMsg.setText(null);
        }

        // Returning to pricing rebuilds that step and increments priceViewCount, so tax defaults
        // are not applied again over the user's choices.
        back.setOnClickListener(view -> {
            ShowPriceView();
            nextText.setText("Next");
        });


        nextText.setText("Submit");
        // Greys and disables every exit while the upload runs, which together with the isEnabled
        // check in onBackPressed blocks hardware back too; the task then either finishes the
        // dialog or rebuilds this view with its error.
        next.setOnClickListener(view -> {
            nextText.setTextColor(context.getResources().getColor(R.color.grey,null));
            upload.setVisibility(View.VISIBLE);
            next.setEnabled(false);
            back.setEnabled(false);
            back.setTextColor(context.getResources().getColor(R.color.grey,null));
            cancel.setEnabled(false);

            new UploadNewItemTask(this,addItemModel).execute();
        });

        upc1.setText(addItemModel.upc1);
        // upc2 is always shown, blank when absent, while upc3 is hidden when absent or empty.
        upc2.setText(addItemModel.upc2 != null ? addItemModel.upc2 : "");

        if (addItemModel.upc3 == null || addItemModel.upc3.isEmpty()){
            upc3.setVisibility(View.GONE);
        }
        else{
            upc3.setVisibility(View.VISIBLE);
            upc3.setText(addItemModel.upc3);
        }

        brand.setText(addItemModel.brand);
        description.setText(addItemModel.itemDescription);
        departmentCode.setText(addItemModel.departmentCode);

        // Uses the device's default locale, so for example a price of 3.5 shows as $3.50 in a US
        // locale.
        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();
        String money = defaultFormat.format(addItemModel.price);
        price.setText(money);

        // A tax row appears only for a positive rate, and its check mark is made invisible rather
        // than gone when the tax is off so the row keeps its layout. If GetTaxesTask has not
        // finished yet, the zero default rates hide all three rows.
        if (taxes.tax1.rate > 0){
            tax1desc.setText(FormatTaxRate(taxes.tax1.rate.toString()) + " - " + taxes.tax1.description);
            tax1Enabled.setVisibility(addItemModel.chargeTax1 ? View.VISIBLE : View.INVISIBLE);
        }else
        {
            tax1desc.setVisibility(View.GONE);
            tax1Enabled.setVisibility(View.GONE);
        }

        if (taxes.tax2.rate > 0){
            tax2Desc.setText(FormatTaxRate(taxes.tax2.rate.toString()) + " - " + taxes.tax2.description);
            tax2Enabled.setVisibility(addItemModel.chargeTax2 ? View.VISIBLE : View.INVISIBLE);
        }else
        {
            tax2Desc.setVisibility(View.GONE);
            tax2Enabled.setVisibility(View.GONE);
        }

        if (taxes.tax3.rate > 0){
            tax3desc.setText(FormatTaxRate(taxes.tax3.rate.toString()) + " - " +taxes.tax3.description);
            tax3Enabled.setVisibility(addItemModel.chargeTax3 ? View.VISIBLE : View.INVISIBLE);
        }else
        {
            tax3desc.setVisibility(View.GONE);
            tax3Enabled.setVisibility(View.GONE);
        }
        
        // The EBT mark's visibility is set only when EBT is enabled; otherwise it keeps whatever
        // the layout declares.
        if (taxes.ebtEnabled){
            ebtEnabled.setVisibility(addItemModel.isEbtEligible ? View.VISIBLE : View.INVISIBLE);
        }


        contentFrame.addView(reviewView);

    }

    private void StyleDisabledButton(Button b)
    {
        b.setBackgroundResource(R.drawable.bkgrd_button_rounded_corners);
        b.setEnabled(false);
        b.setTextColor(context.getResources().getColor(R.color.grey,null));
    }

    /**
     * Sets background, enabled state and white text together so Back looks and behaves as active.
     */
    private void StyleEnabledButton(Button b)
    {
        b.setBackgroundResource(R.drawable.bkgrd_button_info_rounded_corners);
        b.setEnabled(true);
        b.setTextColor(context.getResources().getColor(R.color.white,null));
    }

    /**
     * Restyles a toggle row: selected uses the highlighted outline and white text, unselected the
     * gray outline and the secondary text color. text2 may be null for rows with one label.
     */
    private void ToggleSelected(LinearLayout layout, TextView text1, TextView text2 ,boolean isSelected){
        if (isSelected){
            layout.setBackgroundResource(R.drawable.box_transparent_outline_selected);
            text1.setTextColor(context.getResources().getColor(R.color.white,null));
            if (text2 != null) {
                text2.setTextColor(context.getResources().getColor(R.color.white, null));
            }
        }
        else{
            layout.setBackgroundResource(R.drawable.box_transparent_outline_gray);
            text1.setTextColor(context.getResources().getColor(R.color.secondary_text,null));
            if (text2 != null){
                text2.setTextColor(context.getResources().getColor(R.color.secondary_text,null));
            }
        }

    }

    /**
     * Holds the three configurable taxes and the EBT switch; the constructor gives each tax a zero
     * rate, so an unloaded instance hides all tax rows.
     */
    private static class TaxSettings
    {
        protected TaxSetting tax1;
        protected TaxSetting tax2;
        protected TaxSetting tax3;
        protected boolean ebtEnabled;

        public TaxSettings()
        {
            tax1 = new TaxSetting();
            tax2 = new TaxSetting();
            tax3 = new TaxSetting();
        }
    }

    /**
     * rate is multiplied by 100 for display by FormatTaxRate; applied is the default charge flag
     * copied into the model on the first price visit; description is the display name and stays
     * null if no setting exists.
     */
    private static class TaxSetting
    {
        Double rate;
        String description;
        boolean applied;

        public TaxSetting(){
            rate = 0.0;
        }
    }

    /**
     * isError is set only when the lookup throws, and resultMsg then holds the exception's
     * message.
     */
    private static class GetExistingProductTaskResult{
        String resultMsg;
        boolean isError = false;
        boolean itemFound = false;
    }

    /**
     * Checks whether the barcode already exists as an item before offering to add it. Its outcome
     * steers the flow: found ends the dialog with the barcode, not found moves on to the product
     * master fetch when manual adding is allowed, and an exception leaves the splash showing the
     * error.
     */
    private static class GetExistingProductTask extends AsyncTask<String,String,GetExistingProductTaskResult>
    {
        private final String upc;
        private final boolean allowAddManaged;
        private final boolean allowAddManual;
        private final WeakReference<AddItemDialog> weakDialog;

        GetExistingProductTask(String upc, AddItemDialog dialog, boolean allowAddManaged, boolean allowAddManual){
            this.upc = upc;
            this.weakDialog = new WeakReference<>(dialog);
            this.allowAddManaged = allowAddManaged;
            this.allowAddManual = allowAddManual;
        }

        @Override
        protected GetExistingProductTaskResult doInBackground(String... strings) {
            ItemData itemData = new ItemData(App.getContext());
            GetExistingProductTaskResult result = new GetExistingProductTaskResult();
            try {
                // getItemFullDetailsCore reports whether the item was found; any exception it
                // throws becomes an error result instead of crashing the task.
                result.itemFound = itemData.getItemFullDetailsCore(upc,allowAddManaged);
            } catch (Exception e) {
                result.isError = true;
                result.itemFound = false;
                result.resultMsg = e.getMessage();
            }


            return result;
        }
        @Override
        protected void onPostExecute(GetExistingProductTaskResult result) {
            super.onPostExecute(result);
            AddItemDialog dialog = weakDialog.get();

            // While this lookup runs Continue is hidden, so the splash is normally still the
            // current step and these views belong to it.
            TextView subLabel = dialog.findViewById(R.id.tvSubLabel);
            LinearLayout nextButton = dialog.findViewById(R.id.btnContinue);
            TextView brandText = dialog.findViewById(R.id.tvMasterBrand);

            // When the lookup threw, the splash screen shows the error message instead of its
            // searching text. Cancel still closes the dialog.
            if(!result.isError)
            {
                if(result.itemFound)
                {
                    dialog.finishAddItem(dialog.uPC);
                    dialog.dismiss();
                }
                else if(allowAddManual)
                {
                    subLabel.setVisibility(View.VISIBLE);
                    brandText.setText("No Existing Item Found");
                    brandText.setText("Checking For Product Information");
                    nextButton.setVisibility(View.VISIBLE);
                    new GetProductMasterItemTask(upc, dialog).execute();
                }
                else
                {
                    // Without manual adding, a missing item still finishes with the barcode rather
                    // than an empty string.
                    dialog.finishAddItem(dialog.uPC);
                    dialog.dismiss();
                }
            }
            else
            {
                TextView descriptionText = dialog.findViewById(R.id.tvMasterDescription);
                ProgressBar progressBar = dialog.findViewById(R.id.pbProductMasterProgress);
                brandText.setText("Unable To Lookup Item");
                descriptionText.setText(result.resultMsg);
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * productMasterItem is allocated before any network work, so it is non-null even when the
     * result is an error.
     */
    private static class GetProductMasterItemTaskResult{
        String resultMsg;
        ProductMasterItem productMasterItem;
        boolean isError = false;
        boolean foundExistingItem = false;
    }

    /**
     * Fetches catalogue data for the barcode so the dialog can prefill the model and show brand
     * and description on the splash.
     */
    private static class GetProductMasterItemTask extends AsyncTask<String,String, GetProductMasterItemTaskResult>
    {
        private final String upc;
        private final WeakReference<AddItemDialog> weakDialog;
        GetProductMasterItemTask(String productUPC, AddItemDialog dialog) {
            this.upc =productUPC;
            this.weakDialog = new WeakReference<>(dialog);
        }

        @Override
        protected GetProductMasterItemTaskResult doInBackground(String... strings) {
            GetProductMasterItemTaskResult result = new GetProductMasterItemTaskResult();
            result.productMasterItem = new ProductMasterItem();

            try {
                Request request = new Request.Builder()
                        .url(App.getBaseURL() + "/Item/ProductMasterByUpc?upc=" + upc)
                        .get()
                        .build();

                // Derives a client from the shared App.httpClient with a 10 second connect timeout
                // and 180 second read and write timeouts; newBuilder keeps the shared client's
                // other settings.
                OkHttpClient client = App.httpClient.newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .build();

                Response response = client.newCall(request).execute();
                // Every status code is read the same way; a body that is neither the not-found
                // text nor a JSON object fails to parse and lands in the generic catch.
                String responseBodyJson = response.body().string();
                // The not-found reply is recognised by containing this phrase with the barcode,
                // for example No Item Found for UPC 012345 for upc 012345. The item then gets
                // empty strings, so the splash shows Unknown Item and the general info step starts
                // blank.
                if(responseBodyJson.contains("No Item Found for UPC " + upc))
                {
                    // return no results
                    result.productMasterItem.ItemDesc = "";
                    result.productMasterItem.Brand ="";
                    result.productMasterItem.DeptCode = "";
                    result.productMasterItem.ItemName ="";
                }
                else
                {
                    JSONObject output = new JSONObject(responseBodyJson);
                    // getString and getInt throw when a key is missing, so every field read this
                    // way must be present or the whole result becomes an error.
                    result.productMasterItem.Plu = output.getInt("plu");
                    result.productMasterItem.PluOld = output.getString("pluOld");
                    result.productMasterItem.MfgCode = output.getString("mfgCode");
                    result.productMasterItem.MfgName =output.getString("mfgName");
                    result.productMasterItem.Brand =output.getString("brand");
                    result.productMasterItem.BrandShort = output.getString("brandShort");
                    result.productMasterItem.ItemDesc =output.getString("itemDesc");
                    result.productMasterItem.ItemDescShort = output.getString("itemDescShort");
                    result.productMasterItem.ItemName =output.getString("itemName");
                    result.productMasterItem.ItemSize = output.getString("itemSize");
                    result.productMasterItem.Form =output.getString("form");
                    result.productMasterItem.FormShort = output.getString("formShort");
                    result.productMasterItem.Sellpack = output.getString("sellpack");
                    result.productMasterItem.DeptCode = output.getString("deptCode");
                    result.productMasterItem.Category = output.getString("category");
                    result.productMasterItem.Subcategory = output.getString("subCategory");
                    result.productMasterItem.ItemType = output.getString("itemType");
                    result.productMasterItem.ImageUrl =output.getString("imageUrl");
                    result.productMasterItem.Keywords = output.getString("keywords");
                    result.productMasterItem.Details = output.getString("details");
                    result.productMasterItem.UpdDt = output.getString("updDt");
                    result.productMasterItem.ChgDtName = output.getString("chgDtName");
                    result.productMasterItem.ChgDtCategory =output.getString("chgDtCategory");

                    // Optional fields are read only when present and not JSON null, and are left
                    // null otherwise.
                    result.productMasterItem.CreDt  = !output.isNull("creDt") ? output.getString("creDt") :  null;
                    result.productMasterItem.DatManApproved = !output.isNull("datManApproved") ? output.getInt("datManApproved") : null;
                    result.productMasterItem.PackName1 =  !output.isNull("packName1") ? output.getString("packName1") : null;
                    result.productMasterItem.PackQty1 = !output.isNull("packQty1") ? output.getDouble("packQty1") : null;
                    result.productMasterItem.PackName2  = !output.isNull("packName2") ? output.getString("packName2") : null;
                    result.productMasterItem.PackQty2 = !output.isNull("packQty2") ? output.getDouble("packQty2") : null;
                    result.productMasterItem.PackName3= !output.isNull("packName3") ? output.getString("packName3") : null;
                    result.productMasterItem.PackQty3 = !output.isNull("packQty3") ? output.getDouble("packQty3") : null;
                    result.productMasterItem.DatManApprovedDt = !output.isNull("datManApprovedDt") ? output.getString("datManApprovedDt") : null;
                    result.productMasterItem.Ts = !output.isNull("ts") ? output.getString("ts") : null;
                    result.productMasterItem.UnitSize = !output.isNull("unitSize") ? output.getDouble("unitSize") : null;
                    result.productMasterItem.UnitOfMeasurement = !output.isNull("unitOfMeasurement") ? output.getString("unitOfMeasurement") : null;
                    result.productMasterItem.StorageType = !output.isNull("storageType") ? output.getString("storageType") : null;
                    result.productMasterItem.Spins = !output.isNull("spins") ? output.getInt("spins") : null;
                    result.productMasterItem.SpinsItemName = !output.isNull("spinsItemName") ? output.getInt("spinsItemName") : null;
                    result.productMasterItem.AvgMsrpPercent = !output.isNull("avgMsrpPercent") ? output.getDouble("avgMsrpPercent") : null;

                    // Each upcs entry must be a JSON string; any other type fails the cast and the
                    // generic catch reports it.
                    JSONArray upcs = output.getJSONArray("upcs");

                    for (int i = 0; i < upcs.length(); i++) {
                        result.productMasterItem.Upcs.add((String) upcs.get(i));
                    }
                }

                result.isError = false;
                result.resultMsg = "success";
            } catch (UnknownHostException ex) {
                result.isError = true;
                result.resultMsg = "Connection Error\nDevice May Be Offline";
            } catch (Exception ex) {
                ex.printStackTrace();
                result.isError = true;
                result.resultMsg = "Error " + ex.getMessage();
            }

            return result;

        }

        @Override
        protected void onPostExecute(GetProductMasterItemTaskResult result) {
            super.onPostExecute(result);
            AddItemDialog dialog = weakDialog.get();
            // The splash screen has already been left, so neither its views nor the model are
            // touched.
            if (dialog.findViewById(R.id.pbProductMasterProgress) == null) {
                return;
            }
            // Set before isError is checked, so even a failed fetch leaves a non-null masterItem
            // and the splash will not search again.
            dialog.masterItem = result.productMasterItem;


            ProductMasterItem mItem = result.productMasterItem;
            TextView upcText = dialog.findViewById(R.id.tvBarcode);
            TextView brandText = dialog.findViewById(R.id.tvMasterBrand);
            TextView descriptionText = dialog.findViewById(R.id.tvMasterDescription);
            ProgressBar progressBar = dialog.findViewById(R.id.pbProductMasterProgress);

            if(result.foundExistingItem)
            {
                brandText.setText("Existing Item Found");
                dialog.finishAddItem(dialog.uPC);
                dialog.dismiss();
                return;
            }

            upcText.setText(dialog.uPC);

            if (!result.isError){
                if (mItem != null) {
                    // copy the product master values into the model
                    dialog.addItemModel.brand = mItem.Brand;
                    // The first listed UPC becomes both upc1 and itemId, and itemId is what the
                    // listener receives after a successful upload.
                    if (mItem.Upcs.size() > 0){
                        dialog.addItemModel.upc1 = mItem.Upcs.get(0);
                        dialog.addItemModel.itemId = mItem.Upcs.get(0);
                    }
                    dialog.addItemModel.departmentCode = mItem.DeptCode;
                    dialog.addItemModel.itemDescription = mItem.ItemDesc;
                    dialog.addItemModel.itemName = mItem.ItemName;

                    // if product found
                    if (mItem.Plu != null && mItem.ItemDesc != null) {
                        brandText.setText(mItem.Brand);
                        descriptionText.setText(mItem.ItemDesc + " " + mItem.ItemSize);
                        // Gives the description the same text colors as the brand line.
                        descriptionText.setTextColor(brandText.getTextColors());
                    } else {
                        brandText.setText("Unknown Item");
                        descriptionText.setText(null);
                    }
                }
                else{
                    brandText.setText("Unable To Lookup Item");
                    descriptionText.setText("Error");
                }
            }
            else{
                brandText.setText("Unable To Lookup Item");
                descriptionText.setText(result.resultMsg);
                // Errors show the message in the accent color.
                descriptionText.setTextColor(App.getContext().getColor(R.color.accent));
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads department codes from the local database into a sorted list headed by an empty entry,
     * binds them to the general info spinner and restores the model's department when it has one.
     */
    private static class LoadDepartmentsTask extends AsyncTask<String, String, ArrayList<String>>
    {
        private final WeakReference<AddItemDialog> weakDialog;
        private final WeakReference<View> genInfoView;
        private final String upc;
        LoadDepartmentsTask(AddItemDialog dialog, View generalInfoView, String itemUpc){
            this.weakDialog = new WeakReference<>(dialog);
            this.genInfoView = new WeakReference<>(generalInfoView);
            this.upc = itemUpc;
        }

        @Override
        protected void onPreExecute(){


        }
        @Override
        protected ArrayList<String> doInBackground(String... strings)
        {
            ArrayList<String> list = new ArrayList<>();
            // The empty entry is the not-chosen placeholder; case-insensitive sorting keeps it
            // first because an empty string orders before any other string.
            list.add("");
            SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();
            Cursor cursor = db.rawQuery("SELECT Department FROM Departments",null);
            if(cursor != null)
            {
                try {
                    int colDeptCode = cursor.getColumnIndex("Department");

                    while(cursor.moveToNext())
                    {
                        String deptCode = cursor.getString(colDeptCode);
                        list.add(deptCode);
                    }
                    Collections.sort(list, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareToIgnoreCase(rhs);
                        }
                    });
                }
                catch (Throwable e) {
                    cursor.close();
                    throw e;
                }
            }
            cursor.close();
            return list;
        }
        @Override
        protected void onPostExecute(ArrayList<String> deptsList){

            AddItemDialog dialog = weakDialog.get();
            Context context = weakDialog.get().context;

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.custom_simple_spinner_item, deptsList);
            // Saved on the dialog so the selection listener can map a position back to its code.
            dialog.deptsList = deptsList;
            Spinner spinner = genInfoView.get().findViewById(R.id.spDepartments);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every selection, including one made by setSelection below, overwrites the
                    // model's department with the code at that position.
                    dialog.addItemModel.departmentCode = dialog.deptsList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if ( hasFocus )
                    {
                        InputMethodManager imm =  (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            // Restores a previously chosen or product-master department by finding its position in
            // the list.
            if ( dialog.addItemModel.departmentCode != null && !dialog.addItemModel.departmentCode.isEmpty())
            {
                spinner.setSelection(deptsList.indexOf(dialog.addItemModel.departmentCode));
            }

            // The item id label shows the scanned barcode captured when the task was created, not
            // the edited first UPC.
            TextView itemId = genInfoView.get().findViewById(R.id.tvItemID);
            itemId.setText(upc);
        }
    }

    /**
     * Copies each edited field into the matching model property after every change, choosing the
     * property by the field's view id; as an inner class it writes to the enclosing dialog's model
     * directly. Fields with other ids are ignored.
     */
    private class AddItemTextWatcher implements TextWatcher {

        private final EditText field;

        public AddItemTextWatcher(EditText view){
            this.field = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            switch (field.getId())
            {
                case R.id.etUPC1:
                    addItemModel.upc1 = text;
                    // The first UPC doubles as the item id used to reload the item after upload
                    // and reported to the listener.
                    addItemModel.itemId = text;
                    break;
                case R.id.etUPC2:
                    addItemModel.upc2 = text;
                    break;
                case R.id.etUPC3:
                    addItemModel.upc3 = text;
                    break;
                case R.id.etBrand:
                    addItemModel.brand = text;
                    break;
                case R.id.etDescription:
                    addItemModel.itemDescription = text;
                    // itemName is the description cut to 40 characters: a 45-character description
                    // keeps its first 40, while a 12-character one is used whole.
                    addItemModel.itemName = text.length() > 40 ? text.substring(0,40) : text ;
                    break;
                case R.id.etRegularPrice:
                    addItemModel.price = DoubleHelper.parseCurrency(text);
                    break;
            }
        }
    }

    /**
     * Builds tax settings from partner settings: for each of the three taxes an Apply flag, a
     * display name and a rate, each optional. The name and rate setting ids come from string
     * resources, while the Apply ids are literals.
     */
    private static class GetTaxesTask extends AsyncTask<String, String, TaxSettings>
    {

        private final WeakReference<AddItemDialog> weakDialog;

        GetTaxesTask(AddItemDialog dialog){
            this.weakDialog = new WeakReference<>(dialog);
        }

        @Override
        protected TaxSettings doInBackground(String... strings) {
            TaxSettings taxes = new TaxSettings();

            String tax1Name = App.getContext().getString(R.string.setting_name_tax1_label);
            String tax1Rate = App.getContext().getString(R.string.setting_name_tax1_rate);
            String tax2Name = App.getContext().getString(R.string.setting_name_tax2_label);
            String tax2Rate = App.getContext().getString(R.string.setting_name_tax2_rate);
            String tax3Name = App.getContext().getString(R.string.setting_name_tax3_label);
            String tax3Rate = App.getContext().getString(R.string.setting_name_tax3_rate);

            PartnerSettingItem tax1Apply = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return "Tax1:Apply";
                        }
                    });

            if (tax1Apply != null) {
                // Apply counts as true only for the text true in any letter case; any other value
                // leaves the flag false.
                taxes.tax1.applied = tax1Apply.getValue().toLowerCase().equals("true");
            }

            PartnerSettingItem tax1NameSetting = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return tax1Name;
                        }
                    });

            if (tax1NameSetting != null) {
                taxes.tax1.description = tax1NameSetting.getValue();
            }

            PartnerSettingItem tax1RateSetting = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return tax1Rate;
                        }
                    });

            if (tax1RateSetting != null) {
                // An unparsable rate falls back to 0.0, which hides that tax row.
                taxes.tax1.rate = DoubleHelper.tryParse(tax1RateSetting.getValue(), 0.0);
            }

            PartnerSettingItem tax2Apply = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return "Tax2:Apply";
                        }
                    });

            if (tax2Apply != null) {
                taxes.tax2.applied = tax2Apply.getValue().toLowerCase().equals("true");
            }

            PartnerSettingItem tax2NameSetting = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return tax2Name;
                        }
                    });

            if (tax2NameSetting != null) {
                taxes.tax2.description = tax2NameSetting.getValue();
            }

            PartnerSettingItem tax2RateSetting = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return tax2Rate;
                        }
                    });

            if (tax2RateSetting != null) {
                taxes.tax2.rate = DoubleHelper.tryParse(tax2RateSetting.getValue(), 0.0);
            }

            PartnerSettingItem tax3Apply = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return "Tax3:Apply";
                        }
                    });

            if (tax3Apply != null) {
                taxes.tax3.applied = tax3Apply.getValue().toLowerCase().equals("true");
            }

            PartnerSettingItem tax3NameSetting = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return tax3Name;
                        }
                    });

            if (tax3NameSetting != null) {
                taxes.tax3.description = tax3NameSetting.getValue();
            }

            PartnerSettingItem tax3RateSetting = DataManager
                    .getInstance()
                    .getPartnerSettingRepository()
                    .find(new PartnerSettingIdentifier() {
                        @Override
                        public String getSettingId() {
                            return tax3Rate;
                        }
                    });

            if (tax3RateSetting != null) {
                taxes.tax3.rate = DoubleHelper.tryParse(tax3RateSetting.getValue(), 0.0);
            }

            // EBT is always offered; ebtEnabled is not read from any setting.
            taxes.ebtEnabled = true;

            return taxes;
        }

        @Override
        protected void onPostExecute(TaxSettings taxSettings) {
            AddItemDialog dialog = weakDialog.get();
            // Stored before the null check so the review step uses whatever this task produced.
            dialog.taxes = taxSettings;
            if (taxSettings != null) {

                // Looked up on the dialog, so these are the views of whichever price step is
                // currently shown.
                LinearLayout llTax1Outer = dialog.findViewById(R.id.llTax1Outer);
                LinearLayout llTax2Outer = dialog.findViewById(R.id.llTax2Outer);
                LinearLayout llTax3Outer = dialog.findViewById(R.id.llTax3Outer);
                LinearLayout llTax1 = dialog.findViewById(R.id.llTax1);
                LinearLayout llTax2 = dialog.findViewById(R.id.llTax2);
                LinearLayout llTax3 = dialog.findViewById(R.id.llTax3);
                LinearLayout llEbt = dialog.findViewById(R.id.llEbt);

                TextView tvTax1Name = dialog.findViewById(R.id.tvTax1Name);
                TextView tvTax1Amount = dialog.findViewById(R.id.tvTax1Amount);
                TextView tvTax2Name = dialog.findViewById(R.id.tvTax2Name);
                TextView tvTax2Amount = dialog.findViewById(R.id.tvTax2Amount);
                TextView tvTax3Name = dialog.findViewById(R.id.tvTax3Name);
                TextView tvTax3Amount = dialog.findViewById(R.id.tvTax3Amount);

                if (taxSettings.tax1.rate > 0) {
                    llTax1Outer.setVisibility(View.VISIBLE);
                    tvTax1Name.setText((taxSettings.tax1.description));
                    tvTax1Amount.setText(dialog.FormatTaxRate(taxSettings.tax1.rate.toString()));
                    // Defaults apply only on the first price visit. Example: on visit 1 with
                    // Tax1:Apply true, chargeTax1 becomes true and the row is highlighted; on
                    // visit 2 the user's earlier choice is left alone.
                    if (dialog.priceViewCount == 1) {
                        dialog.addItemModel.chargeTax1 = taxSettings.tax1.applied;
                        dialog.ToggleSelected(llTax1, tvTax1Amount, tvTax1Name, taxSettings.tax1.applied);
                    }
                } else {
                    // A zero tax 1 keeps its space as INVISIBLE, while zero taxes 2 and 3 collapse
                    // with GONE.
                    llTax1Outer.setVisibility(View.INVISIBLE);
                }

                if (taxSettings.tax2.rate > 0) {
                    llTax2Outer.setVisibility(View.VISIBLE);
                    tvTax2Name.setText((taxSettings.tax2.description));
                    tvTax2Amount.setText(dialog.FormatTaxRate(taxSettings.tax2.rate.toString()));
                    if (dialog.priceViewCount == 1) {
                        dialog.addItemModel.chargeTax2 = taxSettings.tax2.applied;
                        dialog.ToggleSelected(llTax2, tvTax2Amount, tvTax2Name, taxSettings.tax2.applied);
                    }
                } else {
                    llTax2Outer.setVisibility(View.GONE);
                }

                if (taxSettings.tax3.rate > 0) {
                    llTax3Outer.setVisibility(View.VISIBLE);
                    tvTax3Name.setText((taxSettings.tax3.description));
                    tvTax3Amount.setText(dialog.FormatTaxRate(taxSettings.tax3.rate.toString()));
                    if (dialog.priceViewCount == 1) {
                        dialog.addItemModel.chargeTax3 = taxSettings.tax3.applied;
                        dialog.ToggleSelected(llTax3, tvTax3Amount, tvTax3Name, taxSettings.tax3.applied);
                    }
                } else {
                    llTax3Outer.setVisibility(View.GONE);
                }

                if (taxSettings.ebtEnabled) {
                    llEbt.setVisibility(View.VISIBLE);
                }
                else{
                    llEbt.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Turns a rate string into a percentage: 0.0825 times 100 is rounded to two places as 8.25 and
     * then gets a % sign, the rounding removing floating error from the multiply. A zero or
     * unparsable rate is returned unchanged, so abc stays abc.
     */
    private String FormatTaxRate(String rate)
    {
        String result = "";

        double rateDouble = DoubleHelper.tryParse(rate,0.0);

        if (rateDouble != 0.0){
            result = DoubleHelper.round(rateDouble * 100.0,2) + "%";
        }
        return !result.isEmpty() ? result : rate;

    }

    private static class UploadNewItemTaskResult
    {
        String resultMsg;
        boolean isError = false;
        Item item;
    }

    /**
     * Posts the model as a one-element JSON array, then confirms the item by loading it back
     * through ItemData; only when both steps succeed does the dialog finish with the item id.
     */
    private static class UploadNewItemTask extends  AsyncTask<String,String, UploadNewItemTaskResult>
    {
        private final WeakReference<AddItemDialog> weakDialog;
        /**
         * The same model object the dialog edits, passed in when Submit is pressed.
         */
        private final AddItemModel addItemModel;

        UploadNewItemTask(AddItemDialog dialog, AddItemModel model)
        {
            this.weakDialog = new WeakReference<>(dialog);
            this.addItemModel = model;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(UploadNewItemTaskResult result) {

            // On failure the review step is rebuilt with the message, which also re-enables the
            // buttons Submit disabled.
            AddItemDialog dialog = weakDialog.get();

            if ( result != null){
                if ( !result.isError){
                    // Reports itemId, which holds the first UPC, rather than the scanned barcode.
                    dialog.finishAddItem(addItemModel.itemId);
                    dialog.dismiss();
                }
                else{
                    dialog.ShowReviewView(result.resultMsg);
                }
            }
            else{
                dialog.ShowReviewView("Unable To Add Item\nUnknown Error");
            }



        }

        @Override
        protected UploadNewItemTaskResult doInBackground(String... strings) {

            UploadNewItemTaskResult result = new UploadNewItemTaskResult();
            try {

                Device device = new Device();
                JSONArray jsonArray = new JSONArray();
                // The TypeToken supplies the model's type for its serialize method, and the
                // resulting JSON string is parsed back into a JSONObject so it can sit in the
                // array.
                Type addItemType = new TypeToken<AddItemModel>(){}.getType();
                jsonArray.put(new JSONObject(addItemModel.serialize(addItemModel,addItemType)));


                // The partner id from Device goes into the query string, and the body is the array
                // as JSON text.
                Request request = new Request.Builder()
                        .url(App.getBaseURL() + "/Item/NewItem?partnerId=" + device.getPartnerID())
                        .post(RequestBody.create(MediaType.parse("application/json"),jsonArray.toString()))
                        .build();

                // Same derived-client approach as the product master fetch, but with 60 second
                // read and write timeouts.
                OkHttpClient client = App.httpClient.newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();

                Response response = client.newCall(request).execute();
                String bodyJsonString = response.body().string();
                // The reply must be a JSON array: an empty one is treated as the server refusing
                // the new item, and text that is not an array fails to parse into the generic
                // error.
                JSONArray jsonResponse = new JSONArray(bodyJsonString);

                if ( jsonResponse.length() > 0){
                    ItemData itemData = new ItemData(App.getContext());
                    GetExistingProductTaskResult getExistingProductTaskResult = new GetExistingProductTaskResult();
                    // Passes false as the second argument, unlike the first lookup, which passes
                    // allowAddManaged.
                    boolean itemFound = itemData.getItemFullDetailsCore(addItemModel.itemId,false);
                    if ( !itemFound){
                        result.isError = true;
                        result.resultMsg = "Unable To Get Item From Server";
                    }
                }
                else {
                    result.isError = true;
                    result.resultMsg = "Unable To Add Item To Server\nItem Likely Already Exist";
                }
            }catch (UnknownHostException ex) {
                result.isError = true;
                result.resultMsg = "Connection Error\nDevice May Be Offline";
            }catch (Exception ex) {

                result.isError = true;
                result.resultMsg = "Error " + ex.getMessage();
            }

            return result;
        }
    }
}
