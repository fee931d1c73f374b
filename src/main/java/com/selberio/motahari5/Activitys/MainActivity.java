/*
 * Lists every row from SqliteHelper.getDataListView and offers a static hook, updateFav, that
 * writes one row's value back through the shared static helper.
 */
package com.selberio.motahari5.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selberio.motahari5.ListView.AdapterData;
import com.selberio.motahari5.ListView.ItemJomle;
import com.selberio.motahari5.R;
import com.selberio.motahari5.Sqlite.SqliteHelper;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {
    private ArrayList<ItemJomle> arrayDatas;
    private ListView listView;
    private ArrayAdapter adapter;
    /**
     * Static so that updateFav can reach it without an instance; it holds whichever helper was
     * created last by MainActivity or FavActivity.
     */
    public static SqliteHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        arrayDatas = new ArrayList<>();
        database = new SqliteHelper(this);
        try {
            database.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        listView = findViewById(R.id.lstcontent);
        // Runs after createDataBase so the database exists before the list opens it.
        updateListViewData();
    }

    public void updateListViewData() {
        database.open();
        arrayDatas = database.getDataListView();
        adapter = new AdapterData(arrayDatas);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        database.close();
    }

    /**
     * Needs database to have been set by an earlier onCreate here or in FavActivity, or it throws
     * NullPointerException. Each call opens, updates and closes the database on its own.
     */
    public static void updateFav(int id, String value) {
        database.open();
        database.updateDatabase(id, value);
        database.close();
    }


}
