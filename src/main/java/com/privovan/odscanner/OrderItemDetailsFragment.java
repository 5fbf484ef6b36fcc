package com.privovan.odscanner;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Details tab of OrderItemActivity: the selected vendor's prices and pack (filled by
 * OrderItemActivity.updateSelectedVendorUI) and the in-store pricing (updateInStorePricingUI).
 * The show/hide calls come before the tab has a view, so they are only recorded here and applied
 * when the view is made.
 */
public class OrderItemDetailsFragment extends Fragment {

    private boolean mShowInstorePricing = false;
    private boolean mShowItemDetails = false;

    public OrderItemDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_item_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        applyVisibility();
    }

    public void showInstorePricing() {
        mShowInstorePricing = true;
        applyVisibility();
    }

    public void hideInstorePricing() {
        mShowInstorePricing = false;
        applyVisibility();
    }

    public void showItemDetails() {
        mShowItemDetails = true;
        applyVisibility();
    }

    public void hideItemDetails() {
        mShowItemDetails = false;
        applyVisibility();
    }

    private void applyVisibility() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.in_store_pricing).setVisibility(mShowInstorePricing ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.llVendorItemDetails).setVisibility(mShowItemDetails ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
