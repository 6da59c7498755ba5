/*
 * Lists the contracts that InstallmentDatabase returns for a search key and the fixed filter value
 * "2", and offers a button that opens Add_installment. onCreate takes the key from the arguments
 * that newInstance set, onViewCreated creates the database object and binds the views, and
 * onActivityCreated and onResume both reload the list into a new ContractAdapter. The reload in
 * onResume is what brings the list up to date after the add screen closes. Both query methods use
 * fields that are only set in onViewCreated, so they depend on the lifecycle calling that method
 * first.
 */
package com.norsavan.book.accounting.installments.lists;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.activity.Add_installment;
import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.ContractAdapter;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;

import java.util.List;

public class HomeFragment extends Fragment {

    InstallmentDatabase installmentDao;

    RecyclerView recyclerView;
    FloatingActionButton addTargetButton;
    FloatingActionButton clearSearchButton;

    private List<Contract> items;

    /**
     * Empty until onCreate copies in the "Key" argument, which defaults to empty.
     */
    String key = "";
    /**
     * Shown only when the query yields no contracts.
     */
    TextView alarmBox;

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle);
        addTargetButton = view.findViewById(R.id.add_target);
        clearSearchButton = view.findViewById(R.id.clear_search);

        alarmBox = view.findViewById(R.id.alarm_box);

        addTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a separate activity. When it closes and this fragment resumes, onResume
                // queries again, so the list reflects what was saved.
                Intent i = new Intent(getActivity(), Add_installment.class);
                startActivity(i);
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Vertical, not reversed: the list order from getContracts is shown top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }


    /**
     * Keeping the key in the arguments Bundle lets it survive re-creation of the fragment.
     * onCreate reads it without a null check, so fragments built without this method fail in
     * onCreate.
     */
    public static HomeFragment newInstance(String key) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Query with filter "2". It is repeated in onResume, so the first display queries twice.
        items = installmentDao.getContracts(key, "2", " rowid DESC", "");
        recyclerView.setAdapter(new ContractAdapter(getActivity(), items));
        // A non-empty list hides the empty message; zero contracts shows it.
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
        return inflater.inflate(R.layout.fragment_home4, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A fresh adapter is attached on every resume, replacing the one from onActivityCreated or
        // from the previous resume.
        items = installmentDao.getContracts(key, "2", " rowid DESC", "");
        recyclerView.setAdapter(new ContractAdapter(getActivity(), items));
        if (items.size()>0){
            alarmBox.setVisibility(View.GONE);
        }else {
            alarmBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created per view, before any query method uses it.
        installmentDao = new InstallmentDatabase(getActivity());

        bindViews(view);



    }

}
