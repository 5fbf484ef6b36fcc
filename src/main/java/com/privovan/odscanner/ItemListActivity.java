/*
 * Shows every item as an alphabetical list with one-letter section headers and a side index of
 * those letters. onCreate calls getData before building the adapters, because the index adapter
 * receives the keys of mapIndex. getData turns items into Data rows, adds one header row per first
 * letter and sorts everything by name, then getIndexList records where each header sits. Tapping a
 * letter in the index scrolls the main list to that header.
 */
package com.privovan.odscanner;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.adapters.DataAdapter;
import com.privovan.odscanner.adapters.IndexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ItemListActivity extends AppCompatActivity implements IndexAdapter.SelectListner {
    private List<Data> dataList;
    /**
     * A LinkedHashMap keeps insertion order, and getIndexList inserts in sorted-list order, so the
     * index letters come out alphabetically.
     */
    private HashMap<String, Integer> mapIndex;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        dataList = new ArrayList<>();
        mapIndex = new LinkedHashMap<>();

        getData();

        RecyclerView rvList =  (RecyclerView) findViewById(R.id.rvList);
        RecyclerView rvIndex = (RecyclerView) findViewById(R.id.rvIndex);

        layoutManager = new LinearLayoutManager(this);

        DividerItemDecoration dividerItemDecoration
                = new DividerItemDecoration(rvList.getContext(), layoutManager.getOrientation());

        DataAdapter adapter = new DataAdapter(dataList);
        IndexAdapter indexadapter = new IndexAdapter(new ArrayList<>(mapIndex.keySet()), this);

        rvList.setLayoutManager(layoutManager);
        rvList.addItemDecoration(dividerItemDecoration);
        rvList.setAdapter(adapter);

        rvIndex.setLayoutManager(new LinearLayoutManager(this));
        rvIndex.setAdapter(indexadapter);
    }

    private void getData() {
        ItemData itemData = new ItemData(this);

        List<Item> items = itemData.getItems();

        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);

            Data datum = new Data(item.ItemDescription,item.Brand);
            dataList.add(datum);
        }

        Set<String> set = new HashSet<>();
        // Collect the upper-case first letters used as section headers
        for (int i = 0; i < dataList.size(); i++) {
            // Names must be non-empty for charAt(0); a letter is recorded at the end of each run
            // of equal first letters, and the Set removes repeats because the list is still
            // unsorted here.
            String curCase = Character.toString(dataList.get(i).getName().charAt(0)).toUpperCase();
            String nextCase = "#";
            try {
                // For the last row, i + 1 is out of range, so nextCase stays "#" and that row's
                // letter is still recorded.
                nextCase = Character.toString(dataList.get(i + 1).getName().charAt(0)).toUpperCase();
            }
            catch(IndexOutOfBoundsException e) {
            }
            if (!curCase.equalsIgnoreCase(nextCase))
                set.add(curCase);
        }
        for (String s: set) {
            // A header row has both its index and its name set to the letter, which is how
            // getIndexList tells headers from items.
            Data d = new Data();
            d.setIndex(s);
            d.setName(s);
            dataList.add(d);
        }

        Collections.sort(dataList, new Comparator<Data>() {
            @Override
            public int compare(Data data, Data t1) {
                // Case-insensitive, and a one-letter header sorts before any longer name that
                // starts with it; for example, Banana, apple, A and B sort to A, apple, B, Banana.
                return (data.getName().compareToIgnoreCase(t1.getName()));

            }
        });

        getIndexList(dataList);
    }

    private void getIndexList(List<Data> myList) {

        for (int i = 0; i < myList.size(); i++) {
            // Only header rows carry an index, and only the first position found for a letter is
            // kept.
            if (myList.get(i).getIndex() != null) {
                String index = myList.get(i).getIndex();
                if (mapIndex.get(index) == null)
                    mapIndex.put(index, i);
            }
        }

    }

    @Override
    public void selectedIndex(View v) {
        TextView tvSelected = (TextView) v;
        // Looks up the header position for the tapped letter and scrolls so that header sits at
        // the top with no offset.
        int position = mapIndex.get(tvSelected.getText());

        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
