/*
 * Runs a foreground service that mirrors the screen. It turns the projection permission passed in
 * its start intent into a MediaProjection, renders the screen into a virtual display backed by an
 * ImageReader, and JPEG-encodes frames for the socket send buffer. onStartCommand first starts a
 * looper thread, because the stop callback, the virtual display, the image listener and the
 * cleanup posts all run on backgroundHandler. The notification is put in the foreground before
 * startProjection obtains the projection. An orientation listener rebuilds the display and reader
 * when the display rotation changes, and a stop callback releases them when the projection ends.
 */
package co.kr.eldalor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import app.avn.protocol.SocketRegistry;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * 화면 투영을 담당 하는 서비스
 *
 */
public class SlinkMediaProjectionService extends Service {

    /**
     * Handler of the looper thread created in onStartCommand; frame work, stop cleanup and
     * old-reader closing are queued on it. It is replaced on every start command, so later
     * registrations use the newest thread.
     */
    private Handler backgroundHandler;

    /**
     * Capture size shared by the ImageReader, the virtual display and the frame decoder; a change
     * takes effect only on the next createVirtualDisplay call.
     */
    public int captureWidth = 800;
    public int captureHeight = 480;
    private int screenDensity;
    /**
     * Projection permission result read from the start intent extras arg1 and arg2; a start with a
     * null intent keeps the previous values.
     */
    private int resultCode;
    private Intent resultData;
    private MediaProjectionManager projectionManager;
    private OrientationChangeListener orientationListener;
    /**
     * Last Display.getRotation value seen; it starts at 0, so the first event reporting a non-zero
     * rotation rebuilds the display.
     */
    private int lastRotation = 0;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private static String captureDirectory;
    /**
     * Static, so the numbering of saved JPEG files continues across service instances in the same
     * process.
     */
    private static int screenshotIndex;
    /**
     * Time of the last frame that passed the rate check, or of the last callback that had no
     * image; throttled frames leave it unchanged.
     */
    private long lastCaptureTime = 0;

    /**
     * Overwritten with 50 before each encode, so this initial value is never used for compression.
     */
    private int jpegQuality = 20;

    public SlinkMediaProjectionService() {
    }

    private DebugLog logger;

