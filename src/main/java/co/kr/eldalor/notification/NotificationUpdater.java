/*
 * Keeps the running link service's status notification in step with the connection state of the
 * sub socket and of the service box. The constructor loads the localized status messages into the
 * static fields and picks the device label once: the hotspot SSID when tethering, otherwise
 * "SLink_" plus a masked phone number. updateNotification matches the caller's message against
 * those fields, chooses title and icons, and posts the result through startForeground before
 * Android O or through NotificationHelper from O on. setServiceBoxConnected only stores a flag
 * that the next updateNotification reads.
 */
package co.kr.eldalor.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import app.settings.SlinkPreferences;
import app.tether.HotspotUtil;
import app.avn.protocol.SocketRegistry;

import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import com.eldalor.servicebox.ServiceBoxService;

public class NotificationUpdater {

	/**
	 * Defaults only; the constructor overwrites all four with string resources, and
	 * updateNotification recognises a message by equality with these fields, so callers must pass
	 * those same strings.
	 */
	public static String initMessage = "SLink와 연결준비 되었습니다."; 
	public static String connectingMessage = "SLink와 연결 중 입니다.";
	public static String connectedMessage = "SLink와 연결 되었습니다.";
	public static String updateMessage = "내비게이션 업데이트 중입니다.";
	
	private Context context = null;
	private String deviceName = null;
	private SlinkPreferences preferences = null;
	private boolean slinkConnected = false;
	private boolean serviceBoxConnected = false;
	private HotspotUtil deviceManager = null;
	
	/**
	 * Static but reassigned by each constructor, so every instance logs through the most recently
	 * created DebugLog.
	 */
	private static DebugLog logger = null;
	
	/**
	 * Handed to HotspotUtil; its result is ignored.
	 */
	HotspotUtil.Callback deviceListener = new HotspotUtil.Callback() {
		
		@Override
		public void onResult(Boolean result) {
			
		}
	};
	
	public NotificationUpdater(Context context){
		this.context = context;
		logger = new DebugLog();
		
		
		initMessage = this.context.getResources().getString(R.string.noti_init);
		connectingMessage = this.context.getResources().getString(R.string.noti_connecting);
		connectedMessage = this.context.getResources().getString(R.string.noti_connected);
		updateMessage = this.context.getResources().getString(R.string.noti_update);
		preferences = new SlinkPreferences(this.context);
		deviceManager = new HotspotUtil(this.context, deviceListener);
		
		// Computed once, so a later change of tethering mode or SSID does not reach the label
		// until a new updater is created.
		deviceName = (preferences.isTethering()) ? deviceManager.getSsid() : "SLink_"+(getDisplayName());
	}

	/**
	 * Keeps the last eight characters and stars out the first two of them, e.g. "01012345678"
	 * gives "**345678". Input shorter than eight characters makes substring throw, and the catch
	 * falls back to getDefaultName.
	 */
	private String maskPhoneNumber(String phoneNumber){

		String processedString = "";
		try {
			String lastEightDigits = phoneNumber.substring(phoneNumber.length() - 8);
			char[] masked = new char[8];

			for (int i = 0; i < lastEightDigits.length(); i++) {
				if (i == 0 || i == 1) {
					masked[i] = '*';
				} else {
					masked[i] = lastEightDigits.charAt(i);
				}
				processedString += masked[i];
			}
		}
		catch(Exception e){
			e.printStackTrace();
			processedString = getDefaultName();
		}

		return processedString;

	}

	private String getDefaultName()
	{
		String randomSpot = "**";

		return randomSpot + "123456";
	}

