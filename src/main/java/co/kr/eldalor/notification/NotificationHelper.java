/*
 * Builds and posts the app's single ongoing status notification on a low-importance channel, and
 * removes it on request. The constructor registers the channel before anything can be posted. The
 * builder and createChannel use the same channel ID string, so changing one means changing the
 * other. show and cancel2 share notification ID 101, so each show replaces the previous
 * notification and cancel2 removes it.
 */
package co.kr.eldalor.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import co.kr.eldalor.service.SlinkRestartService;
import co.kr.eldalor.slink.R;

@SuppressLint("NewApi")
public class NotificationHelper extends ContextWrapper {

	// SLink 상태 정보 채널
	@SuppressLint("NewApi") private NotificationChannel channel = null; 
	/**
	 * Fetched lazily by getNotificationManager and reused afterwards; createChannel goes through
	 * that getter, so it works while this field is still null.
	 */
	private NotificationManager notificationManager;
	private Context context = null; 

	public NotificationHelper(Context base) {
		super(base);
		
		context = base;
		// Runs in the constructor so the channel exists before show posts to it.
		createChannel();
	}

	@SuppressLint("NewApi")
	private Notification.Builder createBuilder(String title, String content, int id){
		Intent slinkInit = new Intent("slink_notification_init");
		slinkInit.setClass(this, SlinkRestartService.class);
		// Request code 0 is shared with the finish intent below; the two remain separate pending
		// intents because their actions differ. From Android S the flags must state mutability, so
		// FLAG_IMMUTABLE is added there.
		PendingIntent pInitIntent = PendingIntent.getBroadcast(context, 0, slinkInit, (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Intent slinkFinish = new Intent("slink_notification_finish");
		slinkFinish.setClass(this, SlinkRestartService.class);
		PendingIntent pFinishIntent = PendingIntent.getBroadcast(context, 0, slinkFinish, (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// Ongoing and not auto-cancelled, so the user cannot swipe it away; tapping the body sends
		// the init intent and the action button sends the finish intent.
		Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "co.kr.eldalor.slink.notificationutils")
	            .setContentTitle(title)
	            .setContentText(content)
	            .setSmallIcon(id)
	            .setOngoing(true)
	            .setNumber(0)
				.setContentIntent(pInitIntent)
	            .addAction(R.drawable.on, context.getResources().getString(R.string.notification_exit),pFinishIntent)
	            .setAutoCancel(false)
                ;
		return notificationBuilder;
	}
	
	public void cancel2()
	{
		// Uses the same ID 101 as show, so this removes whatever show last posted.
		getNotificationManager().cancel(101);
	}

	@SuppressLint("NewApi")
	public void createChannel() {
		String channelID = "co.kr.eldalor.slink.notificationutils";
			
			channel = new NotificationChannel(channelID, "SLink 상태정보", NotificationManager.IMPORTANCE_LOW);
	    	channel.enableLights(true);
	    	channel.setLightColor(Color.GREEN);
	    	channel.setShowBadge(false);
	    	channel.setLockscreenVisibility(32);
	    	// Registering an existing channel ID again is allowed, so every new helper can re-run
	    	// this.
	    	getNotificationManager().createNotificationChannel(channel);
	}

	public NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}
	
	@SuppressLint("NewApi")
    public void show(String title, String content, int id) {
		Notification.Builder nb = createBuilder(title, content, id);
		
		getNotificationManager().notify(101, nb.build());
	}
}
