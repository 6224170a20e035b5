/*
 * Robolectric tests of how the messaging service handles data messages. Each test reads the shadow
 * NotificationManager to see what was posted and the package preferences to see what was stored
 * under notifyreceive. A message is posted only when it has a link and notifications are not
 * turned off, and its tap intent leads to SplashScreen. The id decides both the notification id
 * and the channel. An image link is fetched from a local HttpServer, so those checks poll the
 * looper until the notification appears. A refreshed token must be logged without its value.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;
    private NotificationManager manager;
    private HttpServer server;

    @Before
    public void setUp() {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Only the image test starts a server, so the others leave this null.
        if (server != null) server.stop(0);
    }

    /**
     * Arguments must come in key, value pairs; each pair becomes one data entry of the message.
     */
    private static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.example");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    /**
     * Null means the service stored nothing for the message.
     */
    private String stored() {
        return service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE).getString("notifyreceive", null);
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageWithLinkPostsNotificationOpeningSplashScreen() {
        // The link arrives percent-encoded, and the tap intent must carry it decoded.
        service.onMessageReceived(message("link", "https%3A%2F%2Fapp.example%2Farticle%2F5",
                "title", "New pattern", "body", "Peyote stitch", "id", "42"));

        assertEquals(1, posted().size());
        // A valid numeric id becomes the notification id, so the notification is found under 42.
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("New pattern", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Peyote stitch", notification.extras.getString(Notification.EXTRA_TEXT));
        // A valid id picks the BeautyTips channel, and the service must have created that channel.
        assertEquals("BeautyTips", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("BeautyTips"));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://app.example/article/5", tap.getStringExtra("link"));
        assertEquals(42, tap.getIntExtra("notifyID", 0));
        // The stored text holds the message data as key=value entries.
        assertTrue(stored().contains("id=42"));
    }

    @Test
    public void messageWithoutLinkOrWithNotificationsOffIsOnlyStored() {
        // A message with no link posts nothing, but its data is still stored.
        service.onMessageReceived(message("title", "No link", "id", "7"));
        assertTrue(posted().isEmpty());
        assertTrue(stored().contains("title=No link"));

        // With the notification preference false, even a message with a link is only stored.
        service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", false).commit();
        service.onMessageReceived(message("link", "https://app.example/video/3", "id", "8"));
        assertTrue(posted().isEmpty());
        assertTrue(stored().contains("link=https://app.example/video/3"));
    }

    @Test
    public void badOrMissingIdGetsTimeBasedIdOnOthersChannel() {
        // A non-number, a negative number and a missing id are each treated as invalid.
        for (String id : new String[] {"abc", "-3", null}) {
            // The calls before and after bracket the fallback id, which comes from the same
            // time-based source, so it must lie between the two readings.
            int before = service.generateNotificationId();
            service.onMessageReceived(id == null ? message("link", "https://app.example/video/3")
                    : message("link", "https://app.example/video/3", "id", id));
            int after = service.generateNotificationId();

            assertEquals(1, posted().size());
            Notification notification = posted().get(0);
            int notifyId = shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("notifyID", 0);
            assertTrue(notifyId >= before && notifyId <= after);
            assertEquals(notification, shadowOf(manager).getNotification(notifyId));
            // Invalid ids fall back to the Others channel instead of BeautyTips.
            assertEquals("Others", notification.getChannelId());
            // Cancelling empties the posted list, so each round sees only its own notification.
            manager.cancelAll();
        }
    }

    @Test
    public void imageLinkGivesBigPictureAndFailedLoadGivesPlainNotification() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) { out.write(png.toByteArray()); }
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        service.onMessageReceived(message("link", "https://app.example/article/9", "id", "9",
                "image", base + "/missing.png"));
        // A failed image load still posts a notification, only later and with no style template.
        Notification plain = waitForNotification(9);
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));

        service.onMessageReceived(message("link", "https://app.example/article/10", "id", "10",
                "title", "Picture", "image", base + "/pic.png"));
        Notification big = waitForNotification(10);
        // A loaded image switches the notification to BigPictureStyle, keeping the title and the
        // picture's own 320 by 240 size.
        assertEquals(Notification.BigPictureStyle.class.getName(), big.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Picture", big.extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = big.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
    }

    private Notification waitForNotification(int id) throws InterruptedException {
        // Waits up to ten seconds. The image fetch runs off the main thread, so the main looper is
        // idled between sleeps to run whatever the fetch posts back.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(manager).getNotification(id) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(manager).getNotification(id));
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void newTokenIsLoggedWithoutItsValue() {
        // The token text must not appear in the log: there must be exactly one line under the
        // service's tag, with a fixed message.
        service.onNewToken("secret-token");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseMsgService");
        assertEquals(1, logs.size());
        assertEquals("Refreshed token", logs.get(0).msg);
    }
}
