/*
 * Popup that lists the phone's paired Bluetooth devices and stores the chosen one as the
 * connection target. onCreate binds the views and, when Bluetooth is off, asks the main activity
 * to request enabling it. Each onResume rebuilds the list from the adapter's bonded set and shows
 * an empty-state layout when there are none. Tapping a row writes the device name and address to
 * SlinkPreferences, shows a toast and closes. The list view, empty layout and adapter are static
 * fields, so onDestroy clears them only while they still belong to this instance.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class BluetoothListView extends Activity implements OnItemClickListener, android.view.View.OnClickListener {

    public SlinkPreferences deviceSettings = null;

    /**
     * Static and shared with other classes. onDestroy resets it to null only when this activity
     * owns it.
     */
    public static ListView deviceListView;
    public static LinearLayout emptyListLayout;

    private Context context;
	private ImageButton closeButton;
	private DebugLog logger = new DebugLog();

    /**
     * Rebuilt on every resume. Its indices match the adapter rows, and onItemClick relies on that.
     */
    private ArrayList<BluetoothDeviceItem> devices = null;

    private Set<BluetoothDevice> bondedDevices = null;
    public static BluetoothDeviceAdapter deviceAdapter;

    static {
        new Handler();
    }

    private boolean isBluetoothEnabled() {
		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		if(!myDevice.isEnabled()) {
            return false;
        }
        return true;
    }

    private void loadBondedDevices() {
        
        bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		
		bondedDevices.size();
		devices = new ArrayList<BluetoothDeviceItem>();
		
        // With no paired devices the list is hidden and the empty layout is shown. An adapter over
        // the empty list is still set below.
        if(bondedDevices.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.VISIBLE);
        }
        else {
        	deviceListView.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            Iterator<BluetoothDevice> it = bondedDevices.iterator();
            while(it.hasNext()) {
                BluetoothDevice device = it.next();
                devices.add(new BluetoothDeviceItem(device.getName(), device.getAddress()));
            }            
        }

	    // A new adapter replaces the old one on each resume, so devices paired or removed while
	    // the popup was away show up on return.
	    deviceAdapter = new BluetoothDeviceAdapter(context, R.layout.search_one_bluetooth_custom_listview, devices);
	    closeButton.setOnClickListener(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
    }
    
    private void bindViews() {
        deviceListView = (ListView) findViewById(R.id.bluetoothle_list);
        emptyListLayout = (LinearLayout) findViewById(R.id.bluetoothle_nolist);
        closeButton = (ImageButton) findViewById(R.id.bt_remote_close);
        if(!isBluetoothEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Started from the main activity with request code 2, so that activity, not this
			// popup, receives the result. SmartSearchMainActivity.instance must be set.
			SmartSearchMainActivity.instance.startActivityForResult(enableBtIntent, 2);
		}
    }
    
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have stored its own views in the statics. The context check
        // keeps those from being cleared.
        if(deviceListView != null && deviceListView.getContext() == this) {
            deviceListView = null;
            emptyListLayout = null;
            deviceAdapter = null;
        }
        super.onDestroy();
    }
    
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.bt_remote_close:
			this.finish();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_bluetooth_popup);
		Paint mainPaint = new Paint();
    	mainPaint.setColor(Color.BLACK);
    	mainPaint.setAlpha(100);
    	LinearLayout LayoutMain=(LinearLayout)findViewById(R.id.blescanpopupmain);
    	LayoutMain.setBackgroundColor(mainPaint.getColor());
    	this.context = this;
    	this.devices = null;
    	this.deviceSettings = new SlinkPreferences(this);
	    bindViews();
    	// Provisional. onResume runs next and sets the visibility from the real bonded count.
    	deviceListView.setVisibility(View.VISIBLE);
        emptyListLayout.setVisibility(View.GONE);	    
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices, which loadBondedDevices filled in the same order it handed to
        // the adapter.
        deviceSettings.setBluetoothConnectName(devices.get(position).getName());
        deviceSettings.setBluetoothConnectAddress(devices.get(position).getAddress());
        logger.print("######## getName, getAddress : " + devices.get(position).getName() + ", " + devices.get(position).getAddress());
        
        Toast.makeText(context, devices.get(position).getName() + "로 연결 설정 되었습니다.", Toast.LENGTH_LONG).show();
        
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBondedDevices();
    }
}
