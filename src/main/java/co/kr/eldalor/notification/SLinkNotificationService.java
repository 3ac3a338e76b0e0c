/*
 * Receives posted notifications, filters them by service state, call state, peer version, timing
 * and package, turns each one's title and text into a short message, and sends it to the connected
 * peer as a length-prefixed packet. onNotificationPosted gates and selects the package.
 * handleNotification copies the notification into fields and, in Slink mode, builds and sends the
 * packet at once through sendAlertPacketWithSender. Outside Slink mode it schedules delayedTask,
 * whose processPendingNotification rebuilds the message from those same fields 500 ms later, may
 * speak it, and sends it through sendAlertPacket. onCreate must run first, because every path
 * reads context, settings and logger.
 */
package co.kr.eldalor.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.dialog.SetApplicationList;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.CallStateReceiver;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.PhoneCallListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

/**
 * Listens for posted notifications and forwards those of selected apps to the peer, through
 * AvnCommandHandler.send in Slink mode and AvnCommandHandler.sendNotification otherwise. State lives in fields, so the deferred
 * path reads whatever the latest handled notification left behind.
 */
@SuppressLint("NewApi")
public class SLinkNotificationService extends NotificationListenerService {
	/**
	 * Static and replaced by each onCreate; it stays null until the first onCreate runs.
	 */
	private static DebugLog logger;
	private Context context;
	/**
	 * Application label of the last handled package. It is left null when the package lookup
	 * fails, and sendAlertPacketWithSender then sends it as "NULL".
	 */
	private String appName = null;
	private Notification lastNotification;

	/**
	 * title and text hold the last handled notification after the fallbacks are applied. The
	 * delayed run reads them when it fires, so a later notification overwrites what an earlier
	 * scheduled run will send.
	 */
	private String title = "";
	private CharSequence text = "";

	/**
	 * Only logged; it decides no branch.
	 */
	private String textCheck = "";
	/**
	 * Text of the last handled notification, for every package, compared by the Kakao duplicate
	 * check. Clearing it after a dropped duplicate lets a third identical copy through.
	 */
	private String lastText = "";
	private Bundle extras;
	private CharSequence tickerText;

	private SlinkPreferences settings = null;

	/**
	 * Milliseconds of the last handled notification, shared by three windows: the 1000 ms gate in
	 * onNotificationPosted, the 100 ms Kakao check and the 30 s Gmail check. Starting at 0 lets
	 * the first notification pass.
	 */
	private long lastPostedTime = 0;

	/**
	 * Set by handleNotification and read by processPendingNotification for its package test. It is
	 * cleared only when a delayed run finishes without an exception.
	 */
	private StatusBarNotification statusBarNotification = null;

	/**
	 * Static, so every instance shares it. delayedTask runs on it.
	 */
	public static Handler mainHandler = new Handler();

