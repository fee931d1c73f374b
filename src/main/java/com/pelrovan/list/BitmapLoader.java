/*
 * Decodes one list image from app-internal storage off the UI thread and puts it into an
 * ImageView. The caller sets imageView, context and position before executing. The background step
 * waits for the file to appear, and onPostExecute hands the result to showBitmap on the UI thread.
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
import java.io.IOException;

class  BitmapLoader extends AsyncTask<Void, Void, Bitmap> {
    final ImagePathResolver pathResolver;
    public ImageView imageView;
    public Context context;
    /**
     * Index into AppData.imagePaths; the entry is passed through pathResolver and joined under
     * list_ad/ in getFilesDir().
     */
    public int position;
    BitmapLoader(ImagePathResolver pathResolver) {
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
        Bitmap img = null;
        int sleepInSecond=1000;
        File internalStorageDir =context.getFilesDir();
        File imgFilePath=new File(internalStorageDir, "list_ad/"+pathResolver.resolvePath(AppData.imagePaths.get(position)));
        Boolean finishResolving=false;
        // wait with a growing delay until the image file has been written, three tries at most
        while(!finishResolving && sleepInSecond<=3000){
                // A missing file is tried at once, then after sleeps of 1 s and 2 s. The 3 s sleep
                // after the third miss raises the delay to 4000 and ends the loop, so about 6 s
                // pass before null is returned.
                try {

                    FileInputStream fis = new FileInputStream(imgFilePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and half height, which is a quarter of
                    // the pixels.
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false;
                    img = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                    finishResolving=true;
                }
                catch(FileNotFoundException fileNotFoundException ){
                    try {
                        Thread.sleep(sleepInSecond);
                        sleepInSecond+=1000;
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                        // An interrupt stops retrying, and the null img is returned.
                        finishResolving=true;
                    }
                    fileNotFoundException.printStackTrace();
                }
                catch(IOException ioException){
                    // Any other I/O error, such as one from close, ends the loop; img keeps the
                    // bitmap if decoding had already finished.
                    finishResolving=true;
                }
        }
        return img;
    }
    protected void showBitmap(Bitmap image){
            // A null result clears the ImageView.
            imageView.setImageBitmap(image);
        super.onPostExecute(image);
    }
}
