/*
 * Loads every scan from DBHelper into a list and shows it with a HistoryAdapter over that same
 * list. The listeners therefore index historyList directly by row position. Selection lives in the
 * QRModel objects, so each reload from the database creates new objects and clears all selections.
 */
package com.torlera.qrscan.status.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.QrCodeActivity;
import com.torlera.qrscan.status.adapter.HistoryAdapter;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.dbHelper.DBHelper;

import java.util.ArrayList;

/**
 * Lists the stored scans, newest first. A tap opens the scan's details, a long press selects or
 * unselects a row, and the menu deletes the selected rows or clears all.
 */
public class HistoryFragment extends Fragment {

    ListView lvHistory;
    ArrayList<QRModel> historyList;
    HistoryAdapter historyAdapter;
    DBHelper dbHelper;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        dbHelper = new DBHelper(getActivity());
        lvHistory = (ListView) view.findViewById(R.id.lvHistory);
        loadHistory();

        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The model is passed by serialisation, so DetailFragment gets its own copy rather
                // than the object held in this list.
                bundle.putSerializable(DetailFragment.QR_EXTRA, historyList.get(position));
                DetailFragment detailFragment = new DetailFragment();
                detailFragment.setArguments(bundle);
                QrCodeActivity activity = (QrCodeActivity) getActivity();
                // These flags are set on the activity before the fragment switch, so they are
                // already in place when loadFragments runs.
                activity.fromHistory = true;
                activity.fromScan = false;
                activity.loadFragments(detailFragment, "detail");
            }
        });

        lvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                QRModel qrModel = historyList.get(position);
                // Toggles the flag on the object the adapter shows, and notifyDataSetChanged then
                // redraws the row with its new state.
                qrModel.setSelected(!qrModel.isSelected());
                historyAdapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the item click listener does not also
                // open the details.
                return true;
            }
        });
        return view;
    }

    /**
     * Builds a new list and adapter every time instead of changing the old ones in place; callers
     * rely on this to show the rows left after a delete.
     */
    private void loadHistory() {
        historyList = dbHelper.getData();
        historyAdapter = new HistoryAdapter(getActivity(), historyList);
        lvHistory.setAdapter(historyAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or by other fragments, so only the history menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                for (QRModel qrModel : historyList) {
                    // Rows are removed through deleteRecord by their content, not by list
                    // position. Records are deleted while the loop is still reading historyList;
                    // the list itself is not changed until loadHistory replaces it.
                    if (qrModel.isSelected()) dbHelper.deleteRecord(qrModel.getQr_content());
                }
                loadHistory();
                break;
            case R.id.action_clear_all:
                dbHelper.ClearData();
                loadHistory();
                break;
        }
        // The super result is returned even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }
}
