/*
 * Tracks client connections by socket and keeps the most recently created client and header. A
 * caller first calls createClient and createHeader, then passes a client to register, which files
 * it under the socket of the current client. getClients returns a snapshot of all registered
 * clients.
 */
package app.avn.protocol;

import java.net.Socket;
import java.util.HashMap;

public class ClientRegistry {
	
	public HashMap<Socket, ClientConnection> clientsBySocket = null;
	public ClientConnection client = null;
	public ConnectionInfo header = null;
	
	
	public ClientRegistry(){
		clientsBySocket = new HashMap<Socket, ClientConnection>();
		HashMap<Integer, ClientConnection> clientsByIndex = new HashMap<Integer, ClientConnection>();
	}
	
	/**
	 * Builds an array from the socket map, so its order follows HashMap iteration, not
	 * registration.
	 */
	public ClientConnection[] getClients(){
		ClientConnection[] clients = new ClientConnection[clientsBySocket.size()];
		int i=0;
		for (Socket key : clientsBySocket.keySet()) {
		    clients[i] = clientsBySocket.get(key);
		    i++;
		}
		return clients;
	}
	
	/**
	 * The key is the socket of the client made by createClient, not of the argument. createClient
	 * must run first, or this.client is null.
	 */
	public void register(ClientConnection client){
		clientsBySocket.put(this.client.getSocket(), client);
		
	}
	public ClientConnection createClient(){
		this.client=new ClientConnection();
		return this.client;
	}
	public ConnectionInfo createHeader(){
		this.header =new ConnectionInfo();
		return this.header;
	}

}
