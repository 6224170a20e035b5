/*
 * Receives Firebase Cloud Messaging pushes and turns those that carry a link into system
 * notifications, which open the splash screen with that link. onMessageReceived checks the user's
 * notification switch and records the raw payload, then hands off to showNotification.
 * showNotification derives the title, body, id, channel and tap intent from the data map. When the
 * payload names an image, Glide loads it asynchronously and the callback posts a big-picture
 * notification, cropped by getRoundedCornerBitmap or, as a fallback, with a getCircleBitmap large
 * icon. Every other path posts a plain notification with the launcher icon, and failures are
 * caught and logged at nearly every step.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bead.apps.beading.patterns.R;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the bitmap from the most recent successful image load on this service instance. It is
     * written and read inside onResourceReady to choose between the picture and the plain
     * notification.
     */
    Bitmap largeIcon=null;
    /**
     * The switch read and the payload save sit in separate try blocks. If the preference read
     * fails, showNotification keeps its default of true and the message is still shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            boolean showNotification=true;
                try {
                    SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    // A missing key counts as enabled, so only an explicit false saved from
                    // settings suppresses notifications.
                    showNotification = prefs.getBoolean("notification", true);
                }catch (Exception e){e.printStackTrace();}
            try {
                // Saves the whole data map in its toString form, overwriting the previous message,
                // whether or not a notification follows.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A message without a link key is dropped without a notification, and so is every
            // message while the switch is off.
            if (data.containsKey("link") && showNotification) {

                showNotification(remoteMessage);
            }


        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * An exception here is logged rather than thrown, so a token refresh cannot take the service
     * down.
     */
    @Override
    public void onNewToken(String token) {
      try {
          Log.d("MyFirebaseMsgService", "Refreshed token");

          sendRegistrationToServer(token);
      }catch (Exception e){e.printStackTrace();}
    }

    private void sendRegistrationToServer(String token) {

    }


    /**
     * Crops the centred square of the image and masks it to a circle. For a 200x300 input, width
     * <= height, so roundPx is 100, the output is 200x200 and the source rect is (0, 50, 200,
     * 250), the middle band. The division is integer before it is stored as a float, so a side of
     * 201 gives a radius of 100. Any exception yields null.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        try {
            final Bitmap output;
            final Rect rect;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float roundPx;
            if (width <= height) {
                roundPx = width /2;
                height = width;
                output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                rect = new Rect(0, (bitmap.getHeight() - bitmap.getWidth()) / 2, width, (bitmap.getHeight() - bitmap.getWidth()) / 2 + width);
            } else {
                roundPx = height / 2;
                width = height;
                output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                rect = new Rect((bitmap.getWidth() - bitmap.getHeight()) / 2, 0, (bitmap.getWidth() - bitmap.getHeight()) / 2 + height, height);
            }

            final RectF rectF = new RectF(0, 0, width, height);

            final Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            // The opaque circle drawn first acts as a mask, and its paint colour never shows. With
            // SRC_IN, the following drawBitmap keeps source pixels only inside the circle and
            // leaves the corners transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(roundPx, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rectF, paint);

            // The argument cannot be drawn after this, which is why the caller passes a copy of
            // largeIcon rather than largeIcon itself.
            bitmap.recycle();

            return output;
        }catch (Exception e){ return null;}
    }

    /**
     * Posts the notification directly, or later from the Glide callback when an image URL is
     * given. The analytics event at the end is logged without waiting for that image.
     */
    private void showNotification(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            try {
                Log.e("datanotify", data + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }


            String title = "";
            String body = "";
            // When getNotification() is non-null only getTitle() supplies the title and the body
            // stays empty; otherwise both come from the data keys, staying empty if absent.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                try {
                    title = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    body = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String link = "";
            try {
                // A missing link throws, the exception is caught, and link stays empty. Decoding
                // turns percent escapes and plus signs back into characters, so a%20b+c becomes "a
                // b c" before it goes into the intent.
                link = data.get("link").toString();
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }


            int id = 0;
            try {
                // An absent or non-numeric id throws and leaves id at 0. Zero or a negative value
                // is then replaced by a generated one. Posting with an id already on screen makes
                // the system replace that earlier notification.
                id = Integer.parseInt(data.get("id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id <= 0) {
                try {
                    id = generateNotificationId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Boolean displayTitle = false;
            try {
                if (data.get("displaytitle") != null) {
                    // Only the exact string 1 puts the title into the large custom view. Any other
                    // value, or none, leaves that view as the layout defines it.
                    displayTitle = data.get("displaytitle").toString().equals("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These must be the channel IDs registered in AnalyticsApplication. Any link
            // containing article anywhere in the string goes to BeautyTips, and every other link
            // goes to Others.
            String channelId = "Others";
            try {
                if (link.contains("article"))
                    channelId = "BeautyTips";
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("link", link);
            intent.putExtra("notifyID", id);
            // Starting an activity from a service, which is not an activity context, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The cast to int happens before the mask, so the request code is the low 28 bits of
            // the current time and is never negative. Different codes keep each notification's
            // PendingIntent separate, so FLAG_UPDATE_CURRENT does not rewrite the extras of an
            // older notification still on screen. Android 12 and later require the mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() & 0xfffffff, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // One-element arrays let the anonymous Glide callback replace the builder and the
            // small view, because captured locals must be effectively final.
            NotificationCompat.Builder[] notificationBuilder = new NotificationCompat.Builder[1];

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_large);
            if (displayTitle) {
                contentView.setTextViewText(R.id.notification_message, title);
                contentView.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            RemoteViews contentView1[] = {new RemoteViews(getPackageName(), R.layout.notification_small_new)};
            contentView1[0].setTextViewText(R.id.content_title, title);
            if (!body.equals("")) {
                contentView1[0].setTextViewText(R.id.content_text, body);
            }


            try {
                String url=null;
                // With no image key, the else branch further down posts a plain notification at
                // once.
                if(data.get("image")!=null) {
                    url = data.get("image").toString();
                    // The query string is dropped before loading, so pic.jpg?w=100 loads pic.jpg.
                    // A URL that starts with ? splits into an empty first element, so url becomes
                    // empty and the no-image branch runs.
                    if(url.contains("?")) {
                        String url_array[] = url.split("\\?");
                        if (url_array.length > 0 && url_array[0] != null) {
                            url = url_array[0];
                        }
                    }

                    Log.e("datanotify",url+" ");
                    if (url != null && !url.equals("")) {
                        // copies for use inside the image callback
                        final String notificationTitle = title;
                        final String notificationBody = body;
                        final String notificationChannel = channelId;
                        final int notificationId = id;
                        // Glide loads the image in the background and calls back on the main
                        // thread. showNotification returns before either callback runs, so the
                        // notification appears only once the load succeeds or fails.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(url).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Log.e("datanotify","onResourceReady ");
                                        // Glide passes a non-null resource here, so the image
                                        // branches below are the ones normally taken.
                                        largeIcon=resource;
                                        try {
                                            Log.e("datanotify","after loading ");
                                            if(largeIcon!=null) {
                                                // Only the large custom view receives the image
                                                // here. The picture in the posted notification comes
                                                // from the builder further down.
                                                contentView.setImageViewBitmap(R.id.notification_img, largeIcon);
                                            }else {
                                                contentView.setViewVisibility(R.id.notification_img, View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();}
                                        try {
                                            Bitmap bitmap=largeIcon;
                                            bitmap.copy(bitmap.getConfig(), true);

                                            if(largeIcon!=null) {
                                                contentView1[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                contentView1[0].setTextViewText(R.id.content_title, notificationTitle);
                                                if (!notificationBody.equals("")) {
                                                    contentView1[0].setTextViewText(R.id.content_text, notificationBody);
                                                    contentView1[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                }
                                            }else {
                                                Log.d("datanotify","getCircleBitmap is null");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The null case posts the same plain form as onLoadFailed.
                                        if(largeIcon==null) {
                                            try {
                                                Log.d("datanotify", "3");
                                                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(notificationBody).setLargeIcon(bm)
                                                        .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.notify(notificationId, notificationBuilder[0].build());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            try {
                                                // The large icon stays the launcher image and the
                                                // expanded picture is a rounded crop of a copy of
                                                // the loaded bitmap. If building or posting throws,
                                                // the catch below retries with the circle-cropped
                                                // photo as the large icon.
                                                Bitmap bm = BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), R.drawable.ic_launcher1);
                                                notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(notificationBody).setLargeIcon(bm).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getRoundedCornerBitmap(largeIcon.copy(largeIcon.getConfig(), true), 56)))
                                                        .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.notify(notificationId, notificationBuilder[0].build());
                                            } catch (Exception e) {
                                                try {
                                                    Log.d("datanotify", "2: "+e.getMessage());
                                                    // Each helper gets its own copy. getCircleBitmap
                                                    // recycles its argument, and the Glide resource must
                                                    // stay drawable for the second copy taken in this
                                                    // same statement.
                                                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(notificationBody).setLargeIcon(getCircleBitmap(largeIcon.copy(largeIcon.getConfig(), true))).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getRoundedCornerBitmap(largeIcon.copy(largeIcon.getConfig(), true), 56)))
                                                            .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    notificationManager.notify(notificationId, notificationBuilder[0].build());
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // A failed download still produces a notification on the same
                                    // channel and id, plain, with the launcher icon and no
                                    // picture.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try {
                                          Log.d("datanotify","on load failed normal notifiation");
                                            Bitmap bm = BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), R.drawable.ic_launcher1);
                                            notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannel).setSmallIcon(R.drawable.notifications_icon).setContentTitle(notificationTitle).setContentText(notificationBody).setLargeIcon(bm)
                                                    .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(notificationId, notificationBuilder[0].build());
                                        }catch (Exception e){e.printStackTrace();}
                                    }
                                });
                    } else {
                        // The image key was present but the URL is empty after stripping, so the
                        // plain notification is posted immediately.
                        Log.d("datanotify","4");
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                        notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId).setSmallIcon(R.drawable.notifications_icon).setContentTitle(title).setContentText(body).setLargeIcon(bm)
                                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(id, notificationBuilder[0].build());


                    }
                }else {
                    // No image key, so the plain notification is posted immediately with the
                    // launcher icon as its large icon.
                    Log.d("datanotify", "5");
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setLargeIcon(bm)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(id, notificationBuilder[0].build());
                }
            } catch (Exception e) {
                // Anything thrown while preparing the image path, including a synchronous failure
                // in the Glide call, falls back to the plain notification here.
                try {
                    Log.d("datanotify", "6");
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    notificationBuilder[0] = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.notifications_icon).setContentTitle(title).setContentText(body).setLargeIcon(bm)
                            .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(id, notificationBuilder[0].build());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }


            try {
                Bundle bundle = new Bundle();
                // This runs once the notification has been posted or its image load started, so it
                // counts attempts rather than confirmed displays. The language comes from the
                // languageset preference and defaults to en.
                bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(this).logEvent("notificationShown", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
            }
    }


    /**
     * Packs day of month, hour, minute and second into an int. At 14:05:09 on the 7th the string
     * is 07140509, which parses to 7140509. The largest value, 31235959, fits in an int, and the
     * smallest, 01000000, is still positive. Locale.US keeps the digits ASCII so that parseInt
     * succeeds. Ids repeat from month to month, and two messages in the same second get the same
     * id, so the second replaces the first.
     */
    public int generateNotificationId(){
        Date now = new Date();
        int id=0;
        try {
             id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        }catch (Exception e){e.printStackTrace();}
        return id;
    }

   /**
    * Returns a bitmap the size of the input in which only a band survives. The band is inset 72 px
    * from the top and bottom and 12 px from the right, with corners of the given radius, and
    * everything outside it is transparent. Unlike getCircleBitmap, it leaves the input intact, and
    * any exception makes it return null.
    */
   public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
       try{
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),  bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // For a 400x300 input the band is (0, 72, 388, 228). The same rect is used as source and
        // destination, so nothing is scaled.
        final Rect rect = new Rect(0, 72, bitmap.getWidth()-12,  bitmap.getHeight() - 72);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Uses the same masking as getCircleBitmap: the rounded rectangle is drawn opaque, then
        // SRC_IN keeps the photo only inside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
           }catch (Exception e){ }
       return null;
    }

}
