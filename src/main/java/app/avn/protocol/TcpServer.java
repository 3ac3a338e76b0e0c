/*
 * Listens on one address and port and hands each accepted connection to a new ConnectionThread.
 * All those threads share one ClientRegistry and a static list of client sessions. After each
 * accept it reports state 1 to the listener. When SocketRegistry.isConnected() is false and the
 * peer is loopback, it sends a status message carrying the optional status text. When
 * isConnected() is true, it replays the kept packet whose header matches the kill name and then
 * sends the same status message. The constructor binds the socket; run is the accept loop, which
 * ends on any exception and calls the listener's onClosed only for port 32977.
 */
package app.avn.protocol;

import android.content.Context;

import co.kr.eldalor.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Accept loop. Each accepted socket gets its own ConnectionThread. instance and running are
 * static, so the newest constructed server overwrites them.
 */
public class TcpServer extends Thread {
  private InetAddress      clientAddress = null;
  private InetAddress      serverAddress = null;
  private Context          context       = null;
  /**
   * Holds the fileServerPort argument and is passed to each ConnectionThread as its mode.
   */
  private int              mode          = 0;
  public Socket            socket        = null;
  int                      port          = 0;
  /**
   * Assigned only for a loopback peer or when a kept packet is replayed; send writes to whichever
   * socket set it last.
   */
  private BufferedOutputStream outStream = null;
  private Thread           connectionThread = null;
  public ClientRegistry  clientRegistry = null;
  private DebugLog         log           = null;
  /**
   * Shared with the caller: cleared on a fresh loopback connection, and drained one matching entry
   * per accept in the other branch.
   */
  private ArrayList<PacketBuffer> m_ArrayKeepData = null;
  private String           host          = null;
  /**
   * Only ever set to 1, after each accept, and reported through onClosed.
   */
  private int              state         = 0;

  public boolean           active;
  public static TcpServer  instance;
  /**
   * run checks this only after accept returns, so clearing it stops the loop at the next
   * connection, and that socket is not handed to a ConnectionThread.
   */
  public static boolean          running;
  public static ServerSocket serverSocket;
  private ServerSocket     ownServerSocket = null;

/**
 * One list for every server instance; each accepted socket is added, and the same list is passed
 * to every ConnectionThread.
 */
private static ArrayList<ClientSession> clients = new ArrayList<ClientSession>();

