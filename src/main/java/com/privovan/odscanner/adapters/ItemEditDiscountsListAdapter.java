package com.privovan.odscanner.adapters;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.R;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.models.InventoryItem;

import java.util.List;

public class ItemEditDiscountsListAdapter extends RecyclerView.Adapter<ItemEditDiscountsListAdapter.ViewHolder> {

    private OnClickListener onClickListener;
    private List<InventoryItem.InventoryDiscountItem> localDataSet;

    public void setOnClickListener(ItemEditDiscountsListAdapter.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public long discountId;

        public final TextView tvDiscountMsg;
        public final TextView tvSalePrice;
        public final TextView tvDiscountDateRange;
        public final TextView tvDiscountLabel;
        public final ImageView imgExactlyTarget;
        public final ImageView imgRoundNearest;

        OnClickListener onClickListener;

        public ViewHolder(View view, OnClickListener onClickListener) {
            super(view);

            tvDiscountMsg = (TextView)view.findViewById(R.id.tvDiscountMsg);
            tvSalePrice  = (TextView)view.findViewById(R.id.tvSalePrice);
            tvDiscountDateRange = (TextView)view.findViewById(R.id.tvDiscountDateRange);
            tvDiscountLabel = (TextView)view.findViewById(R.id.tvDiscountLabel);
            imgExactlyTarget = (ImageView)view.findViewById(R.id.imgExactlyTarget);
            imgRoundNearest = (ImageView)view.findViewById(R.id.imgRoundNearest);

            // Define click listener for the ViewHolder's View
            view.setOnClickListener(this);

            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is changing;
            // discountId is kept on the holder and is set on every bind.
            onClickListener.onClick(this.getAdapterPosition(), discountId);
        }
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param dataSet List<InventoryItem.InventoryDiscountItem> containing the data to populate views to be used
     * by RecyclerView.
     */
    public ItemEditDiscountsListAdapter(List<InventoryItem.InventoryDiscountItem> dataSet) {
        localDataSet = dataSet;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemEditDiscountsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_edit_discount_list, viewGroup, false);

        // The listener is captured when a holder is created, so setOnClickListener must be called
        // before rows are created; later calls do not reach existing holders.
        return new ItemEditDiscountsListAdapter.ViewHolder(view, onClickListener);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemEditDiscountsListAdapter.ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        InventoryItem.InventoryDiscountItem discountItem = localDataSet.get(position);

        // Stored so a click reports the discount now bound, not the one the holder first showed.
        viewHolder.discountId = discountItem.discountId;

        // Holders are recycled, so every visibility and paint flag below is set in both branches;
        // dropping an else would leak state from a previous row.
        if (discountItem.discountRound.value() >= 0) {
            viewHolder.imgRoundNearest.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgRoundNearest.setVisibility(View.GONE);
        }

        // Checked after the rounding test so an exactly priced discount always hides the rounding
        // icon, whatever discountRound holds.
        if (discountItem.isExactlyPriced()) {
            viewHolder.imgExactlyTarget.setVisibility(View.VISIBLE);
            viewHolder.imgRoundNearest.setVisibility(View.GONE);
        } else {
            viewHolder.imgExactlyTarget.setVisibility(View.GONE);
        }

        viewHolder.tvDiscountMsg.setText(discountItem.getDiscountMsgShort());
        viewHolder.tvSalePrice.setText(DoubleHelper.formatCurrency(discountItem.getSalePrice().doubleValue()));
        viewHolder.tvDiscountDateRange.setText(discountItem.getDiscountDateRangeMsg());

        // An empty label hides the view; the old text is left but not shown.
        if (!discountItem.discountLabel.value().isEmpty()) {
            viewHolder.tvDiscountLabel.setText(discountItem.discountLabel.value());
            viewHolder.tvDiscountLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDiscountLabel.setVisibility(View.GONE);
        }

        // Deleted discounts are struck through. The flag is ORed in or masked out so other paint
        // flags on the TextViews are kept.
        if (discountItem.delete.value()) {
            viewHolder.tvSalePrice.setPaintFlags(viewHolder.tvSalePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvDiscountMsg.setPaintFlags(viewHolder.tvDiscountMsg.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.tvSalePrice.setPaintFlags(viewHolder.tvSalePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvDiscountMsg.setPaintFlags(viewHolder.tvDiscountMsg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return localDataSet.size();
    }

    public interface OnClickListener{
        void onClick(int position, long discountId);
    }
}
