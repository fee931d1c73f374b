/*
 * Lists the favourite rows read through SqliteHelper in a ListView, using the same AdapterData
 * adapter that MainActivity uses.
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

public class FavActivity extends Activity {
    private ArrayList<ItemJomle> arrayDatas;
    private ListView listView;
    private ArrayAdapter adapter;
    /**
     * Public and static, and replaced on every onCreate; onCreate also makes MainActivity.database
     * point at this same helper.
     */
    public static SqliteHelper database1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);

        arrayDatas = new ArrayList<>();
        listView = findViewById(R.id.lstFav);
        database1 = new SqliteHelper(this);
        // A star tap here goes through MainActivity.updateFav, which uses MainActivity.database.
        MainActivity.database = database1;
        try {
            // Must run before updateListViewData so the database exists before open() is called;
            // an IOException is only printed, and the list load is still tried.
            database1.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateListViewData();
    }

    /**
     * Opens the database, reads the favourites into a fresh list, binds a new adapter and closes
     * again, so no connection stays open between calls.
     */
    private void updateListViewData() {
        database1.open();
        arrayDatas = database1.getDataListViewFav();
        adapter = new AdapterData(arrayDatas);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        database1.close();
    }
}
