/*
 * A popup activity that scans for Bluetooth LE devices and shows them through
 * BluetoothDeviceAdapter over BluetoothDeviceManager's shared list. startScan resets the list to
 * the last known device and allows new addresses. It then schedules a repeating 100 ms refresh,
 * plus a one-shot task that pauses new additions and hides the progress bar after the given
 * duration. Tapping a row hands the chosen name and address to BLE_SlinkMainService when the
 * service is enabled, and a toast reports the outcome. The list view, adapter and current popup
 * are published in static fields; onDestroy clears them only while they still belong to this
 * instance.
 */
package co.kr.eldalor.bluetoothle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.settings.SlinkPreferences;

import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

public class BluetoothleListView extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context context;
    public static ListView deviceListView;
    public static BluetoothleListView instance = null;
    public static BluetoothDeviceAdapter deviceAdapter;
    private ImageButton scanButton;
    private ImageButton closeButton;

    public SlinkPreferences settings = null;

    public ProgressBar progressBar;

    private BluetoothDevice2 selectedDevice;


    @Override
	public void finish() {
		// Pending refresh and hide tasks are removed before closing so they stop touching this
		// popup's views.
		handler.removeCallbacks(refreshRunnable);
		handler.removeCallbacks(hideProgressRunnable);

		super.finish();
	}

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(hideProgressRunnable);
        // A newer popup may already have replaced the static references, so only this popup's own
        // entries are cleared.
        if (instance == this) {
            instance = null;
            deviceListView = null;
            deviceAdapter = null;
        }
        super.onDestroy();
    }

    private void requestBluetoothEnable() {
        boolean isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        // Bluetooth 사용이 Disable일 경우에 활성화 요청 메시지를 띄움
        if (!isBluetoothEnabled) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The request is started from SmartSearchMainActivity with request code 2, so its
            // result goes to that activity, not to this popup.
            SmartSearchMainActivity.instance.startActivityForResult(enableBtIntent, 2);
        }
    }

    private void initViews() {

        deviceListView = (ListView) findViewById(R.id.bluetoothle_list);
        scanButton = (ImageButton) findViewById(R.id.bluetooth_scan);
        closeButton = (ImageButton) findViewById(R.id.bt_remote_close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);

        // The adapter wraps the manager's live list, so manager updates reach the screen on the
        // next refresh.
        deviceAdapter = new BluetoothDeviceAdapter(context, R.layout.search_one_bluetoothle_custom_listview, BluetoothDeviceManager.getDevices());

        scanButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);

        String deviceName = settings.getPndAccessibleName();
        String deviceAddress = settings.getPndAccessibleAddress();

        // The device saved in preferences is recorded as the last device and put back into the
        // manager's list. It is listed before any scan result arrives, with whatever RSSI was last
        // recorded, 0 if none.
        if (deviceName != null && deviceAddress != null && !deviceName.equals("") && !deviceAddress.equals(""))
        {
            BluetoothDeviceManager.setLastDevice(deviceName, deviceAddress, BluetoothDeviceManager.lastDeviceRssi);
        }

        requestBluetoothEnable();
        // Each scan accepts new addresses for 5000 ms.
        startScan(5000);
    }

    public void startScan(int duration) {

        // 화면에 프로그래스 열어주기
        if (progressBar.getVisibility() == View.INVISIBLE)
        {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        // Removing both tasks first stops a second startScan from running two refresh loops or
        // from hiding the bar early on the old timer.
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(hideProgressRunnable);

        // 이전 정보를 복구하여 재활용
        BluetoothDeviceManager.setPaused(false);

        // restoreLastDevice does nothing while paused, so the unpause just above must come first.
        // The list then holds only the last device until scan results arrive.
        BluetoothDeviceManager.restoreLastDevice();
        // The first refresh runs after 100 ms and then repeats every 100 ms until startScan,
        // finish or onDestroy removes it.
        handler.postDelayed(refreshRunnable, 100);

        // 지정된 시간이 지나면 신규 기기 수신을 멈추고 프로그래스 숨김
        handler.postDelayed(hideProgressRunnable, duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_bluetoothle_popup);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // Alpha 100 of 255 turns the black into a translucent dim, colour 0x64000000, behind the
        // popup content.
        p.setAlpha(100);
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.blescanpopupmain);
        ll.setBackgroundColor(p.getColor());

        // context, instance and settings must be set before initViews, which builds the adapter
        // with context and reads settings.
        context = this;
        instance = this;
        this.settings = new SlinkPreferences(this);
        
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bluetooth_scan:

            requestBluetoothEnable();
            startScan(5000);
            break;

        case R.id.bt_remote_close:
        	finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
            long arg3) {
        // The row position indexes the manager's list directly, the same list the adapter's
        // getItem reads for that position.
        selectedDevice = BluetoothDeviceManager.getDevices().get(pos);

        String accessibleAddress = settings.getPndAccessibleAddress();
        String deviceName = selectedDevice.getName();
        String deviceAddress = selectedDevice.getAddress();

        String messageString = "";

        // Tapping the saved device shows only a notice if the BLE manager is already connected. If
        // the manager exists but is disconnected, the device becomes the target when the service
        // is enabled. With no manager, a service notice is shown. Tapping any other device
        // switches the target only when the service is enabled.
        if (accessibleAddress.equals(deviceAddress))
        {
            if (BLE_SlinkMainService.getBleManager() != null)
            {
                if (BLE_SlinkMainService.getBleManager().isConnected())
                {
                    messageString = context.getResources().getString(R.string.slink_bluetooth_connected_set);
                }
                else
                {
                    if (settings.isUseService())
                    {
                        BLE_SlinkMainService.changeTargetDevice(deviceName, deviceAddress);
                        messageString = deviceName + ", " + deviceAddress+" 연결중";
                        BLE_SlinkMainService.deviceAddress = deviceAddress;
                        BLE_SlinkMainService.deviceName    = deviceName;
                    }
                    else
                    {
                        messageString = context.getResources().getString(R.string.slink_bluetooth_connect_service);
                    }
                }
            }
            else
            {
                messageString = context.getResources().getString(R.string.slink_bluetooth_connect_service);
            }
        }
        else
        {
            if (settings.isUseService())
            {
                BLE_SlinkMainService.changeTargetDevice(deviceName, deviceAddress);
                messageString = deviceName + ", " + deviceAddress+" 연결중";
                BLE_SlinkMainService.deviceAddress = deviceAddress;
                BLE_SlinkMainService.deviceName    = deviceName;
            }
            else
            {
                messageString = context.getResources().getString(R.string.slink_bluetooth_connect_service);
            }
        }
        Toast.makeText(context, messageString, Toast.LENGTH_SHORT).show();
    }

    /**
     * One handler is shared by every instance of this popup. This is why startScan, finish and
     * onDestroy must remove callbacks explicitly.
     */
    private static Handler handler = new Handler();
    /**
     * Runs on the handler's thread while holding the manager lock, asks the BLE manager whether a
     * device is ready, and posts a redraw to the UI thread.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            BluetoothDeviceManager.lock.lock();
            if (BLE_SlinkMainService.getBleManager() != null) {
                BLE_SlinkMainService.getBleManager().isDeviceReady();
            }

            if (deviceListView != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // clear empties only ArrayAdapter's unused storage; the redraw from
                        // notifyDataSetChanged reads the manager's list through the overridden
                        // getCount and getItem.
                        deviceAdapter.clear();
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            }
            BluetoothDeviceManager.lock.unlock();

            // Reposting itself turns this into a loop that runs every 100 ms.
            handler.postDelayed(refreshRunnable, 100); // 새로고침 메시지 다시 보내기
        }
    };

    /**
     * After the scan duration, unseen addresses are refused while listed ones can still be
     * updated; the refresh loop keeps running.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {

            // 신규 장치 수신 불가능한 상태로 만들기
            BluetoothDeviceManager.setPaused(true);

            // 프로그래스 숨기기
            if (progressBar.getVisibility() == View.VISIBLE)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };
}
