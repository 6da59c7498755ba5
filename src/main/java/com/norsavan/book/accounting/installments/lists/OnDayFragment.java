/*
 * Displays the contracts that InstallmentDatabase returns for a search key and the fixed filter
 * value "0", in a vertical RecyclerView, with alarmBox shown when nothing matches. The key arrives
 * through newInstance and is read in onCreate. onViewCreated creates the database object and binds
 * the views, after which onActivityCreated and onResume each run the query and attach a new
 * ContractAdapter. Because the fields are null before onViewCreated, both query methods depend on
 * that call coming first in the lifecycle.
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

public class OnDayFragment extends Fragment {
    /**
     * Empty by default; onCreate sets it from the "Key" argument, which itself defaults to empty.
     */
    String key = "";
    InstallmentDatabase installmentDao;

    RecyclerView recyclerView;
    FloatingActionButton clearSearchButton;

    private List<Contract> items;
    /**
     * Empty-result message, visible only when no contracts come back.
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
        // Vertical and not reversed, so list items run from top to bottom in query order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }


    /**
     * Places the key under "Key" in the arguments, which the platform restores after re-creation.
     * onCreate dereferences getArguments() directly, so this method is the required way to build
     * the fragment.
     */
    public static OnDayFragment newInstance(String key) {
        OnDayFragment fragment = new OnDayFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Filter "0". The view and database fields were set in onViewCreated, which runs before
        // this method.
        items = installmentDao.getContracts(key, "0", " rowid DESC", "");
        recyclerView.setAdapter(new ContractAdapter(getActivity(), items));
        // Zero contracts shows alarmBox; one or more hides it.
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
        return inflater.inflate(R.layout.fragment_onday, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same query as onActivityCreated, repeated on every resume so the list picks up changes.
        // Each call replaces the adapter.
        items = installmentDao.getContracts(key, "0", " rowid DESC", "");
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
        // Needs to exist before onActivityCreated runs the first query.
        installmentDao = new InstallmentDatabase(getActivity());
        bindViews(view);
    }


}
