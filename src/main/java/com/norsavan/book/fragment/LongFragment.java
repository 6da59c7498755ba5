/*
 * Lists the ideas that IdeaDatabase returns for tab key "3" in a two-column grid through
 * IdeasAdapter. The recycler and a first adapter are prepared in onViewCreated and attached in
 * onActivityCreated; onResume rebuilds the adapter from a new query so changes made in other
 * screens are shown.
 */
package com.norsavan.book.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.adapter.IdeasAdapter;
import com.norsavan.book.database.IdeaDatabase;

public class LongFragment extends Fragment {

    RecyclerView recyclerView;
    IdeaDatabase database;
    IdeasAdapter adapter;

    /**
     * The span lookup refers to the adapter field rather than a fixed instance, so it follows the
     * replacement made in onResume.
     */
    @SuppressLint("NewApi")
    private void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // the header row spans both columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header (type 0) spans the full width; cards take half.
                switch (adapter.getItemViewType(position)) {
                    default:
                        return 1;

                    case 0:
                        return 2;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public static Fragment newInstance() {
        return new LongFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onViewCreated has created the adapter being attached.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_long_frag, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume discards the old adapter and list for a freshly queried one.
        adapter = new IdeasAdapter(getActivity(), database.getIdeasByTab("3"));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupRecycler(view);

        // Must be set before onResume, which reads this field.
        database = new IdeaDatabase(getActivity());
        adapter = new IdeasAdapter(getActivity(), database.getIdeasByTab("3"));
    }

}
