/*
 * Edits an inventory item's flags and bottle deposit, found by the barcode in the launching
 * intent. onCreate wires the views, then GetItemTask builds the InventoryItem off the main thread
 * and fills the views once it returns; until then the lookupItem field is null and every handler
 * returns early. Each toggle flips one field through setUpdatedValue and repaints its box, and the
 * deposit field parses its text into bottleDepositAmount. When the screen pauses, saveChanges
 * hands the item's change records to SaveChangesTask, and both tasks reach the activity only
 * through a weak reference, so a finished screen is skipped.
 */
package com.privovan.odscanner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.activities.ItemEditGeneralActivity;
import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.data.ItemFieldUpdateData;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.models.ItemFieldUpdateRecord;
import com.privovan.odscanner.watchers.MoneyTextWatcher;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Edits an item's advanced flags and bottle deposit. Changes are saved in onPause, and the screen
 * closes once that save succeeds.
 */
public class ItemEditAdvancedActivity extends ScanActivity
{
    String barcode;
    /**
     * Null until GetItemTask delivers a loaded item, which is why every click handler, the deposit
     * watcher and saveChanges check it first.
     */
    LookupItem lookupItem;
    EditText etBottleDeposit;
    LinearLayout llPromptWeight, llPromptPrice, llShowOnLookup, llNoManualDiscount, llNotRewardEligible,
            llDoNotRestock;
    TextView tvPromptWeight, tvPromptPrice, tvShowOnLookup, tvNoManualDiscount, tvNotRewardEligible, tvDoNotRestock;
    TextView tvItemID, tvBrand, tvDescription;

