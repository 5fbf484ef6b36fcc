/*
 * Works out a received quantity and a per-item cost from a number of cases, items per case and a
 * case price, and returns both to the calling screen. onCreate fills in 1 case and the invoice
 * price passed in the Intent. Each key event in any of the three fields recalculates into two
 * fields and redisplays them, and the Up button sends those stored values back as the activity
 * result.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.filters.NumberInputFilter;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.IntegerHelper;

import java.text.DecimalFormat;

public class ReceivingCostCalculatorActivity extends AppCompatActivity {

    /**
     * Both hold only what the last CalculateValues call produced; they stay 0 until a key event
     * runs it.
     */
    private double calculatedQtyReceived;
    private double calculatedCost;

    private TextView tvQtyReceived;
    private TextView tvCost;
    private EditText etNumberCases;
    private EditText etItemsPerCase;
    private EditText etCasePrice;
    private DecimalFormat decimalFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_cost_calculator);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // enable the back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        decimalFormat = new DecimalFormat("0.00");

        tvQtyReceived = (TextView) findViewById(R.id.tvQtyReceived);
        tvCost = (TextView) findViewById(R.id.tvCost);
        etNumberCases = (EditText) findViewById(R.id.etNumberCases);
        etItemsPerCase = (EditText) findViewById(R.id.etItemsPerCase);
        etCasePrice  = (EditText) findViewById(R.id.etCasePrice);

        // Each entry field gets the same NumberInputFilter settings, limiting what can be typed.
        etNumberCases.setFilters(new InputFilter[] {new NumberInputFilter(5, 2)});
        etItemsPerCase.setFilters(new InputFilter[] {new NumberInputFilter(5, 2)});
        etCasePrice.setFilters(new InputFilter[] {new NumberInputFilter(5, 2)});

        etNumberCases.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CalculateValues();
                DisplayCalculatedValues();
                // Returning false leaves the key unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });

        etItemsPerCase.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CalculateValues();
                DisplayCalculatedValues();
                return false;
            }
        });

        etCasePrice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CalculateValues();
                DisplayCalculatedValues();
                return false;
            }
        });

        etCasePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    //This code is needed to allow the keyboard to pop up,
                    //then go away when you click on anything besides the EditText
                    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Leaving the price field rewrites it with two decimals, e.g. "3.5" becomes
                    // "3.50"; unparsable text becomes "0.00".
                    etCasePrice.setText(decimalFormat.format(getCasePrice()));
                }
            }
        });

        //Get the stuff passed to us and set our default values
        Intent intent = getIntent();
        // Defaults to 0 when the caller sends no price.
        double dInvoicePrice = intent.getDoubleExtra("InvoicePrice", 0);

        setNumberCases(1);
        setCasePrice(dInvoicePrice);
    }

    //This code is needed to allow the keyboard to pop up, then go away
    //when you click on anything other than the EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch while a view has focus, then still delivers the touch.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up button is the only way results are returned; it sends the stored values with
        // RESULT_OK even if nothing was recalculated.
        if (itemId == android.R.id.home) {
            //Return the calculated values to the caller
            Intent intent = new Intent();
            intent.putExtra("CalculatedQtyReceived", calculatedQtyReceived);
            intent.putExtra("CalculatedCost", calculatedCost);
            setResult(Activity.RESULT_OK, intent);
            super.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected double getNumberCases() {
        // Text that does not parse, including an empty field, counts as 0.
        return DoubleHelper.tryParse(etNumberCases.getText().toString(), 0d);
    }

    protected void setNumberCases(double numberCases) {
        String aText = DoubleHelper.formatWithOptionalDecimal(numberCases);
        etNumberCases.setText(aText);
    }

    protected int getItemsPerCase() {
        // Parsed as a whole number, so a fractional value falls back to 0.
        return IntegerHelper.tryParse(etItemsPerCase.getText().toString(), 0);
    }

    protected double getCasePrice(){
        return DoubleHelper.tryParse(etCasePrice.getText().toString(), 0d);
    }

    protected void setCasePrice(double casePrice) {
        String aText = DoubleHelper.formatWithFixedDecimals(casePrice, 2);
        etCasePrice.setText(aText);
    }

    protected void CalculateValues() {
        double dNumberCases = getNumberCases();
        int iItemsPerCase = getItemsPerCase();
        double dCasePrice = getCasePrice();

        // For example, 2 cases of 12 items gives a quantity of 24.
        calculatedQtyReceived = dNumberCases * iItemsPerCase;

        // A nonzero quantity means items per case is nonzero, so the division is defined. With a
        // case price of 30.00 and 12 per case, the cost is 2.50 per item.
        if (calculatedQtyReceived != 0) {
            calculatedCost = dCasePrice / iItemsPerCase;
        }
        else {
            calculatedCost = 0;
        }
    }

    /**
     * Quantity drops its decimals when whole, and cost is shown as currency.
     */
    protected void DisplayCalculatedValues() {
        tvQtyReceived.setText(DoubleHelper.formatWithOptionalDecimal(calculatedQtyReceived));
        tvCost.setText(DoubleHelper.formatCurrency(calculatedCost));
    }
}
