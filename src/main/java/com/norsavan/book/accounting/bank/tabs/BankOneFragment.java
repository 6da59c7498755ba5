/*
 * Lists the banks whose type is 1 and whose code is non-empty in a three-column grid, optionally
 * narrowed by the host activity's search text. onViewCreated binds the views, and onResume then
 * rebuilds the list from the G.bank arrays, all read at the same index i, shows or hides the
 * empty-list notice and attaches a new BankCardAdapter. Android calls onViewCreated before
 * onResume, so recyclerView and alarmBox are already set when onResume uses them.
 */
package com.norsavan.book.accounting.bank.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.bank.MainActivity;
import com.norsavan.book.accounting.bank.adapter.BankCardAdapter;
import com.norsavan.book.accounting.bank.adapter.BankItem;

import java.util.ArrayList;
import java.util.List;

public class BankOneFragment extends Fragment {

    TextView alarmBox;
    RecyclerView recyclerView;

    private BankCardAdapter adapter;
    private List<BankItem> items = new ArrayList<>();


    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycle);
        alarmBox = rootView.findViewById(R.id.alarm_box);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab14, container, false);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The same list object is refilled on every resume, so it is emptied first to avoid
        // duplicate cards.
        items.clear();

        // only banks of type 1 that have a code
        for (int i = 0; i < G.bankIds.length - 1; i++) {
            // Requires the host to be MainActivity with a non-null searchQuery. With an empty
            // query every coded type-1 bank is listed; otherwise String.contains does an exact,
            // case-sensitive substring test, e.g. "ab" matches "xabc" but not "xABc".
            if (((MainActivity) getActivity()).searchQuery.length() > 0) {
                if (G.bankCodes[i].length()>0) {
                    if (G.bankTypes[i] == 1) {
                        if (G.bankNames[i].contains(((MainActivity) getActivity()).searchQuery)) {
                            BankItem bankItem = new BankItem();
                            bankItem.title = G.bankNames[i];
                            bankItem.iconRes = G.bankIcons[i];
                            bankItem.code = G.bankCodes[i];
                            items.add(bankItem);
                        }
                    }
                }

            } else {
                if (G.bankCodes[i].length()>0) {
                    if (G.bankTypes[i] == 1) {
                        BankItem bankItem = new BankItem();
                        bankItem.title = G.bankNames[i];
                        bankItem.iconRes = G.bankIcons[i];
                        bankItem.code = G.bankCodes[i];
                        items.add(bankItem);
                    }
                }
            }

        }

        // When nothing passes the filters the notice is shown instead of a blank grid.
        if (items.size() == 0) {
            alarmBox.setVisibility(View.VISIBLE);
        } else {
            alarmBox.setVisibility(View.GONE);
        }


        adapter = new BankCardAdapter(getContext(), items);
        // Three columns: for example, five cards give one full row and a second row of two.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);

    }



}
