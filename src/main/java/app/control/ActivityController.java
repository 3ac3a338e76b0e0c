/*
 * Wraps a PacketDispatcher and exposes forward methods, each of which passes its arguments
 * unchanged to one dispatcher method. It also declares abstract callback types and byte command
 * constants. Through ActivityManager it can push the hosting activity's task to the back or pull
 * this package's task to the front. forwardCommand ties the two together: after handing mode 0x20
 * to the dispatcher, it starts a thread that waits eight seconds and then sends the task back.
 */
package app.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.common.PlaceRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActivityController
{
	public static boolean active;
	/**
	 * Several constants share a value. cmdHello, cmdLogin and cmdStart are all 0x01, and cmdAck
	 * and cmdStop are both 0x02, so a byte equal to 0x01 matches all three names.
	 */
	public static byte cmdHello = 0x01;
	public static byte cmdAck = 0x02;
	public static byte cmdNone = 0x00;
	public static byte cmdLogin = 0x01;
	public static byte cmdStart = 0x01;
	public static byte cmdStop = 0x02;
	public static byte cmdSend = 0x03;
	public static byte cmdKeepAlive = 0x04;
	public static byte cmdPing = 0x06;
	public static byte cmdEnd = 0x07;
	public static byte cmdReset = 0x08;
	public static byte cmdError = 0x10;

	public static boolean loggingEnabled = true;

	/**
	 * Every callback type here is abstract and every one of its methods is abstract, so an
	 * implementation must override all of them.
	 */
	public abstract static class Listener
	{
		public abstract void onMessage(String content, int messageId);

		public abstract void onReady();

		public abstract void onConnected();

		public abstract void onDisconnected();

		public abstract void onClosed();
	}

	/**
	 * This is the only callback type the class itself takes. The constructor hands it to the
	 * PacketDispatcher and keeps no reference to it.
	 */
	public abstract static class PacketListener
	{
		public abstract void onOpen();

		public abstract void onData(byte dataType, PlaceRecord record);

		public abstract void onCode(byte code);

		public abstract void onBegin();

		public abstract void onEnd();

		public abstract void onPause();

		public abstract void onResume();

		public abstract void onStop();

		public abstract void onCancel();

		public abstract void onFinish();
	}

	public abstract static class ErrorListener
	{
		public abstract void onError(String message);

		public abstract void onWarning();

		public abstract void onRetry();

		public abstract void onAbort();
	}

	public abstract static class StatusListener
	{
		public abstract void onStatus(String phase, int progress);

		public abstract void onBusy();

		public abstract void onIdle();

		public abstract void onWaiting();

		public abstract void onDone();

		public abstract void onFailure();
	}

	public abstract static class DeviceListener
	{
		public abstract void onAttach();

		public abstract void onDetach();

		public abstract void onSignal(byte status);

		public abstract void onDeviceReset();

		public abstract void onTimeout();
	}

	public abstract static class ModeListener
	{
		public abstract void onEnter();

		public abstract void onExit();

		public abstract void onSwitch(byte mode);

		public abstract void onLock();

		public abstract void onUnlock();
	}

	/**
	 * The field is public, so callers may use the dispatcher directly. The forward methods add
	 * nothing beyond the call, except forwardCommand.
	 */
	public PacketDispatcher sender;
	/**
	 * This is null when the constructor got a non-Activity context. sendToBack checks for that,
	 * but resizeWindow and bringTaskToFront read it directly and need an Activity.
	 */
	private Activity activity;
	private String packageName;
	private Queue<byte[]> pending;
	private static View touchTarget;
	private MotionEvent lastEvent;

	public ActivityController(PacketListener listener, Context context)
	{
		new LinkedList<byte[]>();
		pending = new LinkedList<byte[]>();
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1) {
					resizeWindow();
				} else if (msg.what == 2) {
					bringTaskToFront();
				}
			}
		};
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1) {
					if (touchTarget != null) {
						touchTarget.dispatchTouchEvent(lastEvent);
					}
				}
			}
		};
		this.sender = new PacketDispatcher(listener, context);
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
		this.packageName = context.getPackageName();
	}

	public void forwardCommand(byte mode, String data)
	{
		sender.setServiceInfo(mode, data);
		// Only mode 0x20 starts the delayed return, and only after setServiceInfo has run. Each
		// such call starts its own thread, so two calls within eight seconds send the task back
		// twice.
		if (mode == 0x20) {
			scheduleReturn();
		}
	}

	public void forwardSetup(String original, String format, String source, String edited, String timestamp, byte action, byte kind)
	{
		sender.sendBookmarkCommandFull(original, format, source, edited, timestamp, action, kind);
	}

	public void forwardMessage(byte mode, String original, String format, String source, String edited, String timestamp)
	{
		sender.sendBookmarkCommandTyped(mode, original, format, source, edited, timestamp);
	}

	public void forwardString(String message)
	{
		sender.deleteBookmark(message);
	}

	public void forwardItems(Byte mode, int count, ArrayList<PlaceRecord> items)
	{
		sender.setSearchData(mode, count, items);
	}

	public void forwardStrings(Byte mode, int count, ArrayList<String> names)
	{
		sender.setPackageData(mode, count, names);
	}

	public void forwardReset()
	{
		sender.deleteAllBookmarks();
	}

	public void forwardDetails(String name, String addr, String tel, String lon, String lat)
	{
		sender.modifyBookmark(name, addr, tel, lon, lat);
	}

	public void forwardPair(Byte mode, Byte value)
	{
		sender.setUtilData(mode, value);
	}

	public void forwardLabel(String label)
	{
		sender.deleteExplore(label);
	}

	public void forwardStart()
	{
		sender.deleteAllExplore();
	}

	public void forwardStop()
	{
		sender.deleteAllExploreSearch();
	}

	public void forwardNotice(String text)
	{
		sender.sendBookmarkCommand(text);
	}

	public void forwardList(Byte channelId, int number, ArrayList<PlaceRecord> payload)
	{
		sender.setBookmarkData(channelId, number, payload);
	}

	public void forwardNames(ArrayList<String> items)
	{
		sender.sendVoiceSearchResults(items);
	}

	private void scheduleReturn()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				try {
					// The sleep runs on the new thread, not the caller's, so forwardCommand
					// returns at once. An interrupt cuts the wait short and is printed, and the
					// return still happens.
					Thread.sleep(8000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				returnToApp();

				this.interrupt();
			}
		};
		thread.start();
	}

	public void returnToApp()
	{
		sendToBack();
	}

	private void resizeWindow()
	{
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Portrait is requested before the task moves back and landscape after it. Then the window
		// is set to 1280 by 768 pixels.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.moveTaskToBack(true);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		activity.getWindow().setLayout(1280, 768);
	}

	private void sendToBack()
	{
		// The log text stays at this default unless the task was actually moved. With no activity,
		// the call only logs.
		String message = "m_Activity !=  null";
		if (activity != null) {
			activity.moveTaskToBack(true);
			message = "moveTaskToBack";
		}
		Log.d("홍길동", message);
	}

	@SuppressLint("NewApi")
	public void bringTaskToFront()
	{
		ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		// At most ten running tasks are examined. Each one whose top activity belongs to this
		// package is moved to the front in list order, so with several matches the last one
		// processed ends up in front.
		List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);

		// 실행중인 Activity가 존재한다면
		if (!taskInfoList.isEmpty()) {
			int size = taskInfoList.size();
			for (int i = 0; i < size; i++) {
				// 실행중인 taskInfoIndex 의 정보를 가져온다.
				ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(i);
				if (taskInfo.topActivity.getPackageName().equals(packageName)) {
					// Task가 실행되서 실행되고 있는 App Activity를
					// Front(화면에 보임)로 올린다.
					am.moveTaskToFront(taskInfo.id, 0);
					// size is the number of tasks returned, not the number that matched, and it is
					// logged once for each matching task.
					Log.d("홍길동", "task 갯수 : " + size);
				}
			}
		}
	}
}