    public ItemEditAdvancedActivity() {
        super(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_edit_advanced);
        AndroidBug5497Workaround.assistActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read once here and passed unchanged to InventoryItem in the background task; nothing
        // checks it for null.
        barcode = getIntent().getStringExtra("barcode");

        tvItemID = (TextView) findViewById(R.id.tvItemID);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvDescription = (TextView) findViewById(R.id.tvDescription);

        llPromptWeight = (LinearLayout) findViewById(R.id.llPromptWeight);
        llPromptPrice = (LinearLayout) findViewById(R.id.llPromptPrice);
        llShowOnLookup = (LinearLayout) findViewById(R.id.llShowOnLookup);
        llNoManualDiscount = (LinearLayout) findViewById(R.id.llNoManualDiscount);
        llDoNotRestock = (LinearLayout) findViewById(R.id.llDoNotRestock);
        llNotRewardEligible = (LinearLayout) findViewById(R.id.llNotRewardsEligible);

        tvPromptPrice = (TextView) findViewById(R.id.tvPromptPrice);
        tvPromptWeight = (TextView) findViewById(R.id.tvPromptWeight);
        tvShowOnLookup = (TextView) findViewById(R.id.tvShowOnLookup);
        tvNoManualDiscount = (TextView) findViewById(R.id.tvNoManualDiscount);
        tvDoNotRestock = (TextView) findViewById(R.id.tvDoNotRestock);
        tvNotRewardEligible = (TextView) findViewById(R.id.tvNotRewardEligible);

        etBottleDeposit = (EditText) findViewById(R.id.etBottleDeposit);

        // Each toggle handler reads the current value, stores its negation with setUpdatedValue,
        // then repaints from the value read back, so the highlight follows whatever value()
        // reports after the update.
        llPromptWeight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (lookupItem == null || lookupItem.item == null)
                    return;
                lookupItem.item.promptForWeight.setUpdatedValue(!(lookupItem.item.promptForWeight.value()));

                if (lookupItem.item.promptForWeight.value())
                    ToggleSelected(llPromptWeight, tvPromptWeight);
                else
                    ToggleUnselected(llPromptWeight, tvPromptWeight);
            }
        });

        llPromptPrice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (lookupItem == null || lookupItem.item == null)
                    return;
                lookupItem.item.promptForPrice.setUpdatedValue(!(lookupItem.item.promptForPrice.value()));

                if (lookupItem.item.promptForPrice.value())
                    ToggleSelected(llPromptPrice, tvPromptPrice);
                else
                    ToggleUnselected(llPromptPrice, tvPromptPrice);
            }
        });

        llShowOnLookup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (lookupItem == null || lookupItem.item == null)
                    return;
                lookupItem.item.includeOnLookup.setUpdatedValue(!(lookupItem.item.includeOnLookup.value()));

                if (lookupItem.item.includeOnLookup.value())
                    ToggleSelected(llShowOnLookup, tvShowOnLookup);
                else
                    ToggleUnselected(llShowOnLookup, tvShowOnLookup);

            }
        });

        // The box is highlighted when allowManualDiscounts is true, the same rule the load step
        // applies when first painting it.
        llNoManualDiscount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (lookupItem == null || lookupItem.item == null)
                    return;
                lookupItem.item.allowManualDiscounts.setUpdatedValue(!(lookupItem.item.allowManualDiscounts.value()));

                if (lookupItem.item.allowManualDiscounts.value())
                    ToggleSelected(llNoManualDiscount, tvNoManualDiscount);
                else
                    ToggleUnselected(llNoManualDiscount, tvNoManualDiscount);
            }
        });

        llDoNotRestock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (lookupItem == null || lookupItem.item == null)
                    return;
                lookupItem.item.doNotRestock.setUpdatedValue(!(lookupItem.item.doNotRestock.value()));

                if (lookupItem.item.doNotRestock.value())
                    ToggleSelected(llDoNotRestock, tvDoNotRestock);
                else
                    ToggleUnselected(llDoNotRestock, tvDoNotRestock);
            }
        });

        llNotRewardEligible.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (lookupItem == null || lookupItem.item == null)
                    return;
                lookupItem.item.isNotRewardsEligible.setUpdatedValue(!(lookupItem.item.isNotRewardsEligible.value()));

                if (lookupItem.item.isNotRewardsEligible.value())
                    ToggleSelected(llNotRewardEligible, tvNotRewardEligible);
                else
                    ToggleUnselected(llNotRewardEligible, tvNotRewardEligible);
            }
        });

        // Long presses are turned off on the deposit field, so its text changes come through the
        // keyboard and both watchers see them.
        etBottleDeposit.setLongClickable(false);
        etBottleDeposit.addTextChangedListener(new MoneyTextWatcher(etBottleDeposit, 999.99, true));
        // Runs after the money watcher is attached; the dollar sign is stripped and the rest
        // parsed with 0.0 passed as the fallback, so "$1.25" stores 1.25. The screen's dirty flag
        // then follows the deposit field's own dirty state.
        etBottleDeposit.addTextChangedListener(new ItemEditGeneralActivity.CustomTextWatcher(etBottleDeposit)
        {
            @Override
            public void afterTextChanged(final Editable s)
            {

                if (lookupItem == null || lookupItem.item == null)
                    return;

                double value = DoubleHelper.tryParse(s.toString().replace("$", ""),0.0);
                lookupItem.item.bottleDepositAmount.setUpdatedValue(value);
                setIsDirty(lookupItem.item.bottleDepositAmount.isDirty());

            }
        });


        // The lookup starts last, so every view reference and listener already exists when
        // onPostExecute runs.
        GetItemTask task = new GetItemTask(ItemEditAdvancedActivity.this, barcode);
        task.execute();
    }


    /**
     * Any touch while a view holds focus hides the soft keyboard, then the event is passed on for
     * normal handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {

        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(event);

    }

    @Override
    protected void onAddItemFinish(String result)
    {

    }

    @Override
    protected void onScan(final String barcode)
    {

    }


    /**
     * The up arrow finishes the screen, and finishing still passes through onPause, which is where
     * the edits are saved.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Highlighted look: the selected outline drawable and white text. ToggleUnselected below
     * restores the gray outline and primary text colour.
     */
    private void ToggleSelected(LinearLayout linearLayout, TextView textView)
    {
        linearLayout.setBackground(getResources().getDrawable(R.drawable.box_transparent_outline_selected, null));
        textView.setTextColor(getResources().getColor(R.color.white, null));
    }

    private void ToggleUnselected(LinearLayout linearLayout, TextView textView)
    {
        linearLayout.setBackground(getResources().getDrawable(R.drawable.box_transparent_outline_gray, null));
        textView.setTextColor(getResources().getColor(R.color.primary_text, null));
    }


    /**
     * Saving is tied to onPause, so edits are kept whenever the screen leaves the foreground, not
     * only on an explicit exit.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        saveChanges();
    }

    /**
     * Does nothing before the item has loaded. A dirty item with change records is saved in the
     * background; a clean item instead has its sent changes removed.
     */
    private void saveChanges()
    {
        if (lookupItem == null || lookupItem.item == null)
            return;

        if (lookupItem.item.isDirty())
        {
            final List<ItemFieldUpdateRecord> changes = lookupItem.item.getChanges();

            // A dirty item with an empty change list starts no task, so no save runs and the
            // screen is not closed by it.
            if (changes.size() > 0)
            {
                SaveChangesTask save = new SaveChangesTask(ItemEditAdvancedActivity.this, changes, lookupItem.item.itemId.value());
                save.execute();
            }
        }
        else
        {
            lookupItem.item.RemoveSentChanges();
        }

    }

    /**
     * Carries the background result to the main thread; item stays null when InventoryItem
     * construction throws.
     */
    static class LookupItem
    {
        InventoryItem item;
    }


    /**
     * Loads the item for the barcode off the main thread and then pushes its values into the
     * activity's views.
     */
    private static class GetItemTask extends AsyncTask<String, String, LookupItem>
    {
        private final WeakReference<ItemEditAdvancedActivity> weakActivity;
        private final String barcode;


        GetItemTask(ItemEditAdvancedActivity activity, String barcode)
        {
            this.weakActivity = new WeakReference<>(activity);
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute()
        {
            final ItemEditAdvancedActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
            {
                return;
            }

        }

        @Override
        protected LookupItem doInBackground(String... params)
        {
            final LookupItem lookupItem = new LookupItem();

            // A failed lookup is only logged, so the caller receives a LookupItem with a null item
            // and the views stay unfilled.
            try
            {
                InventoryItem item = new InventoryItem(this.barcode);
                lookupItem.item = item;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return lookupItem;
        }

        /**
         * Skips everything when the activity is gone, finishing or destroyed, since its views may
         * no longer be usable.
         */
        @Override
        protected void onPostExecute(final LookupItem lookupItem)
        {
            final ItemEditAdvancedActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
            {
                return;
            }

            if (lookupItem != null && lookupItem.item != null)
            {
                // Assigned before any view is touched so that the deposit watchers see the loaded
                // item when setText fires them below.
                activity.lookupItem = lookupItem;

                activity.tvItemID.setText(activity.lookupItem.item.itemId.value());
                activity.tvBrand.setText(activity.lookupItem.item.brand.value());
                activity.tvDescription.setText(activity.lookupItem.item.getFullItemDescription());

                // Only true values are painted; a false flag keeps the layout's default appearance
                // from the XML.
                if (activity.lookupItem.item.promptForWeight.value())
                {
                    activity.ToggleSelected(activity.llPromptWeight, activity.tvPromptWeight);
                }

                if (activity.lookupItem.item.promptForPrice.value())
                {
                    activity.ToggleSelected(activity.llPromptPrice, activity.tvPromptPrice);
                }

                if (activity.lookupItem.item.includeOnLookup.value())
                {
                    activity.ToggleSelected(activity.llShowOnLookup, activity.tvShowOnLookup);
                }

                if (activity.lookupItem.item.allowManualDiscounts.value())
                {
                    activity.ToggleSelected(activity.llNoManualDiscount, activity.tvNoManualDiscount);
                }

                if (activity.lookupItem.item.doNotRestock.value())
                {
                    activity.ToggleSelected(activity.llDoNotRestock, activity.tvDoNotRestock);
                }

                if (activity.lookupItem.item.isNotRewardsEligible.value())
                {
                    activity.ToggleSelected(activity.llNotRewardEligible, activity.tvNotRewardEligible);
                }

                // Setting the text fires both deposit watchers, and the custom one writes the
                // parsed amount back through setUpdatedValue.
                activity.etBottleDeposit.setText(DoubleHelper.formatCurrency(activity.lookupItem.item.bottleDepositAmount.value()));
            }

        }
    }

    /**
     * Reports false when the save throws; the activity closes only after a successful save.
     */
    private static class SaveChangesTask extends AsyncTask<String, String, Boolean>
    {
        private final WeakReference<ItemEditAdvancedActivity> weakActivity;
        /**
         * Held by reference as returned from the item's getChanges; the task does not modify it.
         */
        private final List<ItemFieldUpdateRecord> changes;
        private final String itemId;


        SaveChangesTask(ItemEditAdvancedActivity activity, List<ItemFieldUpdateRecord> changes, String itemId)
        {
            this.weakActivity = new WeakReference<>(activity);
            this.changes = changes;
            this.itemId = itemId;
        }

        @Override
        protected void onPreExecute()
        {

        }

        /**
         * Any exception while saving is logged and reported as false; an empty list counts as
         * success without reaching the data layer.
         */
        @Override
        protected Boolean doInBackground(String... params)
        {

            try
            {
                if (changes.size() > 0)
                    ItemFieldUpdateData.saveItemChanges(this.itemId, 0, this.changes);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            return true;


        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            // As in GetItemTask, an activity that is gone, finishing or destroyed is left alone.
            final ItemEditAdvancedActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
            {
                return;
            }


            // The save runs from onPause, so a successful save closes this screen even if the user
            // only left it briefly.
            if (result != null && result)
                activity.finish();

        }
    }
}
