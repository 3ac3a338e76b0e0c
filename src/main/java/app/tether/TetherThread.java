/*
 * Drives a tethering setup as a queue of one-byte commands worked through by this thread,
 * reporting progress to a TetherListener. The constructor queues the default command, and run()
 * takes the head under this object's lock, processes it and removes it. The default command starts
 * a shared hotspot monitor. When the hotspot starts, the monitor's callback reports the hotspot
 * address; when it stops, the callback runs the queue head once and reports removal. Command two
 * waits for tethering through the system settings screen and queues either itself again or command
 * three, which polls for the tether address and reports it.
 */
package app.tether;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class TetherThread extends Thread {
    public static abstract class TetherListener {
        public abstract void onTetherStateChanged(boolean result, String serverIp);
        public abstract void onUsbRemoved();
        public abstract void onWifiDisconnect();
    }
    /**
     * Static, so every instance shares it; processCommand() makes one on the first default command
     * and reuses it until terminate() clears it.
     */
    private static HotspotMonitor activeHotspot;
    public static int statusCode;
    /**
     * Volatile, so a write from another thread is seen by the run() loop.
     */
    protected volatile boolean stopped = false;
    /**
     * Set by the monitor callback; while it is false, command two returns at once and command
     * three gives up.
     */
    protected boolean hotspotEnabled = false;
    private Context context = null;
    protected String hotspotAddress = null;
    private ArrayList<ByteStore> commandQueue = null;
    ByteStore currentCommand = null;
    TetherListener listener = null;
    private boolean launchSettings = false;
    private HotspotUtil hotspot = null;
    /**
     * HotspotUtil is given a callback whose onResult ignores the result.
     */
    HotspotUtil.Callback hotspotCallback = (new HotspotUtil.Callback() {
        @Override
        public void onResult(Boolean result) {
        }
    });
    private TetherPrefs prefs;
    /**
     * Starts at zero and only ever increases in this class, so once ten polls have failed in
     * total, a later wait gives up after a single poll.
     */
    public int retryCount;

    public TetherThread(Context cxt, TetherListener listener, boolean launchSettings) {
        // With a null context or listener the fields stay unset, and run() returns at once because
        // context is null.
        if (cxt == null) return;
        if (listener == null) return;
        prefs = new TetherPrefs(cxt);
        this.context = cxt;
        this.listener = listener;
        this.launchSettings = launchSettings;
        hotspot = new HotspotUtil(context, hotspotCallback);
        commandQueue = new ArrayList<ByteStore>();

        // The default command is queued first, so the thread starts by starting the hotspot
        // monitor.
        enqueue(ByteStore.defaultValue);
    }
    private HotspotMonitor.Listener createHotspotCallback() {
        return new HotspotMonitor.Listener() {
            @Override
            public void onStateChanged(boolean isStarted) {
                if (isStarted) {
                    hotspotEnabled = true;

                    // When hotspot is null the address keeps its old value and success is still
                    // reported below.
                    if (hotspot != null){
                        if (!TextUtils.isEmpty(hotspot.getHotspotIp())){
                            try {
                                hotspotAddress = hotspot.getHotspotIp();
                                Log.d("김철수","mHotspot.getHotspotAddress() not null");
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Polls every 500 ms. The give-up test matches retryCount at or above
                                // 10, which is about 5 seconds from a zero count. The field is
                                // shared by both loops and is not reset here.
                                while (true) {
                                    if (!TextUtils.isEmpty(hotspot.getHotspotIp())) {
                                        // 만약에 whle문에서 받아왔다면 아래의 코드가 필요하다
                                        hotspotAddress = hotspot.getHotspotIp();
                                        Log.d("김철수","mHotspot.getHotspotAddress() not null while문에서 받아간거다");
                                        break;
                                    } else {
                                        retryCount = retryCount + 1;
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (TextUtils.isEmpty(hotspot.getHotspotIp()) && retryCount>=10){
                                        Log.d("김철수","mHotspot.getHotspotAddress() null");
                                        listener.onTetherStateChanged(false,hotspotAddress);
                                        return;
                                    }
                                }
                            }
                        }else {
                            // Reached when the first read is empty. This loop polls like the one
                            // in the catch branch, and its return skips the success report below.
                            while (true) {
                                if (!TextUtils.isEmpty(hotspot.getHotspotIp())) {
                                    // 만약에 whle문에서 받아왔다면 아래의 코드가 필요하다
                                    hotspotAddress = hotspot.getHotspotIp();
                                    Log.d("김철수","mHotspot.getHotspotAddress() not null while문에서 받아간거다");
                                    break;
                                } else {
                                    retryCount = retryCount + 1;
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                if (TextUtils.isEmpty(hotspot.getHotspotIp()) && retryCount>=10){
                                    Log.d("김철수","mHotspot.getHotspotAddress() null");
                                    listener.onTetherStateChanged(false,hotspotAddress);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached once an address is read, or when hotspot is null.
                    listener.onTetherStateChanged(true, hotspotAddress);
                } else {
                    hotspotEnabled = false;
                    try {
                        // On hotspot stop, the head command is run and removed here, on the thread
                        // that calls this listener; an empty queue only pauses 300 ms. The
                        // USB-removed report follows either way.
                        if (commandQueue.size() > 0) {
                            if (commandQueue.get(0) != null) {
                                // This takes the same monitor as the one taken in run(), so only
                                // one thread runs the head at a time.
                                synchronized (TetherThread.this) {
                                    try {
                                        processCommand(commandQueue.get(0)); //첫번째 값 읽음
                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }

                                    commandQueue.remove(0);
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(300);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.onUsbRemoved();
                }
            }

            @Override
            public void onStopped() {
                listener.onWifiDisconnect();
            }
        };
    }
    @SuppressLint("NewApi")
    private void processCommand(ByteStore bs) {
        int retry = 0;

        if ((bs.pickValue() == ByteStore.defaultValue)) {
            if (activeHotspot == null) {
                activeHotspot = new HotspotMonitor(context, createHotspotCallback());
            }

            activeHotspot.restartIfNeeded();
        } else if (bs.pickValue() == ByteStore.valueOne) {

        } else if (bs.pickValue() == ByteStore.valueTwo) {
            // Without the hotspot on, command two returns and run() removes it without queueing it
            // again.
            if (!hotspotEnabled) return;
            TopActivityFinder topActivity = new TopActivityFinder(context);
            String name = topActivity.getTopActivityName();

            // The settings screen opens only in tether mode, when it is not already on top and
            // launchSettings is set. The progress message is reported even when launchSettings is
            // false.
            if (!name.equals("com.android.settings.TetherSettings") && prefs.isTetherMode()) {
                listener.onTetherStateChanged(false, "Settings Activity Call...");
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                if (launchSettings) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    context.startActivity(intent);
                }
            }

            // Waits with no limit while the tether settings screen stays on top and tethering is
            // off; leaving the screen or tethering ends the wait.
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                name = topActivity.getTopActivityName();
                if (!name.equals("com.android.settings.TetherSettings")) break;

                if (TetherUtils.isTethered(context)) break;
            }

            retry = 0;

            // At most three one-second checks: retry reaches 3 after the third failure and the
            // loop breaks, so this wait lasts about three seconds.
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                if (TetherUtils.isTethered(context)) {
                    listener.onTetherStateChanged(false, "Tethering Check OK....");
                    break;
                }

                retry = retry + 1;
                if (retry > 2) break;
            }

            // If not tethered, command two is queued again and the whole check repeats; if
            // tethered, command three follows to fetch the address.
            if (!TetherUtils.isTethered(context)) {
                enqueue(ByteStore.valueTwo);
            } else {
                enqueue(ByteStore.valueThree);
            }

        } else if (bs.pickValue() == ByteStore.valueThree) {
            hotspotAddress = TetherUtils.getTetherAddress(context);

            // Polls once a second with no count limit. It ends when an address appears, or returns
            // with no report once hotspotEnabled goes false.
            if (hotspotAddress == null || hotspotAddress.isEmpty()) {
                while (true) {
                    if (!hotspotEnabled) return;

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }

                    hotspotAddress = TetherUtils.getTetherAddress(context);
                    if (hotspotAddress != null && !hotspotAddress.isEmpty()) break;
                }
            }

            listener.onTetherStateChanged(true, hotspotAddress);
        }
    }

    public void terminate() {
        stopped = true;

        if (activeHotspot != null) {
            activeHotspot.stop();
            activeHotspot = null;
        }

        // Clearing the queue stops later commands, but one already inside processCommand() runs
        // on; run() sees stopped only after it returns.
        while (commandQueue.size() > 0) {
            commandQueue.remove(0);
        }

        try {
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enqueue(byte cmd) {
        try {
            // Each command gets its own ByteStore holding cmd through update(), and currentCommand
            // keeps the last one. A null queue, as left by the constructor's early return, raises
            // an exception that is printed here, and nothing is queued.
            currentCommand = new ByteStore();
            currentCommand.update(cmd);
            commandQueue.add(currentCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (context == null) return;

        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        while (!stopped) {
            try {
                if (commandQueue.size() > 0) {
                    // A null head ends the thread and leaves the rest of the queue unprocessed.
                    if (commandQueue.get(0) != null) {
                        synchronized (this) {
                            try {
                                processCommand(commandQueue.get(0)); //첫번째 값 읽음
                            } catch (Exception e1) {

                                e1.printStackTrace();
                            }
                            // The head is removed even when processing threw, so a failing command
                            // is not retried.
                            commandQueue.remove(0);
                        }
                    } else {
                        return;
                    }
                } else {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
