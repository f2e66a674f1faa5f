/*
 * Downloads a notification image off the main thread, then builds and shows the notification
 * through the GCMPushReceiver that created it. The constructor chosen decides whether tapping
 * opens a link: the first stores a link URL, the second stores a title and body with no link.
 * After the download, showNotification adds a view intent when a link is set and a big picture
 * when the image decoded. It then posts with a fixed id, so each new notification replaces the
 * previous one.
 */
package in.bribenex.climeit;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class NotificationImageTask extends AsyncTask<Void,Object,Bitmap> {
    final GCMPushReceiver receiver;
    private String linkUrl;
    private String imageUrl;
    private String openInApp;
    private String body;
    private String title;
    /**
     * Reassigned with whatever each receiver helper returns, so later steps build on the latest
     * builder.
     */
    private Notification.Builder builder;
    private NotificationManager notificationManager;
    private Context context;

    /**This constructor is to be used if an image is available for display and a link needs to be opened
     *
     * @param linkUrl denotes the url the user is taken upon clicking the notification
     * @param imageUrl is the image url which needs to be displayed in the notification
     * @param message body message, not used
     * @param notificationBuilder {@link android.app.Notification.Builder} object
     * @param notificationManager {@link android.app.NotificationManager} object
     */

    public NotificationImageTask(GCMPushReceiver gcmPushReceiver, String linkUrl, String imageUrl,
                                 String message, Notification.Builder notificationBuilder,
                                 NotificationManager notificationManager, Context context) {
        super();
        receiver = gcmPushReceiver;
        this.context = context;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        // Both constructors set openInApp to no, so the link check in showNotification depends
        // only on linkUrl.
        this.openInApp = "no";
        this.builder = notificationBuilder;
        this.notificationManager = notificationManager;
    }

    public NotificationImageTask(GCMPushReceiver gcmPushReceiver, Context context, String title, String body,
                                 String imageUrl, Notification.Builder notificationBuilder,
                                 NotificationManager manager){
        super();
        receiver = gcmPushReceiver;
        this.context = context;
        // With no link, showNotification attaches no view intent for this notification.
        this.linkUrl = null;
        this.imageUrl = imageUrl;
        this.openInApp = "no";
        this.title = title;
        this.body = body;
        this.builder = notificationBuilder;
        this.notificationManager = manager;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and an exception also leaves
            // the bitmap null; the notification is still shown, just without the picture.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch(Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void showNotification(Bitmap bitmap){
        super.onPostExecute(bitmap);
        if(linkUrl != null && !openInApp.equals("yes")){
            Log.d("GCM Push Receiver", "Open In App : " + openInApp);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            builder = receiver.attachContentIntent(builder, intent);
        }
        if(bitmap != null){
            builder = receiver.attachBigPicture(builder, bitmap);
        }
        Notification notification = receiver.buildNotification(builder);
        // The id is fixed, so a later notification from this task replaces one still showing.
        notificationManager.notify(1008, notification);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread with the downloaded bitmap, or null if the download failed.
        showNotification(bitmap);
    }
}
