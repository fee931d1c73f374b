/*
 * Loads one ad image for the list from app-internal storage in the background and shows it in an
 * ImageView. It resolves AppData.imageNames through an AdPathResolver and polls for the file with
 * a growing delay. Any failure yields a null bitmap instead of an exception, both while loading
 * and while showing.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class RetryingBitmapLoader extends AsyncTask<Void, Void, Bitmap> {
    final AdPathResolver pathResolver;
    public ImageView imageView;
    public Context context;
    /**
     * imageView, context and position must be set before execute, since loadBitmap reads them on
     * the background thread.
     */
    public int position,imageHeight,imageWidth;
    RetryingBitmapLoader(AdPathResolver pathResolver) {
        this.pathResolver=pathResolver;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return  loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    protected Bitmap loadBitmap(Void... params){
        Bitmap result = null;

        try {
            int sleepInSecond=1000;
            File internalStorageDir =context.getFilesDir();
            File imgFilePath=new File(internalStorageDir, "list_ad/"+pathResolver.resolvePath(AppData.imageNames.get(position)));
            Boolean finishResolving=false;
            // wait with a growing delay until the image file has been written, three tries at most
            while(!finishResolving && sleepInSecond<=3000)
            {
                // A missing file is retried after sleeps of 1 s, 2 s and 3 s, about 6 s in all,
                // before null is returned.
                try {
                    FileInputStream fis = new FileInputStream(imgFilePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false;
                    Bitmap img = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                    // result is set only after close succeeds, so an IOException from close
                    // reaches the outer catch, and null is returned.
                    result=img;
                    finishResolving=true;
                }
                catch(FileNotFoundException fileNotFoundException ){
                    try {
                        Thread.sleep(sleepInSecond);
                        sleepInSecond+=1000;
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                        finishResolving=true;
                    }
                    fileNotFoundException.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        // Null when the file never appeared, the thread was interrupted, or anything threw, such
        // as an out-of-range position.
        return result;
    }
    protected void showBitmap( Bitmap result){

        try {

            // Exceptions here, for example from an unset imageView, are dropped so the task ends
            // quietly.
            imageView.setImageBitmap(result);
        } catch (Exception e) {
        }
        super.onPostExecute(result);
    }
}
