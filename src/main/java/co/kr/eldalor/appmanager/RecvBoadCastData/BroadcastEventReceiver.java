package co.kr.eldalor.appmanager.RecvBoadCastData;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import app.tether.ApStateReceiver;

import co.kr.eldalor.util.DebugLog;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 기능
 * 	- 수신되는 sms, Geofence 알람, 패키지 이벤트 등을 인지하고 알린다
 */
public class BroadcastEventReceiver {
	protected EventListener listener;
	private DebugLog logger;

	private String senderNumber, messageBody, receivedTime;
	protected ApStateReceiver receiver = null;
	protected Context context = null;

	/**
	 * Each callback matches one forwarded action. Screen off, phone state, battery okay and power
	 * connected or disconnected are filtered too, but they reach no callback.
	 */
	public abstract static class EventListener {
		public abstract void onBatteryLow(String action);
		public abstract void onDownloadComplete();
		public abstract void onGeofenceAlert(String text, String name);
		public abstract void onNotificationStateChanged(int notification_key);
		public abstract void onPackageAdded(String action);
		public abstract void onPackageRemoved(String action);
		public abstract void onPackageReplaced(String action);
		public abstract void onServiceAlive();
		public abstract void onSmsReceived(String sendNumber, String body, String receivedTime);
	}

	public BroadcastEventReceiver(Context context, EventListener listener) {
		senderNumber = "";
		messageBody = "";
		receivedTime = "";
		receiver = null;
		this.listener = null;
		this.context = null;

		this.context = context;
		logger = new DebugLog();

		if (listener != null) {
			this.listener = listener;
		}

		// The receiver must exist before registerIfNeeded runs, because that method asks it
		// whether it is already registered.
		receiver = new ApStateReceiver(this.context, createEventListener());
		registerIfNeeded();
	}

	/**
	 * The three package actions pass the "package" data scheme. Package broadcasts carry a
	 * package: URI, so a filter without that scheme would not match them.
	 */
	private void registerActions() {
		// 문자 수신
		receiver.addFilter("android.provider.Telephony.SMS_RECEIVED", null);
		// 앱 설치
		receiver.addFilter("android.intent.action.PACKAGE_ADDED", "package");
		// 앱 삭제
		receiver.addFilter("android.intent.action.PACKAGE_REMOVED", "package");
		// 앱 업데이트
		receiver.addFilter("android.intent.action.PACKAGE_REPLACED", "package");
		// 스크린 오프
		receiver.addFilter(Intent.ACTION_SCREEN_OFF, null);
		// 전화 수신
		receiver.addFilter("android.intent.action.PHONE_STATE", null);
		// 위치정보 알람
		receiver.addFilter("geofence_location_alert", null);
		// 배터리 정상
		receiver.addFilter("android.intent.action.BATTERY_OKAY", null);
		// 배터리 부족
		receiver.addFilter("android.intent.action.BATTERY_LOW", null);
		// power 연결
		receiver.addFilter("android.intent.action.ACTION_POWER_CONNECTED", null);
		// power 연결 해제
		receiver.addFilter("android.intent.action.ACTION_POWER_DISCONNECTED", null);
		// apk update 하기위한 다운로드
		receiver.addFilter("update_download_complete", null);
		// blink service heart beat
		receiver.addFilter("serviceBox_Alive", null);
		// notification state
		receiver.addFilter("serviceBox_Notification_State", null);
	}

	private void notifySmsReceived() {
		logger.print("UpdateSMSState");
		listener.onSmsReceived(senderNumber, messageBody, receivedTime);
	}