	/**
	 * A null number from getLine1Number, a number shorter than ten characters (substring throws)
	 * or any telephony failure all end in getDefaultName. For "+821012345678" the last ten
	 * characters are "1012345678", prefixed to "01012345678", then masked to "**345678".
	 */
	private String getDisplayName() {
		String displayName = "";

		try	{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String mPhoneNumber = telephonyManager.getLine1Number();
			if ( mPhoneNumber != null ){
				/* Take the last 10 digits and prefix a '0'. */
				mPhoneNumber = "0" + mPhoneNumber.substring(mPhoneNumber.length()-10, mPhoneNumber.length());
				displayName = maskPhoneNumber(mPhoneNumber);
			}
			else {
				displayName = getDefaultName();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			displayName = getDefaultName();
		}

		return displayName;
	}

	@SuppressWarnings("deprecation")
	private void startForegroundCompat(){

		// Before Android O the service is first made foreground with a blank notification under ID
		// 3506; updateNotification then posts its real notification under the same ID, which
		// replaces it.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && SlinkMainService.instance != null)
		{
				logger.printInfo("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee222222");
				SlinkMainService.instance.startForeground(3506, new Notification());
		}
	}
	
	public void refreshForeground()
	{
		// Before O this re-posts the blank foreground notification; from O on it removes the
		// helper's notification 101 instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			if(SlinkMainService.instance != null){
				SlinkMainService.instance.startForeground(3506, new Notification());
			}
			
		}
		else
		{
			if(SlinkMainService.channelNotifier != null){
				SlinkMainService.channelNotifier.cancel2();
			}
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(26)
	public void updateNotification(int state, String text){
		
		// Nothing is posted while neither link service is running.
		if(SlinkMainService.instance == null && BLE_SlinkMainService.instance == null){
			return;
		}
		
		// The icon defaults to the caller's state, but only the update and connecting messages
		// keep it. The four later branches cover every socket and service-box combination, and
		// each sets its own icons. id_servicebox stays 0 in the first two cases.
		int id = state;
		int id_servicebox = 0;
		
		String title = text;
	
		
		if(updateMessage.equals(text)){
			title = this.context.getResources().getString(R.string.noti_update);
			logger.print("노티 : SLink 내비게이션 업데이트");
		}
		else if(connectingMessage.equals(text)){
			title = this.context.getResources().getString(R.string.noti_connecting);
			logger.print("노티 : SLink 연결 중");
		}
		else if(SocketRegistry.getSubSocket() == null && serviceBoxConnected == false){
			if(slinkConnected == true){
				logger.print("mConnectState : 끊김");
				slinkConnected = false;
			}

			title = this.context.getResources().getString(R.string.noti_init);
			logger.print("노티 : 둘다 연결이 안된상태");
			id = R.drawable.spniti_1;
			id_servicebox = R.drawable.spniti_1;
			
		}
		else if(SocketRegistry.getSubSocket() != null && serviceBoxConnected == false){
			
			slinkConnected = true;
			logger.print("mConnectState : 연결");
			title = this.context.getResources().getString(R.string.noti_connected);
			logger.print("노티 : SLink만 연결된 상태");
			id = R.drawable.spniti_2;
			id_servicebox = R.drawable.spniti_1;
			
		}
		else if(SocketRegistry.getSubSocket() == null && serviceBoxConnected == true){
			
			title = this.context.getResources().getString(R.string.noti_servicebox_connected);
			logger.print("노티 : ServiceBox만 연결된 상태");
			id = R.drawable.spniti_1;
			id_servicebox = R.drawable.spniti_2;
		}
		else if(SocketRegistry.getSubSocket() != null && serviceBoxConnected == true){
			
			title = this.context.getResources().getString(R.string.noti_connected);
			logger.print("노티 : 둘다 연결된 상태");
			id = R.drawable.spniti_2;
			id_servicebox = R.drawable.spniti_2;
		}

		if(ServiceBoxService.serviceRef != null){
			ServiceBoxService.serviceRef.checkClientHeartbeat();
		}

		SocketRegistry.getSubSocket();

		startForegroundCompat();

		RemoteViews remoteViews;
        long when = System.currentTimeMillis();

		Notification n = new Notification(id, title, when);
        
        Intent slinkServiceIntent = null;
        
		if ( preferences.isSlinkMode() )
			slinkServiceIntent = new Intent(context, SlinkMainService.class);
		else
			slinkServiceIntent = new Intent(context, BLE_SlinkMainService.class);
			
        slinkServiceIntent.putExtra("state", "switch");
        logger.print("[Slink-BLE] SlinkNotification.UpdateNotificateData (): SlinkMainService putExtra: switch");

        Intent slinkActIntent = new Intent(context, SmartSearchMainActivity.class);
        slinkActIntent.putExtra("state", "on");
        logger.print("[Slink-BLE] SlinkNotification.UpdateNotificateData (): SlinkMainService putExtra: on" );
        // Each request code is the sum of two values in 1..100, so it falls in 2..200 and varies
        // from call to call.
        int i = (int) (Math.random() * 100) + 1;
        int k = (int) (Math.random() * 100) + 1;
        int p = (int) (Math.random() * 100) + 1;
        int q = (int) (Math.random() * 100) + 1;
		PendingIntent pendingIntentA = null;
		PendingIntent pendingIntentB = null;
		pendingIntentA = PendingIntent.getService(context, i + k, slinkServiceIntent, (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntentB = PendingIntent.getActivity(context, p + q, slinkActIntent, (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// The second layout is chosen only when the service box is enabled and the app is in SLink
		// mode.
		if(SlinkController.instance.serviceBoxEnabled && preferences.isSlinkMode()){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_2);
		}
		else{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
		}
        
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.text, deviceName);
        remoteViews.setImageViewResource(R.id.icon, id);
		remoteViews.setImageViewResource(R.id.servicebox_icon, id_servicebox);
        remoteViews.setOnClickPendingIntent(R.id.exit, pendingIntentA);
        remoteViews.setOnClickPendingIntent(R.id.ID_LAYOUT, pendingIntentB);
        n.contentView = remoteViews;
        
        // Posts only when SLink mode is set or the BLE service runs, and at least one service
        // instance exists. Before O, n goes to startForeground on SlinkMainService if present,
        // else on the BLE service. From O on, the shared helper is created on first need and shows
        // the title, the device label and the state icon as notification 101.
        if(preferences.isSlinkMode() || BLE_SlinkMainService.instance != null){
			if(SlinkMainService.instance != null || BLE_SlinkMainService.instance != null){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				{
					(SlinkMainService.instance != null ? SlinkMainService.instance : BLE_SlinkMainService.instance).startForeground(3506, n);
				}
				else
				{
					if(SlinkMainService.channelNotifier == null) SlinkMainService.channelNotifier = new NotificationHelper(context);
					SlinkMainService.channelNotifier.show(title, deviceName, id);
				}
			}
        }
	}
	
	public void setServiceBoxConnected(boolean connected){
		// Read only by the next updateNotification; changing it does not refresh the notification
		// by itself.
		serviceBoxConnected = connected;
	}
}
