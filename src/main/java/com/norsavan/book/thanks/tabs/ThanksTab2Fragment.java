/*
 * Shows the entries from getThanksByType("1") in a two-column grid whose header cell spans both
 * columns. onViewCreated sets up the RecyclerView and grid, opens the database and builds a first
 * adapter, and onActivityCreated attaches that adapter. onResume queries again and swaps in a new
 * adapter, so changes made on the view, edit or delete screens appear when the fragment returns.
 * onResume relies on database and recyclerView, which onViewCreated assigns earlier in the
 * lifecycle.
 */
package com.norsavan.book.thanks.tabs;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.thanks.adapter.ThanksAdapter;
import com.norsavan.book.thanks.cache.ThanksDatabase;

public class ThanksTab2Fragment extends Fragment
{
    RecyclerView recyclerView;
    ThanksDatabase database;
    ThanksAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_thanks_tab2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter built on a fresh query picks up rows added or changed while the fragment
        // was away.
        adapter =new ThanksAdapter(
                getActivity(),
                database.getThanksByType("1"));

        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    private void setupRecyclerView(View view)
    {
        recyclerView = view.findViewById(R.id.recycle);

        GridLayoutManager manager = new GridLayoutManager(ThanksTab2Fragment.this.getActivity(), 2);
        // The lookup reads the adapter field on each call, so it follows whichever adapter is
        // current. Position 0 is type 0 and spans 2; position 3 is type 1 and spans 1.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // if item is a header it will span 2 columns based on it's view type
                return adapter.getItemViewType(position) != 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    public ThanksTab2Fragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new ThanksTab2Fragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set the adapter at the moment that we know that the recycler view was created
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The grid is configured before any adapter exists, and onActivityCreated attaches the
        // adapter afterwards.
        setupRecyclerView(view);
        database =new ThanksDatabase(getActivity());
        adapter =new ThanksAdapter(
                getActivity(),
                database.getThanksByType("1"));
    }
}
