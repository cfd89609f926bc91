/*
 * Gets network time with a single SNTP exchange and then keeps it running from the device's
 * monotonic clock. getInstance hands out one shared client. requestTime sends a 48-byte client
 * packet and reads the server's timestamps from the reply. It stores the corrected time together
 * with the elapsedRealtime tick at which the reply arrived. getTimeMs adds the ticks elapsed since
 * then, so it returns 0 until a request has succeeded, and later wall-clock changes on the phone
 * do not shift it. The stored time, tick and flag are guarded by the instance lock.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks a time server for the current time (SNTP, RFC 4330). The server is the host named by the
 * system property "sntp.host" (default pool.ntp.org).
 */
public class SntpClient {
	public static final String HOST_PROPERTY = "sntp.host";
	private static final String DEFAULT_HOST = "pool.ntp.org";
	private static final int NTP_PORT = 123;
	private static final int TIMEOUT_MS = 5000;
	private static final int PACKET_SIZE = 48;
	/** Seconds from 1900-01-01 (NTP) to 1970-01-01 (Java). */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static SntpClient instance;

	private long ntpTimeMs;
	/**
	 * elapsedRealtime value at the moment ntpTimeMs was valid; both are always written together in
	 * one synchronized block.
	 */
	private long ntpTimeTicks;
	private boolean hasTime;

	public static synchronized SntpClient getInstance() {
		if (instance == null) {
			instance = new SntpClient();
		}
		return instance;
	}

	/**
	 * Queries the server (blocking, do not call on the UI thread). Returns true when a time was
	 * received.
	 */
	public boolean requestTime() {
		String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT_MS);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[PACKET_SIZE];
			// LI 0, version 3, mode 3 (client)
			buffer[0] = 0x1B;
			// The send time is taken both as wall-clock time and as monotonic ticks, so the reply
			// time below comes from the ticks and a clock change during the exchange does not
			// distort it.
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, 40, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

			// The reply is read into the same buffer, overwriting the request.
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			long responseTime = requestTime + (responseTicks - requestTicks);

			// The low three bits are the mode; only server (4) or broadcast (5) replies are
			// accepted, and a short reply is rejected as well.
			int mode = buffer[0] & 0x7;
			if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5)) {
				return false;
			}
			long originateTime = readTimeStamp(buffer, 24);
			long receiveTime = readTimeStamp(buffer, 32);
			long transmitTime = readTimeStamp(buffer, 40);
			// readTimeStamp yields 0 for an all-zero field, so this rejects a reply that carries
			// no transmit time.
			if (transmitTime == 0) {
				return false;
			}
			// SNTP offset is the average of the two one-way differences; e.g. originate 1000,
			// receive 1600, transmit 1610 and response 1210 give (600 + 400) / 2 = 500 ms.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			synchronized (this) {
				ntpTimeMs = responseTime + clockOffset;
				ntpTimeTicks = responseTicks;
				hasTime = true;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * The server's current time in ms since 1970 (kept running since the last answer), or 0 when
	 * no server has answered yet.
	 */
	public synchronized long getTimeMs() {
		if (!hasTime) {
			return 0;
		}
		return ntpTimeMs + (SystemClock.elapsedRealtime() - ntpTimeTicks);
	}

	private static long read32(byte[] buffer, int offset) {
		// Only the top byte needs the long cast; the others, shifted at most 16 bits, stay
		// positive as ints.
		return ((long) (buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
				| ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
	}

	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// Seconds move to the 1970 epoch and the 32-bit fraction is scaled to ms; a fraction of
		// 0x80000000 adds 500 ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		// Example: 1500 ms gives 1 second, and 500 ms gives a fraction of 500 * 2^32 / 1000 =
		// 0x80000000.
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		buffer[offset] = (byte) (seconds >> 24);
		buffer[offset + 1] = (byte) (seconds >> 16);
		buffer[offset + 2] = (byte) (seconds >> 8);
		buffer[offset + 3] = (byte) seconds;
		long fraction = milliseconds * 0x100000000L / 1000L;
		buffer[offset + 4] = (byte) (fraction >> 24);
		buffer[offset + 5] = (byte) (fraction >> 16);
		buffer[offset + 6] = (byte) (fraction >> 8);
		buffer[offset + 7] = (byte) fraction;
	}
}
