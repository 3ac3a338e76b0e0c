// Stand-in for the car's head unit (AVN): plays the unit over loopback TCP against the app's link, sends its commands, prints the app's answers decoded.
package headunit;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

/**
 * Run: java stubs/headunit/HeadUnit.java [-h host] [-p port] [-t idleMs] [-f script|-] [item ...]
 * (defaults 127.0.0.1, 32977: the app's BLE-mode link, where BleManager relays the unit's bytes).
 *
 * An item is one command: "<cmd hex> [field ...]" sends 0A CC 0A <cmd>, then, when fields are
 * given, the int body length and the body. Fields: b:<hex> one byte, i:<int> a big-endian int,
 * s:<text> an int length and the UTF-8 text, f:<text> a 16-byte NUL-padded text, x:<hex> raw
 * bytes; "_" in a text stands for a space. Other items: "raw <hex>" sends the bytes as given,
 * "wait <ms>" pauses, "stream <port>" reads one of the app's media stream servers (43900-43903)
 * and prints its frames. A script file holds one item a line; "#" starts a comment; "-f -" reads
 * the items from standard input, each sent as it comes.
 *
 * Each frame the app sends back is printed as one line: "<- <cmd> <name> field=value ...",
 * list items after " | ".
 */
public class HeadUnit {

	/** Answers that are only the 4-byte header, with no length field. */
	static final Set<Integer> HEADER_ONLY = Set.of(0xC9, 0x7B, 0x90, 0x91, 0xA0, 0xA1, 0x9B, 0xA2, 0xE0, 0xE1);
	/** The answers' bodies: name, fields, "*" before a list item's fields, "?" for the rest read as it comes. */
	static final Map<Integer, String> SCHEMA = new HashMap<>();
	static {
		SCHEMA.put(0x10, "device-status i:counter s:date b:result x6:options s:os i:missedCalls i:unreadSms i:events x3:sns x6:wifiMac r:phoneSuffix");
		SCHEMA.put(0x11, SCHEMA.get(0x10).replace("device-status", "access-refused"));
		SCHEMA.put(0x20, "init-accepted i:result");
		SCHEMA.put(0xB6, "bookmarks i:count * s:name s:address s:tel s:lon s:lat s:extra b:flag");
		SCHEMA.put(0xB8, "recent-destinations i:count * s:name s:address s:tel s:lon s:lat b:flag");
		SCHEMA.put(0xD2, "recent-searches i:count * s:word");
		SCHEMA.put(0xBA, "screen-setup b:state");
		SCHEMA.put(0xCB, "regions i:count b:type * s:name");
		SCHEMA.put(0xD9, "phone-list b:type i:count i:begin i:end * b:kind b:sub s:number s:name s:date");
		SCHEMA.put(0xC1, "voice-search i:result");
		SCHEMA.put(0xC9, "dial-ack");
		SCHEMA.put(0xD0, "call-state b:state ?");
		SCHEMA.put(0x7A, "tts-file b:type s:path");
		SCHEMA.put(0x7B, "tts-none");
		SCHEMA.put(0x90, "navi-capture-started");
		SCHEMA.put(0x91, "navi-capture-failed");
		SCHEMA.put(0xA0, "obd-capture-started");
		SCHEMA.put(0xA1, "obd-capture-failed");
		SCHEMA.put(0x9B, "navi-closed");
		SCHEMA.put(0xA2, "obd-closed");
		SCHEMA.put(0xE0, "mirroring-start");
		SCHEMA.put(0xE1, "mirroring-stop");
	}

	private final Socket socket;
	private final OutputStream out;
	/** Every decoded answer, in order; also printed. */
	public final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private final List<Socket> streams = new ArrayList<>();

	public HeadUnit(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = socket.getOutputStream();
		Thread reader = new Thread(() -> readAnswers(socket));
		reader.setDaemon(true);
		reader.start();
	}

	/** A unit reached another way: a subclass sends its items there and puts its answers on the queue. */
	protected HeadUnit() {
		socket = null;
		out = null;
	}

