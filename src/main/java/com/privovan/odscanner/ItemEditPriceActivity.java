/*
 * Loads an inventory item by the barcode passed in the intent and lets the user edit its regular
 * price, taxes and pack prices on three tabbed fragments. onCreate shows a loading overlay and
 * starts GetItemTask, which builds the item off the main thread, fills the header views, creates
 * the three fragments from the same LookupItem result and adds them as tabs. The home button keeps
 * the screen open while the item reports a price or pack error; otherwise the activity finishes
 * and onPause runs saveChanges. saveChanges gathers item and pack changes and hands them to
 * SaveChangesTask, which writes them and then finishes the activity.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.data.ItemFieldUpdateData;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.models.ItemFieldUpdateRecord;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ItemEditPriceActivity extends ScanActivity {

    private String barcode;
    Toolbar toolbar;
    LinearLayout llLoading;
    TextView tvItemId, tvBrand, tvDescription;

    /**
     * All three fragments are created in GetItemTask.onPostExecute, and only when the item loaded,
     * so they stay null until then.
     */
    private ItemEditPriceFragment regPriceFragment;
    private ItemEditPricePackPriceFragment packPriceFragment;
    private ItemEditPriceTaxFragment taxFragment;

    private int[] tabIcons = {
            R.drawable.ic_info_black_outline_48dp,
            R.drawable.ic_history_black_48dp
    };

    /**
     * Null until GetItemTask completes; after that its item can still be null when building the
     * InventoryItem threw, so every reader checks both levels.
     */
    private LookupItem lookupItem;
    private TabLayout tabLayout;
    ViewPager vpPager;

    public ItemEditPriceActivity() {
        super(true);
    }

    @Override
    protected void onAddItemFinish(String params) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_edit_price);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        barcode = getIntent().getStringExtra("barcode");
        LinearLayout llTax1 = (LinearLayout) findViewById(R.id.llTax1);

        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The pager has no adapter yet; linking now lets the tabs fill in once addTabs sets the
        // adapter after loading.
        tabLayout.setupWithViewPager(vpPager);
        tvItemId = (TextView) findViewById(R.id.tvItemID);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvDescription = (TextView) findViewById(R.id.tvDescription);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        // The overlay stays up until GetItemTask.onPostExecute hides it, whether or not the item
        // loaded.
        llLoading.setVisibility(View.VISIBLE);

        new GetItemTask(this, barcode).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving runs on every pause, not only on the home button, so leaving the app also writes
        // pending edits.
        saveChanges();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while a view holds focus closes the soft keyboard first, then the event is
        // dispatched as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // With no loaded item there is nothing to validate or save, so the screen closes at
            // once.
            if (lookupItem == null || lookupItem.item == null) {
                finish();
                return true;
            }
            // The error flags checked next are read right after setHasError is given the pack
            // fragment.
            lookupItem.item.setHasError(packPriceFragment);
            // Check for errors before saving changes
            if (lookupItem.item.hasError || lookupItem.item.getHasPackError()) {
                // Focus moves to the item id view before the pager switches to the tab whose
                // fields hold the error.
                tvItemId.requestFocus();
                if (lookupItem.item.hasError) {
                    // Tab positions come from the adapter, because addTabs orders the tabs
                    // differently when the item is pack priced.
                    vpPager.setCurrentItem(((ViewPagerAdapter) vpPager.getAdapter()).mFragmentList.indexOf(regPriceFragment));
                }
                else if (lookupItem.item.getHasPackError()) {
                    vpPager.setCurrentItem(((ViewPagerAdapter) vpPager.getAdapter()).mFragmentList.indexOf(packPriceFragment));
                }
                // Returning false without finishing keeps the user on the error tab.
                return false;
            }
            // Changes are saved in onPause
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    // Saves any changes in this item
    private void saveChanges() {
        // Does nothing before loading finishes or when loading failed.
        if (lookupItem != null && lookupItem.item != null) {
            if (lookupItem.item.isDirty()) {

                List<ItemFieldUpdateRecord> dirtyValues = lookupItem.item.getChanges();
                List<ItemFieldUpdateRecord> pack1Changes = null;
                List<ItemFieldUpdateRecord> pack2Changes = null;
                List<ItemFieldUpdateRecord> pack3Changes = null;

                // Each pack is handled alike: with changes its list is taken through
                // getPackChanges with its number (1, 2 or 3); without changes deletePackChanges is
                // called and its list stays null.
                if (lookupItem.item.invPack1.getHasChanges())
                    pack1Changes = lookupItem.item.getPackChanges(1);
                else
                    lookupItem.item.invPack1.deletePackChanges(1);

                if (lookupItem.item.invPack2.getHasChanges())
                    pack2Changes = lookupItem.item.getPackChanges(2);
                else
                    lookupItem.item.invPack2.deletePackChanges(2);

                if (lookupItem.item.invPack3.getHasChanges())
                    pack3Changes = lookupItem.item.getPackChanges(3);
                else
                    lookupItem.item.invPack3.deletePackChanges(3);

                // A task starts only if at least one list has entries; for example, no item
                // changes and only pack 2 changed gives an empty dirtyValues, null pack1Changes
                // and pack3Changes, and a non-empty pack2Changes, so the task runs.
                if (dirtyValues.size() > 0 ||
                        (pack1Changes != null && pack1Changes.size() > 0) ||
                        (pack2Changes != null && pack2Changes.size() > 0) ||
                        (pack3Changes != null && pack3Changes.size() > 0)) {
                    new SaveChangesTask(this, lookupItem.item.itemId.value(), dirtyValues, pack1Changes, pack2Changes, pack3Changes).execute();
                }

            }
            else {
                // A clean item saves nothing; only RemoveSentChanges is called.
                lookupItem.item.RemoveSentChanges();
            }
        }
    }

    private void setupTabIcons() {

        // Icons are set on positions 0 and 1 only when the tab layout already has tabs.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        }
    }

    /**
     * Tab order depends on pricing: a pack priced item gets Pack Price at 0, Taxes at 1, Price at
     * 2; any other item gets Price at 0, Taxes at 1, Pack Price at 2, so Taxes always sits at
     * position 1.
     */
    private void addTabs(ViewPager vpPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (lookupItem.item.isPackPriced()) {
            adapter.addFrag(packPriceFragment, "Pack Price");
            adapter.addFrag(taxFragment, "Taxes");
            adapter.addFrag(regPriceFragment, "Price");
        }
        else {
            adapter.addFrag(regPriceFragment, "Price");
            adapter.addFrag(taxFragment, "Taxes");
            adapter.addFrag(packPriceFragment, "Pack Price");
        }
        vpPager.setAdapter(adapter);
    }

    @Override
    protected void onScan(String contents) {

    }

    /**
     * Serializable so it can be stored in each fragment's argument bundle with putSerializable.
     */
    static class LookupItem implements Serializable {
        InventoryItem item;
    }

    // Async task to load the inventory item for the barcode and set up the tabs
    private static class GetItemTask extends AsyncTask<String, String, ItemEditPriceActivity.LookupItem> {
        /**
         * Held weakly so the running task does not keep a closed activity alive; each callback
         * drops out when the activity is gone, finishing or destroyed.
         */
        private final WeakReference<ItemEditPriceActivity> weakActivity;
        private final String barcode;

        GetItemTask(ItemEditPriceActivity activity, String barcode) {
            weakActivity = new WeakReference<>(activity);
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute() {
            ItemEditPriceActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        @Override
        protected LookupItem doInBackground(String... params) {
            ItemEditPriceActivity.LookupItem result = new ItemEditPriceActivity.LookupItem();
            try {
                // InventoryItem is built from the barcode here on the background thread; vendors
                // and changes are cleared right after.
                result.item = new InventoryItem(barcode);
                result.item.vendors = null;
                result.item.changes = null;
            } catch (Exception e) {
                // On failure the result is still returned, with item left null.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(LookupItem result) {
            ItemEditPriceActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // The result is stored even when its item is null, which the home handler and
            // saveChanges check for.
            activity.lookupItem = result;
            if (result.item != null) {
                InventoryItem item = result.item;
                activity.tvItemId.setText(item.itemId.value());
                activity.tvBrand.setText(item.brand.value());
                activity.tvDescription.setText(item.getFullItemDescription());
                activity.regPriceFragment = ItemEditPriceFragment.newInstance(result);
                activity.taxFragment = ItemEditPriceTaxFragment.newInstance(result);
                activity.packPriceFragment = ItemEditPricePackPriceFragment.newInstance(result);
                // Fragments exist before addTabs runs, since the adapter is filled with them.
                activity.addTabs(activity.vpPager);
            }

            // The overlay is hidden in both cases, so a failed load leaves an empty screen with no
            // tabs.
            activity.llLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the collected item and pack change lists in the background, then closes the activity
     * on success or shows a toast on failure.
     */
    private static class SaveChangesTask extends AsyncTask<String, String, Boolean> {
        private final WeakReference<ItemEditPriceActivity> weakActivity;
        private final String itemId;
        private final List<ItemFieldUpdateRecord> changes;
        private final List<ItemFieldUpdateRecord> pack1Changes;
        private final List<ItemFieldUpdateRecord> pack2Changes;
        private final List<ItemFieldUpdateRecord> pack3Changes;

        SaveChangesTask(ItemEditPriceActivity activity, String itemId, List<ItemFieldUpdateRecord> changes,
                        List<ItemFieldUpdateRecord> pack1Changes, List<ItemFieldUpdateRecord> pack2Changes,
                        List<ItemFieldUpdateRecord> pack3Changes) {
            weakActivity = new WeakReference<>(activity);
            this.itemId = itemId;
            this.changes = changes;
            this.pack1Changes = pack1Changes;
            this.pack2Changes = pack2Changes;
            this.pack3Changes = pack3Changes;
        }

        @Override
        protected void onPreExecute() {
            ItemEditPriceActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Writes run in the order item (pack number 0), then packs 1, 2 and 3; the first
            // exception skips the remaining writes.
            try {
                // Save inventory modifications
                if (changes.size() > 0)
                    ItemFieldUpdateData.saveItemChanges(itemId, 0, changes);

                // Save packs modifications
                if (pack1Changes != null && pack1Changes.size() > 0)
                    ItemFieldUpdateData.saveItemChanges(itemId, 1, pack1Changes);

                if (pack2Changes != null && pack2Changes.size() > 0)
                    ItemFieldUpdateData.saveItemChanges(itemId, 2, pack2Changes);

                if (pack3Changes != null && pack3Changes.size() > 0)
                    ItemFieldUpdateData.saveItemChanges(itemId, 3, pack3Changes);
            } catch (Exception e) {
                // A failed save returns false, so the activity stays open with its edits.
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ItemEditPriceActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // A null or false result shows the toast and returns without finishing.
            if (result == null || !result) {
                Toast.makeText(activity, "Unable to save changes", Toast.LENGTH_LONG).show();
                return;
            }

            // The activity closes after every successful save, even when the pause came from leaving the app.
            activity.finish();
        }

    }

    /**
     * Keeps two parallel lists indexed by tab position; addFrag appends to both so a fragment and
     * its title always share an index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Also read by onOptionsItemSelected through indexOf to find the tab of a given fragment.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
