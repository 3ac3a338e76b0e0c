/*
 * Sends a chosen destination to the AVN over SocketRegistry's sub socket and records it in the
 * local BookmarkPlace database. sendSlinkData is the entry point. When the socket exists and
 * barcode is non-null, it looks up the place by longitude, then inserts or updates the row, marks
 * BookmarkSearchFragment2 as changed, sends a packet from buildPacket when reservation is enabled,
 * and broadcasts the coordinates. Without a socket it can only show a toast asking the user to
 * connect.
 */
package co.kr.eldalor.slink;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.util.DebugLog;

import app.control.ActivityController;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

public class SlinkSender
{
	private Context context;
	private Toast toast;
	private DataOutputStream outputStream = null;


	private DebugLog logger = new DebugLog();

	/**
	 * Static, so it is shared by all instances; it holds the result of the latest longitude
	 * lookup.
	 */
	private static PlaceRecord cachedBookmark;
	private SlinkPreferences settings;
	private BookmarkDatabase bookmarkStore;
	
	public SlinkSender(Context context)
	{
		this.context = context;

		settings = new SlinkPreferences(context);
		bookmarkStore = new BookmarkDatabase(context, "BookmarkPlace");
	}

	/**
	 * Does nothing when there is no sub socket. Each call wraps the socket stream in a new
	 * DataOutputStream, and IOExceptions are printed rather than rethrown.
	 */
	public void sendToAvn(byte[] packetToSend)
	{
		try {
			logger.print("TCPUtil.getAVNSock() : "+SocketRegistry.getSubSocket());
			if(SocketRegistry.getSubSocket() != null)
			{
				Socket socket = SocketRegistry.getSubSocket();
				outputStream = new DataOutputStream(socket.getOutputStream());
				logger.print("SLinkInterface Add data send to AVN ~~~~~~~");
				outputStream.write(packetToSend,0,packetToSend.length);
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All five strings must be non-null. Lengths are UTF-8 byte counts written as big-endian ints.
	 * The layout is 4 fixed bytes, the body length, the category byte and five length-prefixed
	 * fields. For example, "A1", "X", "", "127.0" and "37.5" give totalLen 12, payloadLen 33 and a
	 * 41-byte buffer.
	 */
	public byte[] buildPacket(byte category, String barcode, String name, String tel, String lon, String lat)
	{

		SlinkController.instance.sendEvent("경로안내", settings.getProductKey());

		int barcodeLen= 0;
		int nameLen= 0;
		int telLen= 0;
		int lonLen= 0;
		int latLen= 0;

		try {
			barcodeLen = barcode.getBytes("UTF-8").length;
			nameLen = name.getBytes("UTF-8").length;
			telLen = tel.getBytes("UTF-8").length;
			lonLen = lon.getBytes("UTF-8").length;
			latLen = lat.getBytes("UTF-8").length; 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int totalLen = barcodeLen+nameLen+telLen+lonLen+latLen;
		int payloadLen = totalLen + 21;	// 21 == category byte + five int length fields

		// 29 == 4 header bytes + int body length + 21
		ByteBuffer packet = ByteBuffer.allocate(totalLen + 29);

		byte[] barcodeBytes = null;
		byte[] nameBytes = null;
		byte[] telBytes = null;
		byte[] lonBytes = null;
		byte[] latBytes = null;

		try {
			barcodeBytes = barcode.getBytes("UTF-8");
			nameBytes = name.getBytes("UTF-8");
			telBytes = tel.getBytes("UTF-8");
			lonBytes = lon.getBytes("UTF-8");
			latBytes = lat.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		packet.put((byte)0x0a);
		packet.put((byte)-52);
		packet.put((byte)0x0a);
		packet.put((byte)-62);
		packet.putInt(payloadLen);			// bodyLen
		packet.put(category);
		packet.putInt(barcodeLen);
		packet.put(barcodeBytes);
		packet.putInt(nameLen);
		packet.put(nameBytes);
		packet.putInt(telLen);
		packet.put(telBytes);
		packet.putInt(lonLen);
		packet.put(lonBytes);
		packet.putInt(latLen);
		packet.put(latBytes);


		((Buffer) packet).flip();
		// The buffer was allocated at exactly the size written, so array() returns the whole
		// packet; flip does not change the backing array.
		return packet.array();
	}

	public String timestampString()
	{
		// Milliseconds since the epoch as a decimal string; insertPlace receives two separate
		// calls.
		return String.valueOf(System.currentTimeMillis());
	}
	
	public void sendSlinkData(boolean flowerSelected, String barcode, String name, String tel, String lon, String lat)
	{
		if(SocketRegistry.getSubSocket() != null)
		{
			logger.print("SLinkInterface slinkSend");
			if(barcode != null)
			{
				// Matches an existing row by its longitude column alone.
				cachedBookmark = bookmarkStore.findPlace("longitude", lon);

				if(cachedBookmark == null)
				{
					boolean show = SlinkFlags.country == SlinkFlags.KOREA?flowerSelected:flowerSelected;

					// The destination toast appears only when flowerSelected is true.
					if(show){

						toast = Toast.makeText(context,
								context.getResources().getString(R.string.setting_destination), Toast.LENGTH_SHORT);
						toast.show();
					}

					if(barcode!=null && name!=null) {
						// A row is inserted only when barcode and name are both non-empty; tel,
						// lon and lat are stored as given.
						if(!barcode.equals("")&&!name.equals("")) {
							bookmarkStore.insertPlace(barcode, name, tel, lon, lat, "2", "1", timestampString(), timestampString());
						}
					}

					BookmarkSearchFragment2.bookmarkChanged = true;

					// The packet goes out only when isReserve is set, with
					// ActivityController.cmdAck as its category byte.
					if(settings.isReserve()) {
						sendToAvn(buildPacket(ActivityController.cmdAck, barcode, name, tel, lon, lat));
					}

					// SlinkMainService.sendLocationBroadcast's intent; BLE mode runs no SlinkMainService
					context.sendBroadcast(new Intent("slink_mapzin_received").putExtra("latitude", lat).putExtra("longitude", lon).putExtra("name", barcode));

					logger.print("SLinkInterface 바로탐색11 send");
				}
				else
				{
					boolean show = SlinkFlags.country == SlinkFlags.KOREA?flowerSelected:flowerSelected;

					if(show) {

						if(show){
							toast = Toast.makeText(context,
								context.getResources().getString(R.string.setting_destination), Toast.LENGTH_SHORT);
							toast.show();
						}
					}

					// For a known place, the row is updated through the barcode, "2" and lon
					// arguments instead of a new one being inserted.
					bookmarkStore.updateBookmark(barcode, "2", lon);

					BookmarkSearchFragment2.bookmarkChanged = true;

					if(settings.isReserve()) {
						sendToAvn(buildPacket(ActivityController.cmdAck, barcode, name, tel, lon, lat));
					}

					// SlinkMainService.sendLocationBroadcast's intent; BLE mode runs no SlinkMainService
					context.sendBroadcast(new Intent("slink_mapzin_received").putExtra("latitude", lat).putExtra("longitude", lon).putExtra("name", barcode));
					logger.print("SLinkInterface 바로탐색 send");
				}
			}
		} else {
			boolean show = SlinkFlags.country == SlinkFlags.KOREA?flowerSelected:flowerSelected;
			if(show){

				// With no sub socket nothing is stored or sent; only this long toast may appear.
				toast = Toast.makeText(context,
						context.getResources().getString(R.string.connect_slink), Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}