  /**
   * Writes the whole array and flushes; an IOException is only printed, so callers do not learn
   * that a write failed.
   */
  public void send(byte[] data) {
    try {
      outStream.write(data, 0, data.length);
      outStream.flush();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  
  /**
   * Binds the server socket right away, so the port is taken before start is called; run only
   * accepts.
   */
  public TcpServer(Context context, String inputHost, int port, int fileServerPort, ArrayList<PacketBuffer> arraykeepdata, ServerListener l) {

    instance = this;
    this.context = context;
    this.port = port;
    this.mode = fileServerPort;
    this.host = inputHost;
    this.m_ArrayKeepData = arraykeepdata;
    running = true;
    // A null listener leaves the field null for a new instance, so callbacks are skipped.
    if (l != null) listener = l;

    log = new DebugLog();

    try {
      // If the host cannot be resolved, serverAddress stays null and ServerSocket binds to all
      // local addresses.
      serverAddress = InetAddress.getByName(inputHost);

    } catch (UnknownHostException localUnknownHostException) {
      localUnknownHostException.printStackTrace();
    }

    try {
      log.print("TCPServerClass start ~~~");
      log.print("TCPServerClass start ~~~ m_port : " + port);
      log.print("TCPServerClass start ~~~ serverAddr : " + serverAddress);

      // Backlog 0 means the implementation default. If this throws, ownServerSocket stays null and
      // accept() in run() throws, ending the thread through the catch block.
      ownServerSocket = new ServerSocket(port, 0, serverAddress);
      ownServerSocket.setReuseAddress(true);
      // The shared field is what the link's teardown closes: the unit's server, or the app
      // channel's (loopback) while there is none.
      if (serverSocket == null || !"127.0.0.1".equals(inputHost)) {
        serverSocket = ownServerSocket;
      }

    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }

  }

  /**
   * Reports the current state through onStateChanged, not onClosed; run calls it after every
   * accept.
   */
  private void onClosed(){
    if (listener != null) listener.onStateChanged(state);
  }
  
  /**
   * Called only from run's catch block, and only for port 32977.
   */
  private void notifyListenerClosed(){
    if (listener != null) listener.onClosed();
  }
  
  @Override
  public void run() {

    try {

      // One registry per run, set up before the first accept and shared by every ConnectionThread
      // this server starts.
      clientRegistry = new ClientRegistry();
      clientRegistry.createClient();
      clientRegistry.createHeader();

      while (true) {
        // This sleep runs once per accepted connection, before accept blocks again.
        Thread.sleep(1);
        if(ownServerSocket == null){
          log.print("mainsocket == null");
        }else {
          log.print("mainsocket != null 1111111");
        }
        // accept blocks until a peer connects; if the server socket is closed it throws, which
        // ends the loop through the catch block.
        socket = ownServerSocket.accept();
        log.print("mTCPServerClassFlag : " + running);
        if (!running) return;

        if (port == 32981)
          log.print("App 서버 시작 !!! ");
        else if (port == 32977) {
          // port 32977 열리면 이제 진짜 접속한거
          SocketRegistry.activeSocket = socket;
          log.print("AVN 서버 시작 !!! ");
        }

        state = 1;
        onClosed();

        clients.add(new ClientSession(socket));

        connectionThread = new ConnectionThread(this.context, this.socket, clientRegistry, this.mode, this.m_ArrayKeepData,
            this.host, clients);
        connectionThread.start();

        // idleCounter is reset under the ConnectionThread class lock, so each new connection
        // restarts that shared count.
        synchronized (ConnectionThread.class) {
          ConnectionThread.idleCounter = 0;
        }
        if (!SocketRegistry.isConnected()) {
          log.print("SocketRegistry.getReAccept() == false)");

          if (socket != null) {
            clientAddress = socket.getInetAddress();

            if ((clientAddress != null) && (clientAddress.getHostAddress() != null)) {
              // Only a loopback peer gets the status message; a non-loopback peer on this branch
              // gets nothing from this thread.
              if (clientAddress.getHostAddress().equals("127.0.0.1")) {
                outStream = new BufferedOutputStream(socket.getOutputStream());
                
                ByteBuffer buf;
                // With no status text the message is only the four fixed bytes; otherwise it adds
                // an int of 4 plus the text length, the length itself and the UTF-8 text. For a
                // 5-byte text the buffer is 17 bytes and the first int is 9.
                if (SocketRegistry.statusText == null) {
                  log.print("AVN_MODEL_NAME null");
                  buf = ByteBuffer.allocate(4);
                  buf.put((byte) 0x0A);
                  buf.put((byte) 0xAC);
                  buf.put((byte) 0x01);
                  buf.put((byte) 0x10);
                  buf.flip();
                } else {
                  log.print("AVN_MODEL_NAME not null : " + SocketRegistry.statusText);
                  int lenByte = 0;
                  String namemsg = SocketRegistry.statusText;
                  try {
                    lenByte = namemsg.getBytes("UTF-8").length;
                  } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                  }

                  buf = ByteBuffer.allocate(4 + 4 + 4 + lenByte);
                  buf.clear();

                  buf.put((byte) 0x0A);
                  buf.put((byte) 0xAC);
                  buf.put((byte) 0x01);
                  buf.put((byte) 0x10);
                  buf.putInt(4 + lenByte);
                  try {
                    buf.putInt(lenByte);
                    buf.put(namemsg.getBytes("UTF-8"));
                  } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                  }
                  buf.flip();
                }
                log.print("TCPServerSendMSG");
                // array() returns the whole backing array, and each buffer here is allocated to
                // exactly the message size, so nothing extra is sent.
                send(buf.array());

                // Kept packets are dropped on a fresh loopback connection, so only the other
                // branch replays them.
                if (this.m_ArrayKeepData.size() > 0) {
                  this.m_ArrayKeepData.clear();
                }
              }

            } else {
              log.print("inet null 4");
            }

          } else {
            log.print("cclient == null 해결책 마련해야함");
          }

        } else { // 재접모드 일때
          log.print("SocketRegistry.getReAccept() == true)");

          // The loop breaks right after removing the matching entry, so the index shift from
          // remove never affects a later iteration.
          for (int i = 0; i < m_ArrayKeepData.size(); i++) {
            final String packname = SocketRegistry.decodeUtf8(m_ArrayKeepData.get(i).getHeader());
            log.print("m_ArrayKeepData.size() = " + m_ArrayKeepData.size() + ", packname = " + packname
                + ", killname = " + SocketRegistry.getKillName());

            if (SocketRegistry.getKillName().equals(packname)) {
              outStream = new BufferedOutputStream(socket.getOutputStream());
              String buf = "111";
              // Four fixed bytes ending in 0x40, the kept packet's stored length, the 3-byte text
              // with its length, then the packet data with its length; a 10-byte payload gives
              // 4+4+4+4+3+10 = 29 bytes.
              ByteBuffer buf2 = ByteBuffer.allocate(4 + 4 + 4 + 4 + buf.getBytes().length
                  + m_ArrayKeepData.get(i).getData().length);

              buf2.put((byte) 0x0A);
              buf2.put((byte) 0xAC);
              buf2.put((byte) 0x01);
              buf2.put((byte) 0x40);
              buf2.putInt(m_ArrayKeepData.get(i).getLength());
              log.print("posion = " + m_ArrayKeepData.get(i).getLength() + ", "
                  + SocketRegistry.decodeUtf8(m_ArrayKeepData.get(i).getData()));
              buf2.putInt(buf.getBytes().length);
              buf2.put(buf.getBytes());
              buf2.putInt(m_ArrayKeepData.get(i).getData().length);
              buf2.put(m_ArrayKeepData.get(i).getData());
              buf2.flip();
              send(buf2.array());
              m_ArrayKeepData.remove(i);

              try {

                // This two-second sleep runs on the accept thread, so no new connection is
                // accepted meanwhile.
                Thread.sleep(2000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              ByteBuffer buf2_1;
              if (SocketRegistry.statusText == null) {
                log.print("AVN_MODEL_NAME null");
                buf2_1 = ByteBuffer.allocate(4);
                buf2_1.put((byte) 0x0A);
                buf2_1.put((byte) 0xAC);
                buf2_1.put((byte) 0x01);
                buf2_1.put((byte) 0x10);
                buf2_1.flip();
              } else {
                log.print("AVN_MODEL_NAME not null : " + SocketRegistry.statusText);
                int lenByte = 0;
                String namemsg = SocketRegistry.statusText;
                try {
                  lenByte = namemsg.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                }
                buf2_1 = ByteBuffer.allocate(4 + 4 + 4 + lenByte);
                buf2_1.clear();

                buf2_1.put((byte) 0x0A);
                buf2_1.put((byte) 0xAC);
                buf2_1.put((byte) 0x01);
                buf2_1.put((byte) 0x10);
                buf2_1.putInt(4 + lenByte);
                try {
                  buf2_1.putInt(lenByte);
                  buf2_1.put(namemsg.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                }
                buf2_1.flip();
              }
              send(buf2_1.array());
              // Clearing the flag sends later accepts down the first branch.
              SocketRegistry.setConnected(false);
              break;

            }

          }
        }

      }

    } catch (Exception localException) {
      log.print(" TCPServerClass Exception AVN/APP Server");
      localException.printStackTrace();
      if (port == 32981)
        log.print("App exception !!! ");
      else if (port == 32977)
        log.print("AVN exception !!! ");

      // Only the port 32977 server tells the listener it has closed; the app port only logs.
      if (port == 32981) {
        log.print("APP Kill");
      } else if (port == 32977) {
    	  notifyListenerClosed();
       
      }
    } finally {
      log.print(" finally ~~~~~");
    }
  }
  
  /**
   * Both callbacks run on the server's own thread, from run, not on the thread that created the
   * listener.
   */
  public static abstract class ServerListener {
    public abstract void onStateChanged(int state);

    public abstract void onClosed();
  }
  /**
   * Set only by the constructor, and only when a non-null listener is passed.
   */
  protected ServerListener listener  = null;
}
