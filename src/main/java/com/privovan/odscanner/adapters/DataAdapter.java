/*
 * Shows a mixed list of Data entries in a RecyclerView, drawing an entry with a non-null index as
 * an index header and every other entry as a name and age row. getItemViewType picks view type 0
 * or 1 per position, and onCreateViewHolder inflates the matching layout. onBindViewHolder asks
 * for the type again, so its cast to IndexViewHolder or DataViewHolder always agrees with the
 * holder that was created.
 */
package com.privovan.odscanner.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.Data;
import com.privovan.odscanner.R;
import com.privovan.odscanner.viewholders.DataViewHolder;
import com.privovan.odscanner.viewholders.IndexViewHolder;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference rather than copied, so edits to it show only after the adapter
     * is notified.
     */
    private List<Data> dataList;

    public DataAdapter(List<Data> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.get(position).getIndex() != null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ?
                new IndexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_item, parent, false)) :
                new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = dataList.get(position);
        switch (getItemViewType(position)) {
            case 0:
                IndexViewHolder headerViewHolder = (IndexViewHolder) holder;
                headerViewHolder.tvIndex.setText(data.getIndex());
                break;
            default:
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                dataViewHolder.tvName.setText(data.getName());
                dataViewHolder.tvAge.setText(data.getAge());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
