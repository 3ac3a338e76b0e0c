/*
 * Lists Bluetooth devices from a caller-owned ArrayList, showing each name plus an icon on the
 * device whose address equals the connect address stored in SlinkPreferences. The list is kept by
 * reference and bypasses ArrayAdapter's own storage, so getCount, getItem and getPosition are
 * overridden to read it. Changes the caller makes to that list show up once the adapter is told to
 * refresh.
 */
package co.kr.eldalor.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDeviceItem> implements OnClickListener{

	private ArrayList<BluetoothDeviceItem> items;
    private LayoutInflater inflater;
    private BluetoothDeviceViewHolder holder = null;
    private int resourceId;
    private BluetoothDeviceItem  selectedItem; 
   
    class BluetoothDeviceViewHolder {
    		private TextView nameView;
            private ImageView iconView;
            }
      
	public SlinkPreferences selectionStore = null;

     
	 public BluetoothDeviceAdapter(Context context, int textViewResourceId, ArrayList<BluetoothDeviceItem> objects) {
         // No objects go to the super constructor, so ArrayAdapter's internal list stays empty and
         // every lookup goes through items.
         super(context, textViewResourceId);
         resourceId = textViewResourceId;
         items = objects;
         this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         selectionStore = new SlinkPreferences(context);
     }



     @Override
     public BluetoothDeviceItem getItem(int position) {
         BluetoothDeviceItem item = null;
         try {
             item = items.get(position);
         } catch (Exception e) {
             e.printStackTrace();
             item = items.get(position - 1);
         }
         return item;
     }

     @Override
     public int getPosition(BluetoothDeviceItem item) {
         return items.indexOf(item);
     }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }        





	@Override
	public View getView(int position, View view, ViewGroup parent) {
         
		 // A new row gets a fresh holder; a recycled row gets back the holder stored in its tag
		 // below.
		 if( view==null ){
			 view = inflater.inflate(resourceId, parent, false);
			 holder = new BluetoothDeviceViewHolder();
             holder.nameView = (TextView)view.findViewById(R.id.bluetooth_device_name);
             holder.iconView = (ImageView)view.findViewById(R.id.bluetooth_device_connected);
         }else{
             holder = (BluetoothDeviceViewHolder) view.getTag();
         }

         selectedItem = getItem(position);

         if( selectedItem!=null ){
             // The tag is set only when an item exists at this position.
             view.setTag(holder);
             
             holder.nameView.setText(selectedItem.getName());
         }
         
         // mark the device that is currently connected
         if (selectionStore.getBluetoothConnectAddress().equals(selectedItem.getAddress())) {
         	holder.iconView.setVisibility(View.VISIBLE);
         } else {
         	holder.iconView.setVisibility(View.INVISIBLE);
         }
         return view;

    }



  
	@Override
	public void onClick(View v) {
		
	}    
        
}
