package com.velnetix.yuai;

import com.velnetix.yuai.stubserver.Store;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The second party of a test: a user of the replacement IM server played over a socket with the
 * line protocol of the native client (TAB-separated UTF-8 lines). Lines the server sends are kept
 * until a test takes them; waiting idles the app's main looper, so the app goes on meanwhile.
 */
public final class ImPeer implements Closeable {

	public final long userId;
	private final Socket socket;
	private final List<String[]> received = new ArrayList<>();

	private ImPeer(long userId, int port) throws IOException {
		this.userId = userId;
		socket = new Socket("127.0.0.1", port);
		Thread reader = new Thread(this::read, "im-peer-" + userId);
		reader.setDaemon(true);
		reader.start();
	}

	/** Connects to the test's IM server and logs in as userId with its plain-text password. */
	public static ImPeer login(long userId, String password) {
		try {
			ImPeer peer = new ImPeer(userId, AppTestBase.server.imPort());
			peer.send("LOGIN", userId, Store.md5(password), "", 0);
			String[] resp = peer.await("LOGINRESP");
			if (!"1".equals(resp[1])) {
				throw new AssertionError("peer login refused: " + Arrays.toString(resp));
			}
			return peer;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends one command line, e.g. send("NATREPLY", 0, ""). */
	public void send(Object... fields) {
		StringBuilder b = new StringBuilder();
		for (Object f : fields) {
			b.append(b.length() == 0 ? "" : "\t").append(f);
		}
		try {
			OutputStream out = socket.getOutputStream();
			synchronized (this) {
				out.write(b.append('\n').toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits (running the app's main looper) for the next line of this command and takes it. */
	public String[] await(String command) {
		AppTestBase.waitFor("the peer to get " + command, () -> has(command));
		synchronized (received) {
			for (int i = 0; i < received.size(); i++) {
				if (received.get(i)[0].equals(command)) {
					return received.remove(i);
				}
			}
		}
		throw new AssertionError(command);
	}

	/** True when a line of this command has arrived and not been taken. */
	public boolean has(String command) {
		synchronized (received) {
			for (String[] line : received) {
				if (line[0].equals(command)) {
					return true;
				}
			}
			return false;
		}
	}

	private void read() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				synchronized (received) {
					received.add(line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
