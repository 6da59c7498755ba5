/*
 * Subclasses supply only kind(). onCreateView sets up a vertical list. onResume asks a fresh
 * ReminderStore for that kind's reminders and installs a new ReminderListAdapter, so edits made
 * elsewhere show up when the tab returns.
 */
package com.norsavan.book.reminder.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.reminder.list.ReminderListAdapter;
import com.norsavan.book.util.ReminderStore;

/**
 * One tab of the reminder list: the reminders of one kind ("all" or "0".."3"), reread on every
 * resume. The five tabs differ only in their kind.
 */
public abstract class ReminderTabFragment extends Fragment {
    RecyclerView recyclerView;

    /** "all", or the kind the tab shows. */
    abstract String kind();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This depends on onCreateView having set recyclerView; "all" is handed to ReminderStore
        // as is, like any kind.
        recyclerView.setAdapter(new ReminderListAdapter(getActivity(), new ReminderStore(getActivity()).getReminders(kind())));
    }
}
