/*
 * Computes an 8-bit checksum over a string's default-charset bytes and returns it as lowercase hex
 * without zero padding, e.g. 10 gives "a".
 */
package com.mirero.ecloud.utils;

public class CRC8 {
	// 计算字符串的CRC8，长度按字符数计算，返回十六进制字符串
	public static String getCrc8(String src) {
		byte[] str = src.getBytes();
		return Integer.toHexString(cal_crc(str, src.length()) & 0xFF);
	}

	// 计算CRC8的方法
	static byte cal_crc(byte[] ptr, int len) {
		byte crc = 0;
		int i;
		byte mod = 7;
		int k = 0;
		while ((len--) != 0) {
			// Bits of each byte are taken from most to least significant: the register is doubled
			// and XORed with mod if its top bit was set, then XORed again if the input bit is set.
			for (i = 0x80; i != 0; i /= 2) {
				if ((crc & 0x80) != 0) {
					crc *= 2;
					crc = (byte) (crc ^ mod);
				} else {
					crc *= 2;
				}
				if ((ptr[k] & i) != 0) {
					crc = (byte) (crc ^ mod);
				}
			}
			k++;
		}
		return crc;
	}
}