	/**
	 * NotificationService 전송
	 * **/
	private void sendAlertPacket(String filterList, String notiText, String sender, byte kind) {
		// Called only from processPendingNotification. Its packet has no senderOS field. Locking
		// on this keeps it from building a packet while sendAlertPacketWithSender builds another.
		synchronized (this) {
			if (SocketRegistry.pendingPackage != null) {
				// A packet is built only when pendingPackage is set and either Slink mode is off
				// or the version parsed from pendingPackage exceeds SocketRegistry.replyTimeout.
				if (((settings.getInAppPass() != 2)
						|| (settings.getInAppPass() != 3))
						&& ((parseVersion(SocketRegistry.pendingPackage) > SocketRegistry.replyTimeout)
						|| (settings.isSlinkMode() == false))) {
					int dataSize = 0;

					// Replacing null with "NULL" gives every field a length and bytes; the delayed
					// path always passes a null filterList, and passes a null sender for Gmail and
					// calendar.
					if (filterList == null)
						filterList = "NULL";
					if (notiText == null)
						notiText = "NULL";
					if (sender == null)
						sender = "NULL";

					// When there is no sub socket nothing is sent, even though the bytes go out
					// through AvnCommandHandler and not through this socket.
					Socket subSocket = SocketRegistry.getSubSocket();
					if (subSocket != null) {
						try {
							// 1048576 is 1024 × 1024, so both buffers are 1 MiB. An IOException is
							// only printed, and the packet is still built.
							subSocket.setReceiveBufferSize(1048576);
							subSocket.setSendBufferSize(1048576);

							new BufferedOutputStream(
									subSocket.getOutputStream());
						} catch (IOException e) {
							e.printStackTrace();
						}

						int filterListLength = 0;
						int notiTextLength = 0;
						int nullLength = 0;
						int senderLength = 0;
						try {
							// Lengths are counted in UTF-8 bytes; if the encoding lookup fails
							// they stay 0.
							filterListLength = filterList.getBytes("UTF-8").length;
							notiTextLength = notiText.getBytes("UTF-8").length;
							nullLength = "NULL".getBytes("UTF-8").length;
							senderLength = sender.getBytes("UTF-8").length;
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// Five int fields give 20 bytes. For example, with filterList null,
						// notiText "Hi" and sender "Bob": 20 + 4 ("NULL") + 4 ("NULL") + 2 + 3 + 1
						// (kind) = 34.
						dataSize += 4;
						dataSize += 4;
						dataSize += 4;
						dataSize += 4;
						dataSize += 4; // dataKey
						dataSize += filterListLength;
						dataSize += nullLength;
						dataSize += notiTextLength;
						dataSize += senderLength;
						dataSize += 1; // kind

						int dataKey = 0;
						// The 8 extra bytes are the header: four fixed bytes and the int dataSize.
						// In the example above that makes 42 bytes.
						ByteBuffer msg = ByteBuffer
								.allocate(dataSize + 8);

						// header
						msg.put((byte) 10);
						msg.put((byte) -52);
						msg.put((byte) 10);
						msg.put((byte) 112);
						msg.putInt(dataSize);

						// Body order: filterList, "NULL", notiText, the kind byte, sender, then
						// dataKey. Each string is preceded by its int length, and ByteBuffer
						// writes the ints big-endian by default.
						msg.putInt(filterListLength);
						msg.put(filterList.getBytes());
						msg.putInt(nullLength);
						msg.put("NULL".getBytes());
						msg.putInt(notiTextLength);
						msg.put(notiText.getBytes());
						msg.put(kind);
						msg.putInt(senderLength);
						msg.put(sender.getBytes());

						// dataKey is always 0 and has no bytes after it.
						msg.putInt(dataKey);
						msg.put("".getBytes());

						// msg.array() hands over the whole backing array, so the allocation size
						// is the packet size.
						msg.flip();

						// Slink mode goes through AvnCommandHandler.send, otherwise sendNotification; if the
						// chosen instance is null the packet is dropped.
						if(settings.isSlinkMode()){
							if(AvnCommandHandler.instance != null) {
								AvnCommandHandler.instance.send(msg.array());
							}
						}else {
							if (AvnCommandHandler.instance != null) {
								AvnCommandHandler.instance.sendNotification(msg.array());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Joins the dot-separated parts and reads them as one integer: "1.2.3" gives 123, and both
	 * "1.10" and "11.0" give 110. A null string gives 0. Any part that is not a digit makes
	 * Integer.parseInt throw NumberFormatException, which the callers' catch blocks absorb.
	 */
	private int parseVersion(String versionStr) {
		int returnValue = 0;
		if (versionStr != null) {
			StringTokenizer tokens = new StringTokenizer(versionStr, ".");
			String verStr = "";
			while (tokens.hasMoreTokens()) {
				verStr += tokens.nextToken();
			}
			returnValue = Integer.parseInt(verStr);
		}

		return returnValue;
	}

	/**
	 * Notification 생성 수신후 전송 Handler
	 * **/
	private void handleNotification(StatusBarNotification sbn) {
		// Reset first so that a failed lookup leaves null rather than the previous app's label.
		appName = null;
		String packageName = sbn.getPackageName();
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			appName = (String) packageManager
					.getApplicationLabel(applicationInfo);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// These fields are updated even when a call is active and nothing else happens.
		lastNotification = sbn.getNotification();
		extras = lastNotification.extras;
		tickerText = lastNotification.tickerText;
		// Only logged.
		int iconId = extras.getInt(Notification.EXTRA_SMALL_ICON);

		statusBarNotification = sbn;

		// During a call nothing is sent or scheduled, and lastPostedTime is not updated.
		if (PhoneCallListener.busy == false
				&& CallStateReceiver.callActive == false) {

			// If reading extras fails, the method returns before lastPostedTime changes.
			try {
				title = extras.getString(Notification.EXTRA_TITLE);
				// Without EXTRA_TEXT textCheck and text stay null and the ticker text is used below.
				text = extras.getCharSequence(Notification.EXTRA_TEXT);
				textCheck = (text != null) ? text.toString() : null;
			} catch (Exception e) {
				return;
			}

			logger.print("mTitle , mTextCheck : " + title + ", " + textCheck);

			// The previous time is kept for the Kakao duplicate window before lastPostedTime is
			// moved to now.
			long previousPostedTime = lastPostedTime;
			lastPostedTime = System.currentTimeMillis();

			// Ticker text replaces a missing EXTRA_TEXT for both textCheck and text.
			if (textCheck == null && tickerText != null)
				textCheck = tickerText.toString();
			if(text == null && tickerText != null) {
                text = tickerText.toString();
            }

			logger.print("Notification = "  + sbn.getPackageName() + " : " + title + ", " + text);
			
			logger.print("Notification icon = "  + iconId);

			// The resource fallbacks make title and text non-null for everything below.
			if (title == null) {
				title = context.getResources().getString(
						R.string.notiservice_title);
			}
			if (text == null) {
				text = context.getResources().getString(
						R.string.notiservice_content);
			}

			// Kakao notifications with the same text within 100 ms of the previous one are
			// dropped; lastText is cleared and the time restamped.
			if ("com.kakao.talk".equalsIgnoreCase(sbn.getPackageName())) {
				// 100ms 이내로 동일 메세지가 도착하면 무시
				if ((System.currentTimeMillis() - previousPostedTime) < 100
						&& (text.toString().equals(lastText))) {
					lastText = "";
					lastPostedTime = System.currentTimeMillis();
					return;
				} else {
					lastPostedTime = System.currentTimeMillis();
				}
			}
			// Stored for every package, but only the Kakao check reads it.
			lastText = text.toString();

			String filterList = "";
			// Slink mode sends now; otherwise, in the else branch, the send is deferred.
			if (settings.isSlinkMode()) {
				boolean shared = false;

				// For shared content, every line but the first and the last is joined with no
				// separator. For example "a\nb\nc\nd" gives "bc", and a text of one or two lines
				// gives "". The result is prefixed with notiservice_shared.
				if (text.toString().contains(
						context.getResources().getString(R.string.shared_key))
						|| text.toString()
								.contains(
										context.getResources().getString(
												R.string.shared_key))) {
					String[] contents = text.toString().split("\n");
					for (int s = 1; s < contents.length - 1; s += 1) {
						filterList += contents[s];
					}
					filterList = ((SlinkFlags.country == SlinkFlags.KOREA) ? context
							.getResources().getString(
									R.string.notiservice_shared)
							: context.getResources().getString(
									R.string.notiservice_shared))
							+ filterList;

					// A shared location alert is replaced entirely by the notiservice_shared_alert
					// string.
					shared = true; // 공유 알림은 길이 제한 없이 전송
				} else if (text.toString().contains(
						context.getResources().getString(
								R.string.shared_location_alert))) {
					filterList = ((SlinkFlags.country == SlinkFlags.KOREA) ? context
							.getResources().getString(
									R.string.notiservice_shared_alert)
							: context.getResources().getString(
									R.string.notiservice_shared_alert));

					shared = true;
				} else if (text != null) {
					// Ordinary text is passed through unchanged.
					filterList = text.toString();
				}

				String message;
				// Unshared text of 80 or more characters is cut to 70 characters plus the
				// sms_length string. For example, 85 characters become 70 plus that suffix, while
				// 79 characters pass whole.
				if (text != null) {
					text = filterList;

					if (filterList.length() >= 80 && (shared == false)) {
						message = ((SlinkFlags.country == SlinkFlags.KOREA) ? filterList.substring(0, 70)
								+ context.getResources().getString(
										R.string.sms_length) : filterList.substring(
								0, 70)
								+ context.getResources().getString(
										R.string.sms_length));
					} else {
						// Because text was just set to filterList, this keeps the whole string.
						message = filterList.substring(0, text.length());
					}
					// Newlines become spaces in every message.
					message = message.replace("\n", " ");
				} else {
					message = context.getResources().getString(
							R.string.notiservice_information);
				}

				// Newer peers get every package that passed onNotificationPosted, all with kind
				// '9', and the app label goes in as senderOS.
				if (parseVersion(SocketRegistry.pendingPackage) >= SocketRegistry.minVersion) {
					if (settings.isPrivacy() == false) {
						if (SlinkMainService.stopped == false) {
							// Titles longer than 10 characters become their first 9. An
							// 11-character title keeps 9, and a 10-character title stays whole.
							if(title != null && title.length() > 10){
								title = title.substring(0, 9);
							}
							sendAlertPacketWithSender(null, message,
									title,
									appName,
									(byte) '9');
							logger.print("##### NotificationService mTitle : " + title + ", mAppName : " + appName);
						}
					}
				} else if ("com.kakao.talk".equalsIgnoreCase(sbn.getPackageName())) {
					// Older peers: Kakao is sent with kind '0' only when isKakao is on. Facebook,
					// Twitter and Line have no branch here, so in Slink mode with an older peer
					// they are not sent.
					if (settings.isPrivacy() == false) {
						if (SlinkMainService.stopped == false) {
							if (settings.isKakao() == true) {
								if(title != null && title.length() > 10){
									title = title.substring(0, 9);
								}
								sendAlertPacketWithSender(null, message,
										title,
										appName,
										(byte) '0');
							}
						}
					}
				} else if ("com.google.android.gm"
						.equalsIgnoreCase(sbn.getPackageName())) {
					// google gmail
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						// In Korea, a title holding either fixed new-mail phrase yields only
						// gmail_alert plus the title. Other titles yield the sender, title,
						// subject and message form.
						if (title.contains("새 메일")
								|| title.contains("새 메시지")) {

							filterList = (context.getResources()
									.getString(R.string.gmail_alert) + title);
						} else {
							filterList = context.getResources().getString(
									R.string.gmail_alert_sender)
									+ title
									+ context.getResources().getString(
											R.string.gmail_alert_subject)
									+ message;
						}
					} else {
						filterList = context.getResources().getString(
								R.string.gmail_alert_sender)
								+ title
								+ context.getResources().getString(
										R.string.gmail_alert_subject) + message;
					}

					// Gmail goes out with kind '@' only when privacy is off, the main service runs
					// and isEmail is set.
					if (settings.isPrivacy() == false) {
						{
							if (SlinkMainService.stopped == false) {

								if (settings.isEmail() == true) {

									sendAlertPacketWithSender(null, filterList, null,
											appName,
											(byte) '@');
								}
							}
						}
					}
				} else if ("com.android.calendar"
						.equalsIgnoreCase(sbn.getPackageName())) {
					// calendar
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						// Both calendar packages use the same subject-plus-place text and are sent
						// with kind 'P' when isCalendar is set.
						filterList = context.getResources().getString(
								R.string.schedule_alert_subject)
								+ title
								+ context.getResources()
										.getString(
												R.string.schedule_alert_place)
								+ message;
					} else {
						filterList = context.getResources().getString(
								R.string.schedule_alert_subject)
								+ title
								+ context.getResources()
										.getString(
												R.string.schedule_alert_place)
								+ message;
					}

					if (settings.isPrivacy() == false) {
						{
							if (SlinkMainService.stopped == false) {

								if (settings.isCalendar() == true) {

									sendAlertPacketWithSender(null, filterList, null,
											appName,
											(byte) 'P');
								}
							}
						}
					}
				} else if ("com.google.android.calendar"
						.equalsIgnoreCase(sbn.getPackageName())) {
					// calendar
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						filterList = context.getResources().getString(
								R.string.schedule_alert_subject)
								+ title
								+ context.getResources()
										.getString(
												R.string.schedule_alert_place)
								+ message;
					} else {
						filterList = context.getResources().getString(
								R.string.schedule_alert_subject)
								+ title
								+ context.getResources()
										.getString(
												R.string.schedule_alert_place)
								+ message;
					}

					if (settings.isPrivacy() == false) {
						{
							if (SlinkMainService.stopped == false) {

								if (settings.isCalendar() == true) {

									sendAlertPacketWithSender(null, filterList, null,
											appName,
											(byte) 'P');
								}
							}
						}
					}
				}
			} else {
				// Any run not yet fired is replaced, so after 500 ms only the fields left by the
				// latest notification are sent.
				if (delayedTask != null)
					mainHandler.removeCallbacks(delayedTask);

				mainHandler.postDelayed(delayedTask, 500);
			}

		}

	}

	/**
	 * Used only by the Slink-mode path. It matches sendAlertPacket except for the trailing
	 * senderOS field and an extra stopped check before sending in Slink mode.
	 */
	private void sendAlertPacketWithSender(String filterList, String notiText,
			String sender, String senderOS, byte kind) {

		synchronized (this) {

			if (SocketRegistry.pendingPackage != null) {
				if (((settings.getInAppPass() != 2)
						|| (settings.getInAppPass() != 3))
						&& ((parseVersion(SocketRegistry.pendingPackage) > SocketRegistry.replyTimeout)
						|| (settings.isSlinkMode() == false))) {
					int dataSize = 0;

					if (filterList == null)
						filterList = "NULL";
					if (notiText == null)
						notiText = "NULL";
					if (sender == null)
						sender = "NULL";
					// senderOS is null when the app label lookup failed, and then "NULL" is sent.
					if (senderOS == null)
						senderOS = "NULL";

					Socket subSocket = SocketRegistry.getSubSocket();
					if (subSocket != null) {
						try {
							subSocket.setReceiveBufferSize(1048576);
							subSocket.setSendBufferSize(1048576);

							new BufferedOutputStream(
									subSocket.getOutputStream());
						} catch (IOException e) {
							e.printStackTrace();
						}

						int filterListLength = 0;
						int notiTextLength = 0;
						int nullLength = 0;
						int senderLength = 0;
						int senderOSLength = 0;
						try {
							filterListLength = filterList.getBytes("UTF-8").length;
							notiTextLength = notiText.getBytes("UTF-8").length;
							nullLength = "NULL".getBytes("UTF-8").length;
							senderLength = sender.getBytes("UTF-8").length;
							senderOSLength = senderOS.getBytes("UTF-8").length;
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						dataSize += 4;
						dataSize += 4;
						dataSize += 4;
						dataSize += 4;
						dataSize += 4; // dataKey
						// The extra length int for senderOS makes the fixed part 24 bytes. For
						// example, null filterList, "Hi", "Bob" and senderOS "Chat" give 24 + 4 +
						// 4 + 2 + 3 + 4 + 1 = 42, and a 50-byte buffer.
						dataSize += 4; // senderOS
						dataSize += filterListLength;
						dataSize += nullLength;
						dataSize += notiTextLength;
						dataSize += senderLength;
						dataSize += senderOSLength;

						dataSize += 1; // kind

						int dataKey = 0;
						ByteBuffer msg = ByteBuffer
								.allocate(dataSize + 8);

						// header
						msg.put((byte) 10);
						msg.put((byte) -52);
						msg.put((byte) 10);
						msg.put((byte) 112);
						msg.putInt(dataSize);

						msg.putInt(filterListLength);
						msg.put(filterList.getBytes());
						msg.putInt(nullLength);
						msg.put("NULL".getBytes());
						msg.putInt(notiTextLength);
						msg.put(notiText.getBytes());
						msg.put(kind);
						msg.putInt(senderLength);
						msg.put(sender.getBytes());

						msg.putInt(dataKey);
						msg.put("".getBytes());

						// senderOS comes after dataKey, so this tail is the only layout difference
						// from sendAlertPacket.
						msg.putInt(senderOSLength);
						msg.put(senderOS.getBytes());

						msg.flip();

						if(settings.isSlinkMode()){
							if(AvnCommandHandler.instance != null) {
								// In Slink mode the packet is also dropped once
								// SlinkMainService.stopped is set.
								if(SlinkMainService.stopped == false)
									AvnCommandHandler.instance.send(msg.array());
							}
						}else {
							if (AvnCommandHandler.instance != null) {
								AvnCommandHandler.instance.sendNotification(msg.array());
							}
						}
					}

				}

			}

		}

	}

	/**
	 * Posted with a 500 ms delay by handleNotification outside Slink mode.
	 */
	public Runnable delayedTask = new Runnable() {
		@Override
		public void run() {
			processPendingNotification();
			// Removes any copy queued while this run was executing.
			mainHandler.removeCallbacks(delayedTask);
		}
	};

	/**
	 * Reads the fields left by the last handleNotification. Its message derivation repeats the
	 * Slink path: shared lines, location alert, the 80/70 cut and newline replacement. It then
	 * dispatches on statusBarNotification's package.
	 */
	public void processPendingNotification() {
		String filterList = "";
		String filterList2 = "";
		boolean shared = false;
		if (text.toString().contains(
				context.getResources().getString(R.string.shared_key))
				|| text.toString()
						.contains(
								context.getResources().getString(
										R.string.shared_key))) {
			String[] contents = text.toString().split("\n");
			for (int s = 1; s < contents.length - 1; s += 1) {
				filterList += contents[s];
			}
			filterList = ((SlinkFlags.country == SlinkFlags.KOREA) ? context.getResources()
					.getString(R.string.notiservice_shared)
					: context.getResources().getString(
							R.string.notiservice_shared))
					+ filterList;
			shared = true;

		} else if (text.toString().contains(
				context.getResources().getString(
						R.string.shared_location_alert))) {
			filterList = ((SlinkFlags.country == SlinkFlags.KOREA) ? context.getResources()
					.getString(R.string.notiservice_shared_alert) : context
					.getResources().getString(
							R.string.notiservice_shared_alert));


			shared = true;
		} else if (text != null) {
			filterList = text.toString();
		}

		String message;
		if (text != null) {
			text = filterList;

			if (filterList.length() >= 80 && (shared == false)) {

				message = ((SlinkFlags.country == SlinkFlags.KOREA) ? filterList.substring(0, 70)
						+ context.getResources().getString(
								R.string.sms_length) : filterList.substring(0, 70)
						+ context.getResources().getString(
								R.string.sms_length));
			} else {
				message = filterList.substring(0, text.length());
			}
			message = message.replace("\n", " ");
		} else {
			message = context.getResources().getString(
					R.string.notiservice_information);
		}

		// Any exception here ends the run silently. statusBarNotification is then left set, and a
		// later run may send the same notification again.
		try {
			if ("com.kakao.talk".equalsIgnoreCase(statusBarNotification
					.getPackageName())) {
				
				if (settings.isPrivacy() == false ) {
					if (settings.isKakao() == true) {
						if(title != null && title.length() > 10){
							title = title.substring(0, 9);
						}
						// Speech is issued before the packet for Kakao, Facebook, Twitter and
						// Line. It is title plus a fixed Korean phrase plus the message.
						if (settings.isKakaoTts() == true) {
							filterList2 = title
									+ "님으로부터카카오톡메세지가왔습니다!" + " "
									+ message;
							AvnCommandHandler.instance
									.speakText(filterList2);
						}
						sendAlertPacket(
								null,
								message,
								title,
								(byte) '0');
					}						
				}
			} else if ("com.facebook.katana"
					.equalsIgnoreCase(statusBarNotification.getPackageName())) {
				if (settings.isPrivacy() == false ) {

					if (settings.isFacebook() == true) {
						if(title != null && title.length() > 10){
							title = title.substring(0, 9);
						}
						if (settings.isFacebookTts() == true) {
							filterList2 = "페이스북메세지가왔습니다!" + " "
									+ message;
							AvnCommandHandler.instance
									.speakText(filterList2);
						}
						// The kind byte follows the package: Kakao '0', Facebook '1', Twitter '2',
						// Line '3'.
						sendAlertPacket(
								null,
								message,
								title,
								(byte) '1');
					}
				}
			} else if ("com.twitter.android"
					.equalsIgnoreCase(statusBarNotification.getPackageName())) {

				if (settings.isPrivacy() == false) {
					if (settings.isTwitter() == true) {
						if(title != null && title.length() > 10){
							title = title.substring(0, 9);
						}
						if (settings.isTwitterTts() == true) {
							// A title with the fixed reaction phrase drops the per-sender wording
							// in the spoken text.
							if (title.contains("새 반응")) {
								filterList2 = title + "트위터메세지가왔습니다!" + " "
										+ message;
							} else {
								filterList2 = title
										+ "님으로부터트위터메세지가왔습니다!" + " "
										+ message;
							}

							AvnCommandHandler.instance
									.speakText(filterList2);
						}
						sendAlertPacket(
								null,
								message,
								title,
								(byte) '2');
					}
				}
			} else if ("jp.naver.line.android"
					.equalsIgnoreCase(statusBarNotification.getPackageName())) {
				if (settings.isPrivacy() == false) {
					if (settings.isLine() == true) {

						if(title != null && title.length() > 10){
							title = title.substring(0, 9);
						}
						if (settings.isLineTts() == true) {
							filterList2 = title
									+ "님으로부터라인메세지가왔습니다!" + " "
									+ message;
							AvnCommandHandler.instance
									.speakText(filterList2);
						}
						sendAlertPacket(
								null,
								message,
								title,
								(byte) '3');
					}
				}
			} else if ("com.google.android.gm"
					.equalsIgnoreCase(statusBarNotification.getPackageName())) {
				// google gmail
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					if (title.contains("새 메일")
							|| title.contains("새 메시지")) {
						filterList = context.getResources().getString(
								R.string.gmail_alert)
								+ title;
					} else {
						filterList = context.getResources().getString(
								R.string.gmail_alert_sender)
								+ title
								+ context.getResources().getString(
										R.string.gmail_alert_subject) + message;
					}
				} else {
					filterList = context.getResources().getString(
							R.string.gmail_alert_sender)
							+ title
							+ context.getResources().getString(
									R.string.gmail_alert_subject)
							+ message;
				}

				if (settings.isPrivacy() == false ) {
					if (settings.isEmail() == true) {
						// Gmail and calendar send the packet first and speak the same filterList
						// afterwards.
						sendAlertPacket(null, filterList, null,
								(byte) '@');
						if (settings.isEmailTts() == true) {
							AvnCommandHandler.instance
									.speakText(filterList);
						}
					}
				}
			} else if ("com.android.calendar"
					.equalsIgnoreCase(statusBarNotification.getPackageName())) {
				// calendar
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					filterList = context.getResources().getString(
							R.string.schedule_alert_subject)
							+ title
							+ context.getResources().getString(
									R.string.schedule_alert_place)
							+ message;
				} else {
					filterList = context.getResources().getString(
							R.string.schedule_alert_subject)
							+ title
							+ context.getResources().getString(
									R.string.schedule_alert_place)
							+ message;
				}

				if (settings.isPrivacy() == false ) {
					{
						if (settings.isCalendar() == true) {

							sendAlertPacket(null, filterList, null,
									(byte) 'P');
							if (settings.isCalendarTts() == true) {
								AvnCommandHandler.instance
										.speakText(filterList);
							}
						}
					}
				}
			} else if ("com.google.android.calendar"
					.equalsIgnoreCase(statusBarNotification.getPackageName())) {
				// calendar
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					filterList = context.getResources().getString(
							R.string.schedule_alert_subject)
							+ title
							+ context.getResources().getString(
									R.string.schedule_alert_place)
							+ message;
				} else {
					filterList = context.getResources().getString(
							R.string.schedule_alert_subject)
							+ title
							+ context.getResources().getString(
									R.string.schedule_alert_place)
							+ message;
				}

				if (settings.isPrivacy() == false ) {
					{
						if (settings.isCalendar() == true) {

							sendAlertPacket(null, filterList, null,
									(byte) 'P');
							if (settings.isCalendarTts() == true) {
								AvnCommandHandler.instance
										.speakText(filterList);
							}
						}
					}
				}
			}
			// Clearing it makes a repeated run with no new notification fail on the package lookup
			// and send nothing.
			statusBarNotification = null;
		} catch (Exception ce) {
		}
	}

	@Override
	public StatusBarNotification[] getActiveNotifications() {
		// Delegates unchanged.
		return super.getActiveNotifications();
	}

	@Override
	public void onCreate() {
		// Sets up the shared state that every later callback reads.
		context = this;
        settings = new SlinkPreferences(this);
		logger = new DebugLog();

		new SetApplicationList();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Notifications within 1000 ms of the last handled one are dropped without updating the
		// time. For example, if lastPostedTime is 10,000, one posted at 10,800 is ignored and one
		// at 11,001 proceeds.
		if ((System.currentTimeMillis() - lastPostedTime) <= 1000)
			return;

		try {
			// Forwarding happens only when settings report state 3 and no call is active. Every
			// exception below is swallowed, so a bad notification just goes unsent.
			if (settings.getState() == 3) {
				if (CallStateReceiver.callActive == false) {

					 logger.print("NotificationService onNotificationPosted : " + sbn.getPackageName());

                    // Newer peers: only packages listed in SlinkController.instance.mArrayPackageName
                    // pass; a name listed twice is handled twice.
                    if(parseVersion(SocketRegistry.pendingPackage) >= SocketRegistry.minVersion) {
                        // The same comparison of package names also decides whether
                        // handleNotification in Slink mode sends with kind '9'.
                        for(int i=0; i<SlinkController.instance.mArrayPackageName.length; i++) {
                            if(sbn.getPackageName().equals(SlinkController.instance.mArrayPackageName[i])) {
                                handleNotification(sbn);
                            }
                        }
                    } else {
                        // Older peers accept only Kakao, Gmail, both calendars, Facebook, Twitter
                        // and Line; a null package name returns.
                        if ((sbn.getPackageName() == null)
                                || (!("com.kakao.talk"
                                .equalsIgnoreCase(sbn.getPackageName())))) {
                            if ((sbn.getPackageName() != null)
                                    && ("com.google.android.gm"
                                    .equalsIgnoreCase(sbn.getPackageName()))) {
                                // Gmail is handled only when more than 30 s have passed since the
                                // last stamp.
                                if ((System.currentTimeMillis() - lastPostedTime) > 30000)
                                    this.handleNotification(sbn);

                                // The stamp moves even when Gmail was skipped, so Gmail posted
                                // every 20 s is never handled, and the 1000 ms gate also applies
                                // to other packages.
                                lastPostedTime = System.currentTimeMillis();
                                return;
                            }
                            if ((sbn.getPackageName() == null)
                                    || (!("com.android.calendar"
                                    .equalsIgnoreCase(sbn.getPackageName())))) {
                                if ((sbn.getPackageName() == null)
                                        || (!("com.google.android.calendar"
                                        .equalsIgnoreCase(sbn.getPackageName())))) {
                                    if ((sbn.getPackageName() == null)
                                            || (!("com.facebook.katana"
                                            .equalsIgnoreCase(sbn.getPackageName())))) {
                                        if ((sbn.getPackageName() == null)
                                                || (!("com.twitter.android"
                                                .equalsIgnoreCase(sbn.getPackageName())))) {
                                            if ((sbn.getPackageName() == null)
                                                    || (!("jp.naver.line.android"
                                                    .equalsIgnoreCase(sbn
                                                            .getPackageName())))) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // This point is reached for Kakao, the calendars, Facebook, Twitter and
                        // Line.
                        this.handleNotification(sbn);
                    }
                }
			}
		} catch (Exception e) {
			// Ignore exception
		}
	}

	/**
	 * Removed notifications are not forwarded.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}

}
