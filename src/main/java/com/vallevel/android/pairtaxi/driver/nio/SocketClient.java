/*
 * Keeps one TCP connection, made with AndroidAsync, to the socket server of the current user.
 * Outgoing messages are encoded with DESUtils and written one per "\r\n" line. Work sent while the
 * socket is closed waits in a queue until executeWaits runs it. Repeating tasks, one per message
 * class, re-post themselves on the socket's server loop. Incoming chunks are put back together
 * into lines, decoded and posted to the Handler as android.os.Message objects whose obj is the
 * decoded string, so instance(handler) must run before any data arrives or a reconnect is
 * scheduled.
 */
package com.vallevel.android.pairtaxi.driver.nio;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.vallevel.android.pairtaxi.driver.message.HeartBeat_S10;
import com.vallevel.android.pairtaxi.driver.message.Message;
import com.alrerel.android.utils.DESUtils;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SocketClient implements ConnectCallback, DataCallback {

	protected final String tag = getClass().getSimpleName();

	/**
	 * Made by instance() only when a current user exists, and set back to null by clear().
	 */
	static SocketClient INSTANCE;

	String host;

	int port;

	Handler handler;

	/**
	 * Runnables sent while no socket is open; executeWaits runs them in the order they were added.
	 */
	ArrayList<Runnable> waits = new ArrayList<>();

	/**
	 * Set only after a successful connect; connect, send and disconnect check isOpen on it before
	 * using it.
	 */
	static volatile AsyncSocket ASYNC_SOCKET = null;

	public static final long DELAY_SOCKET_RECONNECT = 10000L;

	private static final Charset CHARSET = Charset.forName("utf-8");

	/**
	 * One repeating runnable per message class; while a class is a key here, a second schedule for
	 * that class is ignored.
	 */
	final ConcurrentHashMap<Class<?>, Runnable> map = new ConcurrentHashMap<>();

	CompletedCallback endCallback = new CompletedCallback() {

		@Override
		public void onCompleted(final Exception ex) {
		}
	};

	/**
	 * Gate for reConnected, which only schedules a retry when this is true; it is set on a connect
	 * failure or heartbeat timeout and cleared on a successful connect and by clear().
	 */
	volatile boolean isCanReConnected;
	
	/**
	 * Expects "host:port": "myhost:9000" gives host "myhost" and port 9000; with no colon
	 * splits[1] throws, and a non-numeric port throws NumberFormatException.
	 */
	SocketClient(String serverString) {
		String[] splits = serverString.split(":");
		host = splits[0];
		port = Integer.parseInt(splits[1]);
	}

	SocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public static SocketClient getDefault() {
		return INSTANCE;
	}

	/**
	 * Returns null while no user is current; the handler is replaced on every call, even when the
	 * instance already exists.
	 */
	public static SocketClient instance(Handler handler) {
		if (INSTANCE == null) {
			UserInfo current = UserInfo.getCurrent();
			if (current != null) {
				INSTANCE = new SocketClient(current.getSocketServer());
			}
		}
		if (INSTANCE != null) {
			INSTANCE.handler = handler;
		}
		return INSTANCE;
	}

	public static void clear() {
		if (INSTANCE != null) {
			INSTANCE.map.clear();
			INSTANCE.isCanReConnected = false;
		}
		INSTANCE = null;
	}

	/**
	 * Dials only when there is no open socket; the result arrives in onConnectCompleted.
	 */
	public void connect() {
		if (ASYNC_SOCKET == null || !ASYNC_SOCKET.isOpen()) {
			Log.e(tag, "socket:" + host + ":" + port);
			AsyncServer.getDefault().connectSocket(host, port, this);
		}
	}

	/**
	 * Wrapped in a runnable so it can be queued; if the user is gone when it runs, queued work is
	 * dropped and the socket closed. A write that fails with SocketException starts a reconnect
	 * through onCompletedException, and any other failure is rethrown.
	 */
	public void send(final Message msg) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				if (UserInfo.getCurrent() == null) {
					waits.clear();
					disconnect();
				} else {
					String data = msg.toString();
					if (data != null) {
						try {
							Util.writeAll(ASYNC_SOCKET, (DESUtils.encode(data) + "\r\n").getBytes(),
									new CompletedCallback() {

								@Override
								public void onCompleted(Exception ex) {
									
									Log.e(tag, msg.getClass().getName());
									if (ex == null) {
										System.out.println("[S] " + data);
									} else if (!SocketClient.this.onCompletedException(ex)) {
										throw new RuntimeException(ex);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		send(run);
	}

	/**
	 * Installs the heartbeat once. Each tick sends a HeartBeat_S10 unless more than 60000 ms have
	 * passed since HeartBeat_S10.TIME_CLIENT; in that case it closes the socket and schedules a
	 * reconnect. With delay 20000 it ticks every 20 s.
	 */
	public void headBeat(final long delay) {
		final Message headBeat = new HeartBeat_S10();
		if (!map.containsKey(headBeat.getClass())) {
			Runnable headBeatRunnable = new Runnable() {
				@Override
				public void run() {

					if (SystemClock.elapsedRealtime() - HeartBeat_S10.TIME_CLIENT > 60000L) {
						if (!isCanReConnected) {
							// After clear() this return ends the chain, since the tick is not
							// posted again.
							if (INSTANCE == null) {
								Log.e(tag, "reConnected headbeat time out break with instance clear!");
								return;
							}
							disconnect();
							isCanReConnected = true;
							reConnected("headbeat time out");
						}
					} else {
						send(headBeat);
					}
					ASYNC_SOCKET.getServer().postDelayed(this, delay);
				}
			};
			map.put(headBeat.getClass(), headBeatRunnable);
			send(headBeatRunnable);
		}
	}

	/**
	 * Repeats msg every delay ms; when msg.isCheckParam() is true, ticks with a null param send
	 * nothing but still reschedule.
	 */
	public void send(final Message msg, final long delay) {
		if (!map.containsKey(msg.getClass())) {
			Runnable run = new Runnable() {

				@Override
				public void run() {
					if (msg.isCheckParam()) {
						if (msg.getParam() != null) {
							send(msg);
						}
					} else {
						send(msg);
					}
					ASYNC_SOCKET.getServer().postDelayed(this, delay);
				}
			};
			map.put(msg.getClass(), run);
			send(run);
		}
	}

	private void send(Runnable run) {
		if (ASYNC_SOCKET != null && ASYNC_SOCKET.isOpen()) {
			run.run();
		} else {
			waits.add(run);
		}
	}

	public void disconnect() {
		if (ASYNC_SOCKET != null && ASYNC_SOCKET.isOpen()) {
			ASYNC_SOCKET.close();
			Log.e(tag, "disconnect");
		}
	}

	/**
	 * On success the heartbeat goes out at once, and the flag is cleared so reConnected calls do
	 * nothing until a new failure sets it again.
	 */
	@Override
	public void onConnectCompleted(Exception ex, AsyncSocket socket) {
		if (ex != null) {
			isCanReConnected = true;
			reConnected(ex);
		} else {
			isCanReConnected = false;
			ASYNC_SOCKET = socket;
			socket.setDataCallback(this);
			socket.setEndCallback(endCallback);
			socket.setClosedCallback(closeCallback);
			send(new HeartBeat_S10());
		}
	}

	/**
	 * Connects again after DELAY_SOCKET_RECONNECT (10 s), posted through the Handler.
	 */
	public void reConnected() {
		if (isCanReConnected) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					connect();
					isCanReConnected = true;
				}
			}, DELAY_SOCKET_RECONNECT);
		}
	}

	public void reConnected(String tag) {
		Log.e(this.tag, "re connect with " + tag);
		reConnected();
	}

	public void reConnected(Exception ex) {
		reConnected(ex.getMessage());
	}

	CompletedCallback closeCallback = new CompletedCallback() {
		@Override
		public void onCompleted(Exception ex) {
			if (ex == null) {
				System.out.println("[C] Successfully closed connection");
			} else if (!onCompletedException(ex)) {
				throw new RuntimeException(ex);
			}
		}
	};

	/**
	 * The rethrow sorts the error by type. A SocketException starts connect() and returns true, so
	 * callers don't throw; anything else is logged and returns false, and callers then throw
	 * RuntimeException.
	 */
	public boolean onCompletedException(Throwable e) {
		boolean result = false;
		try {
			throw e;
		} catch (SocketException ex) {
			System.out.println("[C] start re connect");
			connect();
			result = true;
		} catch (Throwable ex) {
			Log.e(tag, e.getClass().getName(), ex);
		}
		return result;
	}

	@Override
	public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
		// a fragment cached from the last read comes first
		String encodeString = lineCache + bb.readString(CHARSET);
		// Cleared here because its contents already lead encodeString.
		lineCache.setLength(0);
		System.out.println("[E] " + encodeString);
		// Packets may arrive merged or fragmented: try whole, then split by line, then buffer until complete
		try {
			// First try: the whole chunk minus its last character, so "ABC\n" decodes "ABC".
			receiveMessage(DESUtils.decode(encodeString.substring(0, encodeString.length() - 1)));
		} catch (Exception e) {
			try {
				System.out.println("--------------start on split-------------------");
				String[] array = encodeString.trim().replaceAll("\r", "").split("\n");
				for (String string : array) {
					receiveMessage(DESUtils.decode(string));
					// Drops each decoded line from encodeString so that, if a later line fails,
					// only the undecoded rest reaches the cache below.
					encodeString = encodeString.substring(encodeString.indexOf(string) + string.length());
				}
				System.out.println("--------------end on split---------------------");
			} catch (Exception e1) {
				// Last try: store the fragment without line breaks. If the chunk ended a line,
				// decode the whole cache and empty it either way; otherwise keep it for the next
				// chunk.
				String filterString = encodeString.replaceAll("\r", "").replaceAll("\n", "");
				lineCache.append(filterString);
				if (encodeString.endsWith("\n")) {
					try {
						System.out.println("--------------recover------------------");
						receiveMessage(DESUtils.decode(lineCache.toString()));
					} catch (Exception e2) {
						e2.printStackTrace();
					} finally {
						lineCache.setLength(0);
					}
				}
			}
		}
	}

	/**
	 * Partial line carried from one onDataAvailable call to the next.
	 */
	private StringBuffer lineCache = new StringBuffer();

	public void receiveMessage(String json) {
		System.out.println("[R] " + json);
		android.os.Message message = new android.os.Message();
		message.obj = json;
		handler.sendMessage(message);
	}

	/**
	 * Bounding the loop by the starting size keeps runnables that queue themselves again during
	 * the pass from running twice in it.
	 */
	public void executeWaits() {
		if (!waits.isEmpty()) {
			int length = waits.size();
			for (int i = 0; i < length && !waits.isEmpty(); i++) {
				waits.remove(0).run();
			}
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
