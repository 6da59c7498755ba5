/*
 * Shows non-archived targets whose target_type is 2, from HadafDatabase.getItems("2"), in a
 * two-column grid. onCreateView inflates the layout; onViewCreated sets up the grid, opens the
 * database helper and builds a TargetAdapter; onActivityCreated, which runs after it, attaches
 * that adapter; onResume queries again and attaches a new adapter, so edits made elsewhere show
 * when the fragment returns.
 */
package com.norsavan.book.ui.list;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.adapter3.TargetAdapter;
import com.norsavan.book.data2.HadafDatabase;

public class LongFragment extends Fragment {
    RecyclerView recyclerView;
    HadafDatabase dbHelper;
    TargetAdapter adapter;

    @SuppressLint("NewApi")
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // view type 0 (the header row) spans both columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Reads the adapter field at layout time rather than a captured copy, so it
                // follows each adapter swapped in by onResume; the field must be set before the
                // first layout pass.
                if (adapter.getItemViewType(i) != 0) return 1;
                else return 2;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public static Fragment newInstance() {
        LongFragment fragment = new LongFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initRecyclerView(view);
        dbHelper = new HadafDatabase(getActivity());
        adapter = new TargetAdapter(getActivity(), dbHelper.getItems("2"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_long, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read again on every resume, and the new adapter replaces the one attached in
        // onActivityCreated.
        adapter = new TargetAdapter(getActivity(), dbHelper.getItems("2"));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setAdapter(adapter);

    }

}
