/*
 * Big-endian conversions between byte arrays and int or long values; each decoder reads only the
 * leading 2, 4 or 8 bytes of its array.
 */
package com.mirero.ecloud.communication.protocol;

/**
 * 字节与数值转换（网络字节序，高位在前）
 */
public final class ByteBufferUtils {

	private ByteBufferUtils() {
	}

	/**
	 * Masking each byte with 0xFF stops sign extension, so {0x01, 0xFF} gives 511 rather than a
	 * negative value.
	 */
	public static int bytes2ToInt(byte[] bytes) {
		// 2byte
		return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
	}

	/**
	 * A first byte of 0x80 or more makes the result negative, e.g. four 0xFF bytes decode to -1.
	 */
	public static int bytes4ToInt(byte[] bytes) {
		// 4byte
		return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
				| (bytes[3] & 0xFF);
	}

	public static byte[] intToBytes4(int i) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((i >> 24) & 0xFF);
		bytes[1] = (byte) ((i >> 16) & 0xFF);
		bytes[2] = (byte) ((i >> 8) & 0xFF);
		bytes[3] = (byte) (i & 0xFF);
		return bytes;
	}

	public static long bytes8ToLong(byte[] bytes) {
		// 8byte
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static byte[] longToBytes8(long l) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) (l & 0xFF);
			l >>= 8;
		}
		return bytes;
	}
}
