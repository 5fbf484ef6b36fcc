/*
 * Shows and edits the name, quantity and price of the three packs (invPack1 to invPack3) of the
 * item passed in through newInstance. onCreate reads the item back from the fragment arguments,
 * and onViewCreated binds nine fields. Each field gets watchers that write every edit straight
 * into the matching pack value and update the dirty flag. Each field is then filled from the
 * item's current values. The item must be set before the view is created, so the fragment has to
 * be built through newInstance.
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
import com.privovan.odscanner.watchers.WholeNumberTextWatcher;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ItemEditPricePackPriceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ItemEditPricePackPriceFragment extends Fragment {

    /**
     * Three rows of inputs: the name, quantity and price fields numbered 1, 2 and 3 edit invPack1,
     * invPack2 and invPack3 of lookupItem.
     */
    public EditText etName1, etName2, etName3, etQty1, etQty2, etQty3, etPrice1, etPrice2, etPrice3;

    /**
     * The item whose pack values this fragment edits in place; every watcher below writes into it,
     * and onViewCreated dereferences it without a null check.
     */
    public ItemEditPriceActivity.LookupItem lookupItem;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "lookupItem";

    public ItemEditPricePackPriceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param lookupItem an item
     *
     * @return A new instance of fragment ItemEditPricePackPriceFragment.
     */
    public static ItemEditPricePackPriceFragment newInstance(ItemEditPriceActivity.LookupItem lookupItem) {
        // The item is stored in the argument bundle under "lookupItem" so that onCreate can read
        // it back, including when the system recreates the fragment from its saved arguments.
        ItemEditPricePackPriceFragment fragment = new ItemEditPricePackPriceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, lookupItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are null only when the fragment is built without newInstance; lookupItem
            // then stays null, and the first access in onViewCreated would throw.
            this.lookupItem = (ItemEditPriceActivity.LookupItem) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_item_edit_price_pack_price, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The IDs must exist in fragment_item_edit_price_pack_price, or the listener calls below
        // would hit a null view.
        etName1 = view.findViewById(R.id.etName1);
        etName2 = view.findViewById(R.id.etName2);
        etName3 = view.findViewById(R.id.etName3);
        etQty1 = view.findViewById(R.id.etQty1);
        etQty2 = view.findViewById(R.id.etQty2);
        etQty3 = view.findViewById(R.id.etQty3);
        etPrice1 = view.findViewById(R.id.etPrice1);
        etPrice2 = view.findViewById(R.id.etPrice2);
        etPrice3 = view.findViewById(R.id.etPrice3);

        // Each keystroke copies the raw text into packName and sets the watcher's dirty flag from
        // the model's own dirty state.
        etName1.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etName1) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack1.packName.setUpdatedValue(editable.toString());
                this.setIsDirty(lookupItem.item.invPack1.packName.isDirty());
            }
        });

        // The text is set after the watcher is attached, so this initial fill also runs
        // afterTextChanged and passes the loaded value back through setUpdatedValue and
        // setIsDirty.
        etName1.setText(lookupItem.item.invPack1.packName.value());

        // The whole-number watcher, capped at 999, is added before the model watcher, so it gets
        // the change first; the model watcher then parses whatever text is in the field.
        etQty1.addTextChangedListener(new WholeNumberTextWatcher(etQty1,999));
        etQty1.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etQty1) {
            public void afterTextChanged(Editable editable) {
                // Text that does not parse, such as an empty field, stores 0.0; for example, "12"
                // stores 12.0.
                lookupItem.item.invPack1.packQty.setUpdatedValue(DoubleHelper.tryParse(editable.toString(), Double.valueOf(0.0)).doubleValue());
                this.setIsDirty(lookupItem.item.invPack1.packQty.isDirty());
            }
        });

        // formatWithOptionalDecimal turns the stored double back into display text for the
        // quantity field.
        etQty1.setText(DoubleHelper.formatWithOptionalDecimal(lookupItem.item.invPack1.packQty.value()));

        // The money watcher limits the price to 999.99; the true flag is passed through as is.
        etPrice1.addTextChangedListener(new MoneyTextWatcher(etPrice1, 999.99,true));
        etPrice1.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etPrice1) {
            public void afterTextChanged(Editable editable) {
                // Dollar signs are removed before parsing, so "$4.50" stores 4.5, and anything
                // still unparsable stores 0.0.
                lookupItem.item.invPack1.packPrice.setUpdatedValue(DoubleHelper.tryParse(editable.toString().replace("$",""), Double.valueOf(0.0)).doubleValue());
                this.setIsDirty(lookupItem.item.invPack1.packPrice.isDirty());
            }
        });

        etPrice1.setText(DoubleHelper.formatCurrency(lookupItem.item.invPack1.packPrice.value()));

        // Pack 2 repeats the pack 1 wiring (watch, then fill) against invPack2.
        etName2.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etName2) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack2.packName.setUpdatedValue(editable.toString());
                this.setIsDirty(lookupItem.item.invPack2.packName.isDirty());
            }
        });

        etName2.setText(lookupItem.item.invPack2.packName.value());

        etQty2.addTextChangedListener(new WholeNumberTextWatcher(etQty2,999));
        etQty2.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etQty2) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack2.packQty.setUpdatedValue(DoubleHelper.tryParse(editable.toString(), Double.valueOf(0.0)).doubleValue());
                this.setIsDirty(lookupItem.item.invPack2.packQty.isDirty());
            }
        });

        etQty2.setText(DoubleHelper.formatWithOptionalDecimal(lookupItem.item.invPack2.packQty.value()));

        etPrice2.addTextChangedListener(new MoneyTextWatcher(etPrice2, 999.99,true));
        etPrice2.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etPrice2) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack2.packPrice.setUpdatedValue(DoubleHelper.tryParse(editable.toString().replace("$",""), Double.valueOf(0.0)).doubleValue());
                this.setIsDirty(lookupItem.item.invPack2.packPrice.isDirty());
            }
        });

        etPrice2.setText(DoubleHelper.formatCurrency(lookupItem.item.invPack2.packPrice.value()));

        // Pack 3 repeats the same wiring against invPack3.
        etName3.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etName3) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack3.packName.setUpdatedValue(editable.toString());
                this.setIsDirty(lookupItem.item.invPack3.packName.isDirty());
            }
        });

        etName3.setText(lookupItem.item.invPack3.packName.value());

        etQty3.addTextChangedListener(new WholeNumberTextWatcher(etQty3,999));
        etQty3.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etQty3) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack3.packQty.setUpdatedValue(DoubleHelper.tryParse(editable.toString(), Double.valueOf(0.0)).doubleValue());
                this.setIsDirty(lookupItem.item.invPack3.packQty.isDirty());
            }
        });

        etQty3.setText(DoubleHelper.formatWithOptionalDecimal(lookupItem.item.invPack3.packQty.value()));

        etPrice3.addTextChangedListener(new MoneyTextWatcher(etPrice3, 999.99,true));
        etPrice3.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etPrice3) {
            public void afterTextChanged(Editable editable) {
                lookupItem.item.invPack3.packPrice.setUpdatedValue(DoubleHelper.tryParse(editable.toString().replace("$",""), Double.valueOf(0.0)).doubleValue());
                this.setIsDirty(lookupItem.item.invPack3.packPrice.isDirty());
            }
        });

        etPrice3.setText(DoubleHelper.formatCurrency(lookupItem.item.invPack3.packPrice.value()));
    }
}
