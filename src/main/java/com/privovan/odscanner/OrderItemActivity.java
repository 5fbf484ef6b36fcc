/*
 * Screen for building an order by scanning. Each scanned code is looked up in local item, order
 * and vendor data on a background task and shown with its stored quantity and vendor. The
 * displayed item's quantity and vendor are written back to the current order group whenever
 * another item is scanned, the group changes or the screen pauses. License permissions read in
 * onCreate decide which tabs (details, order history, sales) exist and which remote lookups run
 * after a scan. Remote results land in activity fields, and each tab redraws from those fields
 * when its task finishes or its page is selected. The code shown in tvUPC doubles as state: blank
 * means no item is shown, and an equal rescan raises the quantity instead of looking the code up
 * again.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privovan.odscanner.VendorItemData.vendorsForItemResults;
import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.api.ODScannerAPI;
import com.privovan.odscanner.api.models.GetItemSalesTotalsResponse;
import com.privovan.odscanner.helpers.DateHelper;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.IntegerHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three fragment interaction handlers are empty. What the fragments display is pushed in by
 * the update methods below, which find the fragments' views by id through the activity.
 */
public class OrderItemActivity extends ScanActivity implements OrderItemDetailsFragment.OnFragmentInteractionListener,
                                                      OrderItemHistoryFragment.OnFragmentInteractionListener,
														OrderItemSalesHistoryFragment.OnFragmentInteractionListener {
	/**
	 * Set by GetItemTask just before the add-item flow starts, and invoked from onAddItemFinish to
	 * re-run the lookup for the added code.
	 */
	private AddItemFinishedListener addItemFinishedListener;
	private Device mDevice;
	private EditText etOrderQty;
	private TextView tvItemDescription;
	private TextView tvBrand;
	private TextView tvOrderGroup;
	private TextView tvOrderGroupLabel;
	private LinearLayout layReadyMsg;
	private LinearLayout layOrderQty;
	private LinearLayout layItemDetails;
	private TextView tvUPC;
	private TextView tvReadySubMsg;
	private Spinner spVendor;
	private ListView lvVendorDeals;
	private Integer mSelectedTabPosition = 0;
	/**
	 * Spinner position of the chosen vendor, used as an index into mVendorItems by
	 * updateSelectedVendorUI.
	 */
	private Integer mSelectedVendorPosition = 0;
	/**
	 * Order group that quantities are saved under and loaded from. An empty string means no group,
	 * which the group dialog lists as "None".
	 */
	private String mOrderGroup = "";
	/**
	 * Group last tapped in the group dialog's list. It is kept between dialogs, so pressing OK
	 * without a new tap reuses the earlier choice.
	 */
	private String mSelectedOrderGroup = "";
	/**
	 * Permission flags, filled in onCreate from the device license. They decide which tabs are
	 * added and which background lookups displayScannedItem starts.
	 */
	private Boolean mShowVendor = false;
	private Boolean mShowOrderHistory = false;
	private Boolean mShowSalesHistory = false;
	private Boolean mShowInStorePrice = false;
	private ViewPager vpPager;
	private TabLayout tabLayout;
	/**
	 * Results of the background lookups for the displayed item. Null means the lookup failed,
	 * which the tab update methods show as an "Unable To Load" message.
	 */
	private List<ItemHistory> mOrderHistoryDetails;
	private List<GetItemSalesTotalsResponse> mSalesTotals;
	private List<vendorsForItemResults> mVendorItems;
	private InStorePricing mInStorePricing;
	/**
	 * Quantity given to a newly shown item with nothing on order: 1 when the DefaultOrderQty
	 * preference is on, otherwise 0.
	 */
	private Integer DefOrderQty = 0;

	/**
	 * Last menu id and click time, used by onOptionsItemSelected to ignore quick repeat taps.
	 */
	private final LastClickedButton lastClicked = new LastClickedButton();

	/**
	 * Icons for the three tabs, in Details, History, Sales order.
	 */
	private final int[] tabIcons = {
			R.drawable.ic_info_black_outline_48dp,
			R.drawable.ic_history_black_48dp,
			R.drawable.ic_graph_sales_up_64dp
	};

	/**
	 * Created with the activity so onCreate can configure the details fragment before addTabs
	 * hands the fragments to the pager.
	 */
	private OrderItemDetailsFragment orderItemDetailsFragment = new OrderItemDetailsFragment();
	private OrderItemHistoryFragment orderItemHistoryFragment = new OrderItemHistoryFragment();
	private OrderItemSalesHistoryFragment orderItemSalesHistoryFragment = new OrderItemSalesHistoryFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_item);

		mDevice = new Device();

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Find and set the controls
		final ImageButton btnDecrease = findViewById(R.id.btnDecreaseOrder);
		final ImageButton btnIncrease = findViewById(R.id.btnIncreaseOrder);
		tvReadySubMsg = findViewById(R.id.tvReadySubMsg);
		tvUPC = findViewById(R.id.tvUPC);
		tvOrderGroup = findViewById(R.id.tvOrderGroup);
		tvOrderGroupLabel = findViewById(R.id.tvOrderGroupLabel);
		tvBrand = findViewById(R.id.tvBrand);
		tvItemDescription = findViewById(R.id.tvItemDescription);
		etOrderQty = findViewById(R.id.etOrderQty);
		spVendor = findViewById(R.id.spinner1);
		lvVendorDeals = findViewById(R.id.lvVendorDeals);
		layReadyMsg = findViewById(R.id.layReadyMsg);
		layOrderQty = findViewById(R.id.layOrderQty);
		layItemDetails = findViewById(R.id.layItemDetails);
		LinearLayout llProductDetails = findViewById(R.id.llProductDetails);
		vpPager = findViewById(R.id.vpPager);
		tabLayout = findViewById(R.id.tabs);

		// Ties the tab strip to the pager; the tabs come from the pager adapter's titles once
		// addTabs sets it below.
		tabLayout.setupWithViewPager(vpPager);

		// Starts in the empty state with tvUPC blank, so nothing is saved until an item is shown.
		showReadyToScan();

		mShowVendor = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "ViewVendorOrdering");
		mShowOrderHistory = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "ViewOrderHistory");
		mShowInStorePrice = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "ViewInStorePricing");
		Boolean showItemDetails = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "ViewOrderDetails");
		// The Sales tab checks the same ViewOrderHistory action as the History tab, so the two
		// appear or disappear together.
		mShowSalesHistory = LicensePermissions.ActionAllowed(mDevice.getDeviceLicense(), "ViewOrderHistory");

		// Vendor permission governs the whole product details area and the Details tab. The
		// pricing and item-detail toggles only apply when it is granted.
		if (mShowVendor) {
			llProductDetails.setVisibility(View.VISIBLE);

			// Show in store pricing if enabled
			if (mShowInStorePrice) {
				orderItemDetailsFragment.showInstorePricing();
			} else {
				orderItemDetailsFragment.hideInstorePricing();
			}

			// Determine whether we show item details in the item view.
			if (showItemDetails) {
				orderItemDetailsFragment.showItemDetails();
			} else {
				orderItemDetailsFragment.hideItemDetails();
			}
		} else {
			llProductDetails.setVisibility(View.GONE);
		}

		// Must follow the permission checks, since addTabs adds a page only for each granted flag.
		addTabs(vpPager);

		// Tabs are told apart by their titles, because positions shift when a tab is left out.
		vpPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				mSelectedTabPosition = position;
				CharSequence title = vpPager.getAdapter().getPageTitle(position);

				// contentEquals compares the title text; a page whose title matches none of these
				// triggers no refresh.
				if ("Details".contentEquals(title)) {
					// Tab #1 is selected
					updateItemDetailsTabUI();
				} else if ("History".contentEquals(title)) {
					// Tab #2 is selected
					updateOrderHistoryTabUI();
				} else if ("Sales".contentEquals(title)) {
					// Tab #3 is selected
					updateSalesTotalsTabUI();
				}
			}
		});

        // With the DefaultOrderQty preference on, a newly shown item with nothing on order starts
        // at 1 instead of 0.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        if(sharedPref.getBoolean("DefaultOrderQty", false))
        {
            DefOrderQty = 1;
        }

		// Select-all on focus lets a typed number replace the old one. Long click is off, and
		// onCreateActionMode returns false, so the cut/copy/paste bar never appears.
		etOrderQty.setSelectAllOnFocus(true);
		etOrderQty.setLongClickable(false);
		etOrderQty.setCustomSelectionActionModeCallback(new ActionMode.Callback(){

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

		});
		 // When the field loses focus, the keyboard is hidden and an emptied field is reset to
		 // "0", so later parsing sees a number.
		 etOrderQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {

	                if (!hasFocus) {
                        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (etOrderQty.getText().toString().isEmpty()) {
							etOrderQty.setText("0");
						}
                    }
                }

	        });

		 // Enter hides the keyboard and drops focus: setFocusable(false) clears focus, firing the
		 // focus listener above, and setFocusableInTouchMode(true) makes the field focusable again
		 // for the next touch. Returning true consumes the key.
		 etOrderQty.setOnKeyListener(new View.OnKeyListener() {

	         public boolean onKey(View v, int keyCode, KeyEvent event) {
	             // If the key is the "enter" button
	             if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
	            	 InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	 // Cancel focus to force onFocusListener to hide keyboard.
						etOrderQty.setFocusable(false);
						etOrderQty.setFocusableInTouchMode(true);
	            	 return true;
	             }
	             return false;
	         }
	     });

		 // The plus button first takes focus from the field so the focus listener can fill an
		 // empty value. It then reads the text, with blank counting as 0, and adds one.
		 btnIncrease.setOnClickListener(new View.OnClickListener() {
	         @Override public void onClick(View view) {

	        	 // If Order Quantity edit control has focus, then take focus away
	             if (etOrderQty.hasFocus()) {
						etOrderQty.setFocusable(false);
						etOrderQty.setFocusableInTouchMode(true);
	             }

					Integer qty = 0;
					String sQty = etOrderQty.getText().toString();
					if (sQty.trim().length() > 0) {
						qty = Integer.parseInt(sQty);
					}
					qty++;
					etOrderQty.setText(qty.toString());

				}
	     });

		 // The minus button works like plus but never goes below zero: 0 stays 0, and 1 becomes 0.
		 btnDecrease.setOnClickListener(new View.OnClickListener() {
	         @Override public void onClick(View view) {

	        	// If Order Quantity edit control has focus, then take focus away
	             if (etOrderQty.hasFocus()) {
						etOrderQty.setFocusable(false);
						etOrderQty.setFocusableInTouchMode(true);
	             }

	             Integer qty = 0;
	             String sQty = etOrderQty.getText().toString();
	             if (sQty.trim().length() > 0) {
	            	 qty = Integer.parseInt(sQty);
	             }
	             if (qty >= 1) {
	               --qty;
	             }
	             etOrderQty.setText(qty.toString());
			 }
	     });

		 // Fires on user picks and also when displayScannedItem calls setSelection, so the vendor
		 // details and deals follow the spinner.
		 spVendor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
         	    	// Remember which vendor is selected
			 		mSelectedVendorPosition = position;

			 		// Update the UI with the selected vendor information
			 		updateSelectedVendorUI();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	}

	/**
	 * Whole numbers are formatted without decimals and anything else with two, in the default
	 * locale: 4.0 gives "4", 2.5 gives "2.50", 1.234 gives "1.23".
	 */
	public String roundDecimal(double decimal) {
		String value;

		// A value equal to its ceiling has no fractional part.
		if (decimal == Math.ceil(decimal)) {
			value = String.format("%.0f", decimal);
		}
		else {
			value = String.format("%.2f", decimal);
		}

		return value;
	}



	@Override
	protected void onPause() {
		super.onPause();

		// An empty field is filled before saving so savePrevItemOrderQty stores 0 rather than
		// working on blank text.
		if (etOrderQty.getText().toString().isEmpty()) {
			etOrderQty.setText("0");
		}
		savePrevItemOrderQty();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onScan(final String barcode) {
		// Saves the quantity and vendor of the item still on screen before the lookup replaces it.
		savePrevItemOrderQty();

		// The lookup reads and writes views and starts an AsyncTask, so it is posted to the UI
		// thread. Passing true lets an unknown code open the add-item flow.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getScannedItem(barcode, true);
			}
		});

	}

	@Override
	protected void onAddItemFinish(String barcode) {
		// Forwards the added code to the listener that GetItemTask installs just before showing
		// the add-item flow.
		addItemFinishedListener.onAddItemFinished(barcode);
	}

	@SuppressWarnings("unused")
	@Override
	public void onFragmentInteraction(Uri uri){
		//you can leave it empty
	}

	@SuppressWarnings("unused")
	@Override
	public void onOrderHistoryFragmentInteraction(Uri uri) {
		//you can leave it empty
	}

	@SuppressWarnings("unused")
	@Override
	public void onSalesHistoryFragmentInteraction(Uri uri) {
		//you can leave it empty
	}

	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		// Turns on icons in the overflow menu. setOptionalIconsVisible is a restricted
		// support-library call, hence the inspection suppression.
		if (menu instanceof MenuBuilder) {
			MenuBuilder m = (MenuBuilder) menu;
			//noinspection RestrictedApi
			m.setOptionalIconsVisible(true);
		}

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_item_menu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// A second tap on the same menu item within 1000 ms is swallowed, and the stored time is
		// refreshed so a steady stream of taps stays ignored. Taps at 0, 600 and 1300 ms on one
		// item run only the first, since 1300 is within 1000 ms of 600.
		if ((SystemClock.elapsedRealtime() - lastClicked.clickTime) < 1000 && String.valueOf(id).equals(lastClicked.buttonId)) {
			lastClicked.clickTime = SystemClock.elapsedRealtime();
			return true;
		}
		// Any tap that gets through becomes the reference for the next check.
		lastClicked.buttonId = String.valueOf(id);
		lastClicked.clickTime = SystemClock.elapsedRealtime();

		// Group change and search are matched in the switch, and cancel after it. Any other id,
		// such as home/up, goes to the superclass.
		switch (id) {
			case R.id.menu_group:
				showOrderGroupDialog();
				return true;
			case R.id.menu_search:
				showUPCSearchDialog();
				return true;
		}
		if (id == R.id.menu_cancel) {
			deleteItemFromOrder();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ready state hides the item details and quantity, and shows the current group under the ready
	 * message. It also blanks tvUPC, which savePrevItemOrderQty and getScannedItem treat as no
	 * item shown.
	 */
	protected void showReadyToScan() {
		layReadyMsg.setVisibility(View.VISIBLE);

		tvReadySubMsg.setText(mOrderGroup);
		layItemDetails.setVisibility(View.GONE);
		layOrderQty.setVisibility(View.GONE);
		tvUPC.setText("");
	}

	/**
	 * On OK, a typed group name takes precedence over a pick from the list of existing groups.
	 */
	protected void showOrderGroupDialog(){
		final OrderData orderData = new OrderData(this);
		// The displayed item is saved under the old group before the group can change.
		savePrevItemOrderQty();

		LayoutInflater inflater = LayoutInflater.from(this);
		View promptsView = inflater.inflate(R.layout.popup_change_order_groups, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(OrderItemActivity.this, R.style.AlertDialog));

		// Set the popup layout on the dialog builder
		alertDialogBuilder.setView(promptsView);

		final EditText etNewGroupName = promptsView.findViewById(R.id.etNewGroupName);
		final ListView groupList = promptsView.findViewById(R.id.lvGroups);

		// The list gets a "None" entry at the end, which maps to the empty group.
		List<String> orderGroups = OrderData.getOrderGroups();

		String emptyValue = "None";

		// Add the "None" option to the list
		orderGroups.add(emptyValue);

		// Single-choice rows from the platform layout; getView returns the default row unchanged.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, android.R.id.text1, orderGroups){
			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {

				//Cast the list view each item as text view
				final TextView item = (TextView) super.getView(position, convertView, parent);


				return item;
			}
		};
		groupList.setAdapter(arrayAdapter);
		groupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				String item = (String)groupList.getItemAtPosition(position);


				// "None" becomes the empty string, the value that means no group.
				if (item.equals("None")) {
					item = "";
				}

				mSelectedOrderGroup = item;
			}

		});



		alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int id) {
						String groupName = etNewGroupName.getText().toString();

						// A typed name wins over any list pick. With neither, mSelectedOrderGroup
						// keeps its earlier value, which starts as the empty group.
						if (!groupName.isEmpty()) {
							// If new group name was supplied then use it
							mOrderGroup = groupName;
						} else {
							// Otherwise use the group selected in the list.
							mOrderGroup = mSelectedOrderGroup;
						}
						// Returns to the ready state so the shown item, which belongs to the old
						// group, is not left on screen under the new one.
						showReadyToScan();
						dialog.cancel();
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

		alertDialogBuilder.setView(promptsView);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Hide title bar
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// show it
		alertDialog.show();
	}

	/**
	 * Removes the displayed code from the current group, then goes to the ready state. Blanking
	 * tvUPC there also stops onPause and the next scan from saving the deleted item back.
	 */
	protected void deleteItemFromOrder() {
		final OrderData orderData = new OrderData(this);
		String upc = tvUPC.getText().toString();

		// The item is removed from the group it is stored under.
		orderData.deleteOrderItem(upc, mOrderGroup);

		showReadyToScan();

	}

	/**
	 * Writes the displayed item's quantity and chosen vendor into the current group. It runs
	 * before a new lookup, before a group change and on pause.
	 */
	public void savePrevItemOrderQty() {
		final OrderData orderData = new OrderData(this);
		final VendorItemData vendorItemData = new VendorItemData(this);

		String upc = tvUPC.getText().toString();
		String sOrderQty = etOrderQty.getText().toString();

		// Nothing is saved when no item is shown (blank code) or while the view still holds the
		// "[UPC]" text. A blank quantity is saved as 0.
		if (upc.trim().equals("") || upc.equals("[UPC]")) {
			return;
		} else if (sOrderQty.trim().isEmpty()) {
			sOrderQty = "0";
		}

		String vendorId = "";
		// Vendor id comes from the spinner position in mVendorItems. With no vendor list or no
		// selection the lookup throws, and the item is saved with an empty vendor id.
		try {
			int vendorIndex = spVendor.getSelectedItemPosition();
			vendorId = mVendorItems.get(vendorIndex).VendorID;
		} catch (Exception ex){

		}

		// Save the previous displayed item quantity and vendor anytime we get a new item.
		OrderData.SetItemOrderQty(mOrderGroup, vendorId, upc, Integer.parseInt(sOrderQty));
	}


	/**
	 * Entry point for a scanned or searched code; useAddItemAsCallBack controls whether an unknown
	 * code opens the add-item flow.
	 */
	public void getScannedItem(final String barcode, boolean useAddItemAsCallBack){
		String lastUpc = tvUPC.getText().toString();
		String lastOrderQty = etOrderQty.getText().toString();

		// Empty codes and the literal text "null" are ignored.
		if (barcode.isEmpty() || barcode.equals("null")) {
			return;
		}

		// Check if scanned barcode is not same as the last scanned barcode.
		if (!lastUpc.equals(barcode)) {
			// This is a new scanned barcode so look up the details
			new GetItemTask(OrderItemActivity.this, barcode, useAddItemAsCallBack).execute( barcode );
		} else {
			// This is the same barcode as the one that was just scanned so just increase current qty
			Integer qty = IntegerHelper.tryParse(lastOrderQty, 0);
			// On an equal rescan the quantity on screen rises by one without a lookup; unparseable
			// text counts as 0, so it becomes 1. tvUPC holds the ItemID for known items, so this
			// matches only when the scanned code is that ItemID.
			++qty;
			etOrderQty.setText(qty.toString());
		}
	}

	/**
	 * The list and message views are found by id and are null when the Sales page's view is not in
	 * the layout. In that case nothing changes until the page is selected or the task finishes.
	 */
	public void updateSalesTotalsTabUI(){
		ListView lvSalesTotalsList = findViewById(R.id.lvSalesTotals);
		TextView tvInfo = findViewById(R.id.tvSalesTotalsMsg);

		if ((lvSalesTotalsList != null) && (tvInfo != null)) {
			// Null means the task failed; an empty list means the request worked but returned no
			// rows.
			if (mSalesTotals != null) {
				// A new adapter is set on each call, so the list always reflects the latest
				// result.
				SalesTotalsAdapter adapter = new SalesTotalsAdapter(this, mSalesTotals);
				lvSalesTotalsList.setAdapter(adapter);

				// Display message if no results
				if (!mSalesTotals.isEmpty()) {
					tvInfo.setVisibility(View.GONE);
				} else {
					tvInfo.setText("No History Data Found");
					tvInfo.setVisibility(View.VISIBLE);
				}
			} else {
				tvInfo.setText("Unable To Load Sales Total Data");
				tvInfo.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Same pattern as the Sales page, drawing from mOrderHistoryDetails on the History page.
	 */
	public void updateOrderHistoryTabUI(){
		ListView lvOrderHistoryList = findViewById(R.id.history_list);
		TextView tvInfo = findViewById(R.id.tvMsg);

		if ((lvOrderHistoryList != null) && (tvInfo != null)) {
			if (mOrderHistoryDetails != null) {
				ItemHistoryAdapter adapter = new ItemHistoryAdapter(this, mOrderHistoryDetails);
				lvOrderHistoryList.setAdapter(adapter);

				// Display message if no results
				if (!mOrderHistoryDetails.isEmpty()) {
					tvInfo.setVisibility(View.GONE);
				} else {
					tvInfo.setText("No History Data Found");
					tvInfo.setVisibility(View.VISIBLE);
				}
			} else {
				tvInfo.setText("Unable To Load History Data");
				tvInfo.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * The Details page draws from two sources, the chosen vendor and the store pricing, and both
	 * are redrawn.
	 */
	public void updateItemDetailsTabUI(){
		updateSelectedVendorUI();
		updateInStorePricingUI();
	}


	/**
	 * Shows price, MSRP, minimum/multiple, case pack and status for the vendor at
	 * mSelectedVendorPosition, then that vendor's deals from local deal data.
	 */
	public void updateSelectedVendorUI() {
		vendorsForItemResults selectedVendor = null;

		if (mVendorItems != null && !mVendorItems.isEmpty()) {
			selectedVendor = mVendorItems.get(mSelectedVendorPosition);


			if (selectedVendor != null) {
				NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();

				TextView tvWholesale = findViewById(R.id.tvWholesale);
				TextView tvMSRP = findViewById(R.id.tvMSRP);
				ImageView img = findViewById(R.id.ivItemStatus);
				TextView tvMinMult = findViewById(R.id.tvVendorMinMult);
				TextView tvCasePack = findViewById(R.id.tvCasePack);

				// The vendor fields are filled only when tvWholesale is found.
				if (tvWholesale != null) {
					tvWholesale.setText(defaultFormat.format(selectedVendor.Wholesale));
					tvMSRP.setText(defaultFormat.format(selectedVendor.MSRP));
					// Minimum and multiple show as min/mult: 6 and 2.5 give "6/2.50".
					tvMinMult.setText(roundDecimal(selectedVendor.MinimumQty) + "/" + roundDecimal(selectedVendor.MultipleQty));
					tvCasePack.setText(selectedVendor.CasePack);

					// Any status other than ACTIVE, in any letter case, shows the status icon.
					if (selectedVendor.ItemStatus.equalsIgnoreCase("ACTIVE")) {
						img.setVisibility(View.GONE);
					} else {
						img.setVisibility(View.VISIBLE);
					}

				}

				// Display the deals for this vendor item
				VendorItemDealData itemDealData = new VendorItemDealData(getApplicationContext());

				// Deals are looked up by item, vendor and vendor item id, so each vendor in the
				// spinner shows its own deals.
				List<VendorItemDeal> vendorDeals = itemDealData.getDeals(selectedVendor.ItemID, selectedVendor.VendorID, selectedVendor.VendorItemID);
				VendorDealsAdapter adapter = new VendorDealsAdapter(OrderItemActivity.this, vendorDeals);
				lvVendorDeals.setAdapter(adapter);
			}
		}

	}

	/**
	 * Fills the store pricing rows from mInStorePricing, or hides them and shows a load failure
	 * when it is null.
	 */
	public void updateInStorePricingUI() {
		TextView tvPricingMsg = findViewById(R.id.tvPricingMsg);
		LinearLayout llPricingRow1 = findViewById(R.id.llPricingRow1);
		LinearLayout llPricingRow2 = findViewById(R.id.llPricingRow2);
		LinearLayout llPricingRow3 = findViewById(R.id.llPricingRow3);


		// The message and first row are checked before any pricing view is touched; when they are
		// missing nothing changes.
		if ((tvPricingMsg != null) && (llPricingRow1 != null)) {


			if (mInStorePricing != null) {
				tvPricingMsg.setVisibility(View.GONE);
				llPricingRow1.setVisibility(View.VISIBLE);
				llPricingRow2.setVisibility(View.VISIBLE);
				llPricingRow3.setVisibility(View.VISIBLE);

				NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();

				TextView tvStorePrice = findViewById(R.id.store_price);
				TextView tvStoreSpecial = findViewById(R.id.store_special);
				TextView tvOnHand = findViewById(R.id.on_hand);
				TextView tvMinMax = findViewById(R.id.par_min_max);
				TextView tvActiveOrders = findViewById(R.id.active_orders);
				TextView tvOpenOrders = findViewById(R.id.open_orders);

				// A special of zero shows as "N/A" instead of a zero price.
				if (mInStorePricing.storeSpecial != 0) {
					tvStoreSpecial.setText(defaultFormat.format(mInStorePricing.storeSpecial));
				} else {
					tvStoreSpecial.setText("N/A");
				}

				tvStorePrice.setText(defaultFormat.format(mInStorePricing.storePrice));
				tvOnHand.setText(roundDecimal(mInStorePricing.onHand));
				tvActiveOrders.setText(roundDecimal(mInStorePricing.activeOrders));
				tvOpenOrders.setText(roundDecimal(mInStorePricing.openOrders));
				// Par min and max join as min/max: 2 and 6 give "2/6".
				tvMinMax.setText(roundDecimal(mInStorePricing.parMin) + "/" + roundDecimal(mInStorePricing.parMax));
			} else {
				tvPricingMsg.setText("Unable To Load Pricing Data");
				tvPricingMsg.setVisibility(View.VISIBLE);
				llPricingRow1.setVisibility(View.GONE);
				llPricingRow2.setVisibility(View.GONE);
				llPricingRow3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a loading message and an empty list on the Sales page. The empty list uses
	 * ItemHistoryAdapter, whose count of zero is all that matters here.
	 */
	public void displayItemSalesHistoryLoading() {
		ListView lvSalesTotalsList = findViewById(R.id.lvSalesTotals);
		TextView tvInfo = findViewById(R.id.tvSalesTotalsMsg);

		if (tvInfo != null) {
			tvInfo.setText("Loading Sales Totals");
			tvInfo.setVisibility(View.VISIBLE);
		}
		if (lvSalesTotalsList != null) {
			final ArrayList<ItemHistory> arItemHistory = new ArrayList<ItemHistory>();
			ItemHistoryAdapter adapter = new ItemHistoryAdapter(OrderItemActivity.this, arItemHistory);

			lvSalesTotalsList.setAdapter(adapter);
		}
	}

	/**
	 * Called from GetItemHistoryTask before the request; it clears the history list and shows a
	 * loading message.
	 */
	private void displayItemHistoryLoading() {
		ListView lvOrderHistoryList = findViewById(R.id.history_list);
		TextView tvInfo = findViewById(R.id.tvMsg);

		if (tvInfo != null) {
			tvInfo.setText("Loading History Data");
			tvInfo.setVisibility(View.VISIBLE);
		}
		if (lvOrderHistoryList != null) {
			final ArrayList<ItemHistory> arItemHistory = new ArrayList<ItemHistory>();
			ItemHistoryAdapter adapter = new ItemHistoryAdapter(OrderItemActivity.this, arItemHistory);

			lvOrderHistoryList.setAdapter(adapter);
		}
	}

	/**
	 * Shows a lookup result and starts whichever remote lookups the permissions allow.
	 */
	private void displayScannedItem(LookupItem result){

		// Remote lookups run only for known items, each receiving the device partner id and the
		// item id.
		if ((result != null) && (result.item != null)) {
			String partnerId = mDevice.getPartnerID().toString();
			String itemId = result.item.ItemID;

			String[] params = {partnerId, itemId};

			if (mShowOrderHistory) {
				new GetItemHistoryTask(OrderItemActivity.this).execute(params);
			}
			if (mShowSalesHistory) {
				new GetItemSalesHistoryTask(OrderItemActivity.this).execute(params);
			}
			if (mShowInStorePrice) {
				new GetInStorePricingTask(OrderItemActivity.this).execute(params);
			}
		}


		// Captured before tvUPC is overwritten, so the code can tell a rescan of the shown item
		// from a new one.
		String lastUpc = tvUPC.getText().toString();
		String scannedUPC = "";
		String orderVendorId = "";
		Integer qty = 0;
		String brand = "";
		String description = "";
		String size = "";
		String form = "";
		LinearLayout llProductDetails = findViewById(R.id.llProductDetails);

		layReadyMsg.setVisibility(View.GONE);
		layItemDetails.setVisibility(View.VISIBLE);
		layOrderQty.setVisibility(View.VISIBLE);
		if (mShowVendor) {
			llProductDetails.setVisibility(View.VISIBLE);
		}

		// Remove any focus from Order Quantity control
		etOrderQty.clearFocus();

		// The shown code is the item's ItemID when the item is known. Qty starts from the stored
		// order, plus one if the same item was already shown. With item A shown at 2, scanning a
		// different code that resolves to A saves 2, reads 2 back and shows 3.
		if (result != null) {
			scannedUPC = result.ScannedBarcode;
			qty = result.OrderQty;

			if (lastUpc.equals(scannedUPC)) {
				qty++;
			}

			if (result.item != null) {
				brand = result.item.Brand;
				// Missing text fields may arrive as the string "null" and are shown blank; size
				// and form may also be null.
				if (brand.equals("null")) {
					brand = "";
				}
				description = result.item.ItemDescription;
				if (description.equals("null")) {
					description = "";
				}
				size = result.item.ItemSize;
				if ((size == null) || (size.equals("null"))) {
					size = "";
				}
				form = result.item.Form;
				if ((form == null) || (form.equals("null"))) {
					form = "";
				}
			} else {
				// An unknown code stays as scanned, shows "Unknown Item" and hides the product
				// details.
				description = "Unknown Item";
				llProductDetails.setVisibility(View.GONE);
			}
		}

		// Use the default order quantity when a new UPC is scanned with no quantity on order.
		if (!lastUpc.equals(scannedUPC)) {
			// With the preference on, a new item with 0 stored becomes 1; a rescan of the shown
			// item keeps its count.
			if (qty.equals(0)) {
				qty = DefOrderQty;
			}
		}

		// Update UI with scanned item information.
		tvUPC.setText(scannedUPC);
		tvBrand.setText(brand);
		tvOrderGroup.setText(mOrderGroup);
		// Description, size and form are joined with single spaces, so blank parts leave extra
		// spaces.
		tvItemDescription.setText(description + " " + size + " " + form);
		// The group label shows only when a group is set.
		if (mOrderGroup.isEmpty()) {
			tvOrderGroupLabel.setVisibility(View.GONE);
		} else {
			tvOrderGroupLabel.setVisibility(View.VISIBLE);
		}
		etOrderQty.setText(qty.toString());

		// The vendor list is replaced with this item's; savePrevItemOrderQty and the spinner
		// handler index into it.
		mVendorItems = result.VendorItems;

		if (mVendorItems != null) {
			int indexToSelect = -1;
			VendorSpinnerAdapter adapter = new VendorSpinnerAdapter(OrderItemActivity.this, mVendorItems);
			spVendor.setAdapter(adapter);

			// If item is being re-loaded and it is in the order then select the vendor that is in the order.
			if (!result.OrderVendorID.isEmpty()) {
				// The stored order vendor is tried first. If it is absent or not in the list, the
				// first preferred vendor is used, and if there is none the spinner keeps its
				// default row. With vendors [X, Y preferred, Z], a stored Z selects index 2, and
				// no stored vendor selects index 1.
				indexToSelect = result.getVendorPosition(result.OrderVendorID);
			}

			// If item was not picked from stored orders then look for the top preferred vendor
			if (indexToSelect < 0) {
				indexToSelect = result.getTopPrefVendorItemPosition();
			}

			// Select the vendor if one was found
			if (indexToSelect >= 0) {
				spVendor.setSelection(indexToSelect);
			}
		} else {
			// With no vendor list (unknown item or failed lookup), the spinner, vendor fields and
			// deals are cleared so the previous item's vendor data does not stay on screen.
			spVendor.setAdapter(null);
			TextView tvWholesale = findViewById(R.id.tvWholesale);
			TextView tvMSRP = findViewById(R.id.tvMSRP);
			ImageView img = findViewById(R.id.ivItemStatus);
			TextView tvMinMult = findViewById(R.id.tvVendorMinMult);
			TextView tvCasePack = findViewById(R.id.tvCasePack);
			if (tvWholesale != null) {
				tvWholesale.setText("");
			}

			if (tvWholesale != null) {
				tvMSRP.setText("");
			}
			if (img != null) {
				img.setVisibility(View.GONE);
			}
			if (tvMinMult != null) {
				tvMinMult.setText("");
			}
			if (tvCasePack != null) {
				tvCasePack.setText("");
			}

			lvVendorDeals.setAdapter(null);
		}

		// Pricing block visibility is set from the permission each time an item is shown.
		LinearLayout llInStorePricing = findViewById(R.id.in_store_pricing);
		if (llInStorePricing != null) {
			if (mShowInStorePrice) {
				llInStorePricing.setVisibility(View.VISIBLE);
			} else {
				llInStorePricing.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Fetches monthly sales totals through ODScannerAPI. It holds the activity weakly and skips
	 * the update once the activity is finishing or destroyed.
	 */
	private static class GetItemSalesHistoryTask extends AsyncTask<String, String, List<GetItemSalesTotalsResponse>> {
		private final WeakReference<OrderItemActivity> orderItemActivityWeakReference;

		public GetItemSalesHistoryTask(OrderItemActivity context) {
			orderItemActivityWeakReference = new WeakReference<OrderItemActivity>(context);
		}

		@Override
		protected void onPreExecute() {
			OrderItemActivity activity = orderItemActivityWeakReference.get();
			if ( activity == null || activity.isFinishing()) return;
			if ( activity.isDestroyed()) return;
		}

		@Override
		protected List<GetItemSalesTotalsResponse> doInBackground(String... params) {
			try {
				// A partner id that does not parse becomes 0.
				int partnerId = IntegerHelper.tryParse(params[0], 0);
				String itemId = params[1];

				return ODScannerAPI.getItemSalesTotals(partnerId, itemId);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Any failure gives null, which the Sales page shows as a load failure.
			return null;
		}

		@Override
		protected void onPostExecute(List<GetItemSalesTotalsResponse> result) {
			OrderItemActivity activity = orderItemActivityWeakReference.get();
			if ( activity == null || activity.isFinishing()) return;
			if ( activity.isDestroyed()) return;

			// Stores the list, then redraws the Sales page and the Details page.
			activity.mSalesTotals = result;

			// The tab adapter is built once in onCreate; here only the Sales tab is refreshed.
			activity.updateSalesTotalsTabUI();

			// Update the UI
			activity.updateItemDetailsTabUI();
		}

	}

	/**
	 * Fetches the item's order history from the server and parses a JSON array into ItemHistory
	 * rows, sorted newest first.
	 */
	private static class GetItemHistoryTask extends AsyncTask<String, String, List<ItemHistory>> {
		private final WeakReference<OrderItemActivity> orderItemActivityWeakReference;

		public GetItemHistoryTask(OrderItemActivity context) {
			orderItemActivityWeakReference = new WeakReference<OrderItemActivity>(context);
		}

		@Override
		protected void onPreExecute() {
			OrderItemActivity activity = orderItemActivityWeakReference.get();
			if ( activity == null || activity.isFinishing()) return;
			if ( activity.isDestroyed()) return;
			activity.displayItemHistoryLoading();
		}

		@Override
		protected List<ItemHistory> doInBackground( String... params ) {
			try {
				// GET to the item history endpoint, with partner and item ids as query parameters
				// and a Version header.
				Request request = new Request.Builder()
						.url(App.getBaseURL() + "/item/itemhistory?partnerId=" + params[0] + "&itemId=" + params[1])
						.addHeader("Version", "1.0")
						.build();
				okhttp3.Response response = App.httpClient.newCall(request).execute();
				ResponseBody body = response.body();

				// A missing body is treated like an empty one.
				String jsonData = null;
				if (body != null) {
					jsonData = body.string();
				}
				List<ItemHistory> itemHistoryList = new ArrayList<>();

				if ((jsonData != null) && (!jsonData.isEmpty())) {
					JSONArray jsonArray = new JSONArray(jsonData);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						ItemHistory itemHistory = new ItemHistory();

						// getString and getInt throw on a missing key, so one bad row fails the
						// whole load.
						itemHistory.itemId = jsonObject.getString("itemId");
						itemHistory.poId = jsonObject.getInt("poId");
						itemHistory.vendorId = jsonObject.getInt("vendorId");
						itemHistory.poDate = jsonObject.getString("poDate");
						itemHistory.orderQty = jsonObject.getInt("orderQty");
						itemHistory.shipQty = jsonObject.getInt("shipQty");
						// shipPrice is read as a string and parsed, which accepts both a JSON
						// number and quoted text.
						itemHistory.shipPrice = Double.parseDouble(jsonObject.getString("shipPrice"));

						itemHistoryList.add(itemHistory);
					}
				} else {
					// An empty reply yields one placeholder row whose date field carries the
					// message. The adapter shows that text as-is because it does not parse as a
					// date, and its zero vendor and quantity hide those fields.
					ItemHistory itemHistory = new ItemHistory();

					itemHistory.poDate = "No order history results found.";
					itemHistory.itemId = "";
					itemHistory.poId = 0;
					itemHistory.vendorId = 0;
					itemHistory.orderQty = 0;
					itemHistory.shipQty = 0;
					itemHistory.shipPrice = 0;

					itemHistoryList.add(itemHistory);
				}

				// Sort list based on date
				Collections.sort(itemHistoryList);

				return itemHistoryList;
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			// Any network, JSON or parse failure gives null, shown as "Unable To Load History
			// Data".
			return null;
		}

		@Override
		protected void onPostExecute( List<ItemHistory> result ) {
			OrderItemActivity activity = orderItemActivityWeakReference.get();
			if ( activity == null || activity.isFinishing()) return;
			if ( activity.isDestroyed()) return;

			// Stores the result and redraws the History page.
			orderItemActivityWeakReference.get().mOrderHistoryDetails = result;

			// Update the UI
			orderItemActivityWeakReference.get().updateOrderHistoryTabUI();
		}

	}

	/**
	 * Fetches store price, special, stock, par levels and order counts as one JSON object. As an
	 * inner class, it writes mInStorePricing on the activity directly.
	 */
	private class GetInStorePricingTask extends AsyncTask<String, String, InStorePricing>{ //inputs, progress, return type
		private final Context mContext;

		public GetInStorePricingTask(Context context) {
			mContext = context;
		}

		protected InStorePricing doInBackground( String... params ) {
			try {
				Request request = new Request.Builder()
						.url(App.getBaseURL() + "/item/instorepricing?partnerId=" + params[0] + "&itemId=" + params[1])
						.addHeader("Version", "1.0")
						.build();
				okhttp3.Response response = App.httpClient.newCall(request).execute();
				String jsonData = response.body().string();

				JSONObject jo = new JSONObject(jsonData);

				InStorePricing inStorePricing = new InStorePricing();

				// getDouble throws when a key is missing or not numeric, so every field must be
				// present or the task returns null.
				inStorePricing.storePrice = jo.getDouble("storePrice");
				inStorePricing.storeSpecial = jo.getDouble("storeSpecial");
				inStorePricing.onHand = jo.getDouble("onHand");
				inStorePricing.parMin = jo.getDouble("parMin");
				inStorePricing.parMax = jo.getDouble("parMax");
				inStorePricing.activeOrders = jo.getDouble("activeOrders");
				inStorePricing.openOrders = jo.getDouble("openOrders");

				return inStorePricing;

			} catch(Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute( InStorePricing result ) {
			// The result is null on failure; the Details page then shows the pricing load message.
			mInStorePricing = result;

			// Refresh UI after receiving results.
			updateItemDetailsTabUI();
		}

	}

	/**
	 * Adds one page per granted permission, in Details, History, Sales order. Positions shift with
	 * what is left out: without vendor access, History is page 0 and Sales page 1.
	 */
	private void addTabs(ViewPager vpPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		// Add item details fragment
		if (mShowVendor) {
			adapter.addFrag(orderItemDetailsFragment, "Details");
		}

		// Add order history fragment
		if (mShowOrderHistory) {
			adapter.addFrag(orderItemHistoryFragment, "History");
		}

		// Add sales history fragment
		if (mShowSalesHistory) {
			adapter.addFrag(orderItemSalesHistoryFragment, "Sales");
		}

		// Attach the adapter to the pager.
		vpPager.setAdapter(adapter);

	}

	private void setupTabIcons() {
		int tabCount = tabLayout.getTabCount();

		if (tabCount > 0) {
			tabLayout.getTabAt(0).setIcon(tabIcons[0]);

			if (mShowOrderHistory) {
				tabLayout.getTabAt(1).setIcon(tabIcons[1]);
			}

			if (mShowSalesHistory) {
				tabLayout.getTabAt(2).setIcon(tabIcons[2]);
			}
		}
	}

	private void displayInStorePricing(InStorePricing result){

	}


	/**
	 * List adapter for order history rows; each row is inflated fresh, and the vendor name comes
	 * from the local Vendor table.
	 */
	static class ItemHistoryAdapter extends BaseAdapter {
		Context mContext;
		List<ItemHistory> mItemHistories;

		public ItemHistoryAdapter(Context context, List<ItemHistory> itemHistories) {
			mContext = context;
			mItemHistories = itemHistories;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			if (mItemHistories != null) {
				return mItemHistories.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {


			try {
				// Uses the database from DatabaseHelper's shared instance for the vendor name
				// lookup.
				final SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();

				LayoutInflater inflter = LayoutInflater.from(mContext);
				view = inflter.inflate(R.layout.custom_list_item_history, null);
				final ItemHistory itemHistory = (ItemHistory)mItemHistories.get(position);

				TextView purchDate = view.findViewById(R.id.purch_date);
				if (itemHistory.poDate != null) {

					// Dates in the server's timestamp form are shown as month/day/year; text that
					// does not parse, such as the placeholder message, is shown unchanged.
					try {
						// Convert the date to a friendlier value
						Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.US).parse(itemHistory.poDate);
						DateFormat df1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

						purchDate.setText(df1.format(date));
					} catch (ParseException pe) {
						purchDate.setText(itemHistory.poDate);
					}
				}

				TextView vendorName = view.findViewById(R.id.vendor_name);
				// Vendor id 0, as on the placeholder row, skips the lookup; an id not found in the
				// table shows "UNKNOWN".
				if (itemHistory.vendorId != 0) {
					Cursor curVendor = db.query("Vendor", null, "VendorId = ?", new String[]{String.valueOf(itemHistory.vendorId)}, null, null, null);
					if (curVendor != null && curVendor.moveToFirst()) {
						vendorName.setText(curVendor.getString(curVendor.getColumnIndex("VendorName")));
					} else {
						vendorName.setText("UNKNOWN");
					}

					curVendor.close();
				}

				TextView qty = view.findViewById(R.id.qty);
				TextView qtyLabel = view.findViewById(R.id.qty_label);
				// A zero quantity hides the label and leaves the quantity view as the layout
				// defines it.
				if (itemHistory.orderQty != 0) {
					qty.setText(String.valueOf(itemHistory.orderQty));
					qtyLabel.setVisibility(View.VISIBLE);
				} else {
					qtyLabel.setVisibility(View.GONE);
				}


			} catch (Exception ex) {
				// Any failure while building the row returns null instead of a view.
				ex.printStackTrace();
				return null;
			}

			return view;

		}
	}

	/**
	 * One order history line as parsed from JSON, sortable newest first by poDate.
	 */
	static class ItemHistory implements Comparable<ItemHistory> {
		public String itemId;
		public int poId;
		public int vendorId;
		public String poDate;
		public int orderQty;
		public int shipQty;
		public double shipPrice;

		@Override
		public int compareTo(@NonNull ItemHistory other) {

			// The other row's date is the first operand, so the order is reversed and later dates
			// sort first: a row dated later than another compares as smaller. Dates that fail to
			// parse compare equal.
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				Date thisDate = formatter.parse(other.poDate);
				Date thatDate = formatter.parse(poDate);

				//newest first
				return thisDate.compareTo(thatDate);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return 0;
		}
	}

	/**
	 * Sales rows show the month name from DateHelper, the year and the quantity total; a zero
	 * total shows as grey "0".
	 */
	static class SalesTotalsAdapter extends BaseAdapter {
		Context mContext;
		List<GetItemSalesTotalsResponse> mSalesTotals;

		public SalesTotalsAdapter(Context context, List<GetItemSalesTotalsResponse> salesTotals) {
			mContext = context;
			mSalesTotals = salesTotals;
		}

		@Override
		public int getCount() {
			if (mSalesTotals != null) {
				return mSalesTotals.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {


			try {
				LayoutInflater inflter = LayoutInflater.from(mContext);
				view = inflter.inflate(R.layout.custom_list_item_sales_totals, null);
				final GetItemSalesTotalsResponse salesTotal = (GetItemSalesTotalsResponse)mSalesTotals.get(position);

				TextView tvSalesMonth = view.findViewById(R.id.tvSalesMonth);
				TextView tvSalesYear = view.findViewById(R.id.tvSalesYear);
				TextView tvSalesTotal = view.findViewById(R.id.tvSalesTotal);

				tvSalesMonth.setText(DateHelper.getMonthName(salesTotal.salesMonth));
				tvSalesYear.setText(String.valueOf(salesTotal.salesYear));

				if (salesTotal.qtyTotal != 0) {
					tvSalesTotal.setText(DoubleHelper.formatWithOptionalDecimal(salesTotal.qtyTotal));
				} else {
					tvSalesTotal.setText("0");
					// Rows are inflated fresh each time, so the grey colour never carries over to
					// a nonzero row.
					tvSalesTotal.setTextColor(Color.LTGRAY);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}

			return view;

		}
	}

	/**
	 * Rows of deal text for the selected vendor item.
	 */
	static class VendorDealsAdapter extends BaseAdapter {
		Context mContext;
		List<VendorItemDeal> mVendorDeals;
		LayoutInflater inflter;

		public VendorDealsAdapter(Context context, List<VendorItemDeal> deals) {
			mContext = context;
			mVendorDeals = deals;
			inflter = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mVendorDeals.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflated fresh per row; getCount reads the list's size, so the deal list must not be
			// null.
			view = inflter.inflate(R.layout.custom_list_vendor_deals, null);

			TextView dealText = view.findViewById(R.id.tvDealText);
			VendorItemDeal vid = mVendorDeals.get(position);
			dealText.setText(vid.DealText);

			return view;
		}
	}

	/**
	 * Spinner rows with the vendor name, plus a marker icon for a preferred vendor. BaseAdapter's
	 * default getDropDownView uses getView, so the dropdown rows look the same.
	 */
	static class VendorSpinnerAdapter extends BaseAdapter{
		Context mContext;
		List<vendorsForItemResults> mVendors;
		LayoutInflater inflter;

		public VendorSpinnerAdapter(Context applicationContext, List<vendorsForItemResults> vendors) {
			mContext = applicationContext;
			mVendors = vendors;
			inflter = LayoutInflater.from(mContext);
		}



		@Override
		public int getCount() {
			// displayScannedItem builds this adapter only when the vendor list is non-null.
			return mVendors.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = inflter.inflate(R.layout.activity_custom_spinner_vendors, null);

			ImageView imgPrefVendor = view.findViewById(R.id.ivPrefVendor);
			TextView vendorName = view.findViewById(R.id.tvVendorName);


			vendorsForItemResults vendor = mVendors.get(position);
			if(vendor.IsPrefrencedVendor) {
				imgPrefVendor.setVisibility(View.VISIBLE);
			}

			vendorName.setText(vendor.VendorName);

			return view;
		}

	}

	/**
	 * Store figures for the shown item, filled from the in-store pricing JSON keys of the same
	 * names.
	 */
	static class InStorePricing {
		double storePrice;
		double storeSpecial;
		double onHand;
		double parMin;
		double parMax;
		double activeOrders;
		double openOrders;
	}

	/**
	 * Pager adapter over two parallel lists: index i holds a fragment and its tab title, in the
	 * order addFrag was called.
	 */
	static class ViewPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter( FragmentManager manager) {
			super(manager);
		}

		@Override     public Fragment getItem( int position ) {
			return mFragmentList.get(position);
		}

		@Override     public int getCount() {
			return mFragmentList.size();
		}

		public void addFrag( Fragment fragment, String title ) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle( int position ) {
			return mFragmentTitleList.get(position);
		}

	}

	/**
	 * Result of GetItemTask: the code to show, the local item (null when unknown), the stored
	 * order quantity and vendor for the current group, and the vendor choices.
	 */
	static class LookupItem {
		public String ScannedBarcode;
		public Item item;
		public Integer OrderQty;
		public List<vendorsForItemResults> VendorItems;
		public String OrderVendorID;

		// Return the position of the spinner item from the vendor items based on a vendor ID passed in
		public int getVendorPosition(String vendorId){
			// Returns the first index whose VendorID equals the given id, or -1 when none matches
			// or the list is null or empty.
			if ((VendorItems != null) && (!VendorItems.isEmpty())) {
				for (int i = 0; i < VendorItems.size(); i++) {
					vendorsForItemResults vii = VendorItems.get(i);
					if (vii.VendorID.equals(vendorId)){
						return i;
					}
				}
			}

			return -1;
		}

		// Return the top one in the list that is a preferred vendor.
		public int getTopPrefVendorItemPosition(){
			// Returns the index of the first preferred vendor, or -1 when there is none.
			if ((VendorItems != null) && (!VendorItems.isEmpty())) {
				for (int i = 0; i < VendorItems.size(); i++) {
					vendorsForItemResults vii = VendorItems.get(i);
					if (vii.IsPrefrencedVendor){
						return i;
					}
				}
			}

			return -1;
		}
	}





	/**
	 * Looks up a code on a background thread from local item, order and vendor data. As an inner
	 * class it reads mOrderGroup and sets addItemFinishedListener on the activity.
	 */
	private class GetItemTask extends AsyncTask<String, String, LookupItem>{ //inputs, progress, return type

		private Context mContext;
		private final String upc;
		private final boolean callAddItem;

		public GetItemTask(Context context, String barcode, boolean useAddItemAsCallBack) {
			mContext = context;
			upc = barcode;
			callAddItem = useAddItemAsCallBack;
		}

		protected LookupItem doInBackground( String... params ) {
			LookupItem result = new LookupItem();
			final ItemData itemData = new ItemData(mContext);
			final OrderData orderData = new OrderData(mContext);
			final VendorItemData vendorItemData = new VendorItemData(mContext);

			try {
				// Get basic item by upc from local database
				String barcode = params[0];

				result.item = itemData.getItem(barcode, true);
				// A known item's order line is kept and shown under its ItemID, which a scanned UPC
				// may differ from; an unknown code stays as scanned.
				result.ScannedBarcode = result.item != null ? result.item.ItemID : barcode;
				// Quantity and vendor come from the stored order for this group and that code.
				result.OrderQty = orderData.GetItemOrderQty(mOrderGroup, result.ScannedBarcode);
				result.OrderVendorID = orderData.GetItemOrderVendorID(mOrderGroup, result.ScannedBarcode);

				// Vendors are fetched by the scanned code, and only for known items; otherwise
				// VendorItems stays null and the vendor area is cleared.
				if (result.item != null) {
					result.VendorItems = vendorItemData.getVendorsForItem(barcode);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// A failure partway through returns what was filled so far; fields not reached stay
			// null.
			return result;
		}

		@Override
		protected void onPostExecute(LookupItem result) {
			// An unknown code with callAddItem set opens the add-item flow. The listener re-runs
			// the lookup with callAddItem false, so a code still unknown afterwards is shown as
			// Unknown Item instead of prompting again.
			if (
					(result.item == null) &&
					(callAddItem)
			) {
				// No record found
				addItemFinishedListener = new AddItemFinishedListener(){

					@Override
					public void onAddItemFinished(String upc) {
						getScannedItem(upc, false);
					}};
				// mContext is this activity, since GetItemTask is only created with
				// OrderItemActivity.this.
				ShowAddItem(upc, (OrderItemActivity)mContext, "orders");
			} else {
				displayScannedItem(result);
			}

		}

	}

}