	private ApStateReceiver.ApActionListener createEventListener() {
		return new ApStateReceiver.ApActionListener() {
			@Override
			public void onAction(String sAction, Intent intent) {
				logger.print("boradcast receiver : " + sAction);
				// Every PDU is parsed in order and overwrites the three fields, so the listener
				// gets the sender, body and time of the last PDU only.
				if (sAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
					logger.print("if( sAction.equals(DefineCode.SMS_RECEIVE) ){");
					Bundle bundle = intent.getExtras();
					SmsMessage[] message = null;

					if (bundle != null) {
						logger.print(" if (bundle != null)");
						Object[] pdus = (Object[])bundle.get("pdus");

						int nLength = pdus.length;
						message = new SmsMessage[nLength];

						for (int i = 0; i < nLength; i++) {
							message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							senderNumber = message[i].getOriginatingAddress();		// SMS 보낸 곳 번호
		                    messageBody = message[i].getMessageBody().toString();	// SMS 내용
		                    receivedTime = currentTimestamp();						// SMS 받은 시간
						}
						// Only reached when the intent has extras; an SMS intent without extras is
						// logged and dropped.
						notifySmsReceived();
					}
				} else if (sAction.equals("android.intent.action.PACKAGE_ADDED")) {
					logger.print("ADD !!!!!!!!!!");
					// The package name is taken from the data URI: "package:com.example.app" gives
					// "com.example.app".
					String PackageName = intent.getData().getSchemeSpecificPart();
					listener.onPackageAdded(PackageName);
				} else if (sAction.equals("android.intent.action.PACKAGE_REMOVED")) {
					String PackageName = intent.getData().getSchemeSpecificPart();
					listener.onPackageRemoved(PackageName);
				} else if (sAction.equals("android.intent.action.PACKAGE_REPLACED")) {
					String PackageName = intent.getData().getSchemeSpecificPart();
					listener.onPackageReplaced(PackageName);
				} else if (sAction.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
					Bundle bundle = intent.getExtras();
					// The phone state is read, but no state leads to a callback.
					String state = bundle.getString(TelephonyManager.EXTRA_STATE);
					// 수신 중 상태는 확인만 하고 별도 처리는 하지 않는다
					if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					}
				} else if("geofence_location_alert".equals(sAction)){
					Bundle bundle = intent.getExtras();
					String txt = bundle.getString("txt");
					String name = bundle.getString("name");
					listener.onGeofenceAlert(txt, name);
				}else if(sAction.equals("android.intent.action.BATTERY_OKAY")) // 배터리 상태양호
				{
				} 
				else if(sAction.equals("android.intent.action.BATTERY_LOW")) // 배터리 부족 상태
				{
					listener.onBatteryLow(sAction);
					}
					else if(sAction.equals("android.intent.action.ACTION_POWER_CONNECTED") || sAction.equals("android.intent.action.ACTION_POWER_DISCONNECTED"))
					{
					}
					else if(sAction.equals("update_download_complete")) // uddate 위해 다운로드 완료 받을시 
					{
						listener.onDownloadComplete();
					}
					else if(sAction.equals("serviceBox_Alive")) // serviceBox에서 heart beat 받았는지 확인하기 위해
					{
						listener.onServiceAlive();
					}
					else if(sAction.equals("serviceBox_Notification_State"))
					{
						Bundle bundle = intent.getExtras();
						// Bundle.getInt returns 0 when the key is absent, so a missing state
						// arrives as 0.
						int notification_state = bundle.getInt("serviceBox_Notification_State_key"); // statue가 몇이 왔는지 
						listener.onNotificationStateChanged(notification_state);
			            
					}
			}
		};
	}
	
	/**
	 * Local time as yy-MM-dd/HH:mm:ss, each part padded to two digits. A year of 2009 gives 2009 %
	 * 100 = 9, shown as "09". The zero-based month 0 becomes 1, shown as "01".
	 */
	public String currentTimestamp() {
		DecimalFormat df = new DecimalFormat("00");

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR) % 100;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// yy-mm-dd/hh:mm:ss
		return df.format(year) + "-" + df.format(month) + "-" + df.format(day)
				+ "/" + df.format(hour) + ":" + df.format(minute) + ":"
				+ df.format(second);
	}

	/**
	 * Filters are added only while the receiver reports it is not registered, so a repeat call
	 * adds nothing.
	 */
	public void registerIfNeeded() {
		if (!receiver.isRegistered()) {
			registerActions();
		}
	}

	/**
	 * Stopping happens only while registered, so calling this twice is harmless.
	 */
	public void unregister() {
		if (receiver.isRegistered()) {
			receiver.stopListening();
		}
	}
}
