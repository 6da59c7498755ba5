/*
 * Shows the successes that getItems("3") returns as a two-column grid, where the adapter's header
 * row spans both columns. onViewCreated sets up the grid, the database and a first adapter, and
 * onActivityCreated attaches it to the view. onResume builds a replacement adapter from a fresh
 * query every time the tab resumes, so changes made on other screens become visible.
 */
package com.norsavan.book.success.tabs;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.success.cards.SuccessAdapter;
import com.norsavan.book.success.stats.SuccessDatabase;

public class SuccessTab5Fragment extends Fragment {
    RecyclerView recyclerView;
    SuccessDatabase successDb;
    SuccessAdapter adapter;

    @SuppressLint("NewApi")
    private void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycle);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Because the adapter field is read on each call, the lookup follows the adapter most
        // recently set by onResume. onViewCreated assigns the field right after this method.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only position 0, the header, spans both columns; cards span one, sitting in
                // pairs (1,2), (3,4) and onward.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
    }

    public static Fragment newInstance() {
        return new SuccessTab5Fragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_success_tab5 , container , false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches fresh data because the prior adapter's list only reflects deletions performed in
        // this tab.
        adapter = new SuccessAdapter(getActivity() , successDb.getItems("3"));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        setupRecycler(view);
        // onResume, which always follows onViewCreated, reuses this instance for its queries.
        successDb = new SuccessDatabase(getActivity());
        adapter = new SuccessAdapter(getActivity() , successDb.getItems("3"));
    }
}
