/*
 * Keeps a prebuilt SQLite file, copied from the app's assets into a folder on external storage,
 * and reads and updates its jomle table. createDataBase copies the file only when it cannot be
 * opened at path_DB; open must then be called to set Mydb, which every query method uses. Both
 * list readers clear and refill the one shared arrayListViwedatas and return it, so each call
 * replaces what an earlier caller received. onCreate and onUpgrade do nothing, so the helper's own
 * versioned database plays no part in the queries.
 */
package com.selberio.motahari5.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.selberio.motahari5.AppContext;
import com.selberio.motahari5.ListView.ItemJomle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SqliteHelper extends SQLiteOpenHelper {
    static Context Mycontext;
    public static String DB_NAME = "jomalat.sqlite";
    public static String TBL_NAME = "jomle";

    public SQLiteDatabase Mydb;

    /**
     * Built once when the class loads, from the external storage root plus the package name, so
     * AppContext.GlobalContext must be set first; the trailing slash lets DB_NAME be appended
     * directly.
     */
    public static String path_DB = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppContext.GlobalContext.getPackageName() + "/mydatabase/";

    public ArrayList<ItemJomle> arrayListViwedatas = new ArrayList<>();

    public SqliteHelper(Context context) {
        super(context, DB_NAME, null, 1);
        // Mycontext is static, so copyDataBase uses the context of the most recently built helper.
        this.Mycontext = context;
        File dir = new File(path_DB);
        // Creates any missing parent folders; when the folder already exists this just returns
        // false, and the result is ignored.
        dir.mkdirs();
    }


    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {
        } else {
            // Opens the helper's own database in the app's default database folder, a different
            // file from path_DB + DB_NAME, before the asset copy runs.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                // A failed copy is rethrown as an Error, not as the declared IOException.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            // A missing or unreadable file throws SQLiteException, which is swallowed, leaving
            // checkDB null and the result false.
            checkDB = SQLiteDatabase.openDatabase(path_DB + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies the bundled database from the assets folder to path_DB.
     * This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = Mycontext.getAssets().open(DB_NAME);


        // Path of the database copy
        String outFileName = path_DB + DB_NAME;

        //Open the target file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream and the loop also stops on 0; a 2500-byte asset is
        // written as 1024, 1024 and then 452 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void open() {
        // Must run before any query method, which would otherwise use a null Mydb.
        Mydb = SQLiteDatabase.openDatabase(path_DB + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // Closes the directly opened file first, then the helper's own database.
        if (Mydb != null) {
            Mydb.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public ArrayList<ItemJomle> getDataListView() {
        // Columns are looked up by name below, so their order in the table does not matter.
        String selectQuery = "SELECT * FROM " + TBL_NAME;

            // Clears the shared list that earlier callers may still hold.
            arrayListViwedatas.clear();


        Cursor cu = Mydb.rawQuery(selectQuery, null);
        if (cu != null) {
            cu.moveToFirst();
            // moveToFirst returns false for an empty table, so an empty list is returned.
            if (cu.moveToFirst()) {
                while (cu.isAfterLast() == false) {
                    ItemJomle objin = new ItemJomle();
                    objin.id= cu.getInt(cu.getColumnIndex("id"));
                    objin.subject = cu.getString(cu.getColumnIndex("subject"));
                    objin.text = cu.getString(cu.getColumnIndex("text"));
                    objin.number = cu.getString(cu.getColumnIndex("number"));
                    objin.fav = cu.getString(cu.getColumnIndex("fav"));
                    arrayListViwedatas.add(objin);
                    cu.moveToNext();
                }
            }
            cu.close();
        }
        return arrayListViwedatas;
    }


    /**
     * Counts rows by fetching all of them; the table name is joined into the SQL as given.
     */
    public int getCount(String table) {
        String countQuery = "SELECT  * FROM " + table;
        Cursor cu = Mydb.rawQuery(countQuery, null);
        if (cu != null) {
            cu.moveToFirst();
        }

        int counts = cu.getCount();
        cu.close();
        return counts;
    }

    public String getResult(String tablename, String text) {
        Cursor Cursorresult = null;
        String result = null;
        // Only the text is bound as a parameter; the first row whose title matches supplies its
        // content column.
        String selectQuery = "SELECT * FROM " + tablename + " WHERE  title = ?";


        Cursorresult = Mydb.rawQuery(selectQuery, new String[]{text});
        if (Cursorresult != null) {
            // No matching row gives null.
            if (Cursorresult.moveToFirst())
                result = Cursorresult.getString(Cursorresult.getColumnIndex("content"));
        }

        Cursorresult.close();

        return result;

    }


    public void updateDatabase(int id,String value) {
        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put("fav",value);
        // For id 7 the where clause is "id=7"; the count of updated rows is not used.
        Mydb.update(TBL_NAME, cvUpdate,"id="+id, null);
    }

    public void deleteRocord(int id){
        // Deletes by the same "id=" clause as the update above.
        Mydb.delete(TBL_NAME, "id="+id, null);
    }

    public ArrayList<ItemJomle> getDataListViewFav() {
        // Matches only the text value '1', the value the favourite toggle writes for a favourite.
        String selectQuery = "SELECT * FROM " + TBL_NAME+" WHERE fav='1'";

        arrayListViwedatas.clear();


        Cursor cu = Mydb.rawQuery(selectQuery, null);
        if (cu != null) {
            cu.moveToFirst();
            if (cu.moveToFirst()) {
                while (cu.isAfterLast() == false) {
                    ItemJomle objin = new ItemJomle();
                    objin.id= cu.getInt(cu.getColumnIndex("id"));
                    objin.subject = cu.getString(cu.getColumnIndex("subject"));
                    objin.text = cu.getString(cu.getColumnIndex("text"));
                    objin.number = cu.getString(cu.getColumnIndex("number"));
                    objin.fav = cu.getString(cu.getColumnIndex("fav"));
                    arrayListViwedatas.add(objin);
                    cu.moveToNext();
                }
            }
            cu.close();
        }
        return arrayListViwedatas;
    }

}
