/*
 * Home screen shown after login. It sends the user to the login screen when no one is logged in,
 * shows the current user and the time since the last sync, and builds a two-column grid of
 * navigation cards filtered by the device license through LicensePermissions. The card list is
 * shared by the adapter and a background LoadDataTask, which fills in each card's alert count and
 * then tells the adapter to redraw. Tapping a card starts the Intent stored on it, and the
 * overflow menu handles logout, sync, tools and about. Returning to the activity after it was
 * stopped recreates it, so counts and permissions are read again.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.repositories.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private MyAdapter myAdapter;

    /**
     * Plain data for one card. buttonId selects which count LoadDataTask computes, and alertCount
     * is overwritten there after construction.
     */
    private static class MainNavButton {

        public String buttonId = "";
        public int iconBackground = 0;
        public int iconImage = 0;
        public int alertCount = 0;
        public String mainText = "";
        public String secondaryText = "";
        /**
         * Started as-is when the card is tapped.
         */
        public Intent intentToOpen = null;

        public MainNavButton(String buttonId, int iconBackground, int iconImage, int alertCount, String mainText, String secondaryText, Intent intentToOpen) {
            this.buttonId = buttonId;
            this.iconBackground = iconBackground;
            this.iconImage = iconImage;
            this.alertCount = alertCount;
            this.mainText = mainText;
            this.secondaryText = secondaryText;
            this.intentToOpen = intentToOpen;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // set up the toolbar as the custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // assigning the RecyclerView Object to the xml View
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        Device mDevice = new Device();

        EmployeeData empData = new EmployeeData();

        // Two stores are read: the default preferences hold the auto-sync setting, and the private
        // file named by R.string.shared_prefs holds the last sync time.
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences mPrivatePrefs = getSharedPreferences(getResources().getString(R.string.shared_prefs), MODE_PRIVATE);

        // is the user logged in?  If not show the login screen.
        if (App.isLoggedIn() == false) {

            // Go to login screen
            startActivity(new Intent(this, MainLoginActivity.class));
            // finish followed by return stops the rest of onCreate, so no views are filled for a
            // user who is not logged in.
            finish();
            return;
        }

        String LoggedInUser = App.username;
        // A missing LastSyncDate defaults to 0, the epoch, so on a device that never synced the
        // hour difference is far above 48 and auto-sync triggers when enabled.
        Date mLastSyncDate = new Date(mPrivatePrefs.getLong("LastSyncDate", 0));
        boolean mEnableAutoSync = mSharedPrefs.getBoolean("EnableAutoSync", true);
        // Each difference is truncated to whole units: 119 minutes since the last sync gives
        // mCurHours 1 and mCurMins 119.
        long mCurHours = findHourDiff(mLastSyncDate, new Date());
        long mCurMins = findMinDiff(mLastSyncDate, new Date());

        // check to see if they should auto sync
        // if the sync period has lapsed go to the sync activity
        if (mEnableAutoSync == true) {

            // Auto-sync defaults to true when the preference is absent and fires once 48 whole
            // hours have passed; at 47 hours 59 minutes the home screen is still shown.
            if (mCurHours >= 48) {

                startActivity(new Intent(this, SyncActivity.class));
                finish();
            }
        }

        TextView mLastSyncMins = findViewById(R.id.tvLastSyncMins);
        TextView mCurUser = findViewById(R.id.tvCurrentUser);

        // The full name is used only when both parts are non-null and at least one is non-empty.
        // trim drops the extra space when one part is empty; otherwise the username is shown.
        Employee mCurrentEmp = empData.getEmployeeByUsername(App.username);

        if (mCurrentEmp != null &&
                mCurrentEmp.firstName != null &&
                mCurrentEmp.lastName != null &&
                (!mCurrentEmp.firstName.isEmpty() || !mCurrentEmp.lastName.isEmpty())) {

            mCurUser.setText((mCurrentEmp.firstName + " " + mCurrentEmp.lastName).trim());
        }
        else {
            mCurUser.setText(LoggedInUser);
        }

        // Hours are shown once at least one whole hour has passed, otherwise minutes, with a
        // singular unit for exactly 1. For example, 0 hours and 1 minute gives "Last synced 1
        // minute ago", and 3 hours gives "Last synced 3 hours ago".
        String AgoText = "Last synced " + ((mCurHours) > 0 ? (mCurHours == 1 ? mCurHours + " hour" : mCurHours + " hours") : (mCurMins == 1 ? mCurMins + " minute" : mCurMins + " minutes")) + " ago";

        mLastSyncMins.setText(AgoText);

        // determine if the user has access to the order module
        boolean IsOrdersAvailable = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "Orders");
        boolean IsItemsAvailable = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "Items");
        boolean IsReceivingAvailable = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "Receiving");

        // build the main nav items based on what the user has access to do.
        ArrayList<MainNavButton> menuItems = new ArrayList<>();

        // Cards appear in the grid in the order of these adds, two per row. Under the
        // LicensePermissions rules, a Basic device gets Orders, Shelf Tags and Inventory. An
        // Advanced device adds Items, and only Ultimate adds Receiving and Inventory Adjustments.
        if (IsOrdersAvailable) {

            // Every card starts with alertCount 0, so no badge shows until LoadDataTask has filled
            // in the counts.
            menuItems.add(
                    new MainNavButton("orders", R.drawable.circle_background_blue, R.drawable.ic_cart_white_256dp, 0, "Orders", "Create Purchase Orders", new Intent(MainActivity.this, OrderSummaryActivity.class))
            );
        }

        if (IsReceivingAvailable) {

            menuItems.add(
                    new MainNavButton("receiving", R.drawable.circle_background_amber, R.drawable.ic_checklist_white_256dp, 0, "Receiving", "Receive Purchase Orders", new Intent(MainActivity.this, ReceivingSummaryActivity.class))
            );
        }

        if (IsItemsAvailable) {

            menuItems.add(
                    new MainNavButton("itemEdit", R.drawable.circle_background_green, R.drawable.ic_pencil_white_256dp, 0, "Items", "Maintain Inventory Items", new Intent(MainActivity.this, ItemEditSummary.class))
            );
        }

        // Shelf Tags and Inventory reuse the Orders permission, and Inventory Adjustments reuses
        // the Receiving permission, rather than having actions of their own.
        if (IsOrdersAvailable) {

            menuItems.add(
                    new MainNavButton("shelfTags", R.drawable.circle_background_pink, R.drawable.ic_shelftag_printer_120dp, 0, "Shelf Tags", "Create Shelf Tags", new Intent(MainActivity.this, ShelfTagsSummaryActivity.class))
            );
        }

        if (IsReceivingAvailable) {

            menuItems.add(
                    new MainNavButton("inventoryAdj", R.drawable.circle_background_purple, R.drawable.ic_change_ui_white_128, 0, "Inventory Adjustments", "Adjust On Hand Levels", new Intent(MainActivity.this, InventoryAdjustmentSummaryActivity.class))
            );
        }

        if (IsOrdersAvailable) {

            menuItems.add(
                    new MainNavButton("scannedInventory", R.drawable.circle_background_orange, R.drawable.ic_one_two_lines_white_256dp, 0, "Inventory", "Do a Physical Inventory", new Intent(MainActivity.this, ScannedInventorySummaryActivity.class))
            );
        }

        // set up the adapter
        myAdapter = new MyAdapter(MainActivity.this, menuItems);

        // using AppCompatActivity getApplicationContext() for setting context on recyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

        // assign the recycler view the adapter
        recyclerView.setAdapter(myAdapter);

        // now connect to the background thread to load up the data to show a count of each type that needs to be syncd, etc.
        new LoadDataTask(MainActivity.this, menuItems).execute();
    }

    /**
     * Reads the clicked view's id and discards it; card taps are handled through MyHolder instead.
     */
    @Override
    public void onClick(View view) {

        view.getId();
    }

    //In Activity class you need to override onRestart()
    @Override
    public void onRestart() {

        // Finishing and restarting with the same Intent recreates the screen. This recomputes the
        // login check, sync age, license filtering and alert counts whenever the user comes back
        // from a stopped state.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }



    /**
     * Returns the hour difference between two Dates
     */
    private static long findHourDiff(Date startDate, Date endDate) {

        // milliseconds
        long different = endDate.getTime() - startDate.getTime();

        // TimeUnit.convert truncates toward zero, so 5,400,000 ms (90 minutes) yields 1. A start
        // date after the end date gives a negative result.
        return TimeUnit.HOURS.convert(different, TimeUnit.MILLISECONDS);
    }

    public static long findMinDiff(Date startDate, Date endDate) {

        // milliseconds
        long different = endDate.getTime() - startDate.getTime();

        // Same truncation in minutes: 119,999 ms yields 1.
        return TimeUnit.MINUTES.convert(different, TimeUnit.MILLISECONDS);
    }

    public void OnSendClick(View view) {

        // An enum extra is stored as a Serializable, so the receiver must read it back under the
        // same "uploadType" key.
        Intent uploadAct = new Intent(MainActivity.this, UploadActivity.class);
        uploadAct.putExtra("uploadType", UploadActivity.UploadType.All);
        startActivity(uploadAct);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The instanceof guard leaves any other Menu implementation with its default icon
        // behavior.
        if (menu instanceof MenuBuilder) {

            MenuBuilder m = (MenuBuilder) menu;
            // shows icons on the PopupMenu for the full toolbar overflow
            m.setOptionalIconsVisible(true);
        }

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_nav, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Logout and Sync both finish this screen so Back does not return to it; Tools and
            // About leave it on the back stack.
            case R.id.main_menu_logout:

                App.logout();

                // go back to login page.
                startActivity(new Intent(MainActivity.this, MainLoginActivity.class));
                finish();

                return true;

            case R.id.main_menu_sync_data:

                startActivity(new Intent(MainActivity.this, SyncActivity.class));
                finish();

                return true;

            case R.id.main_menu_tools:

                startActivity(new Intent(MainActivity.this, ToolsActivity.class));

                return true;

            case R.id.main_menu_about:

                startActivity(new Intent(this, AboutUsActivity.class));

                return true;

            default:

                // Unhandled ids are passed to the base class so the framework can process them.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills in alert counts off the main thread. The weak reference lets the activity be collected
     * if it goes away before the task ends, and onPostExecute checks for that case.
     */
    private static class LoadDataTask extends AsyncTask<Void, Boolean, List<MainNavButton>> {

        private final WeakReference<MainActivity> weakActivity;
        List<MainNavButton> buttons;

        LoadDataTask(MainActivity mainActivity, List<MainNavButton> mainButtons) {

            weakActivity = new WeakReference<>(mainActivity);
            this.buttons = mainButtons;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<MainNavButton> doInBackground(Void... Void) {

            // Works on the same list and button objects the adapter already holds, so counts are
            // written in place; onPostExecute then reassigns the list and triggers a redraw.
            List<MainNavButton> mainButtons = this.buttons;

            try {

                // Each count is reset to 0 before its lookup, so a card whose id has no case shows
                // no badge.
                for (MainNavButton mainButton : mainButtons) {

                    mainButton.alertCount = 0;

                    switch (mainButton.buttonId) {
                        case "orders":
                            mainButton.alertCount = OrderData.getNotificationCount();
                            break;

                        case "receiving":
                            mainButton.alertCount = ReceivingDocData.getNotificationCount();
                            break;

                        // Sums the sizes of the pending price, tax, discount-delete and discount
                        // update repositories into a single count.
                        case "quickItemEdit":

                            mainButton.alertCount =  (DataManager.getInstance().getItemPriceUpdateRepository().findAll().size() +
                                    DataManager.getInstance().getItemTaxUpdateRepository().findAll().size() +
                                    DataManager.getInstance().getItemDiscountDeleteUpdateRepository().findAll().size() +
                                    DataManager.getInstance().getItemDiscountUpdateRepository().findAll().size());
                            break;

                        case "itemEdit":

                            // The changed-item count is narrowed to int by the cast.
                            mainButton.alertCount = (int)InventoryItem.getChangedItemCount();
                            break;

                        case "shelfTags":

                            mainButton.alertCount = ShelfTagsData.getNotificationCount();
                            break;

                        case "inventoryAdj":

                            mainButton.alertCount = InventoryAdjustmentData.getNotificationCount();
                            break;

                        case "scannedInventory":

                            mainButton.alertCount = ScannedInventoryData.getNotificationCount();
                            break;

                        default:
                            mainButton.alertCount = 0;
                            break;
                    }
                }
            }
            catch (Exception ex) {

                // An exception ends the loop early. Cards already visited keep their new counts,
                // later ones keep the values they had, and the list is still returned and drawn.
                ex.printStackTrace();
            }

            return mainButtons;
        }

        @Override
        protected void onProgressUpdate(Boolean... booleans) {

            super.onProgressUpdate(booleans);

        }

        @Override
        protected void onPostExecute(List<MainNavButton> listItems) {
            super.onPostExecute(listItems);

            MainActivity mainActivity = weakActivity.get();
            // Skips the update if the activity was collected, is finishing or is destroyed, for
            // example after onRestart or a logout replaced it.
            if ((mainActivity == null) || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                return;
            }

            // put it on the adapter memory
            mainActivity.myAdapter.listItems = listItems;

            // tell the adapter the data changed so the counts are redrawn
            mainActivity.myAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onCancelled(List<MainNavButton> results) {
            super.onCancelled(results);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    // Interface to allow custom button listener
    private interface ListItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Inner, non-static class, so the click listeners it binds can call the activity's
     * startActivity directly.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        private final WeakReference<MainActivity> weakActivity;
        List<MainNavButton> listItems;

        public MyAdapter(MainActivity activity, List<MainNavButton> listItems) {
            this.weakActivity = new WeakReference<>(activity);
            this.listItems = listItems;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            //Inflating the layout and assigning to inflater View
            View inflaterView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_card_main_nav_button, parent, false);

            // assigning inflaterView to view holder
            MyHolder holder = new MyHolder(inflaterView);

            //returning holder
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {

            // get the specific list item, it's a blue print of the current row
            MainNavButton item = listItems.get(position);

            // set the holder information based on the current row from list items
            holder.ivIcon.setBackgroundResource(item.iconBackground);
            holder.ivIcon.setImageResource(item.iconImage);
            holder.tvMain.setText(item.mainText);
            holder.tvSecondary.setText(item.secondaryText);

            // Badge rules: a count of 0 or less hides the view, 1 to 99 shows the number, and
            // larger counts show "!" (a count of 150 shows "!").
            if (item.alertCount > 0) {

                if (item.alertCount <= 99)
                    holder.tvAlertCount.setText(String.valueOf(item.alertCount));
                else
                    holder.tvAlertCount.setText("!");

                holder.tvAlertCount.setVisibility(View.VISIBLE);
            }
            else {

                // GONE is set explicitly because a recycled holder may still show a badge from an
                // earlier card.
                holder.tvAlertCount.setVisibility(View.GONE);
            }

            // Implement the custom interface
            holder.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {

                   startActivity(item.intentToOpen);
                }
            });
        }

        @Override
        public int getItemCount() {

            // returning under the size of the listItems
            return listItems.size();
        }
    }

    /**
     * Static holder that looks up the card views once and forwards row clicks to the listener set
     * during binding.
     */
    private static class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvMain;
        TextView tvSecondary;
        ImageView ivIcon;
        TextView tvAlertCount;

        private ListItemClickListener listItemClickListener;

        public MyHolder(View itemView) {
            super(itemView);

            //mapping the id value using findViewById
            tvMain = itemView.findViewById(R.id.tvMain);
            tvSecondary = itemView.findViewById(R.id.tvSecondary);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvAlertCount = itemView.findViewById(R.id.tvAlertCount);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is assigned in onBindViewHolder, which runs before the row is
            // displayed, so it is in place by the time a click arrives.
            listItemClickListener.onItemClickListener(v, getLayoutPosition());
        }

        public void setListItemClickListener(ListItemClickListener listItemClickListener) {

            this.listItemClickListener = listItemClickListener;
        }
    }
}
