package com.privovan.odscanner;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The History tab of OrderItemActivity: the item's past purchase orders, filled by
 * OrderItemActivity.updateOrderHistoryTabUI.
 */
public class OrderItemHistoryFragment extends Fragment {

    public OrderItemHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_item_history, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onOrderHistoryFragmentInteraction(Uri uri);
    }
}
