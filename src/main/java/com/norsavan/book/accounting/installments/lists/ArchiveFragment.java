/*
 * Shows the contracts that InstallmentDatabase returns for the search key given to newInstance and
 * the fixed filter value "1", in a vertical RecyclerView with a message box for an empty result.
 * Setup follows the lifecycle: onCreate reads the key, onCreateView inflates the layout,
 * onViewCreated creates the database object and binds the views, and then onActivityCreated and
 * onResume each run the same query and attach a new ContractAdapter. The database and view fields
 * stay null until onViewCreated runs, so both query methods rely on the platform calling it first.
 */
package com.norsavan.book.accounting.installments.lists;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.ContractAdapter;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;

import java.util.List;

public class ArchiveFragment extends Fragment {

    InstallmentDatabase installmentDao;
    RecyclerView recyclerView;
    FloatingActionButton clearSearchButton;
    private List<Contract> items;
    /**
     * Starts empty; onCreate replaces it with the "Key" argument, which also falls back to empty
     * when absent.
     */
    String key = "";

    /**
     * Message view that is visible only when the query returns no contracts.
     */
    TextView alarmBox;

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle);
                clearSearchButton = view.findViewById(R.id.clear_search);
        alarmBox = view.findViewById(R.id.alarm_box);

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Vertical and not reversed, so the first contract in the list is drawn at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }


    /**
     * The key is stored in the arguments Bundle because the platform keeps arguments when it
     * re-creates the fragment. onCreate reads it back, so instances need to come from here:
     * without arguments getArguments() returns null and onCreate throws.
     */
    public static ArchiveFragment newInstance(String key) {
        ArchiveFragment fragment = new ArchiveFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view fields are already bound here. onResume runs the same query, so the first
        // display loads the list twice.
        items = installmentDao.getContracts(key, "1", " rowid DESC", "");
        recyclerView.setAdapter(new ContractAdapter(getActivity(), items));
        // Any result hides alarmBox; an empty list shows it.
        if (items.size() > 0) {
            alarmBox.setVisibility(View.GONE);
        } else {
            alarmBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getArguments().getString("Key", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_archive4, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, so changes made elsewhere
        // appear. A new adapter is built over the new list rather than updating the old one.
        items = installmentDao.getContracts(key, "1", " rowid DESC", "");
        recyclerView.setAdapter(new ContractAdapter(getActivity(), items));
        if (items.size() > 0) {
            alarmBox.setVisibility(View.GONE);
        } else {
            alarmBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before onActivityCreated and onResume query it, which the lifecycle order
        // provides.
        installmentDao = new InstallmentDatabase(getActivity());
        bindViews(view);
    }

}
