package com.privovan.odscanner;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Sales tab of OrderItemActivity: the item's sales per month, filled by
 * OrderItemActivity.updateSalesTotalsTabUI.
 */
public class OrderItemSalesHistoryFragment extends Fragment {

    public OrderItemSalesHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_item_sales_history, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onSalesHistoryFragmentInteraction(Uri uri);
    }
}
