/*
 * Gives callers the shared DatabaseHelper database. open() stores it in the public db field and
 * returns this so calls can be chained, and callers query db directly. The list-adapter methods
 * read mDataSource and build row views.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class TokenAdapter extends BaseAdapter {
    private ArrayList<String> mDataSource;
    private final Context mContext;

    private DatabaseHelper mHelper;
    private LayoutInflater mInflater;

    public SQLiteDatabase db;

    public TokenAdapter(Context context)
    {
        mContext = context;
        // Every TokenAdapter takes the same helper from DatabaseHelper.getsInstance, so all of
        // them reach one database.
        mHelper = DatabaseHelper.getsInstance(context);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Must be called before db is used; until then the field is null.
     */
    public TokenAdapter open() throws SQLException {

        this.db = mHelper.getDatabase();
        return this;
    }

    /**
     * mHelper is the shared DatabaseHelper.getsInstance connection, which the repositories hold on
     * to, so it stays open.
     */
    public void close() throws SQLException {
    }

    @Override
    public int getCount() {
        return mDataSource.size();

    }

    @Override
    public String getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call builds a new empty View rather than a row filled from mDataSource.
        View rowView = new View(mContext);

        return rowView;
    }
}
