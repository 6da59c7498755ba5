/*
 * Lists the contracts that InstallmentDatabase returns for a search key and the fixed filter value
 * "-1", in a vertical RecyclerView, and shows alarmBox when the result is empty. newInstance puts
 * the key into the arguments, and onCreate reads it back. onViewCreated builds the database object
 * and binds the views, then onActivityCreated and onResume each rerun the query into a new
 * ContractAdapter. The fields used by those queries are null until onViewCreated, so the lifecycle
 * order is what keeps the queries from failing.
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

public class OutDayFragment extends Fragment {
    /**
     * Defaults to empty and is overwritten in onCreate from the "Key" argument, whose own default
     * is empty.
     */
    String key = "";

    InstallmentDatabase installmentDao;


    RecyclerView recyclerView;
    FloatingActionButton clearSearchButton;

    private List<Contract> items;
    /**
     * Visible only while the current query result has no contracts.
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

        // Vertical, not reversed: the first contract returned is shown at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }


    /**
     * Arguments are kept by the platform across re-creation, so the key survives it. onCreate
     * reads getArguments() without a null check, so a fragment made without this method throws
     * there.
     */
    public static OutDayFragment newInstance(String key) {
        OutDayFragment fragment = new OutDayFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Filter "-1"; the result is queried again in onResume, so the first display loads it
        // twice.
        items = installmentDao.getContracts(key, "-1", " rowid DESC", "");
        recyclerView.setAdapter(new ContractAdapter(getActivity(), items));
        // An empty list shows alarmBox; any contract hides it.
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
        return inflater.inflate(R.layout.fragment_outday, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so edits made in other screens show up; the previous adapter is
        // discarded.
        items = installmentDao.getContracts(key, "-1", " rowid DESC", "");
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
        // Set before the query methods run, since the lifecycle calls this first.
        installmentDao = new InstallmentDatabase(getActivity());
        bindViews(view);

    }

}
