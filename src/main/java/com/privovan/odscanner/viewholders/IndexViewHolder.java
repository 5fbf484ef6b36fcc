/*
 * Wraps one RecyclerView item view and finds its tvIndex TextView once, when constructed, so later
 * binding sets text without searching the view again.
 */
package com.privovan.odscanner.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.R;

/*
 * Reuseable viewholder for list items index
 * */
public class IndexViewHolder extends RecyclerView.ViewHolder {
    public TextView tvIndex;

    public IndexViewHolder(View itemView) {
        super(itemView);
        tvIndex = itemView.findViewById(R.id.tvIndex);
    }
}