    //notification id
    private static final int ID = 1000;
    private static final String NOTIFICATION_CHANNEL_ID = "MediaProjectionService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        logger = new DebugLog();
    }

    /**
     * 포그라운드 메시를 위한 시작 함수 노출
     */
    private void showForegroundNotification() {

        // FLAG_MUTABLE is added on Android 12 and later, where a PendingIntent must declare its
        // mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        Intent notifyIntent = new Intent(Intent.ACTION_CHOOSER);
        notifyIntent.setAction("slink_notification_init");
        notifyIntent.setClass(this, SlinkRestartService.class);

        // Tapping the notification broadcasts slink_notification_init to SlinkRestartService,
        // which starts smart search on the main service.
        PendingIntent intent = PendingIntent.getBroadcast(this, 0, notifyIntent, flags);

        // Android 8 and later need a channel before a notification can be posted; older versions
        // use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Objects.requireNonNull(manager).createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("SLink Mirroring")
                    .setSmallIcon(R.drawable.slink_icon)
                    .setContentIntent(intent)
                    .build();

            startForeground(ID, notification);
        } else {
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("SLink Mirroring")
                    .setSmallIcon(R.drawable.slink_icon)
                    .setContentIntent(intent)
                    .build();

            startForeground(ID, notification);
        }

        // The projection is requested only after startForeground, since recent Android versions
        // require a running foreground service before getMediaProjection is called.
        startProjection();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            resultCode = intent.getIntExtra("arg1", 0);
            resultData = intent.getParcelableExtra("arg2");
        }



        // A new looper thread is started on every start command. backgroundHandler is assigned
        // from inside that thread, and this waits until it is.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        // Looper.prepare must run before new Handler() on this thread, or the handler has no
        // looper to bind to.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                backgroundHandler = new Handler();
                handlerReady.countDown();

                Looper.loop();
            }
        }.start();
        try {
            // Blocks the calling thread until backgroundHandler is set, so startCapture does not
            // register callbacks with a missing or stale handler. If interrupted, the flag is
            // restored and startup continues.
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        startCapture();

        return super.onStartCommand(intent, flags, startId);
    }

    private void startCapture() {
       showForegroundNotification();


    }

    private void startProjection() {

        // Sends message code 4 to the main activity's circleIconHandler; this requires
        // SmartSearchMainActivity.instance to be set.
        Message m = Message.obtain();
        m.what = 4;
        SmartSearchMainActivity.instance.circleIconHandler.sendMessage(m);

        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        // Without a projection, no display or listener is created and the service stays in the
        // foreground with nothing captured.
        if (mediaProjection == null) {
            return;
        }


        if (mediaProjection != null) {
            captureDirectory = FileMigrator.getFilePath(this,"/data/capturetest/");
            File captureFile = new File(captureDirectory);
            // Startup stops here when the directory neither exists nor can be created.
            if (!captureFile.exists() && !captureFile.mkdirs()) {
                return;
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDensity = metrics.densityDpi;
        // 화면 회전 감지(OrientationChangeListener)가 읽는 디스플레이
        SlinkMainService.display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Android 14 (targetSdk 34) refuses createVirtualDisplay until a callback is registered.
        if (mediaProjection != null) {
            mediaProjection.registerCallback(new ProjectionStopCallback(), backgroundHandler);
        }
        // The frames go to the send buffer that the image stream (43901) reads.
        SocketRegistry.initQueues();
        createVirtualDisplay();

        // Enabled only when the sensor can report orientation; otherwise rotation changes never
        // rebuild the display.
        orientationListener = new OrientationChangeListener(this);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }
    public void createVirtualDisplay() {
        Point size = new Point();

        // With two buffers one frame can be decoded while the next is written; acquireLatestImage
        // in the listener then skips any older frame.
        imageReader = ImageReader.newInstance(captureWidth, captureHeight, PixelFormat.RGBA_8888, 2);
        virtualDisplay =
                mediaProjection.createVirtualDisplay("screencap", captureWidth, captureHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY|DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        imageReader.getSurface(), null, backgroundHandler);

        // The listener decodes with captureWidth and captureHeight, so these must still match the
        // size the reader was created with.
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), backgroundHandler);
    }

    /**
     * Writes the whole array in one call. The result reports only whether both arguments were
     * non-null; I/O exceptions are caught and printed instead of being passed on.
     */
    private boolean writeJpegFile(File jpeg, byte[] byteArray) {
        boolean ret = false;

        if (jpeg != null && byteArray != null) {
            ret = true;
            try {
                FileOutputStream stream = new FileOutputStream(jpeg);
                try {
                    stream.write(byteArray);
                    stream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Turns each available frame into a JPEG, queues it for sending and saves a copy to a file,
     * all on the backgroundHandler thread.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        private Bitmap lastBitmap = null;

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            ByteArrayOutputStream stream = null;
            Bitmap bitmap = null;
            try {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - lastCaptureTime;

                // Takes the newest frame and discards older ones, so slow encoding drops frames
                // instead of falling behind.
                image = imageReader.acquireLatestImage();

                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be wider than the image. For example, width 800, pixelStride 4 and
                    // rowStride 3328 give 3328 - 3200 = 128 padding bytes, so the bitmap is 800 +
                    // 128/4 = 832 pixels wide and the buffer copies in row for row.
                    int rowPadding = rowStride - pixelStride * captureWidth;
                    logger.print("###### buffer pixelStride : "+pixelStride+", rowStride : "+rowStride+", rowPadding : "+rowPadding);

                    // create bitmap (row padding included in the width)
                   lastBitmap = Bitmap.createBitmap(
                            captureWidth + rowPadding / pixelStride,
                            captureHeight,
                            Bitmap.Config.ARGB_8888
                    );

                    logger.print("###### bitmap width : "+(captureWidth + rowPadding / pixelStride));

                    lastBitmap.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createScaledBitmap(lastBitmap, captureWidth, captureHeight,true);

                    stream = new ByteArrayOutputStream();

                    // Rate limit taken from the main service's appState. With appState 10 the
                    // minimum gap is 1000/10 = 100 ms, so a frame 60 ms after the last one returns
                    // here without updating lastCaptureTime. The finally block still closes the
                    // image.
                    if (diffTime < Math.round(1000 / SlinkMainService.instance.appState)) {
                        return;
                    }

                    jpegQuality = 50;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
                    byte[] byteArray = stream.toByteArray();


                    // While SocketRegistry.isPaused, frames are still encoded and written to a
                    // file but not queued for sending.
                    if (byteArray != null && !SocketRegistry.isPaused) {
                        SocketRegistry.appendToSendBuffer(byteArray);
                    } else {
                        logger.print("##### jpeg_qulity bytearry null or  mFlagNavi_STOP is true");
                    }

                    // write bitmap to a file
                    String path = FileMigrator.getFilePath(SlinkMediaProjectionService.this,"/"+Environment.DIRECTORY_DOWNLOADS+"/screencap/")
                            + SlinkMediaProjectionService.screenshotIndex++ + ".jpg";

                    // Files are named by the static counter, for example 0.jpg and 1.jpg, in the
                    // screencap folder under Downloads.
                    File jpeg = new File(path);

                    logger.print("--> jpeg image  : " + path);
                    // file write( snap shot )
                    writeJpegFile(jpeg, byteArray);


                }

                lastCaptureTime = currentTime;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both bitmaps and the image are released on every path, including the early
                // return. An unclosed image would hold one of the reader's two buffers and block
                // later frames.
                if (lastBitmap != null) {
                    lastBitmap.recycle();
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (image != null) {
                    image.close();
                }
            }
        }
    }

    /**
     * Rebuilds the virtual display whenever the display's reported rotation changes; the sensor
     * angle passed in is not used.
     */
    private class OrientationChangeListener extends OrientationEventListener {
        public OrientationChangeListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int rotation) {


            // Locks on the listener itself, so overlapping orientation callbacks rebuild the
            // display one at a time.
            synchronized (this) {

                Display defaultDisplay = SlinkMainService.display;
                if (defaultDisplay != null) {
                    int newRotation = defaultDisplay.getRotation();

                    if (newRotation != lastRotation) {
                        lastRotation = newRotation;

                        try {
                            // The old display is released and the old reader detached before a new
                            // pair is created at the same size. The old reader is closed on the frame
                            // thread, so it does not interleave with onImageAvailable.
                            if (virtualDisplay != null) virtualDisplay.release();
                            if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
                            final ImageReader oldReader = imageReader;
                            if (oldReader != null) backgroundHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    oldReader.close();
                                }
                            });

                            createVirtualDisplay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Registered on backgroundHandler before the display is created, and tears the capture down
     * when the projection ends.
     */
    private class ProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {

            // Cleanup is posted, so frames already queued on the thread are handled before the
            // display is released and the listener detached.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) virtualDisplay.release();
                    if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
                    if (orientationListener != null) orientationListener.disable();
                    if (mediaProjection != null) mediaProjection.unregisterCallback(ProjectionStopCallback.this);
                }
            });
        }
    }
}
