/*
 * Turns an incoming push broadcast into a custom notification. onReceive splits the message text
 * into five comma-separated fields and passes them to SendNotification. On a background thread,
 * SendNotification chooses the click intent and downloads the large icon; then, on the main
 * thread, it builds a RemoteViews notification. The push request id, when present, is reported
 * back to SLS even if parsing fails. A static atomic counter also hands out ids that wrap around.
 */
package com.selberio.motahari5;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ir.sls.android.slspush.SLS;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive; SendNotification reads this field, not only its own ctx, for
     * resources and the notification manager.
     */
    Context context;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        this.context = context;
        long requestId = pushIntent.getLongExtra("RequestId", -1L);
        String message = pushIntent.getStringExtra("Message");
        try {
            // Quotes are removed and the text is split on every comma, so a comma inside the
            // message or title shifts the later fields. For example, Hi,News,ICON,TARGET,View
            // gives message Hi, title News and type View.
            String temp = message.replace("\"", "");
            String[] msg_array = temp.split(",");
            // A null message or fewer than five fields throws here; the empty catch then skips the
            // notification without any trace.
            String message1 = msg_array[0];
            String title = msg_array[1];
            String icon_url = msg_array[2].trim();
            String intent = msg_array[3].trim();
            String intentType = msg_array[4].trim();


            // The fields are reordered here: params[2] is the click target and params[3] is the
            // icon URL, which is the order doInBackground reads them in.
            String[] params = { message1, title, intent, icon_url, intentType };
            SendNotification noti = new SendNotification(context);
            noti.execute(params);
        } catch (Exception e) {
        }
        // This runs outside the try, so the open is reported to SLS whenever RequestId was sent,
        // whether or not a notification is shown.
        if (requestId != -1) {
            SLS.OpenedPush(context, requestId);
        }
    }

    /**
     * One task runs per push; its fields are set in doInBackground and read in custome on the main
     * thread afterwards.
     */
    private class SendNotification extends AsyncTask<String, Void, Bitmap> {
        Context ctx;
        Intent intent;
        String message;
        String title;

        public SendNotification(Context context) {
            this.ctx = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            this.message = params[0];
            this.title = params[1];

            // Only View, Edit and App set an intent, and the match is case-sensitive.
            if (params[4].equals("View")) {
                this.intent = new Intent(Intent.ACTION_VIEW);
                this.intent.setData(Uri.parse(params[2]));
            } else if (params[4].equals("Edit")) {
                this.intent = new Intent(Intent.ACTION_EDIT);
                this.intent.setData(Uri.parse(params[2]));
            } else if (params[4].equals("App")) {
                // App opens this app's launch activity; for View and Edit, params[2] must parse as
                // a URI.
                this.intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }

            // Any failure here, such as a bad URL or a network error, returns null, and the
            // notification is still shown without an image.
            try {
                URL url = new URL(params[3]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Only the custom RemoteViews layout is used to show the notification.
            custome(result);
        }

        private void standard(Bitmap result) {
            int iconid = context.getResources().getIdentifier("gcm", "drawable", context.getPackageName());
            try {
                PendingIntent contentIntent = PendingIntent.getActivity(this.ctx, 0, this.intent, 0);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(iconid).setContentTitle(this.title).setContentText(this.message).setAutoCancel(false).setSound(defaultSoundUri).setLargeIcon(result).setContentIntent(contentIntent);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void custome(Bitmap result) {
            int iconid = context.getResources().getIdentifier("gcm", "drawable", context.getPackageName());
            // Resources are looked up by name at runtime, and a name that is not found gives 0.
            int layout_id = context.getResources().getIdentifier("noti_click", "layout", context.getPackageName());
            int image_id = context.getResources().getIdentifier("notification_image", "id", context.getPackageName());
            int title_id = context.getResources().getIdentifier("notification_title", "id", context.getPackageName());
            int text_id = context.getResources().getIdentifier("notification_text", "id", context.getPackageName());

            // Because the id is fixed, each new push replaces any notification still showing from
            // the previous one.
            int NOTIFICATION_ID = 1;


            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(iconid, this.title, when);

            RemoteViews contentView = new RemoteViews(context.getPackageName(), layout_id);
            contentView.setImageViewBitmap(image_id, result);
            contentView.setTextViewText(title_id, this.title);
            contentView.setTextViewText(text_id, this.message);


            notification.contentView = contentView;
            // A push of another intent type has no intent: its notification opens nothing.
            if (this.intent != null) {
                PendingIntent contentIntent = PendingIntent.getActivity(this.ctx, 0, this.intent, 0);
                notification.contentIntent = contentIntent;
            }

            // With both flags set, the user cannot swipe the notification away, but tapping it
            // clears it when it has a content intent.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returns the current counter and advances it with compareAndSet, retrying if another thread
     * changed it first, so two concurrent calls never get the same value. Values run from 1 to
     * 16777215 and then wrap: when the counter holds 16777215, the call returns it and stores 1.
     */
    public static int generateViewId() {
        int newValue;
        int result;
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 16777215) {
                newValue = 1;
            }
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }
}
