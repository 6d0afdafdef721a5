/*
 * Bound service whose binder starts an APK download. gotoUpgrade posts a progress notification and
 * passes it, with the notification manager, to an APKDownLoadManager that downloads the given
 * path.
 */
package soltarex.app.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import soltarex.app.R;

public class UpgradeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, so its download manager field is not shared across
		// bindings.
		return new BUpdate();
	}

	class BUpdate extends Binder implements UpgradeDAO {

		APKDownLoadManager downLoadManager;
		@Override
		public void gotoUpgrade(String path) {
			NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher, "驭驾", System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
			RemoteViews remoteViews = new RemoteViews(getApplication().getPackageName(), R.layout.upgradenotification);
			notification.contentView = remoteViews;
			// The custom view starts at 0% on a bar running from 0 to 100.
			remoteViews.setTextViewText(R.id.tv_percent, "0%");
			remoteViews.setProgressBar(R.id.pb_uploadProgress, 100, 0, false);
			Intent intent = new Intent("com.ucar.closeNotification");
			PendingIntent closePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
			// Tapping the delete button sends a broadcast instead of acting on the notification
			// directly.
			remoteViews.setOnClickPendingIntent(R.id.ib_delete, closePendingIntent);
			// The id is fixed at 1, so a later call replaces the earlier notification.
			nManager.notify(1, notification);
			downLoadManager = new APKDownLoadManager(getApplicationContext(), nManager, notification);
			// The field is overwritten on each call with a fresh manager.
			downLoadManager.downLoad(path);
			
			
		}
		
	}

}
