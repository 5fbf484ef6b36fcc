/*
 * Renders upload outcomes in a ListView, one row per UploadResult in the list given to
 * setDataSource. Each row gets a green check or red error icon from its status, plus the status
 * text and message. A confirmation number is added when a successful upload has a positive batch
 * id. setDataSource has to be called before the ListView asks for getCount, since the list starts
 * out null.
 */
package com.privovan.odscanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovan.odscanner.R;
import com.privovan.odscanner.models.UploadResult;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadResultsAdapter extends BaseAdapter implements Serializable {

    private ArrayList<UploadResult> dataSource;
    private Context context;

    public void setDataSource(ArrayList<UploadResult> dataSource) {
        this.dataSource = dataSource;
    }

    public ArrayList<UploadResult> getDataSource(){
        return this.dataSource;
    }

    public UploadResultsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // number of rows
        return dataSource.size();
    }

    @Override
    public UploadResult getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no key of their own, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // this layout, as row resource: listview_upload_result
        View rowView = inflater.inflate(R.layout.listview_upload_result, parent, false);

        UploadResult result = getItem(position);
        ImageView resultIcon = (ImageView) rowView.findViewById(R.id.result_icon);
        TextView confirmation = (TextView) rowView.findViewById(R.id.confirmation);

        // The match is exact and case-sensitive: only a status of "Success" gets the green icon,
        // and any other status is shown as an error.
        if (result.getStatus().equals("Success")) {
            resultIcon.setBackgroundResource (R.drawable.icon_checkmark_button_green);
            // A batch id of 42 shows "Confirmation # 42"; zero or less hides the text with
            // INVISIBLE, which keeps its space in the row.
            if (result.getBatchId() > 0) {
                confirmation.setText("Confirmation # " + result.getBatchId());
            } else {
                confirmation.setVisibility(View.INVISIBLE);
            }
        } else {
            resultIcon.setBackgroundResource (R.drawable.icon_error_button_red);
        }

        TextView result_status = (TextView) rowView.findViewById(R.id.result_status);
        result_status.setText(result.getStatus());
        TextView result_msg = (TextView) rowView.findViewById(R.id.result_msg);
        result_msg.setText(result.getMessage());

        return rowView;
    }
}
