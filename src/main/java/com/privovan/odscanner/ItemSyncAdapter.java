/*
 * Android sync adapter whose sync pass hands off to ItemData.SyncData, without using the account,
 * extras or provider it receives. The download helpers GetDepartments, GetItemPacks and GetItems
 * share one pattern: open a TokenAdapter, call a server endpoint with the partnerId from the
 * extras Bundle, upsert the returned JSON rows through tk.db, and close the adapter in finally.
 * GetItems and LogError write the same SyncResults row of Type Items, recording the outcome, the
 * sync time and a next sync time 15 minutes later. PostNewItems pushes locally flagged items to
 * the server and clears their IsNew flag when the response carries no message text.
 */
package com.privovan.odscanner;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * One client per adapter instance, with OkHttp's default timeouts, shared by all helper
     * requests.
     */
    OkHttpClient client = new OkHttpClient();
    Context mContext;

    public ItemSyncAdapter(Context context, boolean autoInitialize){
        super(context, autoInitialize);
        mContext = context;
    }

    /**
     * The sync framework calls this on its own worker thread, so blocking work started from here
     * does not hold the main thread.
     */
    @Override
    public void onPerformSync(Account account, final Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        ItemData ds=new ItemData(mContext);
        ds.SyncData();
    }

    /**
     * Upserts each department name from the server into Departments, matching on the name itself,
     * so an existing name is rewritten with the same value and only new names add rows. A missing
     * partnerId in extras reads as 0.
     */
    private void GetDepartments(Bundle extras)
    {
        TokenAdapter tk=new TokenAdapter(mContext);
        tk.open();
        try{
            int partnerId=extras.getInt("partnerId");

            String resp;
            Request request =
                    new Request.Builder()
                            .url(App.getBaseURL()+"/item/departments?partnerId="+partnerId)
                            .build();

            Response response = this.client.newCall(request).execute();
            resp = response.body().string();
            // An empty body is skipped; any other non-array body throws and is only printed.
            if(!resp.isEmpty()) {
                JSONArray jsonArr = new JSONArray(resp);

                for (int x = 0; x < jsonArr.length(); x++) {
                    JSONObject obj = jsonArr.getJSONObject(x);

                    ContentValues dpt = new ContentValues();

                    dpt.put("Department", obj.getString("department"));


                    String[] args = new String[1];
                    args[0] = obj.getString("department");

                    Cursor checkItem = tk.db.query("Departments", null, "Department = ?", args, null, null, null);

                    if (checkItem != null && checkItem.moveToFirst()) {
                        tk.db.update("Departments", dpt, "Department = ?", args);
                    } else {
                        tk.db.insert("Departments", null, dpt);
                    }

                    checkItem.close();
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            tk.close();
        }
    }

    /**
     * Upserts packs keyed on itemPackId alone, with no version parameter, so each call downloads
     * the partner's full pack list; it stores partnerId and puts no PackRow value.
     */
    private void GetItemPacks(Bundle extras){
        TokenAdapter tk=new TokenAdapter(mContext);
        tk.open();

        try{
            int partnerId=extras.getInt("partnerId");
            String resp;
            Request request =
                    new Request.Builder()
                            .url(App.getBaseURL()+"/item/itempacks?partnerId="+partnerId)
                            .build();

            Response response = this.client.newCall(request).execute();
            resp = response.body().string();
            if(!resp.isEmpty()) {
                JSONArray jsonArr = new JSONArray(resp);

                for (int x = 0; x < jsonArr.length(); x++) {
                    JSONObject obj = jsonArr.getJSONObject(x);

                    String[] args = new String[1];
                    args[0] = obj.getString("itemPackId");

                    ContentValues itemPack = new ContentValues();

                    itemPack.put("version", obj.getDouble("version"));
                    itemPack.put("partnerId", obj.getInt("partnerId"));
                    itemPack.put("itemId", obj.getString("itemId"));
                    itemPack.put("packName", obj.getString("packName"));
                    itemPack.put("packQuantity", obj.getDouble("packQuantity"));
                    itemPack.put("packPrice", obj.getDouble("packPrice"));
                    itemPack.put("itemPackId", obj.getInt("itemPackId"));

                    Cursor checkItem = tk.db.query("ItemPack", null, "itemPackId = ?", args, null, null, null);

                    if (checkItem != null && checkItem.moveToFirst()) {
                        tk.db.update("ItemPack", itemPack, "itemPackId = ?", args);
                    } else {
                        tk.db.insert("ItemPack", null, itemPack);
                    }

                    checkItem.close();

                }// end for

                tk.close();
            }

        }catch(Exception ex){
            ex.printStackTrace();
            // Records the failure in the shared SyncResults row before finally closes the adapter.
            this.LogError(ex,tk);
        }finally {
            tk.close();
        }

    }

    /**
     * Incremental item download: the highest stored version is sent to the server, each returned
     * item is upserted by itemId with IsNew cleared, and a summary is written to SyncResults.
     */
    private void GetItems(Bundle extras) {
        TokenAdapter tk=new TokenAdapter(mContext);
        tk.open();

        try {
            int partnerId=extras.getInt("partnerId");

            // The top row by version DESC holds the latest version; an empty table leaves
            // lastVersion at 0.
            Cursor c = tk.db.rawQuery("SELECT * FROM Item ORDER BY version DESC LIMIT 1", null);

            String lastVersion="0";

            if (c != null && c.moveToFirst()) {
                lastVersion = c.getString(c.getColumnIndex("version"));
            }

            String resp;
            Request request =
                    new Request.Builder()
                            .url(App.getBaseURL()+"/item/allitems?partnerId="+partnerId+"&version="+lastVersion)
                            .build();

            Response response = this.client.newCall(request).execute();
            resp = response.body().string();
            if(!resp.isEmpty()) {
                JSONArray jsonArr = new JSONArray(resp);

                int totalInsert = 0;
                int totalUpdate = 0;

                for (int x = 0; x < jsonArr.length(); x++) {
                    JSONObject obj = jsonArr.getJSONObject(x);

                    String[] args = new String[1];
                    args[0] = obj.getString("itemId");

                    ContentValues item = new ContentValues();

                    item.put("version", obj.getLong("version"));
                    item.put("itemId", obj.getString("itemId"));
                    item.put("upc1", obj.getString("upc1"));
                    item.put("upc2", obj.getString("upc2"));
                    item.put("upc3", obj.getString("upc3"));
                    item.put("itemName", obj.getString("itemName"));
                    item.put("itemDescription", obj.getString("itemDescription"));
                    item.put("itemSize", obj.getString("itemSize"));
                    item.put("brand", obj.getString("brand"));
                    item.put("form", obj.getString("form"));
                    item.put("departmentCode", obj.getString("departmentCode"));
                    item.put("price", obj.getDouble("price"));
                    item.put("chargeTax1", obj.getBoolean("chargeTax1"));
                    item.put("chargeTax2", obj.getBoolean("chargeTax2"));
                    item.put("chargeTax3", obj.getBoolean("chargeTax3"));
                    item.put("isEbtEligible", obj.getBoolean("isEbtEligible"));
                    item.put("minimumPrice", obj.getDouble("minimumPrice"));
                    item.put("promptForPrice", obj.getBoolean("promptForPrice"));
                    item.put("askForWeight", obj.getBoolean("askForWeight"));
                    item.put("bottleDepositAmount", obj.getDouble("bottleDepositAmount"));
                    item.put("includeItemOnLookupList", obj.getBoolean("includeItemOnLookupList"));
                    item.put("cost", obj.getDouble("cost"));
                    item.put("calculateCostOfGoodsSold", obj.getBoolean("calculateCostOfGoodsSold"));
                    item.put("costOfGoodsSoldAccount", obj.getString("costOfGoodsSoldAccount"));
                    item.put("revenueAccount", obj.getString("revenueAccount"));
                    // Downloaded items are marked as not new so PostNewItems does not send them
                    // back; ContentValues stores the boolean as 0.
                    item.put("IsNew",false);
                    // For a JSON null, obj.get returns JSONObject.NULL, whose text is null, and
                    // that is stored as false; a missing key throws into LogError, and items
                    // already upserted stay written since no transaction wraps the loop.
                    String extraDiscount=obj.get("noExtraDiscounts").toString();
                    if(extraDiscount.equals("null")){
                        extraDiscount="false";
                    }
                    item.put("noExtraDiscounts",extraDiscount);

                    Cursor checkItem = tk.db.query("Item", null, "itemId = ?", args, null, null, null);

                    if (checkItem != null && checkItem.moveToFirst()) {
                        tk.db.update("Item", item, "itemId = ?", args);
                        totalUpdate++;
                    } else {
                        tk.db.insert("Item", null, item);
                        totalInsert++;
                    }

                    checkItem.close();
                }// end for

                ContentValues result = new ContentValues();
                result.put("Type","Items");

                Date today= new Date();
                // The pattern gives an abbreviated month, day, year and 12-hour time with an AM/PM
                // marker, in the default locale and time zone.
                result.put("LastSync",new SimpleDateFormat("MMM dd yyyy h:mm:ss a").format(today));

                Calendar cal = Calendar.getInstance();
                cal.setTime(today);
                // NextSync is LastSync plus 15 minutes.
                cal.add(Calendar.MINUTE, 15);

                result.put("NextSync",new SimpleDateFormat("MMM dd yyyy h:mm:ss a").format(cal.getTime()));

                // With 3 new and 5 existing items the message reads 3 item(s) inserted, a newline,
                // then 5 item(s) updated.
                result.put("Message",totalInsert+ " item(s) inserted \n"+totalUpdate+ " item(s) updated");
                result.put("Success","true");

                // One row per Type is kept: it is updated if present, otherwise inserted.
                Cursor resultCursor = tk.db.query("SyncResults", null, "Type = 'Items'", null, null, null, null);

                if (resultCursor != null && resultCursor.moveToFirst()) {
                    tk.db.update("SyncResults", result, "Type = 'Items'", null);
                } else {
                    tk.db.insert("SyncResults", null, result);
                }

                resultCursor.close();
            }//end if

        } catch (Exception ex) {
            ex.printStackTrace();
            LogError(ex,tk);
        }finally {
            tk.close();
        }

    }

    /**
     * Sends every item flagged IsNew = 1 to the server as one JSON array and clears the flag on
     * all of them when the response contains no message text; any exception is only printed.
     */
    private void PostNewItems(Bundle extras)
    {
        try
        {
            TokenAdapter tk=new TokenAdapter(mContext);
            tk.open();

            int partnerId=extras.getInt("partnerId");

            JSONArray items=new JSONArray();
            // IsNew = 1 matches rows whose flag was stored as true, since ContentValues writes
            // booleans as 1 and 0.
            Cursor c=tk.db.query("Item",null,"IsNew = 1",null,null,null,null);

            while (c.moveToNext()){
                JSONObject obj= new JSONObject();

                obj.put("itemId",c.getString(c.getColumnIndex("itemId")));
                obj.put("upc1",c.getString(c.getColumnIndex("upc1")));
                obj.put("itemName",c.getString(c.getColumnIndex("itemName")));
                obj.put("itemDescription",c.getString(c.getColumnIndex("itemDescription")));
                obj.put("brand",c.getString(c.getColumnIndex("brand")));
                obj.put("departmentCode",c.getString(c.getColumnIndex("departmentCode")));
                // Price is sent as the column's string form rather than a number.
                obj.put("price",c.getString(c.getColumnIndex("price")));

                // The tax and EBT columns hold 1 for true; any other text, such as 0, maps to
                // false.
                if(c.getString(c.getColumnIndex("chargeTax1")).equals("1")){
                    obj.put("chargeTax1",true);
                }else{
                    obj.put("chargeTax1",false);
                }

                if(c.getString(c.getColumnIndex("chargeTax2")).equals("1")){
                    obj.put("chargeTax2",true);
                }else{
                    obj.put("chargeTax2",false);
                }

                if(c.getString(c.getColumnIndex("chargeTax3")).equals("1")){
                    obj.put("chargeTax3",true);
                }else{
                    obj.put("chargeTax3",false);
                }

                if(c.getString(c.getColumnIndex("isEbtEligible")).equals("1")){
                    obj.put("isEbtEligible",true);
                }else{
                    obj.put("isEbtEligible",false);
                }

                items.put(obj);
            }

            // No request is sent when nothing is flagged.
            if(items.length()>0) {
                RequestBody json = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), items.toString());

                Request request =
                        new Request.Builder()
                                .url(App.getBaseURL() + "/item/newItem?partnerId=" + partnerId)
                                .post(json)
                                .build();

                Response response = this.client.newCall(request).execute();

                String resp = response.body().string();

                // A body containing the text message counts as a server error, so the flags stay
                // set and the same items are sent again on the next call.
                if(!resp.contains("message")){
                    for (int x = 0; x < items.length(); x++) {
                        JSONObject obj = items.getJSONObject(x);

                        ContentValues item = new ContentValues();

                        item.put("IsNew",false);

                        String[] args = new String[1];
                        args[0] = obj.getString("itemId");

                        tk.db.update("Item",item,"itemId = ?",args);
                    }
                }
            }
            c.close();
            tk.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes a failure into the SyncResults row GetItems uses, with Success false and the
     * exception message cut to its first 30 characters: a 45-character message keeps characters 0
     * to 29. The caller owns tk and closes it.
     */
    private void LogError(Exception ex,TokenAdapter tk){

        ContentValues result = new ContentValues();
        result.put("Type","Items");

        Date today= new Date();
        result.put("LastSync",new SimpleDateFormat("MMM dd yyyy h:mm:ss a").format(today));

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.MINUTE, 15);

        result.put("NextSync",new SimpleDateFormat("MMM dd yyyy h:mm:ss a").format(cal.getTime()));

        if(ex.getMessage().length()>30){
            result.put("Message",ex.getMessage().substring(0,30));
        }else{
            result.put("Message",ex.getMessage());
        }

        result.put("Success","false");

        Cursor resultCursor = tk.db.query("SyncResults", null, "Type = 'Items'", null, null, null, null);

        if (resultCursor != null && resultCursor.moveToFirst()) {
            tk.db.update("SyncResults", result, "Type = 'Items'", null);
        } else {
            tk.db.insert("SyncResults", null, result);
        }

        resultCursor.close();
    }
}
