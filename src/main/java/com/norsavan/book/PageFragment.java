/*
 * Fragment that shows one layout chosen at creation time: newInstance stores the layout resource
 * id in the arguments bundle, onCreate reads it back into layoutResId, and onCreateView inflates
 * it.
 */
package com.norsavan.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class PageFragment extends Fragment {

    private int layoutResId;

    public static PageFragment newInstance(int layoutResId) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // Passing the id through arguments instead of a constructor lets the system restore it
        // when it recreates the fragment.
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is absent, the field keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutResId, container, false);
        return v;
    }

}