	/** Sends one item (see the class comment). */
	public void send(String item) throws IOException, InterruptedException {
		List<String> words = split(item.trim());
		if (words.isEmpty() || words.get(0).startsWith("#")) {
			return;
		}
		String first = words.get(0);
		if (first.equals("wait")) {
			Thread.sleep(Long.parseLong(words.get(1)));
		} else if (first.equals("raw")) {
			write(hex(String.join("", words.subList(1, words.size()))));
		} else if (first.equals("stream")) {
			openStream(Integer.parseInt(words.get(1)));
		} else {
			ByteBuffer body = ByteBuffer.allocate(65536);
			for (String field : words.subList(1, words.size())) {
				String v = field.substring(2).replace('_', ' ');
				switch (field.charAt(0)) {
				case 'b': body.put((byte) Integer.parseInt(v, 16)); break;
				case 'i': body.putInt(Integer.parseInt(v)); break;
				case 's': byte[] s = v.getBytes(StandardCharsets.UTF_8); body.putInt(s.length).put(s); break;
				case 'f': body.put(java.util.Arrays.copyOf(v.getBytes(StandardCharsets.UTF_8), 16)); break;
				case 'x': body.put(hex(v)); break;
				default: throw new IllegalArgumentException("field " + field);
				}
			}
			ByteBuffer frame = ByteBuffer.allocate(8 + body.position());
			frame.put((byte) 0x0A).put((byte) 0xCC).put((byte) 0x0A).put((byte) Integer.parseInt(first, 16));
			if (words.size() > 1) {
				frame.putInt(body.position()).put(body.array(), 0, body.position());
			}
			write(java.util.Arrays.copyOf(frame.array(), frame.position()));
		}
	}

	/** The next answer, or null when none comes within the time. */
	public String next(long millis) throws InterruptedException {
		return answers.poll(millis, TimeUnit.MILLISECONDS);
	}

	public void close() throws IOException {
		for (Socket s : streams) {
			s.close();
		}
		socket.close();
	}

	private void write(byte[] bytes) throws IOException {
		System.out.println("-> " + toHex(bytes, 0, Math.min(bytes.length, 48)) + (bytes.length > 48 ? " ..." : ""));
		out.write(bytes);
		out.flush();
	}

