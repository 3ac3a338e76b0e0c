package co.kr.eldalor.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Toast;

import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SlinkSender;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Calendar;

public class SLinkInterfaceReceiver extends BroadcastReceiver {

	private SlinkPreferences naviManager = null;
	private BufferedOutputStream outputStream = null;
	private Context context;
	Handler handler = new Handler(Looper.getMainLooper());
	private DebugLog logger = new DebugLog();

	// 경로 조회 예약을 위한 정보
	private String poi;
	private String tel;
	private String addr;
	private String lon;
	private String lat;

	public static SlinkController slinkController;

	private static SlinkSender connectHelper;

	public void onReceive(Context context, final Intent intent) {

		logger.print("SLinkInterface onReceive : " + intent.getAction());

		this.context = context;

		if (connectHelper == null)
			connectHelper = new SlinkSender(this.context);

		
		if (naviManager == null) {
			naviManager = new SlinkPreferences(this.context);
		}

		if (SmartSearchMainActivity.hotspotController == null) {
			if(slinkController == null)
				slinkController = new SlinkController(this.context);
		} else slinkController = SmartSearchMainActivity.hotspotController;

		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				String action = intent.getAction();
				if (!action
						.equalsIgnoreCase("slink.co.kr.eldalor.slinkinterface")) {
					return;
				}
				logger.print("SLinkInterface received");

				String _msg = bundle.getString("slink_msg");
				if (_msg != null) {
					String poi = bundle.getString("slink_poi");
					String tel = bundle.getString("slink_tel");
					String addr = bundle.getString("slink_addr");
					String lon = bundle.getString("slink_lon");
					String lat = bundle.getString("slink_lat");

					// SLink 목적지 검색 데이터 브로드캐스트
					if (_msg.equals("1001")) {
						if (lon != null && lat != null) {
							// POI 예외처리
							if (poi == null)
								poi = "명칭없음";

							// TEL 예외처리
							if (tel == null)
								tel = "";

							// ADDR 예외처리
							if (addr == null)
								addr = "주소없음";

							this.poi = poi;
							this.tel = tel;
							this.addr = addr;
							this.lon = lon;
							this.lat = lat;
							if (SocketRegistry.getSubSocket() == null) {
								if (SlinkFlags.country == SlinkFlags.KOREA)
									naviManager.setAccess(true);
								slinkController.startSlinkSession();

								handler.postDelayed(
										new ReservationTask(),
										1500);
							} else {
								connectHelper.sendSlinkData(false, poi, addr,
										tel, lon, lat);
							}
						}
					}

					// SLink SMS
					if (_msg.equals("1101")) {
						String sendTo = bundle.getString("slink_tel");
						String sms = bundle.getString("slink_sms");
						if (sendTo != null && sms != null) {
							logger.print("SLinkInterface IntentTypeSMS");
							sendSms(sendTo, sms);
						}
					}

					// SLink CALL
					if (_msg.equals("1102")) {
						String sendTo = bundle.getString("slink_tel");
						if (sendTo != null) {
							logger.print("SLinkInterface IntentTypeCall");
							makeCall(sendTo);
						}
					}

					// SLink TTS
					if (_msg.equals("1201")) {
						String tts = bundle.getString("slink_tts");
						String sender = bundle.getString("slink_sender");

						if (tts != null && AvnCommandHandler.current != null) {
							logger.print("SLinkInterface IntentTypeTTS");
							sendTts(tts, sender != null ? sender : "이름없음");
						}
					}

					// SLink Web Server 요청
					if (_msg.equals("3000")) {
						logger.print("SLinkInterface received IntentTypeSLinkWebServer");
						// 웹서버 가동 메시지 전송시 port 번호도 함께 Sending해야함
						Intent intent0 = new Intent(
								"slink.co.kr.eldalor.slinkinterface");
						intent0.putExtra("slink_msg",
								"3001");

						intent0.putExtra("slink_port",
								String.valueOf(SocketRegistry.pendingPort));

						context.sendBroadcast(intent0);
					}

					/*
					 * SLink 상태 요청 데이터 브로드캐스트 2001 : SLink 연결 2002 : SLink 연결 해제
					 * 2003 : SLink 꺼짐
					 */

					if (_msg.equals("2000")) {
						logger.print("SLinkInterface received IntentTypeSLinkState");

						Intent intent0 = new Intent(
								"slink.co.kr.eldalor.slinkinterface");

						if (naviManager.getState() == 3) {
							logger.print("SLINK_INTERFACE onSLinkState : SLinkStateConnected");
							intent0.putExtra("slink_msg",
									"2001");

						} else if (naviManager.getState() == 1) {
							logger.print("SLINK_INTERFACE onSLinkState : SLinkStateDisConnected");

							intent0.putExtra("slink_msg",
									"2002");
						} else {
							logger.print("SLINK_INTERFACE onSLinkState : SLinkStateOFF");
							intent0.putExtra("slink_msg",
									"2003");

						}

						context.sendBroadcast(intent0);

					}
				} else {
					logger.print("SLinkInterface 정의 되지않은 타입");
				}
			} else {
				logger.print("SLinkInterface extras == null");
			}
		}
	}

	private void makeCall(String calltel) {
		try {
			Intent callintent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + calltel));
			callintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callintent);

			// 통화 시작 후 스피커폰을 여러 번 다시 켠다
			handler.postDelayed(new SpeakerphoneTask(), 2000);
			handler.postDelayed(new SpeakerphoneTask(), 3000);
			handler.postDelayed(new SpeakerphoneTask(), 4000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class SpeakerphoneTask implements Runnable {
		public void run() {
			// make sure the speakerphone is turned on.
			AudioManager mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			mAudioManager.setSpeakerphoneOn(true);
		}
	}

	private void sendSms(String sendTo, String sms) {
		try {
			PendingIntent sentIntent = null, deliveryIntent = null;

			// Android 12 (S) 이상은 PendingIntent 에 mutability 플래그가 필요하다
			int flags = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? 0 : PendingIntent.FLAG_IMMUTABLE;
			sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(
					"SMS_SENT"), flags);
			deliveryIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("SMS_DELIVERED"), flags);

			SmsManager.getDefault().sendTextMessage(sendTo, null, sms,
					sentIntent, deliveryIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendTts(String tts, String sender) {
		String timestamp = getTimestamp();

		logger.print("SLinkInterface sendTTS");

		Socket sslink600sSocket = SocketRegistry.getSubSocket();

		if (sslink600sSocket != null) {
			try {
				sslink600sSocket.setReceiveBufferSize(1048576);
				sslink600sSocket.setSendBufferSize(1048576);
				outputStream = new BufferedOutputStream(sslink600sSocket
						.getOutputStream());
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			int sender_length = 0;
			try {
				sender_length = (sender.getBytes("UTF-8")).length;// SENDER Length
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			int tts_length = 0;
			try {
				tts_length = (tts.getBytes("UTF-8")).length;// TTS Length
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			int tts_timestamp_length = 0;
			try {
				tts_timestamp_length = (timestamp.getBytes("UTF-8")).length;// TIME Length
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			int tts_filename_length = 0;
			try {
				tts_filename_length = ("NULL".getBytes("UTF-8")).length;// filename length
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			int dataLength = 0;

			dataLength = dataLength + sender_length + tts_length
					+ tts_timestamp_length + tts_filename_length;

			dataLength = dataLength + 20 + 0 + 1; // Sender Length, TTS
			// Length, Filename length변수
			// +File data +par_flag

			int mlength = 0;
			mlength = dataLength + 8;

			ByteBuffer tx_header = ByteBuffer.allocate(mlength);

			tx_header.put((byte) 10);
			tx_header.put((byte) -52);
			tx_header.put((byte) 10);
			tx_header.put((byte) 112);

			tx_header.putInt(dataLength); // length
			tx_header.putInt(sender_length);
			tx_header.put(sender.getBytes());
			tx_header.putInt(tts_timestamp_length);
			tx_header.put(timestamp.getBytes());
			tx_header.putInt(tts_length);
			tx_header.put(tts.getBytes());
			tx_header.put((byte) 17);
			tx_header.putInt(tts_filename_length);
			tx_header.put("NULL".getBytes());
			// File Data Length(File이 있을때만 사용)
			tx_header.putInt(0);
			// File Data(File이 있을때만 사용)
			tx_header.put("".getBytes());
			tx_header.flip();

			sendBytes(tx_header.array());

		}
	}

	public String getTimestamp() {
		String txt;
		Calendar cal;

		// date month hour min sec 의 경우 ex) 2 -> 02
		// year 마지막 2자리를 위한 값 2013 -> 13
		int yearnum = 100;
		int year;
		int month;
		int date;
		int hour;
		int min;
		int sec;

		DecimalFormat formatter = new DecimalFormat("00");

		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR) % yearnum;
		month = cal.get(Calendar.MONTH) + 1;
		date = cal.get(Calendar.DATE);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);
		sec = cal.get(Calendar.SECOND);

		txt = formatter.format(year) + "-"
				+ formatter.format(month) + "-"
				+ formatter.format(date) + "/"
				+ formatter.format(hour) + ":" + formatter.format(min) + ":"
				+ formatter.format(sec);

		return txt;
	}

	public void sendBytes(byte[] sendBytes) {
		try {

			outputStream.write(sendBytes, 0, sendBytes.length);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 경로시작 딜레이 예약
	class ReservationTask implements Runnable {
		@Override
		public void run() {
			logger.print("SLinkInterface 예약");

			naviManager.setReserve(true);
			naviManager.setReserveName(poi);
			naviManager.setReserveAddr(addr);
			naviManager.setReserveTel(tel);
			naviManager.setReserveLon(lon);
			naviManager.setReserveLat(lat);

			if (SlinkFlags.country == SlinkFlags.KOREA) {
				Toast.makeText(
						context,
						poi
								+ context.getResources().getString(
										R.string.slink_navi_reserve_ment),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						context,
						poi
								+ context.getResources().getString(
										R.string.slink_navi_reserve_ment),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
