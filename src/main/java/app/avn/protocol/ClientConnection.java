/*
 * Holds the state of one connected client: its socket, id, name, flag, raw data, play position,
 * contents name, and packets keyed by an int index. A caller gets a fresh Packet from
 * createPacket, fills it, and files it with putPacket. refresh drops the current packet reference
 * once a play list is complete.
 */
package app.avn.protocol;

import java.net.Socket;
import java.util.HashMap;

public class ClientConnection {
	private Socket socket;
	private String name;
	private int id;
	private byte[] data;
	private byte flag;
	private Packet packet = null;
	private int playPosition;
	private byte[] contentsName;
	/**
	 * Keyed by the index given to putPacket; it is created in the constructor, so it is never
	 * null.
	 */
	private HashMap<Integer,Packet> packets = null;
	
	public ClientConnection(){
		packets = new HashMap<Integer, Packet>();
	}
	
	public Packet createPacket(){
		// Replaces the current packet reference only; the new packet is not in the map until
		// putPacket files it.
		packet = new Packet();
		return packet;
	}
	
	/**
	 * Copies the map's values into an array sized to the map. The order is HashMap iteration
	 * order, which need not follow the index.
	 */
	public Packet[] getPackets(){
		Packet[] values = new Packet[packets.size()];
		int i=0;
		for (Integer key : packets.keySet()) {
		    values[i] = packets.get(key);
		    i++;
		}
		return values;
	}
	
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}
	public byte[] getData() {
		return data;
	}
	public byte getFlag() {
		return flag;
	}
	public Socket getSocket() {
		return socket;
	}
	
	public void putPacket(int index, Packet packet){
		// Reusing an index replaces the packet stored there earlier.
		packets.put(index, packet);
		
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	public void setData(byte[] data) {
		// Stores the caller's array itself, so later writes to that array show through getData.
		this.data = data;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setFlag(byte flag) {
		this.flag = flag;
	}
	
	public void processFlag(byte flag){
		
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}
	
	public void setContentsName(byte[] contentsName) {
		this.contentsName = contentsName;
	}
	
	/**
	 * Called once a whole play list has been put: no packet is being filled any more.
	 */
	public void refresh(){
		packet = null;
	}

}
