/*
 * Plain record for one row of the jomle table, filled by SqliteHelper.
 */
package com.selberio.motahari5.ListView;

public class ItemJomle {

    public int id;
    public String subject;
    public String text;
    public String number;
    public String fav;


    public ItemJomle(){};
}
