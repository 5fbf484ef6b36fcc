/*
 * Finds a row's two text views once when the holder is created, so binding only sets the name and
 * the second line.
 */
package com.privovan.odscanner.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.R;

/*
 * Reuseable viewholder for list items data
 * */
public class DataViewHolder extends RecyclerView.ViewHolder {
    public TextView tvName;
    public TextView tvAge;

    public DataViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        tvAge = itemView.findViewById(R.id.tvAge);
    }
}