	private void readAnswers(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] header = new byte[4];
			while (true) {
				in.readFully(header);
				int cmd = header[3] & 0xFF;
				if (header[0] != 0x0A || header[1] != (byte) 0xCC || header[2] != 0x0A) {
					report("<- ?? " + toHex(header, 0, 4));
					continue;
				}
				byte[] body = new byte[0];
				if (!HEADER_ONLY.contains(cmd)) {
					body = new byte[in.readInt()];
					in.readFully(body);
				}
				report(decode(cmd, body));
			}
		} catch (IOException e) {
			report("<- closed");
		}
	}

	private void openStream(int port) throws IOException {
		Socket s = new Socket(socket.getInetAddress(), port);
		streams.add(s);
		Thread t = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] header = new byte[4];
				while (true) {
					in.readFully(header);
					in.readInt();
					int type = in.readByte() & 0xFF;
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					String size = "";
					if (type == 0xA0 || type == 0xA1) {
						Inflater inflater = new Inflater();
						inflater.setInput(payload);
						size = " inflated=" + inflater.inflate(new byte[4 << 20]);
					}
					String jpeg = payload.length > 1 && payload[0] == (byte) 0xFF && payload[1] == (byte) 0xD8 ? " jpeg" : "";
					report("<< " + port + " " + toHex(header, 0, 4) + " type=" + String.format("%02X", type) + " length=" + payload.length + size + jpeg);
				}
			} catch (Exception e) {
				report("<< " + port + " closed");
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void report(String line) {
		System.out.println(line);
		answers.add(line);
	}

	/** One answer as a line: the command, its name and its fields as SCHEMA gives them. */
	static String decode(int cmd, byte[] body) {
		String schema = SCHEMA.getOrDefault(cmd, "frame ?");
		String[] parts = (schema + " ").split(" \\* ");
		String[] head = parts[0].split(" ");
		StringBuilder line = new StringBuilder(String.format("<- %02X %s", cmd, head[0]));
		ByteBuffer b = ByteBuffer.wrap(body);
		boolean whole = true;
		for (int i = 1; i < head.length && whole; i++) {
			whole = field(head[i], b, line);
		}
		while (whole && parts.length > 1 && b.hasRemaining()) {
			line.append(" |");
			for (String f : parts[1].trim().split(" ")) {
				if (!(whole = field(f, b, line))) {
					break;
				}
			}
		}
		if (b.hasRemaining()) {
			line.append(" +").append(toHex(body, b.position(), body.length - b.position()));
		}
		return line.toString();
	}

	private static boolean field(String f, ByteBuffer b, StringBuilder line) {
		if (f.equals("?")) {
			while (b.hasRemaining()) {
				int n = b.remaining() >= 4 ? b.getInt(b.position()) : -1;
				if (n >= 0 && n <= b.remaining() - 4) {
					b.getInt();
					byte[] s = new byte[n];
					b.get(s);
					line.append(" \"").append(new String(s, StandardCharsets.UTF_8)).append('"');
				} else {
					line.append(String.format(" %02X", b.get()));
				}
			}
			return true;
		}
		char type = f.charAt(0);
		String name = f.substring(f.indexOf(':') + 1);
		int size = type == 'b' ? 1 : type == 'x' ? Integer.parseInt(f.substring(1, f.indexOf(':'))) : type == 'r' ? b.remaining() : 4;
		if (b.remaining() < size || size == 0) {
			return false;
		}
		line.append(' ').append(name).append('=');
		if (type == 'b') {
			line.append(String.format("%02X", b.get()));
		} else if (type == 'i') {
			line.append(b.getInt());
		} else if (type == 'x') {
			line.append(toHex(b.array(), b.position(), size).replace(" ", ""));
			b.position(b.position() + size);
		} else {
			int n = type == 's' ? b.getInt() : size;
			if (n < 0 || n > b.remaining()) {
				line.append("?");
				return false;
			}
			byte[] s = new byte[n];
			b.get(s);
			line.append('"').append(new String(s, StandardCharsets.UTF_8)).append('"');
		}
		return true;
	}

	static byte[] hex(String h) {
		h = h.replace(" ", "");
		byte[] bytes = new byte[h.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	static String toHex(byte[] bytes, int from, int count) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			s.append(s.length() > 0 ? " " : "").append(String.format("%02X", bytes[i]));
		}
		return s.toString();
	}

	/** Words of an item; a "quoted text" after a field letter stays one word. */
	static List<String> split(String item) {
		List<String> words = new ArrayList<>();
		StringBuilder w = new StringBuilder();
		boolean quoted = false;
		for (char c : item.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ' ' && !quoted) {
				if (w.length() > 0) {
					words.add(w.toString());
				}
				w.setLength(0);
			} else {
				w.append(c == ' ' ? '_' : c);
			}
		}
		if (w.length() > 0) {
			words.add(w.toString());
		}
		return words;
	}

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1";
		int port = 32977;
		long idle = 3000;
		List<String> items = new ArrayList<>();
		BufferedReader script = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-h")) {
				host = args[++i];
			} else if (args[i].equals("-p")) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-t")) {
				idle = Long.parseLong(args[++i]);
			} else if (args[i].equals("-f")) {
				String f = args[++i];
				script = new BufferedReader(f.equals("-") ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
						: new FileReader(f, StandardCharsets.UTF_8));
			} else {
				items.add(args[i]);
			}
		}
		HeadUnit unit = new HeadUnit(host, port);
		for (String item : items) {
			unit.send(item);
		}
		for (String line; script != null && (line = script.readLine()) != null;) {
			unit.send(line);
		}
		// Prints answers until none has come for the idle time.
		int seen;
		do {
			seen = unit.answers.size();
			Thread.sleep(idle);
		} while (unit.answers.size() != seen);
		unit.close();
	}
}
