/*
 * Supplies the rows of a Bluetooth device list to a ListView, reading from a shared list that
 * BluetoothDeviceManager fills. getView writes each row's name, address and signal strength. It
 * then picks the connected or disconnected icon by comparing the row's address with the address
 * saved in SlinkPreferences and by checking the stored state. The count, item and position lookups
 * take the manager's lock, so they see the list in a consistent state while it is being changed.
 */
package co.kr.eldalor.bluetoothle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;

import java.util.ArrayList;

/**
 * Rows come from the list passed to the constructor, not from ArrayAdapter's storage. getItem,
 * getCount and getPosition are overridden to read that list, under BluetoothDeviceManager's lock,
 * since scan results change it from another thread.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice2> implements View.OnClickListener{

	/**
	 * The caller's list is kept itself, not copied, so entries the manager adds or replaces show
	 * up after the next notifyDataSetChanged.
	 */
	private ArrayList<BluetoothDevice2> devices;
	private int layoutResId;
	private LayoutInflater inflater;
	/**
	 * One holder field is reused across getView calls and holds the holder of whichever row is
	 * being bound at that moment.
	 */
	private ViewHolder holder = null;
    private BluetoothDevice2 selectedItem;

    public SlinkPreferences settings = null;

	public BluetoothDeviceAdapter(Context context, int layoutResourceId,
			ArrayList<BluetoothDevice2> objects) {
		// The super constructor gets no list, so ArrayAdapter's own storage stays empty and
		// calling clear on the adapter leaves devices untouched.
		super(context, layoutResourceId);
		this.layoutResId = layoutResourceId;
		this.devices = objects;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The preferences are read again on every getView to choose the connection icon.
        this.settings = new SlinkPreferences(context);
	}

	@Override
	public BluetoothDevice2 getItem(int position) {
        BluetoothDevice2 deviceItem;
        BluetoothDeviceManager.lock.lock();
	    try {
	        deviceItem = this.devices.get(position);
	    } catch (Exception e) {
	        e.printStackTrace();
	        deviceItem = this.devices.get(position-1);
	    } finally {
	        BluetoothDeviceManager.lock.unlock();
	    }
	    
	    return deviceItem;
	}
	
	@Override
	public int getPosition(BluetoothDevice2 item) {
		BluetoothDeviceManager.lock.lock();
		int position = devices.indexOf(item);
		BluetoothDeviceManager.lock.unlock();
		return position;
	}
	
	@Override
	public int getCount() {
		BluetoothDeviceManager.lock.lock();
		// A null list counts as zero rows.
		int count = devices == null ? 0 : devices.size();
		BluetoothDeviceManager.lock.unlock();
		return count;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View item;
		if (convertView == null) {
			// New rows are inflated with attachToRoot false because the ListView attaches them
			// itself.
			item = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.deviceNameView = (TextView) item
					.findViewById(R.id.device_name);
			holder.addressView = (TextView) item
					.findViewById(R.id.device_address);
			holder.rssiView = (TextView) item.findViewById(R.id.device_rssi);
			holder.connectedIcon = (ImageView) item.findViewById(R.id.device_connected);
            holder.itemLayout = (LinearLayout) item.findViewById(R.id.bluetooth_item);

		} else {
			item = convertView;
			// A recycled row carries the holder that was attached as its tag when it was first
			// bound.
			holder = (ViewHolder) item.getTag();
		}
		selectedItem = getItem(position);
		String rssi = String.valueOf(selectedItem.getRssi());
		// For example an RSSI of -70 becomes "-70 dbm".
		rssi = rssi + " dbm";
        if (selectedItem != null) {
            item.setTag(holder);
            holder.deviceNameView.setText(selectedItem.getName());
            holder.addressView.setText(selectedItem.getAddress());
            holder.rssiView.setText(rssi);

            // 연결 상태(2, 3)이면서 저장된 주소와 같은 기기만 연결 표시
            if (settings.getState() == 2 || settings.getState() == 3)
            {
                // With state 2 or 3, the row whose address equals the saved one gets the on icon,
                // and its RSSI text is replaced by "연결됨". Every other row keeps its RSSI and gets
                // the off icon.
                if (settings.getPndAccessibleAddress().equals(selectedItem.getAddress()))
                {
                    holder.connectedIcon.setVisibility(View.VISIBLE);
                    holder.connectedIcon.setBackgroundResource(R.drawable.cnt_on);
                    holder.rssiView.setText("연결됨");
                }
                else
                {
                    if (!settings.getPndAccessibleAddress().equals(selectedItem.getAddress()))
                    {
                        holder.connectedIcon.setVisibility(View.VISIBLE);
                        holder.connectedIcon.setBackgroundResource(R.drawable.cnt_off);
                    }
                    else
                    {
                        holder.connectedIcon.setVisibility(View.VISIBLE);
                        holder.connectedIcon.setBackgroundResource(R.drawable.cnt_off);
                        holder.rssiView.setText("");
                    }
                }
            }
            else
            {
                // With any other state every row gets the off icon, and the row matching the saved
                // address has its RSSI text cleared. Example: state 1, saved address AA, row AA
                // gives the off icon and an empty text.
                if (!settings.getPndAccessibleAddress().equals(selectedItem.getAddress()))
                {
                    holder.connectedIcon.setVisibility(View.VISIBLE);
                    holder.connectedIcon.setBackgroundResource(R.drawable.cnt_off);
                }
                else
                {
                    holder.connectedIcon.setVisibility(View.VISIBLE);
                    holder.connectedIcon.setBackgroundResource(R.drawable.cnt_off);
                    holder.rssiView.setText("");
                }
            }
		}

		return item;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {

		private TextView deviceNameView;
		private TextView addressView;
		private TextView rssiView;
		private ImageView connectedIcon;
        private LinearLayout itemLayout;
	}

	@Override
	public void onClick(View v) {
	}
}
