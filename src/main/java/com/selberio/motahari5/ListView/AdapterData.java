/*
 * Shows a list of ItemJomle rows in the item_adapter layout and reuses each row view through a
 * ViewHolder kept in the view's tag. On every bind the holder fills in subject, number and text
 * and sets the favourite icon from the item's fav value. It also wires three buttons: favourite
 * flips the value and passes it to MainActivity.updateFav, share sends the row through a chooser,
 * and copy puts it on the clipboard and shows a toast. The clipboard is fetched from
 * MenuActivity.contextMenu in the constructor, so that context must exist before an adapter is
 * built.
 */
package com.selberio.motahari5.ListView;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selberio.motahari5.Activitys.MainActivity;
import com.selberio.motahari5.Activitys.MenuActivity;
import com.selberio.motahari5.AppContext;
import com.selberio.motahari5.R;

import java.util.ArrayList;

public class AdapterData extends ArrayAdapter<ItemJomle> {
    /**
     * Static because ViewHolder is a static nested class and cannot reach adapter fields, so every
     * row's copy listener uses this one manager, set by the most recently built adapter.
     */
    public static ClipboardManager clipboard ;
    /**
     * Holds the last copied ClipData and is overwritten on each copy click.
     */
    public static ClipData clip;
    public static Typeface typeFace;

    /**
     * The same list object handed to the superclass, which getItem reads from.
     */
    ArrayList<ItemJomle> arrayAdapter;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdapterData(ArrayList<ItemJomle> arrayDatas) {
        super(AppContext.GlobalContext, R.layout.item_adapter, arrayDatas );
        arrayAdapter=arrayDatas;
        clipboard = (ClipboardManager) MenuActivity.contextMenu.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemJomle item = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated with
        // attachToRoot false because the list adds the row itself.
        if (convertView == null) {

            convertView = AppContext.inflater.inflate(R.layout.item_adapter, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {

            // A recycled row already carries the holder set when it was first inflated, so view
            // lookups and font setup run once per view, not once per bind.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // fill runs on every bind and replaces all three listeners, so a recycled row's buttons
        // always act on the item now at this position.
        viewHolder.fill(this, item, position);
        return convertView;

    }


    private static class ViewHolder {

        public TextView txtsubject;
        public TextView txtnumber;
        public TextView txtText;
        public ImageView imgFav;
        public ImageView imgShare;
        public ImageView imgCopy;


        /**
         * Looks up the row's views once and applies the MenuActivity fonts: bold for the subject,
         * the number font for the number and the plain font for the text.
         */
        public ViewHolder(View view) {
            txtsubject = view.findViewById(R.id.txtSubject);
            txtsubject.setTypeface(MenuActivity.typefaceBold);
            txtnumber= view.findViewById(R.id.txtNumber);
            txtnumber.setTypeface(MenuActivity.typefacenumber);
            txtText= view.findViewById(R.id.txtText);
            txtText.setTypeface(MenuActivity.typeface);
            imgFav=view.findViewById(R.id.imgFav);
            imgCopy=view.findViewById(R.id.imgCopy);
            imgShare=view.findViewById(R.id.imgShare);

        }

        public void fill(ArrayAdapter<ItemJomle> arrayAdapterJomleItem, final ItemJomle jomleitem, int position) {

            txtsubject.setText(jomleitem.subject);
            txtnumber.setText(jomleitem.number);
            txtText.setText(jomleitem.text);

            // The tag holds the current favourite state ("1" or "0")
            if(jomleitem.fav.equals("1") ){
                imgFav.setImageResource(R.drawable.favon);
                imgFav.setTag("1");
            }else{
                imgFav.setImageResource(R.drawable.favoff);
                imgFav.setTag("0");
            }

            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the image tag and keeps jomleitem.fav in step, so the row
                    // shows the new state when it binds again.
                    if(imgFav.getTag().equals("1")){
                        imgFav.setImageResource(R.drawable.favoff);
                        imgFav.setTag("0");
                        jomleitem.fav = "0";
                        // The database gets the row id and the new value, for example id 7 being
                        // switched on calls updateFav(7, "1").
                        MainActivity.updateFav(jomleitem.id,"0");
                    }else{
                        imgFav.setImageResource(R.drawable.favon);
                        imgFav.setTag("1");
                        jomleitem.fav = "1";
                        MainActivity.updateFav(jomleitem.id,"1");
                    }
                }
            });

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For subject "A" and text "B" this gives "A : B"; the copy button builds "A:
                    // B", without the space before the colon.
                    String shareBody = jomleitem.subject+" : "+jomleitem.text;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // The chooser wraps the plain-text intent, and it is started from
                    // MenuActivity.contextMenu with a title taken from its resources.
                    MenuActivity.contextMenu.startActivity(Intent.createChooser(sharingIntent, MenuActivity.contextMenu.getResources().getString(R.string.share_using)));

                }
            });

            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(View v) {
                    // The clip label is a single space, and the text joins subject and text with
                    // ": ".
                    clip = ClipData.newPlainText(" ", jomleitem.subject+": "+jomleitem.text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MenuActivity.contextMenu, MenuActivity.contextMenu.getResources().getString(R.string.txt_copy_text), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
