/*
 * Fragment that only inflates the table summary layout; newInstance stores a key in its arguments,
 * but nothing reads it back and no views are set up.
 */
package com.galtelio.jonasapp.staffapp.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.R;

public class ViewTableSummaryFragment extends BaseFragment {

    /**
     * Differs from the key string ViewOrderSummaryFragment uses for its own arguments.
     */
    public final static String KEY = "FragmentKey";

    public final static Fragment newInstance(String key) {
        ViewTableSummaryFragment viewTableSummaryFragment =  new ViewTableSummaryFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY, key);

        viewTableSummaryFragment.setArguments(bundle);

        return viewTableSummaryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_table_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returned arguments are discarded, so no setup depends on them.
        this.getArguments();
    }
}
