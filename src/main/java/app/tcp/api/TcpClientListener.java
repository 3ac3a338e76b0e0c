/*
 * Callbacks through which a TCP client takes a reference to itself and reports its connection
 * stages and received bytes.
 */
package app.tcp.api;

import app.tcp.client.TcpClient;

public interface TcpClientListener {
    void onConnected();
    void onReady();
    void onData(byte[] data);
    void setClient(TcpClient client);
    void onDisconnected();
}
