/*
 * Keeps the local ItemPack table in step with the server and serves pack lookups from it.
 * syncPackChanges reads the highest stored Version, fetches changed packs over HTTP, and passes
 * each one to the private UpdatePackItemRecord. That method updates the row matched on ItemId and
 * ItemPackId, or inserts a new one. All writes of one sync run inside a single transaction, so a
 * failure anywhere rolls back the whole batch. The three compiled statements are cached in fields
 * and shared by the update, insert and delete paths, while the static getPacks and getPack read
 * through the shared DatabaseHelper for App's context.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPackData {
    /**
     * Positional insert with no column list, so the seven bound values must follow the table's own
     * column order: Version, ItemId, PackName, PackQuantity, PackPrice, ItemPackId, PackRow.
     */
    private final String mItemPackInsertSQL = "INSERT INTO ItemPack"
            +" VALUES (?,?,?,?,?,?,?);";
    /**
     * Rewrites all seven columns of the row found by the old ItemId and ItemPackId; parameters 8
     * and 9 are the WHERE keys, so the key pair is bound twice.
     */
    private final String mItemPackUpdateSQL = "UPDATE ItemPack" + "  Set "
            + "Version" + " = ?, "
            + "ItemId" + " = ?, "
            + "PackName" + " = ?, "
            + "PackQuantity" + " = ?, "
            + "PackPrice" + " = ?, "
            + "ItemPackId" + " = ?, "
            + "PackRow" + " = ? "
            + "WHERE "
            + "ItemId" + " = ? AND "
            + "ItemPackId" + " = ?";
    private final String mItemPackDeleteSQL = "DELETE FROM ItemPack"
            +" WHERE "+"ItemId" + " = ? AND "+"ItemPackId" + " = ?";

    /**
     * Compiled lazily on first use and reused afterwards; each is tied to the database passed on
     * that first call, and callers clear bindings before each use.
     */
    private  SQLiteStatement mItemPackInsertSqlStmt;
    private  SQLiteStatement mItemPackUpdateSqlStmt;
    private  SQLiteStatement mItemPackDeleteSqlStmt;

    private final Context mContext;
    private final Device mDevice;

    /**
     * Optional; when set, it receives one progress call per downloaded pack during
     * syncPackChanges.
     */
    private onSyncProgress listener;

    public ItemPackData(Context context) {
        this.mContext=context;
        this.mDevice=new Device();
    }// constructor

    public void setOnSyncProgessListener(onSyncProgress listener){
        this.listener = listener;
    }

    /**
     * Compiles once per instance; later calls return the cached statement and ignore the db
     * argument.
     */
    private SQLiteStatement getCompiledItemPackInsertSqlStatement(SQLiteDatabase db){
        if(mItemPackInsertSqlStmt==null){
            mItemPackInsertSqlStmt=db.compileStatement(mItemPackInsertSQL);
        }
        return mItemPackInsertSqlStmt;
    }

    private SQLiteStatement getCompiledItemPackUpdateSqlStatement(SQLiteDatabase db){
        if(mItemPackUpdateSqlStmt==null){
            mItemPackUpdateSqlStmt=db.compileStatement(mItemPackUpdateSQL);
        }
        return mItemPackUpdateSqlStmt;
    }

    private SQLiteStatement getCompiledItemPackDeleteSqlStatement(SQLiteDatabase db){
        if(mItemPackDeleteSqlStmt==null){
            mItemPackDeleteSqlStmt=db.compileStatement(mItemPackDeleteSQL);
        }
        return mItemPackDeleteSqlStmt;
    }

    /**
     * Reads every pack of one item and returns them in ascending PackRow order; an unknown itemId
     * gives an empty list.
     */
    public static ArrayList<ItemPack> getPacks(String itemId){
        ArrayList<ItemPack> arrPacks=new ArrayList<>();

        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = dbHelper.getDatabase();

        String sql = "SELECT * FROM ItemPack"
                +" WHERE ItemID = ?";
        Cursor c = db.rawQuery(sql,new String[]{itemId});

        while (c.moveToNext())
        {
            ItemPack itemPack = new ItemPack();

            itemPack.Version = c.getLong(c.getColumnIndex("Version"));
            itemPack.ItemId = c.getString(c.getColumnIndex("ItemID"));
            itemPack.PackName = c.getString(c.getColumnIndex("PackName"));
            itemPack.PackQuantity = c.getDouble(c.getColumnIndex("PackQuantity"));
            itemPack.PackPrice = c.getDouble(c.getColumnIndex("PackPrice"));
            // ItemPackId and PackRow are read as doubles and truncated to int, so a stored 4.0
            // becomes 4.
            itemPack.ItemPackId = (int)c.getDouble(c.getColumnIndex("ItemPackId"));
            itemPack.PackRow = (int)c.getDouble(c.getColumnIndex("PackRow"));

            arrPacks.add(itemPack);

        }
        c.close();

        //sort arraylist by PackRow
        Collections.sort(arrPacks, new Comparator<ItemPack>() {
            @Override
            public int compare(ItemPack lhs, ItemPack rhs) {
                return lhs.PackRow - rhs.PackRow;
            }
        });

        return arrPacks;
    }

    /**
     * Returns the first row whose ItemPackId matches; when none does, the result is a fresh
     * ItemPack whose fields keep their defaults, never null.
     */
    public static ItemPack getPack(int itemPackId){
        ItemPack itemPack=new ItemPack();

        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = dbHelper.getDatabase();
        String sql = "SELECT * FROM ItemPack WHERE ItemPackId = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(itemPackId)});

        if (c != null && c.moveToFirst()) {
            itemPack.Version = c.getLong(c.getColumnIndex("Version"));
            itemPack.ItemId = c.getString(c.getColumnIndex("ItemID"));
            itemPack.PackName = c.getString(c.getColumnIndex("PackName"));
            itemPack.PackQuantity = c.getDouble(c.getColumnIndex("PackQuantity"));
            itemPack.PackPrice = c.getDouble(c.getColumnIndex("PackPrice"));
            itemPack.ItemPackId = (int)c.getDouble(c.getColumnIndex("ItemPackId"));
        }
        c.close();
        return itemPack;
    }

    /**
     * Runs the department sync in ItemData first, then the pack sync, both for the partner
     * returned by Device.
     */
    public Integer SyncData(){
        Integer error=0;

        Integer partnerId=mDevice.getPartnerID();

        //sync data
        ItemData.GetDepartmentChanges(partnerId);
        syncPackChanges(partnerId);
        return error;
    }

    private void syncPackChanges(int partnerId){
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(mContext);
        SQLiteDatabase db = dbHelper.getDatabase();

        try{
            // Everything below, including the network call, runs inside this transaction; only
            // reaching setTransactionSuccessful commits the upserts, and any exception lets
            // endTransaction roll them all back.
            db.beginTransactionNonExclusive();

            // The highest stored Version is sent as the version parameter; an empty table sends 0.
            String last_version = GetLastPackVersion();

            Request request =
                    new Request.Builder()
                            .url(App.getBaseURL() + "/item/itempacks?partnerId=" + partnerId + "&version=" + last_version)
                            .build();

            // Built from the shared App.httpClient so its other settings carry over, with a
            // 10-second connect timeout and 120-second read and write timeouts.
            OkHttpClient okHttpClientAuthClient =
                    App.httpClient.newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .build();

            Response response = okHttpClientAuthClient.newCall(request).execute();

            String resp = response.body().string();

            // The body must be a JSON array; an object or an empty body throws here and the
            // transaction is rolled back with no rows changed.
            JSONArray jsonArr = new JSONArray(resp);

            for (int x = 0; x < jsonArr.length(); x++) {
                if(listener!=null){
                    // Called before each record is written, with a zero-based index, so for 5
                    // packs the calls run 0 through 4 with total 5.
                    listener.onItemPackSync(x,jsonArr.length());
                }
                JSONObject obj = jsonArr.getJSONObject(x);

                ItemPack itemPacks=new ItemPack();

                itemPacks.Version = obj.getLong("version");
                itemPacks.ItemId = obj.getString("itemId");
                itemPacks.PackName = obj.getString("packName");
                itemPacks.PackQuantity = obj.getDouble("packQuantity");
                itemPacks.PackPrice = obj.getDouble("packPrice");
                itemPacks.ItemPackId = obj.getInt("itemPackId");
                // PackRow is filled from the JSON field packId.
                itemPacks.PackRow=obj.getInt("packId");

                // A false return means the write threw inside UpdatePackItemRecord; turning it
                // into an exception makes the whole batch roll back instead of committing a
                // partial sync.
                if (!UpdatePackItemRecord(itemPacks, db)) {
                    throw new Exception("Pack write failed for itemPackId " + itemPacks.ItemPackId);
                }
            }

            db.setTransactionSuccessful();

        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * MAX over an empty table yields one row holding NULL, which is mapped to 0; with Versions 3
     * and 7 stored the result is 7.
     */
    private String GetLastPackVersion(){
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(mContext);
        SQLiteDatabase db = dbHelper.getDatabase();

        String maxVersion = "SELECT MAX(version) MaxVersion FROM ItemPack";
        Cursor cMaxVersion = db.rawQuery(maxVersion, null);

        String lastVersion = "0";

        if (cMaxVersion != null && cMaxVersion.moveToFirst()) {

            lastVersion = cMaxVersion.getString(cMaxVersion.getColumnIndex("MaxVersion"));

            if (lastVersion == null || lastVersion.isEmpty()) {
                lastVersion = "0";
            }
        }
        cMaxVersion.close();
        return lastVersion;
    }

    /**
     * Entry for single-record writes outside a sync; it uses the shared database without opening
     * its own transaction.
     */
    public Boolean UpdatePackItemRecord(ItemPack itemPacks){
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(mContext);
        SQLiteDatabase db = dbHelper.getDatabase();
        return UpdatePackItemRecord(itemPacks,db);
    }

    /**
     * Deletes every pack of itemId whose ItemPackId is absent from arrItemPackIds: with ids 1 and
     * 2 kept and rows 1, 2, 3 stored, row 3 is removed. An empty list removes all packs of the
     * item. Returns false if any step throws, and deletes already run by then stay done.
     */
    public Boolean CheckDeleteItemPack(ArrayList<Integer> arrItemPackIds, String itemId){
        Cursor cursor = null;
        try{

            DatabaseHelper dbHelper =
                    DatabaseHelper.getsInstance(mContext);
            SQLiteDatabase db = dbHelper.getDatabase();

            String sql = "SELECT * FROM ItemPack WHERE itemId = ?";
            cursor = db.rawQuery(sql,new String[]{itemId});

            while (cursor.moveToNext())
            {
                // cursor.getInt is boxed to Integer, so contains compares by value against the
                // list entries.
                if(!arrItemPackIds.contains(cursor.getInt(cursor.getColumnIndex("ItemPackId")))){
                    int itemPackId = cursor.getInt(cursor.getColumnIndex("ItemPackId"));

                    //Delete packs that are no longer in the list
                    SQLiteStatement statement = getCompiledItemPackDeleteSqlStatement(db);
                    statement.clearBindings();
                    statement.bindString(1,itemId);
                    statement.bindLong(2,itemPackId);
                    statement.executeUpdateDelete();
                }
            }// end while


        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
            if (cursor != null) cursor.close();
        }

        return true;
    }

    /**
     * Upsert keyed on the pair ItemId and ItemPackId: an existing row is overwritten with the
     * update statement, otherwise a new row is inserted. Exceptions are printed and turned into
     * false so syncPackChanges can abort its transaction.
     */
    private Boolean UpdatePackItemRecord(ItemPack itemPacks, SQLiteDatabase db){
        String[] args={itemPacks.ItemId,String.valueOf(itemPacks.ItemPackId)};
        Cursor cursor = null;
        try{
            cursor = db.query("ItemPack", null, "itemId = ? AND " +
                    "itemPackId = ?", args, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                SQLiteStatement statement = getCompiledItemPackUpdateSqlStatement(db);
                statement.clearBindings();
                statement.bindLong(1, itemPacks.Version);
                statement.bindString(2, itemPacks.ItemId);
                statement.bindString(3,itemPacks.PackName);
                statement.bindDouble(4, itemPacks.PackQuantity);
                statement.bindDouble(5, itemPacks.PackPrice);
                statement.bindDouble(6, itemPacks.ItemPackId);
                statement.bindDouble(7, itemPacks.PackRow);
                // Bindings 8 and 9 select the row to change and repeat the key values bound in 2
                // and 6.
                statement.bindString(8, itemPacks.ItemId);
                statement.bindDouble(9, itemPacks.ItemPackId);
                statement.executeUpdateDelete();
            }// end if
            else
            {
                SQLiteStatement statement = getCompiledItemPackInsertSqlStatement(db);
                statement.clearBindings();
                statement.bindLong(1, itemPacks.Version);
                statement.bindString(2, itemPacks.ItemId);
                statement.bindString(3,itemPacks.PackName);
                statement.bindDouble(4, itemPacks.PackQuantity);
                statement.bindDouble(5, itemPacks.PackPrice);
                statement.bindDouble(6, itemPacks.ItemPackId);
                statement.bindLong(7, itemPacks.PackRow);
                statement.executeInsert();
            }// end if else
        }catch (Exception ex){
            ex.printStackTrace();
            return  false;
        }finally {
            if (cursor != null) cursor.close();
        }
        return true;

    }

    /**
     * progress is the zero-based index of the pack about to be written and total the number of
     * packs in the response.
     */
    public interface onSyncProgress {
        void onItemPackSync(Integer progress,Integer total);
    }
}
