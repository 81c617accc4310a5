package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

/**
 * Notification of the video the player service is playing, with a Close action that broadcasts
 * ACTION_NOTIFICATION_CLOSE. With foreground set the service is kept in the foreground by it.
 */
public class PlaybackHelper {
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "player";
    private final Service service;

    public PlaybackHelper(Service service) {
        this.service = service;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Shows the notification for video; foreground makes it the service's foreground
     * notification, ongoing keeps it from being swiped away.
     */
    public void load(VideoObject video, boolean foreground, boolean ongoing) {
        PendingIntent close = PendingIntent.getBroadcast(service, 0,
                new Intent("action.videotube.playings.ACTION_NOTIFICATION_CLOSE"),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_play)
                .setContentTitle(video.getTitle())
                .setContentText(video.getAuthor())
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .addAction(0, "Close", close);
        if (foreground) {
            service.startForeground(NOTIFICATION_ID, builder.build());
        } else {
            service.stopForeground(false);
            NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, builder.build());
        }
    }

    public void release() {
        service.stopForeground(true);
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }
}
