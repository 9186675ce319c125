/*
 * Stand-in for the game's server and its resource server (not the real ones), run in-process by
 * the tests and the start. It listens on loopback as a SOCKS5 proxy (no auth); start() sets
 * socksProxyHost/socksProxyPort so that every fixed address the app names reaches it instead. Behind
 * the handshake it answers HTTP: a GET serves the file of the request's last path segment from its
 * folder (404 when there is none); the POST to getGirlUserInfo.php answers the user id of the
 * posted sid, one id per distinct sid, or 500 while loginDown is set; while loginDropped is set it
 * closes the connection unanswered.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class GameServer implements Runnable {
	public volatile boolean loginDown;
	public volatile boolean loginDropped;

	private final File folder;
	private final ServerSocket serverSocket;
	private final Map<String, Integer> users = new HashMap<String, Integer>();

	private GameServer(File folder) throws IOException {
		this.folder = folder;
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public static GameServer start(File folder) throws IOException {
		GameServer server = new GameServer(folder);
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(server.serverSocket.getLocalPort()));
		Thread thread = new Thread(server, "game-server");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			// SOCKS5: greeting, then CONNECT to whatever address; both answered with success
			in.readUnsignedByte();
			in.readFully(new byte[in.readUnsignedByte()]);
			out.write(new byte[] {5, 0});
			in.readFully(new byte[3]);
			int type = in.readUnsignedByte();
			in.readFully(new byte[(type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()) + 2]);
			out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			// HTTP
			String[] request = line(in).split(" ");
			int length = 0;
			for (String header; !(header = line(in)).isEmpty();) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			in.readFully(body);
			String path = request[1].substring(request[1].lastIndexOf('/') + 1);
			if (request[0].equals("POST") && path.equals("getGirlUserInfo.php")) {
				if (loginDropped) {
					socket.close();
					return;
				}
				String sid = null;
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					if (pair.startsWith("sid=")) {
						sid = URLDecoder.decode(pair.substring(4), "UTF-8");
					}
				}
				if (loginDown || sid == null || sid.isEmpty()) {
					answer(out, 500, "error".getBytes());
				} else {
					answer(out, 200, String.valueOf(user(sid)).getBytes());
				}
			} else {
				File file = new File(folder, path);
				if (file.isFile()) {
					answer(out, 200, Files.readAllBytes(file.toPath()));
				} else {
					answer(out, 404, "not found".getBytes());
				}
			}
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized int user(String sid) {
		if (!users.containsKey(sid)) {
			users.put(sid, 10001 + users.size());
		}
		return users.get(sid);
	}

	private static String line(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private static void answer(OutputStream out, int status, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}
}
