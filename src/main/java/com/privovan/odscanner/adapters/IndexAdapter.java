/*
 * Lists index strings as tappable rows using the index_item layout and reports each tap to the
 * SelectListner given at construction. Each bind installs a click listener that passes the row's
 * tvIndex TextView rather than the tapped row, so the receiver can read the chosen index from its
 * text.
 */
package com.privovan.odscanner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.R;
import com.privovan.odscanner.viewholders.IndexViewHolder;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends RecyclerView.Adapter<IndexViewHolder> {
    private List<String> dataList;
    private SelectListner selectLisner;

    public interface SelectListner
    {
        void selectedIndex(View v);
    }
    public IndexAdapter(ArrayList<String> dataList, SelectListner selectLisner) {
        this.dataList = dataList;
        this.selectLisner = selectLisner;
    }
    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return  new IndexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_item, parent, false));
    }
    @Override
    public void onBindViewHolder(IndexViewHolder holder, int position) {
        holder.tvIndex.setText(dataList.get(position));
        // The listener captures the holder and is replaced on every bind, so a recycled row
        // reports the text it was last bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLisner.selectedIndex(holder.tvIndex);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return dataList.size();
    }
}
