/*
 * Shows the item's three tax flags and its EBT flag as tappable boxes, and lets the user toggle
 * each one. Tapping a box inverts the matching boolean on lookupItem and restyles the box. Tax
 * names and rates are loaded in the background by GetTaxesTask as six partner settings read in a
 * fixed order. When the task finishes, it fills in each tax row with a positive rate and hides
 * each row whose rate is zero, negative or unparsable. The item comes through the fragment
 * arguments, as in the pack price fragment.
 */
package com.privovan.odscanner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.repositories.DataManager;
import com.privovan.odscanner.repositories.PartnerSettingIdentifier;
import com.privovan.odscanner.repositories.PartnerSettingItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ItemEditPriceTaxFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ItemEditPriceTaxFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "lookupItem";
    /**
     * The item whose chargeTax1 to chargeTax3 and ebtEligible flags are shown and toggled; it is
     * read from the arguments in onCreate and must be non-null by onViewCreated.
     */
    public ItemEditPriceActivity.LookupItem lookupItem;

    /**
     * The inner boxes (llTax1 to llTax3, llEbt) take the clicks and the selected styling. The
     * outer boxes wrap each tax row and are hidden entirely when that tax has no positive rate.
     */
    LinearLayout llTax1Outer, llTax2Outer, llTax3Outer, llEbt, llTax1, llTax2, llTax3;
    TextView tvTax1Name, tvTax1Amount, tvTax2Name, tvTax2Amount, tvTax3Name, tvTax3Amount, tvEbtEligible;

    public ItemEditPriceTaxFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param lookupItem an item
     *
     * @return A new instance of fragment ItemEditPriceTaxFragment.
     */
    public static ItemEditPriceTaxFragment newInstance(ItemEditPriceActivity.LookupItem lookupItem) {
        ItemEditPriceTaxFragment fragment = new ItemEditPriceTaxFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, lookupItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // As with the pack fragment, lookupItem stays null unless the fragment was created
            // with newInstance.
            this.lookupItem = (ItemEditPriceActivity.LookupItem) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_edit_price_tax, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        llTax1 = view.findViewById(R.id.llTax1);
        llTax2 = view.findViewById(R.id.llTax2);
        llTax3 = view.findViewById(R.id.llTax3);
        llTax1Outer = view.findViewById(R.id.llTax1Outer);
        llTax2Outer = view.findViewById(R.id.llTax2Outer);
        llTax3Outer = view.findViewById(R.id.llTax3Outer);
        llEbt = view.findViewById(R.id.llEbt);
        tvTax1Amount = view.findViewById(R.id.tvTax1Amount);
        tvTax1Name = view.findViewById(R.id.tvTax1Name);
        tvTax2Amount = view.findViewById(R.id.tvTax2Amount);
        tvTax2Name = view.findViewById(R.id.tvTax2Name);
        tvTax3Amount = view.findViewById(R.id.tvTax3Amount);
        tvTax3Name = view.findViewById(R.id.tvTax3Name);
        tvEbtEligible = view.findViewById(R.id.tvEbtEligible);

        // The task is only started here. Its results arrive later on the main thread, so the
        // styling below first applies to whatever text the layout holds, and names and rates are
        // filled in afterwards.
        new ItemEditPriceTaxFragment.GetTaxesTask(ItemEditPriceTaxFragment.this).execute();

        // Initial look of each box follows the item's stored flags.
        ToggleSelected(llTax1, tvTax1Amount, tvTax1Name, this.lookupItem.item.chargeTax1.value());
        ToggleSelected(llTax2, tvTax2Amount, tvTax2Name, this.lookupItem.item.chargeTax2.value());
        ToggleSelected(llTax3, tvTax3Amount, tvTax3Name, this.lookupItem.item.chargeTax3.value());
        // The EBT box has a single label, so null is passed as the second text view.
        ToggleSelected(llEbt, tvEbtEligible,null, this.lookupItem.item.ebtEligible.value());

        llTax1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is inverted through setUpdatedValue, and the box is then restyled from
                // the value read back from the model.
                lookupItem.item.chargeTax1.setUpdatedValue(!lookupItem.item.chargeTax1.value());
                ToggleSelected(llTax1, tvTax1Amount, tvTax1Name, lookupItem.item.chargeTax1.value());
            }
        });
        llTax2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookupItem.item.chargeTax2.setUpdatedValue(!lookupItem.item.chargeTax2.value());
                ToggleSelected(llTax2, tvTax2Amount, tvTax2Name, lookupItem.item.chargeTax2.value());
            }
        });
        llTax3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookupItem.item.chargeTax3.setUpdatedValue(!lookupItem.item.chargeTax3.value());
                ToggleSelected(llTax3, tvTax3Amount, tvTax3Name, lookupItem.item.chargeTax3.value());
            }
        });
        llEbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookupItem.item.ebtEligible.setUpdatedValue(!lookupItem.item.ebtEligible.value());
                ToggleSelected(llEbt, tvEbtEligible, null,lookupItem.item.ebtEligible.value());
            }
        });
    }

    /**
     * Selected boxes get the selected outline and white text; unselected ones get the gray outline
     * and secondary-text color. tv2 is optional and styled the same way when present. It uses
     * getResources, so it must run while the fragment is attached.
     */
    private void ToggleSelected(LinearLayout ll, TextView tv, TextView tv2, boolean value) {
        if(value) {
            ll.setBackgroundResource(R.drawable.box_transparent_outline_selected);
            tv.setTextColor(getResources().getColor(R.color.white));
            if(tv2 != null)
                tv2.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            ll.setBackgroundResource(R.drawable.box_transparent_outline_gray);
            tv.setTextColor(getResources().getColor(R.color.secondary_text));
            if(tv2 != null)
                tv2.setTextColor(getResources().getColor(R.color.secondary_text));
        }
    }

    /**
     * Static nested class holding only a weak reference, so a running task does not keep the
     * fragment alive.
     */
    private static class GetTaxesTask extends AsyncTask<String, String, ArrayList<PartnerSettingItem>> {
        private final WeakReference<ItemEditPriceTaxFragment> weakFragment;

        GetTaxesTask(ItemEditPriceTaxFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<PartnerSettingItem> doInBackground(String... strings) {
            // Settings are added in a fixed order: label 1, rate 1, label 2, rate 2, label 3, rate
            // 3. onPostExecute reads them back by position, so this order and the indexes there
            // must change together.
            ArrayList<PartnerSettingItem> psList = new ArrayList<>();
            final String t1Label = App.getContext().getString(R.string.setting_name_tax1_label);
            final String t1Rate = App.getContext().getString(R.string.setting_name_tax1_rate);
            final String t2Label = App.getContext().getString(R.string.setting_name_tax2_label);
            final String t2Rate = App.getContext().getString(R.string.setting_name_tax2_rate);
            final String t3Label = App.getContext().getString(R.string.setting_name_tax3_label);
            final String t3Rate = App.getContext().getString(R.string.setting_name_tax3_rate);
            // Each lookup passes an identifier whose setting id is the resource string read above.
            psList.add(DataManager.getInstance().getPartnerSettingRepository().find(new PartnerSettingIdentifier() {
                @Override
                public String getSettingId() {
                    return t1Label;
                }
            }));
            psList.add(DataManager.getInstance().getPartnerSettingRepository().find(new PartnerSettingIdentifier() {
                @Override
                public String getSettingId() {
                    return t1Rate;
                }
            }));
            psList.add(DataManager.getInstance().getPartnerSettingRepository().find(new PartnerSettingIdentifier() {
                @Override
                public String getSettingId() {
                    return t2Label;
                }
            }));
            psList.add(DataManager.getInstance().getPartnerSettingRepository().find(new PartnerSettingIdentifier() {
                @Override
                public String getSettingId() {
                    return t2Rate;
                }
            }));
            psList.add(DataManager.getInstance().getPartnerSettingRepository().find(new PartnerSettingIdentifier() {
                @Override
                public String getSettingId() {
                    return t3Label;
                }
            }));
            psList.add(DataManager.getInstance().getPartnerSettingRepository().find(new PartnerSettingIdentifier() {
                @Override
                public String getSettingId() {
                    return t3Rate;
                }
            }));
            return psList;
        }

        @Override
        protected void onPostExecute(ArrayList<PartnerSettingItem> psList) {
            // Null means the fragment has already been collected, and then no views are touched.
            final ItemEditPriceTaxFragment fragment = weakFragment.get();
            // the fragment may already be gone when the task finishes
            if(fragment == null) {
                return;
            }
            // Every add above runs, so a list returned by doInBackground holds six entries; labels
            // sit at even indexes and rates at odd ones.
            if(psList != null && psList.size() > 0) {
                // A rate that parses above zero shows the tax; for example, "0.0825" passes, and
                // the label at index 0 becomes the row name.
                if(DoubleHelper.tryParse(psList.get(1).getValue(), 0.0) > 0) {
                    fragment.tvTax1Name.setText(psList.get(0).getValue());
                    fragment.tvTax1Amount.setText(FormatTaxRate(psList.get(1).getValue()));
                }
                else {
                    // A rate of zero, below zero or unparsable hides the whole outer row, not just
                    // the clickable box.
                    fragment.llTax1Outer.setVisibility(View.GONE);
                }
                if(DoubleHelper.tryParse(psList.get(3).getValue(), 0.0) > 0) {
                    fragment.tvTax2Name.setText(psList.get(2).getValue());
                    fragment.tvTax2Amount.setText(FormatTaxRate(psList.get(3).getValue()));
                }
                else {
                    fragment.llTax2Outer.setVisibility(View.GONE);
                }
                if(DoubleHelper.tryParse(psList.get(5).getValue(), 0.0) > 0) {
                    fragment.tvTax3Name.setText(psList.get(4).getValue());
                    fragment.tvTax3Amount.setText(FormatTaxRate(psList.get(5).getValue()));
                }
                else {
                    fragment.llTax3Outer.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Treats the setting as a fraction and shows it as a percentage: "0.0825" parses to
         * 0.0825, times 100 gives about 8.25, which is rounded to two places and given a percent
         * sign.
         */
        private String FormatTaxRate(String stringValue) {
            double dValue = DoubleHelper.tryParse(stringValue, 0.0);
            String result = "";
            if(dValue != 0.0) {
                result = DoubleHelper.round((dValue * 100),2) + "%";
            }
            // When the value parses to 0.0, including when parsing fails, the original setting
            // text is returned unchanged.
            return !result.isEmpty() ? result : stringValue;
        }
    }
}
