/*
 * Edits the regular and minimum price of the item held in the LookupItem from its arguments.
 * onCreate reads that LookupItem, and onViewCreated attaches a money watcher and an update watcher
 * to each field before setting its text. Typed values are written into the item's price and
 * minimumPrice, and a dirty value switches the item to an override with operator "E". Focus
 * changes validate the regular price and scroll the view for the minimum price field.
 */
package com.privovan.odscanner;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.privovan.odscanner.activities.ItemEditGeneralActivity;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.watchers.MoneyTextWatcher;

public class ItemEditPriceFragment extends Fragment {

    private static final String ARG_PARAM1 = "lookupItem";
    /**
     * Read in onCreate from the arguments; the watchers use it without a null check, so the
     * fragment needs to be created through newInstance.
     */
    public ItemEditPriceActivity.LookupItem lookupItem;
    EditText etRegularPrice, etMinimumPrice;

    public ItemEditPriceFragment() {
        // Required empty public constructor
    }

    public static ItemEditPriceFragment newInstance(ItemEditPriceActivity.LookupItem lookupItem) {
        ItemEditPriceFragment fragment = new ItemEditPriceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, lookupItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lookupItem = (ItemEditPriceActivity.LookupItem)getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_edit_price, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Regular price
        etRegularPrice = (EditText) view.findViewById(R.id.etRegularPrice);
        etRegularPrice.addTextChangedListener(new MoneyTextWatcher(etRegularPrice, 999.99, true));
        etRegularPrice.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etRegularPrice) {
            @Override
            public void afterTextChanged(Editable editable) {
                // The "$" is stripped before the check, so "$12.50" is stored as 12.5, while text
                // that is still not numeric leaves the price unchanged.
                if (DoubleHelper.isNumeric(editable.toString().replace("$", ""))) {
                    lookupItem.item.price.setUpdatedValue(Double.parseDouble(editable.toString().replace("$", "")));
                    // Changing the price switches the item to an override, using operator "E" with
                    // the entered price as its value. Once switched, the value keeps following the
                    // price, also when it is typed back to the original.
                    if (lookupItem.item.price.isDirty() || lookupItem.item.overridePrice.isDirty()
                            || lookupItem.item.formulaOperator.isDirty() || lookupItem.item.formulaOperatorValue.isDirty()) {
                        lookupItem.item.overridePrice.setUpdatedValue(true);
                        lookupItem.item.formulaOperator.setUpdatedValue("E");
                        lookupItem.item.formulaOperatorValue.setUpdatedValue(Double.parseDouble(editable.toString().replace("$", "")));
                    }
                }
                // Runs whether or not the text parsed, so the dirty state follows the last value
                // stored.
                setIsDirty(lookupItem.item.price.isDirty());
            }
        });
        // The watchers are attached before this setText, so they also run once for the initial
        // formatted price.
        etRegularPrice.setText(DoubleHelper.formatCurrency(lookupItem.item.price.value()));
        etRegularPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // tryParse falls back to 0.0, so empty or non-numeric text shows the same
                    // error as a zero price; for example, "" parses to 0.0 and sets the error.
                    double price = DoubleHelper.tryParse(etRegularPrice.getText().toString().replace("$", ""), 0.0);
                    if (price == 0.0) {
                        etRegularPrice.setError("Regular price must be greater than 0");
                    }
                    else {
                        etRegularPrice.setError(null);
                    }
                }
            }
        });

        // Minimum price
        etMinimumPrice = (EditText) view.findViewById(R.id.etMinimumPrice);
        etMinimumPrice.addTextChangedListener(new MoneyTextWatcher(etMinimumPrice, 999.99, true));
        etMinimumPrice.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etMinimumPrice) {
            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or non-numeric text stores a minimum price of 0.0.
                double price = DoubleHelper.tryParse(editable.toString().replace("$", ""), 0.0);
                lookupItem.item.minimumPrice.setUpdatedValue(price);
                setIsDirty(lookupItem.item.minimumPrice.isDirty());
                // Here the override value is set to the price field's value(), not the minimum;
                // for example, a price of 12.50 with the minimum changed to 10.00 sets
                // formulaOperatorValue to 12.5.
                if (lookupItem.item.minimumPrice.isDirty()) {
                    lookupItem.item.overridePrice.setUpdatedValue(true);
                    lookupItem.item.formulaOperator.setUpdatedValue("E");
                    lookupItem.item.formulaOperatorValue.setUpdatedValue(lookupItem.item.price.value());
                }
            }
        });
        etMinimumPrice.setText(DoubleHelper.formatCurrency(lookupItem.item.minimumPrice.value()));
        etMinimumPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the minimum price field is focused the view scrolls so the regular
                    // price field sits at the top, and scrolls back to 0 when focus leaves.
                    view.scrollTo(0, etRegularPrice.getTop());
                }
                else {
                    view.scrollTo(0, 0);
                }
            }
        });

        // Starts with focus on the regular price, so its leave-focus check runs once the user
        // moves on.
        etRegularPrice.requestFocus();
    }

}
