/*
 * Downloads an APK as four parallel HTTP range requests into one file on external storage, shows
 * progress in a custom notification, and opens the system installer when the segments complete.
 * downLoad builds the URL, and a LengthThread fetches the content length off the handler thread.
 * The handler, bound to the thread that constructs the manager, splits the length into blocks and
 * starts one MyDownLoadThread per block. Workers report bytes read through messages, which the
 * handler batches into notification updates. The shared stop flag, set on failure or by the
 * close-notification broadcast, makes workers quit.
 */
package soltarex.app.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import soltarex.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKDownLoadManager {
	public static int THREADNUM = 4;
	Context context;
	private int length;
	/**
	 * One flag per segment, set by its worker once its stream ends; checkFinish proceeds only when
	 * all are true.
	 */
	boolean[] bfinishs = new boolean[THREADNUM];
	/**
	 * currentLenght counts bytes already shown in the notification; tempLength counts bytes
	 * received since the last update.
	 */
	int currentLenght = 0;
	int tempLength = 0;
	public APKDownLoadManager(Context context, NotificationManager nManager,
			Notification notification) {
		super();
		this.context = context;
		this.notification = notification;
		this.nManager = nManager;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ucar.closeNotification");
		// The receiver is registered here, so the close broadcast can stop workers from the moment
		// the manager exists.
		context.registerReceiver(receiver, filter);
	}

	Notification notification;
	NotificationManager nManager;
	Thread[] threads = new Thread[THREADNUM];
	boolean stop = false;
	boolean finished = false;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ucar.closeNotification".equals(action))
				closeNotification();
		}
	};

	public void downLoad(String path) {
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		// A malformed path is only logged, and no download starts.
		if (url != null) {
			new LengthThread(url).start();
		}
	}

	/**
	 * Returns 0 when the response is not 200 or an IOException occurs; the MSG_LENGTH handler
	 * treats 0 as a failed download.
	 */
	public int getContentLength(URL url) {
		int length = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				length = conn.getContentLength();
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	class LengthThread extends Thread {
		URL url;

		public LengthThread(URL url) {
			this.url = url;
		}

		@Override
		public void run() {
			int length = getContentLength(url);
			Message msg = Message.obtain();
			msg.what = MSG_LENGTH;
			msg.arg1 = length;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	class MyDownLoadThread extends Thread {
		private RandomAccessFile rfile;
		int startPos;
		int endPos;
		URL url;
		File file;
		int index;
		private InputStream in;
		Message msg;
		public MyDownLoadThread(int index, int startPos, int endPos, URL url,
				File file) {
			super();
			this.startPos = startPos;
			this.endPos = endPos;
			this.url = url;
			this.file = file;
			this.index = index;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				// The HTTP Range header is inclusive at both ends. Only a 206 Partial Content
				// reply is accepted; a full 200 reply goes to failed().
				conn.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					in = conn.getInputStream();
					byte[] bytes = new byte[1024 * 2];
					// Each worker opens its own file handle in "rwd" mode and seeks to its start
					// offset, so the four segments fill separate regions of the same file.
					rfile = new RandomAccessFile(file, "rwd");
					rfile.seek(startPos);
					int len = 0;
					while ((len = in.read(bytes)) != -1) {
						rfile.write(bytes, 0, len);
						// After stop is set, a worker returns without marking its segment
						// finished; the finally block still closes the stream and file.
						if (stop)
							return;
						// Each chunk of up to 2048 bytes is reported as MSG_TEMPLENGTH so the
						// handler can accumulate it.
						msg = Message.obtain();
						msg.what = MSG_TEMPLENGTH;
						msg.arg1 = len;
						handler.sendMessage(msg);
					}
					bfinishs[index] = true;
					checkFinish();

				} else {
					failed();
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed();
			} finally {
				if (in != null) {
					try {
						in.close();
						in = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (rfile != null) {
					try {
						rfile.close();
						rfile = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Synchronized because several workers may finish at about the same time; the finished flag
	 * ensures the installer and MSG_FINISH run once.
	 */
	public synchronized void checkFinish() {
		for (boolean bfinish : bfinishs) {
			if (!bfinish) {
				return;
			}
		}
		if (finished) {
			return;
		}
		finished = true;
		System.out.println("finish");
		gotoSetUp();
		Message msg = Message.obtain();
		msg.what = MSG_FINISH;
		handler.sendMessage(msg);
	}

	/** A segment could not be fetched: the others stop, and the notification says so. */
	void failed() {
		// Only the first failure posts MSG_FAILED; later failures find stop already set.
		if (!stop) {
			stop = true;
			handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	public void gotoSetUp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer opens the same 91ucar.apk file that the MSG_LENGTH handler assigns to the
		// workers.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "91ucar.apk")),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	public void closeNotification() {
		stop = true;
		// Notification id 1 is used by every update in this class, so this removes the progress
		// notification.
		nManager.cancel(1);
	}

	private static final int MSG_LENGTH = 21;
	private static final int MSG_CHANGELENGTH = 22;
	private static final int MSG_TEMPLENGTH = 23;
	private static final int MSG_FINISH = 24;
	private static final int MSG_FAILED = 25;

	Handler handler = new Handler() {

		RemoteViews remoteViews;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_LENGTH:
				length = msg.arg1;
				URL url = (URL) msg.obj;
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "0%");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						0, false);
				nManager.notify(1, notification);
				// A length of 0 marks the notification as failed and starts no worker.
				if (length == 0) {
					remoteViews = notification.contentView;
					remoteViews.setTextViewText(R.id.tv_percent, "下载失败");
					remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
							0, false);
					nManager.notify(1, notification);
					return;
				}
				int[] blocks = new int[THREADNUM];
				// This line fills exactly three blocks, which matches THREADNUM of 4; the last
				// block also takes the remainder. For example, length 10 gives blocks 2, 2, 2 and
				// 4, and ranges 0–1, 2–3, 4–5 and 6–10.
				blocks[0] = blocks[1] = blocks[2] = length / THREADNUM;
				blocks[THREADNUM - 1] = length / THREADNUM + length
						% THREADNUM;
				File externalStorageDirectory = Environment
						.getExternalStorageDirectory();
				File file = new File(externalStorageDirectory, "91ucar.apk");
				for (int i = 0; i < blocks.length; i++) {
					if (i != (blocks.length - 1))
						threads[i] = new MyDownLoadThread(i, blocks[i] * i,
								(i + 1) * blocks[i] - 1, url, file);
					else
						threads[i] = new MyDownLoadThread(i,
								blocks[i - 1] * i, blocks[i - 1] * i
										+ blocks[i], url, file);
					threads[i].start();
				}

				break;
			case MSG_TEMPLENGTH:
				tempLength += msg.arg1;
				// The notification refreshes only after at least 102400 bytes have accumulated,
				// which limits notify calls.
				if(tempLength >= 100*1024){
					Message message = Message.obtain();
					message.what = MSG_CHANGELENGTH;
					message.arg1 = tempLength;
					handler.sendMessage(message);
					tempLength = 0;
				}
				break;
				
			case MSG_CHANGELENGTH:
				currentLenght += msg.arg1;
				// For example, 512000 of 2048000 bytes gives 25%.
				int percent = (int) (currentLenght / (float) length * 100f);
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, percent + "%");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						currentLenght, false);
				nManager.notify(1, notification);
				break;
			case MSG_FINISH:
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "下载完成");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						currentLenght, false);
				nManager.notify(1, notification);
				// The "下载完成" text is posted and then the notification is removed at once.
				nManager.cancel(1);
				break;
			case MSG_FAILED:
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "下载失败");
				nManager.notify(1, notification);
				break;
			}
		}
	};

}
