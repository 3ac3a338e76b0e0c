/*
 * Runs one TCP connection on its own thread. run() resolves the host and tries to connect once a
 * second until it succeeds or interrupt() is called. It then passes each received chunk to the
 * listener until the stream ends or fails, and the thread stops. The constructor hands the client
 * to the listener so that it can call send(), which works only while run() holds open streams,
 * from just before onReady() to the end of reading.
 */
package app.tcp.client;

import android.util.Log;

import app.tcp.api.TcpClientListener;
import app.logging.LogConfig;
import app.logging.LogPrinter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class TcpClient extends Thread{
    private String host;
    private int port;
    private Socket socket;
    public BufferedInputStream inputStream;
    public BufferedOutputStream outputStream;
    private SocketAddress address;
    private TcpClientListener linstener;
    private LogPrinter logger = null;
    /**
     * Set by interrupt() and checked before each attempt, after a connect and in the read loop.
     */
    private boolean interrupted = false;

    public TcpClient(String host, int port, TcpClientListener linstener, LogPrinter logger){
        this.host = host;
        this.port = port;
        this.socket = null;
        this.address = null;
        this.linstener = linstener;
        this.logger = logger;

        linstener.setClient(this);

    }

    /**
     * A null socket means nothing is open. Any exception is printed and the rest of the block is
     * skipped, so some fields may stay set.
     */
    public void closeSocket(){
        if(socket == null) {
            return;
        }
        try {
            if(socket != null && socket.isInputShutdown())
                socket.shutdownInput();
            if(socket != null && socket.isOutputShutdown())
                socket.shutdownOutput();
            if(socket != null)
                socket.close();
            if(inputStream != null)
                inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
            socket = null;
            host = null;
            inputStream = null;
            outputStream = null;
            port = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void send(byte[] msg){
        // Reads the field once into a local, so a concurrent closeSocket() setting it to null
        // cannot strike between the check and the write.
        BufferedOutputStream out = outputStream;
        if(out != null && msg != null){
            try {
                out.write(msg, 0, msg.length);
                out.flush();
            } catch (IOException ex) {
                if (logger != null)
                    logger.log("tcp Client send Msg IOException : %s", ex.getMessage());
            }
        }else{
            // Before onReady() or after a disconnect the stream is null, so the message is dropped
            // with only a log line.
            Log.i("BLEManager","TCPClientSendMSG: mBufOutStream or message null");
        }
    }

    @Override
    public void interrupt(){
        // The flag is set before the close, so the IOException that the close causes in run() is
        // taken as a stop and onDisconnected() is not reported.
        interrupted = true;
        super.interrupt();
        closeSocket();
    }

    @Override
    public void run(){
        socket = new Socket();
        try{
            socket.setReuseAddress(true);
        }catch (Exception e){

        }

        try {
            // An unresolvable host ends the thread at once with onDisconnected() and no connect
            // attempt.
            InetAddress inetAddress = InetAddress.getByName(host);
            address = new InetSocketAddress(inetAddress, port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            closeSocket();
            linstener.onDisconnected();
            return;
        }

        try{
            while(true){
                if(interrupted) break;

                linstener.onConnected();

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                try{
                    try {
                        // socket is null after interrupt() closed it; a new one is made and the
                        // flag is checked again.
                        if(socket == null){
                            socket = null;
                            socket = new Socket();
                            socket.setReuseAddress(true);
                            continue;
                        }

                        socket.connect(address, LogConfig.timeout);
                    } catch (IOException ex) {
                        if(logger != null)
                            logger.log("connect IOException : %s", ex.getMessage());

                        // A socket whose connect failed cannot be connected again, so a new one is
                        // made and the loop retries after the next one-second pause.
                        socket = null;
                        socket = new Socket();
                        socket.setReuseAddress(true);
                        continue;
                    }

                    if(interrupted) break;

                    if(logger != null)
                        logger.log("Clinet connect, ip : %s, port :%d", socket.getLocalAddress().getHostAddress(), socket.getLocalPort());

                    // Each read returns up to 256 bytes. onData gets a copy sized to the count, so
                    // a 10-byte read yields a 10-byte array while the buffer is reused.
                    byte[] buffer = new byte[256];

                    inputStream = new BufferedInputStream(socket.getInputStream());
                    outputStream = new BufferedOutputStream(socket.getOutputStream());
                    linstener.onReady();

                    while(!interrupted){
                        int read = inputStream.read(buffer);	// block until read
                        if( read > 0 ){
                            byte[] tmp = new byte[read];
                            for(int i = 0; i < read; i++){
                                tmp[i] = buffer[i];
                            }

                            linstener.onData(tmp);

                        } else break;
                    }

                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }

                    // read() returns -1 once the peer closes, which ends the loop; the disconnect
                    // is reported and the thread stops without reconnecting.
                    linstener.onDisconnected();
                    break;

                }catch (IOException e){
                    if(logger != null)
                        logger.log("read IOException : %s", e.getMessage());

                    // An IOException during interrupt() comes from the closed socket, so the loop
                    // ends without onDisconnected().
                    if(interrupted) break;
                    linstener.onDisconnected();
                    break;
                }
            }
        }finally {
            closeSocket();
        }
    }
}
