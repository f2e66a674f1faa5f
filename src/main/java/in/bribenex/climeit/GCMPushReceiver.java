/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived reads mode, title,
 * text and sound from the message bundle, records when the message arrived, and passes everything
 * to showNotification. That method prepares a shared Notification.Builder with icons, auto-cancel,
 * optional sound and high priority. It then branches on mode to add expanded text and a tap action
 * before posting. The two image modes instead hand the builder and notification manager to
 * NotificationImageTask. The attach and apply helpers change the builder they are given and return
 * that same builder, so callers can reassign or chain them.
 */
package in.bribenex.climeit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class GCMPushReceiver extends com.google.android.gms.gcm.GcmListenerService {

    /**
     * Overwritten on every received message. Because these fields are static, they keep only the
     * most recent receipt across instances of the service.
     */
    private static Date receivedDate;
    private static String receivedAtText;

    Notification.Builder attachContentIntent(Notification.Builder builder,Intent intent){
        // Request code 0x3f2 is used with FLAG_UPDATE_CURRENT. A PendingIntent that matches an
        // existing one with the same code therefore updates that one's extras instead of creating
        // a second one.
        builder.setContentIntent(PendingIntent.getActivity(getBaseContext(),0x3f2,intent,PendingIntent.FLAG_UPDATE_CURRENT));
        return builder;
    }

    Notification.Builder attachBigPicture(Notification.Builder builder,Bitmap bitmap){
        Notification.BigPictureStyle bigPictureStyle=new Notification.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);
        builder.setStyle(bigPictureStyle);
        return builder;
    }

    private Notification.Builder applySound(Notification.Builder builder,String sound){
        if(sound==null) return builder;
        // Only the exact value "yes" turns on the default notification sound. A null value,
        // checked above, or any other value leaves the builder unchanged.
        if(sound.equals("yes")) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        return builder;
    }
    Notification buildNotification(Notification.Builder builder){
        return builder.build();
    }


    private static Bitmap drawableToBitmap (Drawable drawable)
    {
        Bitmap bitmap;

        // A BitmapDrawable already wraps a bitmap, so it is returned as is. Other drawables, such
        // as the vector logo, are drawn onto a new ARGB_8888 bitmap of their intrinsic width and
        // height.
        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Without bounds a drawable draws into an empty rectangle, and the new bitmap would stay
        // blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void showNotification(Bundle data, String mode, String title, String text, String sound){
        Context context=getBaseContext();
        Drawable largeIcon=android.support.v4.content.ContextCompat.getDrawable(getBaseContext(),R.drawable.logo_vector);
        // Stays null if the logo drawable cannot be loaded, and the notification is then posted
        // without a large icon.
        Bitmap largeIconBitmap=null;
        if(largeIcon!=null){
            largeIconBitmap=drawableToBitmap(largeIcon);
        }
        Notification.Builder builder=new Notification.Builder(context)
                .setSmallIcon(R.drawable.logo_vector)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if(largeIconBitmap!=null) builder.setLargeIcon(largeIconBitmap);
        builder=applySound(builder,sound);
        builder=setHighPriority(builder);
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        String bigText,newsLink;
        // Every branch that posts here uses id 1008, so each new message replaces the notification
        // shown before it. A mode that matches no case posts nothing.
        switch (mode){
            case "news-no-image-no-link":
                bigText=data.getString("bigtext");
                assert bigText != null;
                // An empty bigtext falls back to the short text plus a read-more prompt.
                if(bigText.equals("")){
                    bigText=text+" Click to Read More ...";
                }
                builder=attachBigText(builder,bigText);
                notificationManager.notify(1008,buildNotification(builder));
                break;
            case "news-no-image-with-link":
                bigText=data.getString("bigtext");
                assert bigText != null;
                if(bigText.equals("")){
                    bigText=text;
                }
                builder=attachBigText(builder,bigText);
                newsLink=data.getString("link");
                // Tapping the notification opens the pushed link with whichever app handles
                // ACTION_VIEW for that URI.
                notificationIntent=new Intent(android.content.Intent.ACTION_VIEW);
                notificationIntent.setData(Uri.parse(newsLink));
                builder=attachContentIntent(builder,notificationIntent);
                notificationManager.notify(1008,buildNotification(builder));
                break;
            case "news-image-no-link":
                String imageBigText=data.getString("bigtext");
                String imgPath=data.getString("imgURL");
                // The image modes post nothing in this method; the prepared builder and manager go
                // to the task, which is started with execute().
                new NotificationImageTask(GCMPushReceiver.this,context,title,imageBigText,imgPath,builder,notificationManager).execute();
                break;
            case "news-image-with-link":
                Log.d("GCM Push Receiver",mode);
                String link=data.getString("link");
                String imageUrl=data.getString("imgURL");
                new NotificationImageTask(GCMPushReceiver.this,link,imageUrl,"no",builder,notificationManager,context).execute();
                break;
            case "app-update":
                String updateBigText,updateText;
                updateBigText=data.getString("bigtext");
                assert updateBigText != null;
                if(!updateBigText.equals("")){
                    updateText=updateBigText;
                }
                else{
                    updateText=text;
                }
                builder=attachBigText(builder,updateText);
                notificationIntent=new Intent(Intent.ACTION_VIEW);
                notificationIntent.setData(Uri.parse("market://details?id=in.bribenex.climeit"));
                builder=attachContentIntent(builder,notificationIntent);
                // The notification is posted only when the pushed version is greater than 4. For
                // example, "5" shows it, while "4" or "3" does not, even though the builder is
                // fully prepared either way.
                int currentVersion=4;
                int newVersion=Integer.parseInt(data.getString("version"));
                if(currentVersion<newVersion)
                    notificationManager.notify(1008,buildNotification(builder));
                break;
            case "service-activity":
                String serviceBigText,serviceText;
                serviceBigText=data.getString("bigtext");
                assert serviceBigText != null;
                if(!serviceBigText.equals("")){
                    serviceText=serviceBigText;
                }
                else{
                    serviceText=text;
                }
                builder=attachBigText(builder,serviceText);
                // Tapping opens SplashScreen, so the user passes through its disclaimer check
                // before any other screen.
                builder.setContentIntent(PendingIntent.getActivity(context,0x3f2,new Intent(context,SplashScreen.class),PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(1008,buildNotification(builder));
                break;
            case "welcome-message":
                builder=attachBigText(builder,text);
                notificationIntent=new Intent(context,SplashScreen.class);
                builder=attachContentIntent(builder,notificationIntent);
                notificationManager.notify(1008,buildNotification(builder));
                break;
        }
    }
    private Notification.Builder setHighPriority(Notification.Builder builder){
        return builder.setPriority(Notification.PRIORITY_HIGH);
    }

    private Notification.Builder attachBigText(Notification.Builder builder,String bigText){
        Notification.BigTextStyle bigTextStyle=new Notification.BigTextStyle();
        bigTextStyle.bigText(bigText);
        builder.setStyle(bigTextStyle);
        return builder;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String mode=data.getString("mode");
        String title=data.getString("title");
        String text=data.getString("text");
        String sound=data.getString("sound");
        receivedDate=new Date();
        // The pattern gives the abbreviated weekday, day.month.year, a literal "at" and 24-hour
        // time, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E dd.MM.yyyy 'at' HH:mm");
        receivedAtText=sdf.format(receivedDate);
        showNotification(data,mode,title,text,sound);
    }
}
