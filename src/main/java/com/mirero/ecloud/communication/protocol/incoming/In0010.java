/*
 * Parses the frame from absolute offsets without the base header split, with the result code at
 * byte 6. On failure it reads a length-prefixed description from offset 8 and a retry time at
 * fixed offset 263. On success it reads, in order, retry time, a length-prefixed server address,
 * port, upgrade type, wait time, delta flag, a 20-byte version field and two optional
 * length-prefixed strings for URL and description.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.IncomingMessage;

public class In0010 extends IncomingMessage {

	public int result;
	public String resultDesc; // result 不为 0 时有该字段
	public int retryTime;
	public String serverIP;
	public int serverPort;
	public int upgradeType;
	public int upgradeWaitTime;
	public int isDeltaUpgrade;
	public String latestVersion;
	public String versionURL;
	public String versionDesc;

	@Override
	public void decode(byte[] message) {
		result = message[6];
		if (result != 0) {
			byte[] value = new byte[256];
			System.arraycopy(message, 8, value, 0, fieldLength(message, 7));
			resultDesc = new String(value);
			value = new byte[2];
			System.arraycopy(message, 263, value, 0, 2);
			retryTime = bytes2ToInt(value);
		} else {
			byte[] value = new byte[256];
			System.arraycopy(message, 8, value, 0, 2);
			retryTime = bytes2ToInt(value);
			int readindex = 11;
			int len = fieldLength(message, 10);
			System.arraycopy(message, readindex, value, 0, len);
			serverIP = new String(value).trim();
			readindex += len;
			System.arraycopy(message, readindex, value, 0, 2);
			serverPort = bytes2ToInt(value);
			readindex += 2;
			upgradeType = message[readindex];
			readindex++;
			System.arraycopy(message, readindex, value, 0, 2);
			upgradeWaitTime = bytes2ToInt(value);
			readindex += 2;
			isDeltaUpgrade = message[readindex];
			readindex++;
			System.arraycopy(message, readindex, value, 0, 20);
			value[20] = 0;
			latestVersion = new String(value).trim();
			readindex += 20;
			len = fieldLength(message, readindex);
			if (len > 0) {
				System.arraycopy(message, readindex + 1, value, 0, len);
				value[len] = 0;
				versionURL = new String(value).trim();
				readindex += len;
			}
			// Each string has a length byte before it, so the next length byte is at readindex +
			// len + 1 whether or not the string was present.
			readindex++;
			len = fieldLength(message, readindex);
			if (len > 0) {
				System.arraycopy(message, readindex + 1, value, 0, len);
				value[len] = 0;
				versionDesc = new String(value, 0, len).trim();
			}
		}
	}

	/**
	 * Reads the unsigned length byte and caps it by the bytes left after it: with 20 bytes and
	 * lenIndex 10, a byte of 200 gives 9.
	 */
	private static int fieldLength(byte[] buf, int lenIndex) {
		int len = buf[lenIndex] & 0xFF;
		return Math.min(len, Math.max(0, buf.length - lenIndex - 1));
	}
}
