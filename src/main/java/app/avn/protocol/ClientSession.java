/*
 * Session object built from a client socket; the constructor stores nothing from it.
 */
package app.avn.protocol;

import java.net.Socket;

public class ClientSession {
    public ClientSession(Socket incomingSocket) {
    }
}
