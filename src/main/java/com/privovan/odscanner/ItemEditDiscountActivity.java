/*
 * Lets the user create or edit one discount on an inventory item and shows the resulting sale
 * price and message as they type; the item and discount are chosen by the "barcode" and
 * "discountId" intent extras. onCreate finds the views and attaches the listeners, then starts
 * GetItemTask, which loads the item and discount off the main thread and fills every control.
 * Until that task finishes, lookupItem is null and the listeners have no model to write to. Each
 * edit goes through a text watcher, click handler or spinner listener into the discount's tracked
 * fields, then refreshes the sale tag, the "no discount" label and the toolbar menu. On pause,
 * saveChanges hands changed discounts to SaveDiscountChangesTask, which writes them through the
 * discount repository and closes the screen on success.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.privovan.odscanner.activities.ItemEditGeneralActivity;
import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.data.ItemFieldUpdateData;
import com.privovan.odscanner.helpers.DateHelper;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.RoundingDigit;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.models.ItemFieldUpdateRecord;
import com.privovan.odscanner.repositories.DataManager;
import com.privovan.odscanner.repositories.ItemDiscountUpdateRepository;
import com.privovan.odscanner.watchers.MoneyTextWatcher;
import com.privovan.odscanner.watchers.WholeNumberTextWatcher;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ItemEditDiscountActivity extends ScanActivity {

    /**
     * Time of the last date picker opened, taken from SystemClock.elapsedRealtime. Both date
     * fields share it, so a tap on either field within 2000 ms of the last picker opening is
     * ignored. For example, opening the start picker at 10000 ms and tapping the end field at
     * 11500 ms does nothing.
     */
    private long clickTimer;
    private EditText etStartDate;
    private EditText etEndDate;
    private TextView tvItemID;
    private TextView tvBrand;
    private TextView tvDescription;

    private EditText etDiscountAmount;
    private TextView tvDiscountAmountPrefix;
    private TextView  tvDiscountAmountSuffix;

    private TextView tvDollarsOff;
    private View vSeparator2;
    private TextView tvPercentOff;
    private View vSeparator1;
    private TextView tvExactPrice;
    private View vSeparator3;

    private Spinner spRounding;
    private EditText etBuyQty;
    private TextView tvRegPrice;
    private TextView tvDiscountMsg;
    private TextView tvDiscountPrice;
    private TextView tvDeletePending;
    private TextView tvNoDiscount;
    private CardView cardDiscount;

    private LinearLayout llDeleteView;
    private ScrollView svMainView;
    private CardView btnUndoDelete;

    /**
     * These flags mirror the discount's amount type. Every type click and every load sets exactly
     * one of the three to true and the other two to false. The flags decide whether a click on a
     * type is ignored because that type is already chosen.
     */
    private boolean pctOff;
    private boolean dollarOff;
    private boolean exactPrice;
    private boolean deleteClicked;

    private String startDate = "";
    private String endDate = "";

    /**
     * Both watchers are created in GetItemTask.onPostExecute from the item's regular price, so
     * they are null before the first load finishes. They are swapped on the amount field whenever
     * the discount type changes.
     */
    private WholeNumberTextWatcher wholeNumberTextWatcher;
    private MoneyTextWatcher moneyTextWatcher;

    private String itemId;
    private String barcode;

    /**
     * The most recently built date picker; each accepted tap on a date field replaces it.
     */
    private DatePickerDialog datePicker;

    private InputMethodManager imm;
    ActionBar actionBar;

    /**
     * Holds the loaded item and the discount being edited. It is null until
     * GetItemTask.onPostExecute assigns it, and each reload after an undo replaces it.
     */
    private LookupItem lookupItem;
    /**
     * Last buy quantity parsed from etBuyQty, with 0 for blank or unparsable text.
     */
    private double buyQty;

    /**
     * Reassigned on every setupToolbar call.
     */
    Toolbar toolbar;

    public ItemEditDiscountActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_edit_discount);

        // Fix the main view so it doesn't get cut off by the soft keyboard.
        AndroidBug5497Workaround.assistActivity(this);

        // A missing extra defaults to 0, the id that saveChanges treats as a discount not yet in
        // the item's list.
        long discountId = getIntent().getLongExtra("discountId", 0);
        itemId = getIntent().getStringExtra("itemId");
        barcode = getIntent().getStringExtra("barcode");

        etStartDate = findViewById(R.id.etStartDate);
        etEndDate = findViewById(R.id.etEndDate);

        tvItemID = findViewById(R.id.tvItemID);
        tvBrand = findViewById(R.id.tvBrand);
        tvDescription = findViewById(R.id.tvDescription);

        // Discount Amount Types
        LinearLayout llDollarsOff = findViewById(R.id.llDollarsOff);
        LinearLayout llPercentOff = findViewById(R.id.llPercentOff);
        LinearLayout llExactPrice = findViewById(R.id.llExactPrice);

        tvDollarsOff = findViewById(R.id.tvDollarsOff);
        tvPercentOff = findViewById(R.id.tvPercentOff);
        tvExactPrice = findViewById(R.id.tvExactPrice);

        vSeparator1 = findViewById(R.id.vSeparator1);
        vSeparator2 = findViewById(R.id.vSeparator2);
        vSeparator3 = findViewById(R.id.vSeparator3);

        tvRegPrice =  findViewById(R.id.tvRegPrice);
        etDiscountAmount = findViewById(R.id.etDiscountAmount);
        tvDiscountAmountSuffix = findViewById(R.id.tvDiscountAmountSuffix);
        spRounding = findViewById(R.id.spRounding);
        tvDiscountPrice = findViewById(R.id.tvDiscountPrice);
        etBuyQty = findViewById(R.id.etBuyQty);
        tvDiscountMsg = findViewById(R.id.tvDiscountMsg);
        tvDiscountAmountPrefix = findViewById(R.id.tvDiscountAmountPrefix);

        tvDeletePending = findViewById(R.id.tvDeletePending);
        tvNoDiscount = findViewById(R.id.tvNoDiscount);
        cardDiscount = findViewById(R.id.cardDiscount);

        llDeleteView = findViewById(R.id.llDeleteView);
        svMainView = findViewById(R.id.svMainView);
        btnUndoDelete = findViewById(R.id.btnUndoDelete);

        // Percent off is the starting type, matching the "P" type that GetItemTask gives a new
        // discount.
        pctOff = true;
        dollarOff = false;
        exactPrice = false;
        deleteClicked = false;

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Rounding choices: position 0 is a blank entry, and positions 1 to 10 show the digits 0
        // to 9. The spinner listener stores position - 1 as discountRound, and the load selects
        // discountRound + 1, so the blank entry stands for -1.
        ArrayList spinnerArray = new ArrayList<Integer>();
        spinnerArray.add("");
        for(int i = 0; i < 10; i++) {
            spinnerArray.add(String.valueOf(i));
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.custom_simple_spinner_item, spinnerArray);
        spRounding.setAdapter(spinnerArrayAdapter);

        // Listen for Discount Type Selection
        llDollarsOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dollarOff) {
                    // Ignore
                } else {
                    dollarOff = true;
                    pctOff = false;
                    exactPrice = false;
                    etDiscountAmount.removeTextChangedListener(wholeNumberTextWatcher);
                    etDiscountAmount.removeTextChangedListener(moneyTextWatcher);
                    etDiscountAmount.addTextChangedListener(moneyTextWatcher);
                    // Blank text is skipped by the amount watcher below, so this clear only
                    // empties the field. The model amount goes to 0 through setUpdatedValue and
                    // through the "0" written just after.
                    etDiscountAmount.setText("");
                    imm.showSoftInput(etDiscountAmount, InputMethodManager.SHOW_IMPLICIT);

                    ToggleSelected(tvDollarsOff, vSeparator2);
                    ToggleUnselected(tvPercentOff, vSeparator1);
                    ToggleUnselected(tvExactPrice, vSeparator3);
                    spRounding.setVisibility(View.VISIBLE);
                    tvDiscountAmountSuffix.setText("off");
                    tvDiscountAmountPrefix.setText("$");

                    // Set the new discount type and reset the discount amount to zero.
                    lookupItem.SelectedDiscount.discountAmountType.setUpdatedValue("D");
                    lookupItem.SelectedDiscount.discountAmount.setUpdatedValue(0.00);
                    etDiscountAmount.setText("0");

                    UpdateSaleTagDisplay();
                }
            }
        });
        // Switching to percent off swaps the money watcher for the whole-number watcher. It shows
        // the "% off" suffix with no "$" prefix and keeps the rounding spinner visible.
        llPercentOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pctOff) {
                    // Ignore
                } else {
                    pctOff = true;
                    dollarOff = false;
                    exactPrice = false;
                    etDiscountAmount.removeTextChangedListener(moneyTextWatcher);
                    etDiscountAmount.addTextChangedListener(wholeNumberTextWatcher);
                    etDiscountAmount.setText("");
                    imm.showSoftInput(etDiscountAmount, InputMethodManager.SHOW_IMPLICIT);

                    ToggleSelected(tvPercentOff, vSeparator1);
                    ToggleUnselected(tvDollarsOff, vSeparator2);
                    ToggleUnselected(tvExactPrice, vSeparator3);
                    spRounding.setVisibility(View.VISIBLE);
                    tvDiscountAmountSuffix.setText("% off");
                    tvDiscountAmountPrefix.setText("");

                    // Set the new discount type and reset the discount amount to zero.
                    lookupItem.SelectedDiscount.discountAmountType.setUpdatedValue("P");
                    lookupItem.SelectedDiscount.discountAmount.setUpdatedValue(0.00);
                    etDiscountAmount.setText("0");

                    UpdateSaleTagDisplay();
                }
            }
        });
        // Rounding does not apply to an exact price, so the spinner is hidden with INVISIBLE,
        // which keeps its space in the layout. discountRound is set to -1 and the blank position 0
        // is selected, keeping the stored value and the spinner in step. If that selection changes
        // the spinner, its listener also stores -1.
        llExactPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exactPrice) {
                    // Ignore
                } else {
                    exactPrice = true;
                    pctOff = false;
                    dollarOff = false;
                    etDiscountAmount.removeTextChangedListener(wholeNumberTextWatcher);
                    etDiscountAmount.removeTextChangedListener(moneyTextWatcher);
                    etDiscountAmount.addTextChangedListener(moneyTextWatcher);
                    etDiscountAmount.setText("");
                    imm.showSoftInput(etDiscountAmount, InputMethodManager.SHOW_IMPLICIT);

                    ToggleSelected(tvExactPrice, vSeparator3);
                    ToggleUnselected(tvPercentOff, vSeparator1);
                    ToggleUnselected(tvDollarsOff, vSeparator2);
                    spRounding.setVisibility(View.INVISIBLE);
                    tvDiscountAmountSuffix.setText("");
                    tvDiscountAmountPrefix.setText("$");

                    // Set the new discount type and reset the discount amount to zero.
                    lookupItem.SelectedDiscount.discountAmountType.setUpdatedValue("E");
                    lookupItem.SelectedDiscount.discountAmount.setUpdatedValue(0.00);
                    lookupItem.SelectedDiscount.discountRound.setUpdatedValue(-1.00);
                    spRounding.setSelection(0);

                    etDiscountAmount.setText("0");

                    UpdateSaleTagDisplay();
                }
            }
        });

        // Listen for changes to the discount amount.
        etDiscountAmount.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etDiscountAmount) {
            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().isEmpty())
                    return;

                Double d = DoubleHelper.tryParse(editable.toString().replace("$", ""), 0.00);
                lookupItem.SelectedDiscount.discountAmount.setUpdatedValue(d);
                setIsDirty(lookupItem.SelectedDiscount.discountAmount.isDirty());
                UpdateSaleTagDisplay();
                setupToolbar();
                ToggleDiscountLabel();
            }
        });
        // Losing focus only shows the "Must be greater than 0" error when the amount is zero; it
        // does not stop focus from moving away.
        etDiscountAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Perform 'Out-Of-Focus' operations
                if (!hasFocus) {
                    validateDiscountAmount();
                }
            }
        });

        // Listen for changes to the Buy Qty
        etBuyQty.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etBuyQty) {
            @Override
            public void afterTextChanged(Editable editable) {
                buyQty = DoubleHelper.tryParse(editable.toString(), 0.00);

                lookupItem.SelectedDiscount.buyQuantity.setUpdatedValue(buyQty);
                setIsDirty(lookupItem.SelectedDiscount.buyQuantity.isDirty());
                setupToolbar();
                UpdateSaleTagDisplay();
                ToggleDiscountLabel();
            }
        });

        // Listen for Start date change
        etStartDate.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etStartDate) {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.toString().isEmpty()) {
                        lookupItem.SelectedDiscount.startDate.setUpdatedValue(editable.toString());
                    } else {
                        Date d = new SimpleDateFormat("MM/dd/yyyy").parse(editable.toString());
                        lookupItem.SelectedDiscount.startDate.setUpdatedValue(d.toString());
                    }

                    setIsDirty(lookupItem.SelectedDiscount.startDate.isDirty());
                    setupToolbar();
                    ToggleDiscountLabel();
                    UpdateSaleTagDisplay();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a date picker seeded with the current start date. It falls back to today when the
        // field is blank or cannot be parsed.
        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - clickTimer < 2000){
                    return;
                }
                clickTimer = SystemClock.elapsedRealtime();

                int mMonth, mDay, mYear;

                Calendar setDate = Calendar.getInstance();

                // Parse the date currently set in etStartDate
                // so we can use it to set the default date on the picker.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

                try {
                    setDate.setTime(dateFormat.parse(etStartDate.getText().toString()));
                } catch (ParseException e) {
                    setDate.setTime(new Date());
                }

                mDay = setDate.get(Calendar.DAY_OF_MONTH);
                mMonth = setDate.get(Calendar.MONTH);
                mYear = setDate.get(Calendar.YEAR);

                datePicker = new DatePickerDialog(ItemEditDiscountActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                try {
                                    // The picker's month is zero-based, hence the + 1. Writing
                                    // this text fires the start date watcher, and that watcher is
                                    // what stores the date in the discount.
                                    etStartDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);

                                    startDate = (monthOfYear + 1) + "/" + dayOfMonth;

                                    String dbDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                    df.parse(dbDate);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);

                // Earlier days cannot be picked. Subtracting 1000 ms keeps the current moment just
                // inside the allowed range.
                datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                // Set the max date to the end date, if an end date has been entered.
                if (!etEndDate.getText().toString().isEmpty()) {
                    Date maxDate = DateHelper.parseDateFromString(etEndDate.getText().toString(), "MM/dd/yyyy");
                    if (maxDate != null)
                        datePicker.getDatePicker().setMaxDate(maxDate.getTime());
                }

                // Clear sets the text to null. The start date watcher sees that as empty text and
                // stores an empty start date.
                datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                etStartDate.setText(null);
                                dialogInterface.dismiss();
                            }
                        });

                datePicker.show();

            }
        });

        // Works like the start date watcher, but parsing goes through DateHelper. A null result
        // leaves the stored end date unchanged, while the dirty flag, toolbar, label and sale tag
        // are still refreshed.
        etEndDate.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etEndDate) {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    lookupItem.SelectedDiscount.endDate.setUpdatedValue(editable.toString());
                } else {

                    Date d = DateHelper.parseDateFromString(editable.toString(), "MM/dd/yyyy");
                    if (d != null)
                        lookupItem.SelectedDiscount.endDate.setUpdatedValue(d.toString());
                }

                setIsDirty(lookupItem.SelectedDiscount.endDate.isDirty());
                setupToolbar();
                ToggleDiscountLabel();
                UpdateSaleTagDisplay();
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - clickTimer < 2000){
                    return;
                }
                clickTimer = SystemClock.elapsedRealtime();

                int mMonth, mDay, mYear;

                Calendar setDate = Calendar.getInstance();

                // Seeds the picker from the current end date, falling back to today when it is
                // blank or cannot be parsed.
                Date maxDate = DateHelper.parseDateFromString(etEndDate.getText().toString(), "MM/dd/yyyy");
                if (maxDate != null) {
                    setDate.setTime(maxDate);
                }
                else {
                    setDate.setTime(new Date());
                }

                mDay = setDate.get(Calendar.DAY_OF_MONTH);
                mMonth = setDate.get(Calendar.MONTH);
                mYear = setDate.get(Calendar.YEAR);

                datePicker = new DatePickerDialog(ItemEditDiscountActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                try {
                                    // Writing the text fires the end date watcher, which stores
                                    // the parsed date. The lines below then write the end date
                                    // again from the yyyy-MM-dd form.
                                    etEndDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);

                                    endDate = (monthOfYear + 1) + "/" + dayOfMonth;

                                    String dbDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                    Date newEndDate = DateHelper.parseDateFromString(dbDate, "yyyy-MM-dd");
                                    if (newEndDate != null)
                                        lookupItem.SelectedDiscount.endDate.setUpdatedValue(newEndDate.toString());

                                    // The field takes the changed color when the original stored
                                    // end date differs from dbDate. dbDate is built without zero
                                    // padding, so monthOfYear 2 and day 5 end in "-3-5".
                                    if (!lookupItem.SelectedDiscount.endDate.getOriginalValue().equals(dbDate)) {
                                        etEndDate.setTextColor(App.getContext().getResources().getColor(R.color.textChanged, null));
                                    } else {
                                        etEndDate.setTextColor(App.getContext().getResources().getColor(R.color.primary_text, null));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);

                // Get the start date from the UI and use it to set the minimum selectable
                // date for the end date control.
                if (!etStartDate.getText().toString().isEmpty()) {
                    Date startDate = DateHelper.parseDateFromString(etStartDate.getText().toString(), "MM/dd/yyyy");
                    if (startDate != null)
                        datePicker.getDatePicker().setMinDate(startDate.getTime());
                }
                else {
                    // Without a start date, the end picker gets the same lower limit as the start
                    // picker: now less one second.
                    datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }

                datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // As with the start date, null text reaches the end date watcher
                                // as empty and stores an empty end date.
                                etEndDate.setText(null);
                                dialogInterface.dismiss();
                            }
                        });

                datePicker.show();
            }
        });

        // Stores position - 1 as discountRound, so position 0 stores -1 and position 4 stores 3.
        // For a position above 0, the net price is rounded with RoundingDigit.valueOf(position -
        // 1) and stored as discPrice. Position 0 leaves discPrice as it was. Any exception is
        // printed, and the toolbar and sale tag are then not refreshed.
        spRounding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if(lookupItem != null && lookupItem.SelectedDiscount.discountRound != null) {
                        lookupItem.SelectedDiscount.discountRound.setUpdatedValue(position - 1);
                    }
                    // Reset and recalculate discounted price
                    double netPrice = lookupItem.SelectedDiscount.netPrice;

                    if (position > 0) {
                        double d = DoubleHelper.roundToNearest(lookupItem.SelectedDiscount.netPrice,
                                RoundingDigit.valueOf((position -1)));
                        lookupItem.SelectedDiscount.discPrice.setUpdatedValue(d);
                    }

                    setupToolbar();
                    UpdateSaleTagDisplay();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Everything that reads or writes lookupItem depends on this load finishing. The activity
        // itself is passed so the task can fill the form afterwards.
        new GetItemTask(this, discountId, barcode).execute();
    }

    /**
     * Reads the amount field with "$" stripped. Only a value equal to 0.0 fails, and that includes
     * blank or unparsable text, which parses to the 0.0 default. A failure puts an error on the
     * field. Back and Up use the result to refuse closing the screen.
     */
    public boolean validateDiscountAmount() {
        double amount = DoubleHelper.tryParse(etDiscountAmount.getText().toString().replace("$", ""), 0.0);

        if (amount == 0.0) {
            etDiscountAmount.setError("Must be greater than 0");
            return false;
        }
        else {
            etDiscountAmount.setError(null);
            return true;
        }
    }

    public void clearValidationErrors() {
        etDiscountAmount.setError(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Manually force the overflow menu to show icons
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        // No actions are inflated until the discount is loaded and either has changes or an amount
        // above 0. A new discount with nothing entered therefore shows an empty menu. Returning
        // true still lets that empty menu display.
        if (lookupItem == null
                || lookupItem.item == null
                || lookupItem.SelectedDiscount == null
                || !(lookupItem.SelectedDiscount.getHasChanges() || lookupItem.SelectedDiscount.discountAmount.value() > 0))
            return true;

        getMenuInflater().inflate(R.menu.menu_item_edit_detail, menu);

        // Hide the search icon.
        menu.findItem(R.id.menu_search).setVisible(false);

        // Hide the "Shelf Tag" action, since we're already on the Discount Edit screen.
        menu.findItem(R.id.action_shelftag).setVisible(false);

        // If changes have been made, change the cancel icon to 'Undo'
        MenuItem mnuCancel = menu.findItem(R.id.menu_cancel);
        // With pending changes the cancel action shows the undo icon, and onOptionsItemSelected
        // then offers to undo instead of to remove.
        if (lookupItem.SelectedDiscount != null && lookupItem.SelectedDiscount.getHasChanges()) {
            mnuCancel.setIcon(R.drawable.ic_undo_white);
        }

        // The click is handled here and true is returned, which consumes it. It is passed straight
        // to onOptionsItemSelected, which opens the matching confirm dialog.
        mnuCancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ItemEditDiscountActivity.this.onOptionsItemSelected(menuItem);
                return true;
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the amount is zero; the field error is the only feedback.
        if (validateDiscountAmount()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onAddItemFinish(String itemId) {

    }

    /**
     * Runs on every pause, including the pause that follows each finish() call in this class.
     * Closing the screen by any of those paths therefore goes through saveChanges.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Save any changes when the activity is paused.
        saveChanges();
    }

    @Override
    protected void onScan(String barCode) {
        // Scans are ignored on this screen

    }

    /**
     * Marks a discount type as chosen by showing the separator under it.
     */
    private void ToggleSelected(TextView selectedTextView, View separator) {
        separator.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the separator with GONE, so it takes no space.
     */
    private void ToggleUnselected(TextView selectedTextView, View separator) {
        separator.setVisibility(View.GONE);
    }

    /**
     * Shows the sale tag card when the amount is above 0.00 and the "no discount" text otherwise;
     * this method never shows both.
     */
    private void ToggleDiscountLabel() {
        if (lookupItem.SelectedDiscount.discountAmount.value() > 0.00) {
            cardDiscount.setVisibility(View.VISIBLE);
            tvNoDiscount.setVisibility(View.GONE);
        }
        else {
            cardDiscount.setVisibility(View.GONE);
            tvNoDiscount.setVisibility(View.VISIBLE);
        }
    }

    private void OLD_CalculateSalePrice(double dblDiscount) {

        // Reapply the current discount amount, clear the rounding and refresh the display.
        lookupItem.SelectedDiscount.discountAmount.setUpdatedValue(lookupItem.SelectedDiscount.discountAmount.value());
        lookupItem.SelectedDiscount.discountRound.setUpdatedValue(-1.00);

        UpdateSaleTagDisplay();
    }

    /**
     * Recomputes the sale price and the short message from the discount model. The message is the
     * short discount text, a space, and the trimmed date range. At an amount of zero or below it
     * returns without touching the views, so the card keeps its last values while hidden.
     */
    private void UpdateSaleTagDisplay() {

        if (lookupItem.SelectedDiscount.discountAmount.value() > 0.00) {

            double saleP = lookupItem.SelectedDiscount.getSalePrice();
            String discountMsg = lookupItem.SelectedDiscount.getDiscountMsgShort() + " " + lookupItem.SelectedDiscount.getDiscountDateRangeMsg().trim();

            tvDiscountPrice.setText(DoubleHelper.formatCurrency(saleP));
            tvDiscountMsg.setText(discountMsg);
        }
    }

    /**
     * Saves changes made to a discount
     */
    private void saveChanges() {
        // Returns at once if the load has not finished or did not produce an item and a discount.
        if (lookupItem == null
            || lookupItem.item == null
            || lookupItem.SelectedDiscount == null)
            return;

        // Add a new discount to the item's discount list
        if (lookupItem.SelectedDiscount.getHasChanges() && lookupItem.SelectedDiscount.discountId == 0) {
            // A changed discount with id 0 is new and not yet in discountItems. Adding it lets the
            // save task, which walks that list, write it.
            lookupItem.item.discountItems.add(lookupItem.SelectedDiscount);
        }

        // Nothing is written unless the item reports itself dirty and the discount is not marked
        // for removal, so this path never writes a discount flagged for deletion. The save task
        // also needs a non-empty list, pending changes on the discount and an amount above 0.00.
        // It finishes the activity once the write succeeds.
        if(lookupItem.item.isDirty() && !lookupItem.SelectedDiscount.delete.value()) {
            lookupItem.item.getChanges();

                if (!lookupItem.item.discountItems.isEmpty()
                        && lookupItem.SelectedDiscount.getHasChanges()
                        && lookupItem.SelectedDiscount.discountAmount.value() > 0.00) {
                    new SaveDiscountChangesTask(this, lookupItem.item.discountItems).execute();
                }
        }
    }

    /**
     * Installs the toolbar as the support action bar again. AppCompat rebuilds the options menu
     * when this happens, so the edit handlers call it to make onCreateOptionsMenu check the
     * discount again.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    //hide keyboard when tapping on screen
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch while a view has focus. The touch is then
        // dispatched as usual, so a tap on another control still takes effect.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up needs a confirmation when the discount is marked for removal, has pending changes
            // and the edit form is showing. In that case the method returns false while the dialog
            // waits for a choice. Otherwise the screen closes only if the amount passes
            // validation.
            case android.R.id.home:

                // Confirm removal if the discount is marked for deletion.
                if (lookupItem.SelectedDiscount.delete.value()
                        && lookupItem.SelectedDiscount.getHasChanges()
                        && svMainView.getVisibility() == View.VISIBLE ) {

                    //Show Alert with remove discount msg
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setDialogStyle("danger");
                    dialog.setMainMsg("Remove Discount?");
                    dialog.setSubMsg("Are you sure you want to remove the discount from this item?");
                    dialog.setIcon(R.drawable.ic_delete_white_48dp);
                    final Context context = this;

                    dialog.setPositiveButton("Remove", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remove keeps the delete flag set and closes the screen. Because the
                            // flag is set, the pause-time saveChanges writes nothing for this
                            // discount.
                            lookupItem.SelectedDiscount.delete.setUpdatedValue(true);
                            clearValidationErrors();
                            dialog.dismiss();
                            ((AppCompatActivity) context).finish();
                        }
                    });

                    // Cancel/Undo
                    dialog.setNegativeButton("Undo", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Undo passes the discount id to deleteItemDiscount and closes the
                            // screen without setting the delete flag.
                            lookupItem.SelectedDiscount.deleteItemDiscount(lookupItem.SelectedDiscount.discountId);
                            clearValidationErrors();
                            dialog.dismiss();
                            ((AppCompatActivity) context).finish();
                        }
                    });

                    // Display the dialog box.
                    dialog.show();
                    return false;
                }
                else {
                    if (validateDiscountAmount()) {
                        finish();
                    }
                }
                return true;
            // With pending changes, cancel offers to undo them; without, it offers to remove the
            // discount. This is the last case and has no return, so after the dialog is shown
            // control goes on to super.onOptionsItemSelected.
            case R.id.menu_cancel:

                // Prompt to undo if we have changes.
                // Otherwise, prompt to remove the discount
                if (lookupItem.SelectedDiscount.getHasChanges()) {

                    //Show Alert with Undo Changes Message
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setDialogStyle("danger");
                    dialog.setMainMsg("Undo Discount Changes?");
                    dialog.setSubMsg("Are you sure you want to undo changes to this discount?");
                    dialog.setIcon(R.drawable.ic_delete_white_48dp);
                    final ItemEditDiscountActivity activity = this;

                    dialog.setPositiveButton("Undo Changes", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // deleteItemDiscount is called with the id and true. The money watcher
                            // and all input filters are then taken off the amount field; the
                            // reload's onPostExecute builds new watchers and attaches the one for
                            // the reloaded type.
                            lookupItem.SelectedDiscount.deleteItemDiscount(lookupItem.SelectedDiscount.discountId, true);
                            etDiscountAmount.removeTextChangedListener(moneyTextWatcher);
                            etDiscountAmount.setFilters(new InputFilter[]{});

                            // Reload the discount from the database
                            if (lookupItem.SelectedDiscount.discountId != 0) {
                                new GetItemTask(activity, lookupItem.SelectedDiscount.discountId, barcode).execute();
                                clearValidationErrors();
                                dialog.dismiss();
                            }
                            else {
                                activity.finish();
                            }
                        }
                    });

                    dialog.setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Display the dialog box.
                    dialog.show();
                }
                else {
                    //Show Alert with delete discount msg
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setDialogStyle("danger");
                    dialog.setMainMsg("Remove Discount?");
                    dialog.setSubMsg("Are you sure you want to remove the discount from this item?");
                    dialog.setIcon(R.drawable.ic_delete_white_48dp);
                    final Activity activity = this;

                    dialog.setPositiveButton("Remove", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Mark this record to be deleted
                            lookupItem.SelectedDiscount.delete.setUpdatedValue(true);
                            deleteClicked = true;

                            // After the delete flag is set, deleteItemDiscount runs with the id,
                            // the pending-delete label is shown and the menu is rebuilt. Then the
                            // screen closes. With the flag set, the pause-time saveChanges writes
                            // nothing.
                            lookupItem.SelectedDiscount.deleteItemDiscount(lookupItem.SelectedDiscount.discountId);
                            tvDeletePending.setVisibility(View.VISIBLE);
                            setupToolbar();
                            dialog.dismiss();
                            activity.finish();
                        }
                    });

                    // Cancel
                    dialog.setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Display the dialog box.
                    dialog.show();
                }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs the loaded item with the discount being edited, so both pass together from the
     * background load to the activity.
     */
    static class LookupItem implements Serializable {
        InventoryItem item;
        InventoryItem.InventoryDiscountItem SelectedDiscount;
    }

    /**
     * Loads the item by barcode, then picks the discount with the requested id or starts a new
     * percent-off one. onPostExecute fills every control and attaches the watcher that fits the
     * discount type. The activity is held weakly, so a screen closed mid-load can still be
     * collected, and onPostExecute checks it again before touching views. The task is also started
     * again to reload after Undo Changes and after undoing a pending delete.
     */
    private static class GetItemTask extends AsyncTask<String, String, LookupItem> {
        private final WeakReference<ItemEditDiscountActivity> weakActivity;
        private String barcode;
        private long discountId;

        GetItemTask(ItemEditDiscountActivity activity, long discountId, String barcode) {
            this.weakActivity = new WeakReference<>(activity);
            this.discountId = discountId;
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute() {
            final ItemEditDiscountActivity activity = weakActivity.get();
            if ( activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        @Override
        protected LookupItem doInBackground(String... strings) {
            // The LookupItem is returned even when the lookup throws; in that case item and
            // SelectedDiscount stay unset.
            LookupItem lookupItem = new LookupItem();
            InventoryItem.InventoryDiscountItem selectedDiscount = new InventoryItem.InventoryDiscountItem();

            try {
                // Database Lookup
                InventoryItem item = new InventoryItem(barcode);

                // Load the discount matching the requested discount id.
                List<InventoryItem.InventoryDiscountItem> d = item.discountItems.stream().filter(l -> l.discountId == discountId).collect(Collectors.toList());
                // When several discounts match the id, the first one is used.
                if (!d.isEmpty()) {

                    selectedDiscount = d.get(0);

                    // Store the item's regular price in the discount record.
                    selectedDiscount.regularPrice = item.price.value();
                }
                else {

                    // Assume a new Discount record so populate accordingly.
                    selectedDiscount.itemId = item.itemId.value();
                    selectedDiscount.regularPrice = item.price.value();
                    selectedDiscount.discountAmountType.setUpdatedValue("P");
                }

                lookupItem.item = item;
                lookupItem.SelectedDiscount = selectedDiscount;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return lookupItem;
        }

        @Override
        protected void onPostExecute(LookupItem lookupItem) {
            try {
                final ItemEditDiscountActivity activity = weakActivity.get();

                // Bail if the activity has been closed by the user before the page could load
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // Set up Toolbar and ActionBar
                activity.setupToolbar();
                activity.actionBar = activity.getSupportActionBar();
                // Show the Up button in the action bar.
                if (activity.actionBar != null)
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Update the item class-level lookup item object so we don't have to pass it to all event handlers
                activity.lookupItem = lookupItem;
                if (lookupItem == null) {
                    return;
                }

                // Show the item details at the top of the screen.
                activity.tvItemID.setText(lookupItem.item.itemId.value());
                activity.tvBrand.setText(lookupItem.item.brand.value());
                activity.tvDescription.setText(lookupItem.item.getFullItemDescription());

                // Show the current item's regular price
                activity.tvRegPrice.setText(DoubleHelper.formatCurrency(lookupItem.item.price.value()));

                // Create the textwatcher objects, passing in the regular price as needed.
                activity.moneyTextWatcher = new MoneyTextWatcher(activity.etDiscountAmount, lookupItem.item.price.value(), false);
                activity.wholeNumberTextWatcher = new WholeNumberTextWatcher(activity.etDiscountAmount, 100);

                // If this item doesn't have a discount yet, then create a new empty discount object
                if (lookupItem.SelectedDiscount == null) {
                    // Returning here leaves the form unfilled, with only the "no discount" text
                    // showing.
                    lookupItem.SelectedDiscount = new InventoryItem.InventoryDiscountItem();
                    activity.cardDiscount.setVisibility(View.GONE);
                    activity.tvNoDiscount.setVisibility(View.VISIBLE);
                    return;
                }

                // INVISIBLE keeps the label's space in the layout when no delete is pending.
                activity.tvDeletePending.setVisibility(lookupItem.SelectedDiscount.delete.value() ? View.VISIBLE : View.INVISIBLE);

                // A discount already marked for removal shows only the delete view. Its undo
                // button passes the id to deleteItemDiscount and reloads with a new GetItemTask,
                // which shows the form again if the flag is no longer set.
                if (lookupItem.SelectedDiscount.delete.value()) {
                    activity.svMainView.setVisibility(View.GONE);
                    activity.llDeleteView.setVisibility(View.VISIBLE);

                    activity.btnUndoDelete.setOnClickListener(view -> {
                        lookupItem.SelectedDiscount.deleteItemDiscount(lookupItem.SelectedDiscount.discountId);
                        new GetItemTask(activity, discountId, barcode).execute();
                    });

                    return;
                }
                else {
                    activity.svMainView.setVisibility(View.VISIBLE);
                    activity.llDeleteView.setVisibility(View.GONE);
                }

                // If the discount amount is zero, show the 'No Discount' msg.
                if (lookupItem.SelectedDiscount.discountAmount.value() == 0) {
                    activity.tvNoDiscount.setVisibility(View.VISIBLE);
                    activity.cardDiscount.setVisibility(View.GONE);
                }

                // Handle Percentage Off Discount Amount
                if (lookupItem.SelectedDiscount.isPercentOff()) {
                    // Each type branch sets the three flags, swaps in its watcher and fills the
                    // amount text. Filling the text fires the amount watcher, which writes the
                    // parsed value back to the model. Percent amounts show 0 decimals, and dollar
                    // or exact amounts show 2; for example 15.0 shows as "15" or "15.00".
                    activity.pctOff = true;
                    activity.dollarOff = false;
                    activity.exactPrice = false;
                    activity.etDiscountAmount.removeTextChangedListener(activity.moneyTextWatcher);
                    activity.etDiscountAmount.removeTextChangedListener(activity.wholeNumberTextWatcher);
                    activity.etDiscountAmount.addTextChangedListener(activity.wholeNumberTextWatcher);
                    activity.etDiscountAmount.setText(DoubleHelper.formatWithFixedDecimals(lookupItem.SelectedDiscount.discountAmount.value(), 0));

                    activity.ToggleSelected(activity.tvPercentOff, activity.vSeparator1);
                    activity.ToggleUnselected(activity.tvDollarsOff, activity.vSeparator2);
                    activity.ToggleUnselected(activity.tvExactPrice, activity.vSeparator3);
                    activity.tvDiscountAmountPrefix.setText("");
                    activity.tvDiscountAmountSuffix.setText("% off");

                    // The spinner position is discountRound + 1, the inverse of the listener's
                    // position - 1. So -1 selects the blank entry and 2 selects position 3, which
                    // shows "2".
                    activity.spRounding.setSelection(lookupItem.SelectedDiscount.discountRound.value().intValue() + 1);
                    activity.spRounding.setVisibility(View.VISIBLE);
                }
                // Handle Dollars Off Discount Amount
                else if (lookupItem.SelectedDiscount.isDollarOff()) {
                    activity.pctOff = false;
                    activity.dollarOff = true;
                    activity.exactPrice= false;
                    activity.etDiscountAmount.removeTextChangedListener(activity.wholeNumberTextWatcher);
                    activity.etDiscountAmount.addTextChangedListener(activity.moneyTextWatcher);
                    activity.etDiscountAmount.setText(DoubleHelper.formatWithFixedDecimals(lookupItem.SelectedDiscount.discountAmount.value(), 2));

                    activity.ToggleUnselected(activity.tvPercentOff, activity.vSeparator1);
                    activity.ToggleSelected(activity.tvDollarsOff,activity.vSeparator2);
                    activity.ToggleUnselected(activity.tvExactPrice, activity.vSeparator3);
                    activity.tvDiscountAmountPrefix.setText("$");
                    activity.tvDiscountAmountSuffix.setText("off");

                    activity.spRounding.setSelection(lookupItem.SelectedDiscount.discountRound.value().intValue() + 1);
                    activity.spRounding.setVisibility(View.VISIBLE);
                }
                // Handle Exact Price Discount Amount
                else if (lookupItem.SelectedDiscount.isExactlyPriced()) {
                    activity.pctOff = false;
                    activity.dollarOff = false;
                    activity.exactPrice= true;
                    activity.etDiscountAmount.removeTextChangedListener(activity.wholeNumberTextWatcher);
                    activity.etDiscountAmount.addTextChangedListener(activity.moneyTextWatcher);
                    activity.etDiscountAmount.setText(DoubleHelper.formatWithFixedDecimals(lookupItem.SelectedDiscount.discountAmount.value(), 2));

                    activity.ToggleUnselected(activity.tvPercentOff, activity.vSeparator1);
                    activity.ToggleUnselected(activity.tvDollarsOff, activity.vSeparator2);
                    activity.ToggleSelected(activity.tvExactPrice, activity.vSeparator3);
                    activity.tvDiscountAmountPrefix.setText("$");
                    activity.tvDiscountAmountSuffix.setText("");

                    activity.spRounding.setVisibility(View.GONE);
                }

                // This text also fires the buy qty watcher, which updates buyQty and the model.
                activity.etBuyQty.setText(String.valueOf(DoubleHelper.formatWithFixedDecimals(lookupItem.SelectedDiscount.buyQuantity.value(), 0)));

                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                // Stored dates are normally Date.toString() text, as written by the date watchers,
                // so that form is parsed first. Locale.US is used so the English day and month
                // names parse. If that parse fails, the catch retries with yyyy-MM-dd. The field
                // always shows MM/dd/yyyy, and the MM/dd form goes into startDate and endDate.
                SimpleDateFormat dbDateType = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
                SimpleDateFormat dbDateTypeHardReset = new SimpleDateFormat("MM/dd");

                try {
                    if (!lookupItem.SelectedDiscount.startDate.value().isEmpty()) {
                        Date parsedDate = dbDateType.parse(lookupItem.SelectedDiscount.startDate.value());
                        // Setting the text fires the start date watcher, which parses it back and
                        // stores the date again.
                        activity.etStartDate.setText(format.format(parsedDate));

                        activity.startDate = dbDateTypeHardReset.format(parsedDate);
                    } else {
                        activity.etStartDate.setText("");
                        activity.startDate = "";
                    }

                } catch (Exception e) {
                    try {
                        // This is the fallback for dates stored as yyyy-MM-dd. If it also fails,
                        // the field keeps whatever it already held.
                        Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(lookupItem.SelectedDiscount.startDate.value());
                        activity.etStartDate.setText(format.format(parsedDate));

                        activity.startDate = dbDateTypeHardReset.format(parsedDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The end date goes through the same two-step parse as the start date.
                try {
                    if (!lookupItem.SelectedDiscount.endDate.value().isEmpty()) {
                        Date parsedDate = dbDateType.parse(lookupItem.SelectedDiscount.endDate.value());

                        activity.etEndDate.setText(format.format(parsedDate));

                        activity.endDate = dbDateTypeHardReset.format(parsedDate);
                    } else {
                        activity.etEndDate.setText("");
                        activity.endDate = "";

                    }
                } catch (Exception e) {
                    try {
                        Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(lookupItem.SelectedDiscount.endDate.value());
                        activity.etEndDate.setText(format.format(parsedDate));

                        activity.endDate = dbDateTypeHardReset.format(parsedDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class SaveChangesTask extends AsyncTask<String, String, Boolean> {
        private final WeakReference<ItemEditDiscountActivity> weakActivity;
        private List<ItemFieldUpdateRecord> changes;
        private String itemId;

        SaveChangesTask(ItemEditDiscountActivity activity, List<ItemFieldUpdateRecord> changes, String itemId) {
            this.weakActivity = new WeakReference<>(activity);
            this.changes = changes;
            this.itemId = itemId;
        }

        @Override
        protected void onPreExecute() {
            final ItemEditDiscountActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {

                if(!changes.isEmpty()) {
                    ItemFieldUpdateData.saveItemChanges(itemId, 0, changes);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final ItemEditDiscountActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                if (activity.isDestroyed()) {
                    return;
                }
                activity.finish();
            }
        }
    }

    /**
     * Writes every changed discount in the list through the discount repository on a background
     * thread. It then finishes the activity if it is still alive and the save succeeded.
     */
    private static class SaveDiscountChangesTask extends AsyncTask<String, String, Boolean> {
        private final WeakReference<ItemEditDiscountActivity> weakActivity;
        private List<InventoryItem.InventoryDiscountItem> discounts;

        SaveDiscountChangesTask(ItemEditDiscountActivity activity, List<InventoryItem.InventoryDiscountItem> discounts) {
            this.weakActivity = new WeakReference<>(activity);
            this.discounts = discounts;
        }

        @Override
        protected void onPreExecute() {
            final ItemEditDiscountActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                if (!discounts.isEmpty()) {
                    ItemDiscountUpdateRepository r = DataManager.getInstance().getItemDiscountUpdateRepository();

                    for (InventoryItem.InventoryDiscountItem discount : discounts) {
                        // Only discounts reporting changes are written; unchanged ones in the list
                        // are skipped.
                        if (discount.getHasChanges()) {

                            // New discounts get a temporary negative id below the current minimum.
                            if(discount.discountId == 0) {
                                // For example, a minimum of 5 is clamped to 0 and the new id
                                // becomes -1, while a minimum of -3 gives -4. A new id is
                                // therefore always negative and below the minimum the repository
                                // reported.
                                long minID = r.getMinimumDiscountID();
                                minID = (minID > 0) ? 0 : minID;
                                discount.discountId = --minID;
                            }

                            // DateHelper converts both dates with the MM/dd/yyyy pattern before
                            // they are written.
                            Date startDate = DateHelper.getDateFromString(discount.startDate.value(), "MM/dd/yyyy");
                            Date endDate = DateHelper.getDateFromString(discount.endDate.value(), "MM/dd/yyyy");

                            // Each changed discount is written as one whole record, not field by
                            // field. The rounding value is truncated to an int, so -1.0 is written
                            // as -1.
                            r.replace(discount.discountId,
                                    discount.itemId,
                                    discount.buyQuantity.value(),
                                    discount.moreFlag.value(),
                                    discount.discountAmount.value(),
                                    discount.discountAmountType.value(),
                                    startDate,
                                    endDate,
                                    discount.discountRound.value().intValue(),
                                    discount.discountLabel.value(),
                                    0);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception ends the loop and returns false, so discounts after the failing
                // one are not written in this run.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final ItemEditDiscountActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                if (activity.isDestroyed()) {
                    return;
                }
                // A failed save keeps the screen open with its edits.
                if (result != null && result)
                    activity.finish();
            }
        }
    }
}
