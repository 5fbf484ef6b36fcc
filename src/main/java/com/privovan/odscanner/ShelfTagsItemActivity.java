/*
 * Counts shelf tags per inventory location: each scanned barcode is looked up in the background
 * and shown with its stored quantity, and the quantity of the tag on screen is written to local
 * storage before anything replaces it. onScan saves the current tag, then calls getScannedShelfTag
 * on the UI thread. A new barcode starts GetItemTask, which saves again, reads the item and its
 * stored quantity, then either opens the add-item flow or calls displayScannedShelfTag. tvUPC and
 * etShelfTagQty are the shared state: whatever they hold when savePrevShelfTagQty runs is what
 * gets stored, so saving must come before any redraw. mInventoryGroup keys every read, save and
 * delete.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.helpers.IntegerHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shelf Tag Item Details Screen
 *
 */
 public class ShelfTagsItemActivity extends ScanActivity{

	private TextView tvUPC;
	private TextView tvBrand;
	private TextView tvTagDescription;
	private TextView tvTagLocation;
	private EditText etShelfTagQty;
	private ImageView ivDecreaseQty;
	private ImageView ivIncreaseQty;
	private LinearLayout layReadyMsg;
	private RelativeLayout rlShelfTagQty;
	private RelativeLayout rlShelfTagDetails;
	private LinearLayout layLocation;
	private TextView tvReadySubMsg;

	/**
	 * Current location. An empty string means no location, which the screen shows as "None".
	 */
	private String mInventoryGroup = "";
	/**
	 * Location picked in the dialog list, with "None" mapped to an empty string. It is copied into
	 * mInventoryGroup only when OK is pressed and the new-name field is empty.
	 */
	private String mSelectedInventoryGroup = "";
	private AddItemFinishedListener addItemFinishedListener;

	/**
	 * Time of the last accepted menu click, from SystemClock.elapsedRealtime(), used by the 1000
	 * ms double-click guard.
	 */
	private long mLastClickTime = 0;

	/**
	 * Quantity shown for a newly displayed tag whose stored quantity is 0.
	 */
	private Integer DefItemQty = 1;

	private Device mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shelf_tags_item);

		Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    mDevice = new Device();
		
	    tvUPC = (TextView) findViewById(R.id.tvUPC);
		tvBrand = (TextView) findViewById(R.id.tvBrand);
		tvTagLocation = (TextView) findViewById(R.id.tvTagLocation);
		tvTagDescription = (TextView) findViewById(R.id.tvTagDescription);
		etShelfTagQty = (EditText) findViewById(R.id.etShelfTagQty);
		ivDecreaseQty = (ImageView) findViewById(R.id.ivDecreaseQty);
		ivIncreaseQty = (ImageView) findViewById(R.id.ivIncreaseQty);
		layReadyMsg = (LinearLayout)findViewById(R.id.layReadyMsg);
		rlShelfTagQty = (RelativeLayout)findViewById(R.id.rlShelfTagQty);
		rlShelfTagDetails = (RelativeLayout)findViewById(R.id.rlShelfTagDetails);
		layLocation = (LinearLayout)findViewById(R.id.layLocation);
		tvReadySubMsg = (TextView)findViewById(R.id.tvReadySubMsg);

		// Save passed in inventory location
		if (getIntent().getStringExtra("location") != null )
			mInventoryGroup= getIntent().getStringExtra("location");

		// Starts with tvUPC empty, so savePrevShelfTagQty stores nothing until a tag has been
		// displayed.
		showReadyToScan();

		etShelfTagQty.setSelectAllOnFocus(true);

		etShelfTagQty.setLongClickable(false);
		// Returning false from onCreateActionMode stops the selection menu from opening, so text
		// cannot be cut or pasted into the quantity field.
		etShelfTagQty.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)  {
				return false;
			}
			public void onDestroyActionMode(ActionMode actionMode) {
			}
			public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				return false;
			}
			public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
				return false;
			}
		});

		// When focus leaves the field, the keyboard is hidden and an empty field becomes "0", so
		// the later parses in the buttons and in savePrevShelfTagQty get a number.
		etShelfTagQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if(etShelfTagQty.getText().toString().isEmpty())
						etShelfTagQty.setText("0");
				}
			}
		});

		// Enter hides the keyboard and drops focus by making the field unfocusable, then
		// touch-focusable again. This fires the focus listener above and lets the user tap the
		// field again.
		etShelfTagQty.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					etShelfTagQty.setFocusable(false);
					etShelfTagQty.setFocusableInTouchMode(true);
					return true;
				}
				return false;
			}
		});

		// Focus is dropped first so the empty-to-"0" rule runs. Blank text counts as 0, so ""
		// becomes 1 and "4" becomes 5.
		ivIncreaseQty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (etShelfTagQty.hasFocus()) {
					etShelfTagQty.setFocusable(false);
					etShelfTagQty.setFocusableInTouchMode(true);
				}

				Integer qty = 0;

				String s = etShelfTagQty.getText().toString();
				if (s != null && s.trim().length() > 0)
					qty = Integer.parseInt(s);

				qty += 1;

				etShelfTagQty.setText(qty.toString());
				}
		});

		ivDecreaseQty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (etShelfTagQty.hasFocus()) {
					etShelfTagQty.setFocusable(false);
					etShelfTagQty.setFocusableInTouchMode(true);
				}

				Integer qty = 0;

				String s = etShelfTagQty.getText().toString();
				if (s != null && s.trim().length() > 0)
					qty = Integer.parseInt(s);

				// The count never goes below 0: "1" becomes 0 and "0" stays 0.
				if (qty >= 1)
					qty -= 1;

				etShelfTagQty.setText(qty.toString());
				}
		});

	}

	/**
	 * Blank barcodes and the literal text "null" are ignored. A barcode that differs from tvUPC
	 * triggers a background lookup. A repeat of the shown UPC only adds 1 in place, with no lookup
	 * and no save: "3" becomes "4", and unparsable text starts from tryParse's fallback of 0.
	 */
	public void getScannedShelfTag(final String ScannedTag, boolean callAddItem) {

		final String CurUPC = tvUPC.getText().toString();
		final String CurQty = etShelfTagQty.getText().toString();

		if (ScannedTag.isEmpty() || ScannedTag.equals("null"))
			return;

		if (!CurUPC.equals(ScannedTag)) {

			// Look up item information in the background
			new GetItemTask(this, ScannedTag, callAddItem).execute(ScannedTag);

		} else {
			Integer qty = IntegerHelper.tryParse(CurQty, 0);
			qty += 1;

			etShelfTagQty.setText(String.valueOf(qty));
		}
	}

	/**
	 * Looks the barcode up again after the add-item flow with callAddItem false, so an item that
	 * is still missing is shown as "Unknown Item" instead of reopening add-item.
	 */
	@Override
	protected void onAddItemFinish(String upc) {
		getScannedShelfTag(upc, false);
	}

	/**
	 * Result of one lookup. ItemQty is the stored quantity for the current location, keyed by the
	 * item's ItemID, or by the raw barcode when no item was found.
	 */
	static class LookupItem {
		public Item item;
		public String ScannedBarcode;
		public Integer ItemQty;
		}

	/**
	 * Holds the activity only weakly, so a pending lookup does not keep a closed screen alive.
	 * Every callback checks that the activity still exists and is not finishing.
	 */
	private static class GetItemTask extends AsyncTask <String, String, LookupItem> {
		private final WeakReference<ShelfTagsItemActivity> weakActivity;
		private final String upc;
		private final boolean callAddItem;

		public GetItemTask(ShelfTagsItemActivity activity, String upc, boolean callAddItem) {
			weakActivity = new WeakReference<>(activity);
			this.upc = upc;
			this.callAddItem = callAddItem;
			}

		@Override
		protected void onPreExecute() {
			ShelfTagsItemActivity activity = weakActivity.get();
			// Saves the tag still on screen before the lookup result overwrites tvUPC and the
			// quantity field.
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) { return; }
			// Save the quantity of previous Shelf Tag
			activity.savePrevShelfTagQty();
			}

		@Override
		protected LookupItem doInBackground(String... args) {

			ShelfTagsItemActivity activity = weakActivity.get();

			LookupItem scannedItem = new LookupItem();
			ItemData itemData = new ItemData(App.getContext());
			ShelfTagsData shelfTagData = new ShelfTagsData();

	    	try {

				// When the item is found, its ItemID replaces the scanned barcode as the quantity
				// key. This is also why tvUPC later holds the ItemID rather than the barcode.
				String upc = args[0];
	    		Item item = null;
				scannedItem.ScannedBarcode = upc;

				item = itemData.getItem(upc);
				scannedItem.item = item;

				if (item != null) {
					upc = item.ItemID;
					}
				scannedItem.ItemQty = shelfTagData.GetShelfTagQty(activity.mInventoryGroup, upc);

	    		} catch (Exception e) {
	    			// Any failure returns null, and onPostExecute then leaves the screen
	    			// unchanged.
	    			e.printStackTrace();
	    			return null;
	    			}

			return scannedItem;

	    	}

		@Override
		protected void onProgressUpdate(String... progress) {
			}

		@Override
		protected void onPostExecute(LookupItem scannedItem) {

			ShelfTagsItemActivity activity = weakActivity.get();
			if (activity == null || activity.isFinishing() || activity.isDestroyed() || scannedItem == null) { return; }

			// Only an unknown item with callAddItem set opens add-item, and it passes the original
			// barcode. Every other result is displayed, including an unknown item when callAddItem
			// is false.
			if (scannedItem.item == null && callAddItem) {
				activity.ShowAddItem(this.upc, activity, "ShelfTags");
				} else {
					// Display item on screen
					activity.displayScannedShelfTag(scannedItem);
					}
			}
		}

	// Display scanned shelf tag
	private void displayScannedShelfTag(LookupItem scannedItem) {
		String partnerID ="";
		String ItemID = "";

		if(scannedItem != null && scannedItem.item != null) {
			partnerID = mDevice.getPartnerID().toString();
			ItemID = scannedItem.item.ItemID;
		}

		// Read before tvUPC is overwritten, so it still names the previously shown tag.
		String CurUPC = tvUPC.getText().toString();
		layReadyMsg.setVisibility(View.GONE);
		rlShelfTagDetails.setVisibility(View.VISIBLE);
		rlShelfTagQty.setVisibility(View.VISIBLE);
		layLocation.setVisibility(View.VISIBLE);
		etShelfTagQty.clearFocus();


		// Get Shelf Tag Quantity value
		String upc = "";
		String brand = "";
		String description = "";
		String size = "";
		String form = "";

		// Set shelf tag values
		Integer qty = 0;

		if (scannedItem != null) {
			qty = scannedItem.ItemQty;
			if (scannedItem.item != null) {
				upc	=			scannedItem.item.ItemID;
				// Fields stored as the literal text "null" are shown as blank.
				brand =			(scannedItem.item.Brand.equals("null") ? "" : scannedItem.item.Brand);
				description = 	(scannedItem.item.ItemDescription.equals("null") ? "" : scannedItem.item.ItemDescription);
				size =  		(scannedItem.item.ItemSize != null && !scannedItem.item.ItemSize.equals("null") ? scannedItem.item.ItemSize : "");
				form = 			(scannedItem.item.Form != null && !scannedItem.item.Form.equals("null") ? scannedItem.item.Form : "");

			} else {
				// An unknown item keeps its scanned barcode as its UPC and gets placeholder text
				// in place of a description.
				upc = scannedItem.ScannedBarcode;
				description = "Unknown Item";
			}
			// If Same Item is scanned then increase quantity by 1
			if (CurUPC.equals(upc)) {
				qty += 1;
			}
		}

		// A stored quantity of 0 for a newly shown tag is replaced by DefItemQty, so a first scan
		// counts one tag: stored 0 shows as 1.
		if(CurUPC != upc && qty == 0)
			qty = DefItemQty;

		tvUPC.setText(upc);
		// Description, size and form are joined with single spaces. Blank parts leave trailing
		// spaces, for example "Unknown Item" followed by two spaces.
		tvTagDescription.setText(description + " " + size + " " + form);
		tvBrand.setText(brand);

		if (mInventoryGroup.isEmpty())
			tvTagLocation.setText("None");
		else
			tvTagLocation.setText(mInventoryGroup);

		etShelfTagQty.setText(qty.toString());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Makes icons visible on items in the overflow menu.
	    if (menu instanceof MenuBuilder) { ((MenuBuilder) menu).setOptionalIconsVisible(true); }

	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.order_item_menu, menu);

	    return true;
	}
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int i = item.getItemId();

	         // preventing double, using threshold of 1000 ms
	         if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
	             return true;
	           }
	         mLastClickTime = SystemClock.elapsedRealtime();

			switch (i) {

				case R.id.menu_group:
					showInventoryLocationDialog();
					return true;

				case R.id.menu_search:
					showUPCSearchDialog();
					return true;

				case R.id.menu_cancel:
					// Removal is offered only while tag details are shown, that is, while the
					// ready message is hidden.
					if(!layReadyMsg.isShown())
						deleteItemFromInventory();
					return true;

			}
			return super.onOptionsItemSelected(item);
		}

	// Change Inventory Locations
	protected void showInventoryLocationDialog() {

		final ShelfTagsData shelfTagData = new ShelfTagsData();

		//Save items to local database
		savePrevShelfTagQty();

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.popup_change_inventory_locations, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
		alertDialogBuilder.setView(dialogView);

		final EditText etNewGroupName = (EditText) dialogView.findViewById(R.id.etNewGroupName);
		final ListView lvGroups = (ListView) dialogView.findViewById(R.id.lvGroups);

		ArrayList <String> locationArray = shelfTagData.getInventoryLocations();

		// Remove the first blank location - it is shown as 'None'
		if (locationArray.size() != 0) {
			for (int i=0; i < locationArray.size(); i++) {
				if (locationArray.get(i).isEmpty()) {
					locationArray.remove(i);
					break;
					}
				}
		}

		// Add None Location to the locations array
		locationArray.add("None");

		// Show the list of locations in a listview array
		lvGroups.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, locationArray) {
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	          View view = super.getView(position, convertView, parent);
	          TextView text = (TextView) view;
	          return text;
	          }
	        });

		lvGroups.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// A tap only records the choice; OK applies it.
		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				String group = (String) lvGroups.getItemAtPosition(position);
				if (group.equals("None"))
					group = "";

				mSelectedInventoryGroup = group;
				}
		  });

		// set dialog message
		alertDialogBuilder
			.setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// A typed new name wins over the list choice: typing "Back" with "Aisle 1"
					// selected gives "Back". Empty text with no choice gives the previously
					// selected value, or an empty string.
					String newGroup = etNewGroupName.getText().toString();
					if (!(newGroup.isEmpty())) {
						mInventoryGroup = newGroup;
						} else {
							mInventoryGroup = mSelectedInventoryGroup;
							}

					// Show blank screen as scanning different items
					showReadyToScan();
					dialog.cancel();
					}
			  })
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
			});

		// Set layout for alert dialog
		alertDialogBuilder.setView(dialogView);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Must be requested before show().
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();

		}

	// Delete Selected items from Inventory
	protected void deleteItemFromInventory() {
	    final ConfirmDialog dialog = new ConfirmDialog(this);
	    dialog.setDialogStyle("danger");
	    dialog.setMainMsg("Remove Tag?");
	    dialog.setSubMsg("Are you sure you want to remove this tag?");
	    dialog.setIcon(R.drawable.ic_delete_white_48dp);

	    dialog.setPositiveButton("Remove Tag", new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {

	    	  new ShelfTagsData();
	   		  // Deletes the row for the shown UPC in the current location. showReadyToScan then
	   		  // empties tvUPC, so the next save in onPause or on the next scan does not write the
	   		  // tag back.
	   		  ShelfTagsData.deleteInventoryItem(tvUPC.getText().toString(), mInventoryGroup);

	   		  dialog.dismiss();

	   		  // Show blank screen as the item got deleted
	   		  showReadyToScan();

	        }
	    });

	    dialog.setNegativeButton("Cancel", new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        dialog.dismiss();
	      }
	    });

	    dialog.show();

	}

	/*
	 * Show ready to scan barcode message on this screen
	 */
	protected void showReadyToScan() {

		// show ready to scan message on the screen
		layReadyMsg.setVisibility(View.VISIBLE);
		// The sub-message shows the current location name, which is blank when there is no
		// location. This method also empties tvUPC, which turns savePrevShelfTagQty into a no-op
		// until the next tag is displayed.
		tvReadySubMsg.setText(mInventoryGroup);

		// hide Item details on this screen
		rlShelfTagDetails.setVisibility(View.GONE);
		rlShelfTagQty.setVisibility(View.GONE);
		layLocation.setVisibility(View.GONE);

		// clear all fields on the screen
		tvUPC.setText("");
	}

	// Save previous Shelf Tag Qty into local database
	public void savePrevShelfTagQty() {

		ShelfTagsData shelfTagsData = new ShelfTagsData();

		String strCurUPC = tvUPC.getText().toString();
		String strCurQty = etShelfTagQty.getText().toString();
		String strCurDescription = tvTagDescription.getText().toString();

		// Shelf tag data save/update if valid shelf tag information
		if (!(strCurUPC.trim().equals("") || strCurUPC.equals("[UPC]"))) {

			//  If QTY is missing then set QTY as 0
			if (strCurQty.trim().isEmpty())
				strCurQty = "0";

			// Save Shelf Tag Qty into local database
			ShelfTagsData.SetShelfTagQty(mInventoryGroup, strCurUPC, Integer.parseInt(strCurQty));
		}
}

	@Override
	protected void onPause() {
		super.onPause();

		// Shows "0" in an empty field and saves, so leaving the screen, including for the add-item
		// flow, keeps the current count.
		if (etShelfTagQty.getText().toString().isEmpty())
			etShelfTagQty.setText("0");

		// Call save each time when someone goes to another screen from shelf tag item screen
		savePrevShelfTagQty();
	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Saves the current tag on the calling thread, then posts the lookup to the UI thread, because
	 * getScannedShelfTag reads and writes views and starts an AsyncTask.
	 */
	@Override
	protected void onScan(final String barcode) {
		// scanned UPC
		// Save the quantity of previous Shelf Tag
		savePrevShelfTagQty();

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				getScannedShelfTag(barcode, true);

			}
		});
	}
	}
