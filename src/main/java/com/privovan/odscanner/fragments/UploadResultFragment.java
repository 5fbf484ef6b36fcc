/*
 * Shows a header and a list of results for a batch upload. newInstance stores the result object in
 * the arguments, and onCreate reads it back. onCreateView sizes the root view from the number of
 * results. onViewCreated then fills the header and gives the list an adapter loaded with those
 * results.
 */
package com.privovan.odscanner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privovan.odscanner.App;
import com.privovan.odscanner.R;
import com.privovan.odscanner.adapters.UploadResultsAdapter;
import com.privovan.odscanner.models.UploadAllResult;

public class UploadResultFragment extends Fragment {

    UploadAllResult result;

    public UploadResultFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.result = (UploadAllResult) getArguments().getSerializable("result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upload_result, container, false);
        // The layout params exist only when the inflater was given a container. With no container,
        // lp is null and the next line throws.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The height is in pixels, 250 per result, so 3 results give 750 pixels. This assumes
        // result was already read in onCreate.
        lp.height = this.result.getResults().size() * 250;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvHeader = (TextView) view.findViewById(R.id.header);
        tvHeader.setText(this.result.getHeader());

        ListView resultsList = (ListView) view.findViewById(R.id.results_list);
        // The adapter is built with App.getContext(), not the fragment's own context.
        UploadResultsAdapter adapter = new UploadResultsAdapter(App.getContext());
        adapter.setDataSource(this.result.getResults());
        resultsList.setAdapter(adapter);
    }

    public static UploadResultFragment newInstance(UploadAllResult result) {
        UploadResultFragment fragment = new UploadResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("result",result);

        fragment.setArguments(args);

        return fragment;
    }
}
