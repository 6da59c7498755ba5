/*
 * Stores the date in the fragment arguments so that it survives recreation through the empty
 * constructor. onCreateView only sets up the list. onResume builds a fresh DoListStore and adapter
 * from that date every time the page becomes visible.
 */
package com.norsavan.book.dolist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.dolist.database.DoListStore;
import com.norsavan.book.dolist.model.DoListAdapter;

/**
 * One page of the to-do pager: the tasks of the day "date" (yyyy-MM-dd), reloaded on every resume
 * so a task added or edited on add_do_page shows on return. Day1..Day7Fragment differ only in
 * their date.
 */
public class DayFragment extends Fragment {

    RecyclerView recyclerView;

    /**
     * Used when the system recreates the fragment; the saved arguments come back with it, so
     * onResume still finds the date.
     */
    public DayFragment() {
    }

    public DayFragment(String date) {
        Bundle args = new Bundle();
        args.putString("date", date);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        recyclerView = view.findViewById(R.id.recycle);
        // Vertical and not reversed, so tasks appear top to bottom in the store's order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String date = getArguments().getString("date");
        // This depends on onCreateView having set recyclerView; each resume replaces the previous
        // adapter with one built from a new query.
        recyclerView.setAdapter(new DoListAdapter(getActivity(), new DoListStore(getActivity()).getTasksByDate(date)));
    }
}
