package com.valnedor.labs.mtgscanner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.reflect.TypeToken;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtg.model.SelectableItem;
import com.valnedor.labs.util.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that is used to let the user select which card sets to use.
 */
public class SetSelectorActivity extends Activity implements SearchView.OnQueryTextListener {

    /* type of the stored list of sets that the user has selected */
    private static final Type STRING_LIST_TYPE = new TypeToken<ArrayList<String>>() {
    }.getType();

    private SearchView searchView;
    private ListView listView;
    private SetSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontManager.applyFont(this, R.layout.set_selector_layout);

        searchView = findViewById(R.id.set_selector_search_view);
        listView = findViewById(R.id.set_selector_list_view);

        // Prepare adapter
        bindAdapter(listView, loadSets(true));
        // Listen for query changes
        attachQueryListener(searchView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause captures the selection even when the activity is not resumed again.
        saveSelection();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.set_selector_clear_btn) {
            clearSelection();
        }
        if (id == R.id.set_selector_all_btn) {
            selectAll();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (TextUtils.isEmpty(query)) {
            listView.clearTextFilter();
        } else if (listView.getAdapter() instanceof Filterable) {
            listView.setFilterText(query.toString());
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            listView.clearTextFilter();
        } else if (listView.getAdapter() instanceof Filterable) {
            listView.setFilterText(newText.toString());
        }

        // Returning true marks the query as handled by this listener.
        return true;
    }

    private void bindAdapter(ListView listView, List<SelectableItem> sets) {
        // The field is replaced even when the adapter is not Filterable and so never reaches the
        // list view.
        adapter = new SetSelectAdapter(this, R.layout.selectable_set_item, sets);
        if (adapter instanceof Filterable) {
            listView.setAdapter(adapter);
            listView.setTextFilterEnabled(true);
        }
    }

    private void attachQueryListener(SearchView searchView) {
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Loads the set information
     * 
     * @param loadSelection
     *            pass in true to have the list loaded with what's saved in the
     *            preferences
     * @return the set information
     */
    private List<SelectableItem> loadSets(boolean loadSelection) {
        List<SelectableItem> sets = new LinkedList<SelectableItem>();
        SetLookup setLookup = MTGAppCore.getInstance().getLibsCore().getCardIndex().getSetLookup();

        // Loads up a List of Sets by name
        List<String> setNames = new ArrayList<String>(setLookup.getAllNames());
        // Sorting by name before numbering keeps each item's index tied to its position in the
        // sorted list.
        Collections.sort(setNames);
        int index = 0;
        for (String setName : setNames) {
            String setCode = setLookup.getSetCode(setName);
            sets.add(new SelectableItem(index, setName, setCode));
            index++;
        }

        if (loadSelection) {
            // Check to see if the user had a previous selection
            List<String> selectedSetList = PreferenceStore.getList(this, "KEY_SELECTED_SETS", STRING_LIST_TYPE);
            // A missing or empty stored list selects every set, so the first launch starts with
            // all sets chosen.
            if (selectedSetList != null && selectedSetList.size() > 0) {
                // has a selection
                for (SelectableItem set : sets) {
                    // Saved selections are matched by set code (the item's description), not by
                    // set name, so a set whose code changes drops out of the user's selection.
                    boolean selected = selectedSetList.contains(set.getDescription());
                    set.setSelected(selected);
                }
            } else {
                // else select all sets
                for (SelectableItem set : sets) {
                    set.setSelected(true);
                }
            }
        }
        return sets;
    }

    /**
     * Saves the current selection of sets to preferences to have it available
     * later
     */
    private void saveSelection() {
        // This reads whichever adapter bindAdapter created last, so clear and select-all are saved
        // as well.
        if (adapter != null) {
            List<SelectableItem> selection = adapter.getSelectedItems();
            // An empty selection is never written, so leaving with nothing selected keeps the
            // previously stored list in preferences.
            if (selection != null && selection.size() > 0) {
                ArrayList<String> selectedItems = new ArrayList<String>(selection.size());
                for (SelectableItem sel : selection) {
                    selectedItems.add(sel.getDescription());
                }
                PreferenceStore.putList(this, "KEY_SELECTED_SETS", selectedItems);
            }
        }
    }

    private void clearSelection() {
        // Passing false skips the stored selection.
        bindAdapter(listView, loadSets(false));
    }

    private void selectAll() {
        List<SelectableItem> sets = loadSets(false);
        for (SelectableItem set : sets) {
            set.setSelected(true);
        }
        bindAdapter(listView, sets);
    }

    public void onSearch(View view) {
        SearchView sv = (SearchView) view;
        sv.setIconified(false); // expand the search field
    }
}
