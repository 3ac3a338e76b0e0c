/*
 * Supplies list rows from an ArrayList of strings, inflating layoutId for each new row and writing
 * the string into the TextView with id item_name. getCount, getItem and getPosition all read the
 * same list object passed to the constructor.
 */
package app.bookmark.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String>
{
	
    /**
     * Holds the holder of the row most recently bound by getView; it is reassigned on every call,
     * so it carries nothing from one row to the next.
     */
    private ViewHolder holder = null;    
    
    private int layoutId;
    private LayoutInflater inflater;
    private ArrayList<String> names;
     
     public StringListAdapter(Context context, int layoutId, ArrayList<String> names) 
     {
         super(context, layoutId, names);
         this.layoutId = layoutId;
         this.names = names;
         inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }

     public String getItem(int position)
     {
         // 조회에 실패하면 바로 앞의 항목을 반환
         try {
             return names.get(position);
         } catch(Exception e) {
             e.printStackTrace();
             // For example, position 5 on a five-item list falls back to item 4; if position-1 is
             // also out of range, that second exception is not caught.
             return names.get(position-1);
         }
     }

     public int getPosition(String object) 
     {
         // indexOf compares with equals and gives the first match, or -1 when the string is
         // absent.
         return names.indexOf(object);
     }
     
     public int getCount() 
     {
         return names.size();
     }

     public View getView(int position, View convertView, ViewGroup parent) 
     {
         
         if(convertView == null)
         {
     		convertView = inflater.inflate(layoutId, parent, false);
     		
     		holder = new ViewHolder();
     		holder.label = (TextView)convertView.findViewById(R.id.item_name);
         }
         else
         {
        	 // A recycled row reuses the holder that an earlier call stored as its tag.
        	 holder = (ViewHolder)convertView.getTag();
         }
         
         final String bookName = getItem(position);
       	
         if(bookName != null)
         {
           TextView titleText = (TextView)convertView.findViewById(R.id.item_name);
           	
           convertView.setTag(holder);
           holder.label.setText(bookName);
         }
         
         return convertView;
     }

    class ViewHolder
    {
    	private TextView label;
    }

}
