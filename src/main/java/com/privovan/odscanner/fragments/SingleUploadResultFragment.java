/*
 * Shows the outcome of one upload as either a success panel or an error panel. newInstance packs a
 * title and a list of results into the arguments, and onCreate reads them back and sets
 * uploadSuccess. onViewCreated then makes one section visible from that flag. The fragment
 * lifecycle fixes this order: arguments must exist before onCreate, and the flag must be set
 * before the view is created.
 */
package com.privovan.odscanner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privovan.odscanner.R;
import com.privovan.odscanner.models.UploadResult;

import java.util.ArrayList;

public class SingleUploadResultFragment extends Fragment {

    /**
     * True only when every result's status is "Success". It is computed once, in onCreate.
     */
    boolean uploadSuccess;
    String title;
    ArrayList<UploadResult> results;

    public SingleUploadResultFragment() {
        // empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null. Creating the fragment through newInstance ensures the
        // arguments are set.
        this.title = getArguments().getString("title");
        this.results = (ArrayList<UploadResult>) getArguments().getSerializable("results");
        setUploadSuccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_upload_result, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout confirmationSection = (LinearLayout) view.findViewById(R.id.confirmationSection);
        LinearLayout errorSection = (LinearLayout) view.findViewById(R.id.errorSection);

        // Both branches read results.get(0), so the list must hold at least one entry. An empty
        // list still sets uploadSuccess to true and then fails here.
        if(!uploadSuccess) {
            errorSection.setVisibility(View.VISIBLE);

            TextView tvErrorMsg = (TextView) view.findViewById(R.id.tvErrorMsg);
            // Only the first result's status and message are shown, whichever result caused the
            // failure.
            tvErrorMsg.setText(this.results.get(0).getStatus());

            TextView tvErrorDetail = (TextView) view.findViewById(R.id.tvErrorDetail);
            tvErrorDetail.setText(this.results.get(0).getMessage());

        } else {
            confirmationSection.setVisibility(View.VISIBLE);
            TextView tvConfirmationNumber = (TextView) view.findViewById(R.id.tvConfirmationNumber);
            TextView tvConfirmationLabel = (TextView) view.findViewById(R.id.tvConfirmationLabel);

            // A batch id of 42 shows as "# 42". An id of zero or less hides both the number and
            // its label with INVISIBLE, so their space in the layout is kept.
            if(this.results.get(0).getBatchId() > 0) {
                tvConfirmationNumber.setText("# "+this.results.get(0).getBatchId());
            } else {
                tvConfirmationNumber.setVisibility(View.INVISIBLE);
                tvConfirmationLabel.setVisibility(View.INVISIBLE);
            }

            TextView tv = (TextView) view.findViewById(R.id.success_msg);
            // The title goes between "Your" and "Were", and the \n breaks the message onto two
            // lines.
            tv.setText("Your "+this.title+" Were \nSuccessfully Uploaded");

        }
    }

    public static SingleUploadResultFragment newInstance(
            String title, ArrayList<UploadResult> results
    ) {
        SingleUploadResultFragment fragment = new SingleUploadResultFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putSerializable("results",results);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts from true and clears the flag on any non-"Success" status; it never sets the flag
     * back. results must already be loaded, or the loop throws.
     */
    public void setUploadSuccess() {

        this.uploadSuccess = true;
        for (UploadResult res: this.results) {
            if(!res.getStatus().equals("Success")) {
                this.uploadSuccess = false;
            }
        }
    }
}
