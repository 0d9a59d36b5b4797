/*
 * Stand-in for the IM vendor's native cipher library (JNI library "com_sxit_lib_DataProvider",
 * class com.sxit.lib.DataProvider), which is not available. It keeps the native class's calls and
 * does real encryption in Java; the IM server stand-in (stubs/im-server) uses the same scheme.
 *
 * Keys: the client holds the server's RSA public key as two decimal numbers (asset
 * rsa_public.key, bytes 0-9 = modulus n, bytes 10-19 = public exponent e; a 'c' frame from the
 * server may replace them). The private exponent d stays with the server
 * (stubs/im-server/rsa_private.key). The modulus fits the ten digits the code reads (2^32 < n <
 * 10^10), which is below what the JDK's RSA Cipher accepts (512 bits), so the RSA step is done with
 * BigInteger.modPow; the messages themselves are encrypted with AES from javax.crypto.
 *
 * Scheme (all numbers big-endian):
 * - EncryptLoginData (login packet, 'e' frame): a new random 16-byte AES session key K is made.
 *   K is split into four 4-byte unsigned ints m0..m3; each is encrypted as c = m^e mod n and
 *   written as 5 bytes. Output = c0..c3 (20 bytes) | IV (16 random bytes) |
 *   AES/CBC/PKCS5Padding(K, IV, packet).
 * - AesEncrypt (every later client packet, 'g' frame): IV (16 random bytes) |
 *   AES/CBC/PKCS5Padding(K, IV, packet).
 * - AesDecrypt / DecryptLoginData (server packets; the login reply comes in an 'f' frame, the
 *   others in any other non-'c', non-'k' frame): the same IV | ciphertext form under K.
 * The server recovers K from the first 20 bytes of the 'e' payload with d (m = c^d mod n) and uses
 * K for the rest of that connection in both directions.
 */
package com.sxit.lib;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataProvider {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int KEY_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	/** Bytes of one RSA-encrypted 4-byte key part (the modulus is below 2^40). */
	private static final int WRAPPED_PART_LENGTH = 5;

	private final SecureRandom random = new SecureRandom();
	/** The AES session key of this connection, made by EncryptLoginData. */
	private volatile byte[] sessionKey;

	public DataProvider() {
	}

	/**
	 * Encrypts the login packet with a new session key and puts the session key, encrypted with the
	 * RSA public key (modulus rsaA, exponent rsaB), in front of it.
	 */
	public int EncryptLoginData(byte[] src, int srcLen, byte[] out, int[] outLen, long rsaA,
			long rsaB) {
		BigInteger modulus = BigInteger.valueOf(rsaA);
		BigInteger exponent = BigInteger.valueOf(rsaB);
		byte[] key = new byte[KEY_LENGTH];
		random.nextBytes(key);

		int position = 0;
		for (int i = 0; i < KEY_LENGTH; i += 4) {
			long part = ((key[i] & 0xFFL) << 24) | ((key[i + 1] & 0xFFL) << 16)
					| ((key[i + 2] & 0xFFL) << 8) | (key[i + 3] & 0xFFL);
			long wrapped = BigInteger.valueOf(part).modPow(exponent, modulus).longValue();
			for (int j = WRAPPED_PART_LENGTH - 1; j >= 0; j--) {
				out[position + j] = (byte) (wrapped & 0xFF);
				wrapped >>= 8;
			}
			position += WRAPPED_PART_LENGTH;
		}
		sessionKey = key;
		int len = encrypt(key, src, srcLen, out, position);
		outLen[0] = position + len;
		return 0;
	}

	/** Encrypts a packet with the session key: IV followed by the ciphertext. */
	public int AesEncrypt(byte[] src, int srcLen, byte[] out, int[] outLen) {
		outLen[0] = encrypt(requireKey(), src, srcLen, out, 0);
		return 0;
	}

	/** Decrypts the server's login reply (IV followed by the ciphertext) with the session key. */
	public int DecryptLoginData(byte[] src, int srcLen, byte[] out, int[] outLen) {
		outLen[0] = decrypt(requireKey(), src, srcLen, out);
		return 0;
	}

	/** Decrypts a server packet (IV followed by the ciphertext) with the session key. */
	public int AesDecrypt(byte[] src, int srcLen, byte[] out, int[] outLen) {
		outLen[0] = decrypt(requireKey(), src, srcLen, out);
		return 0;
	}

	private byte[] requireKey() {
		byte[] key = sessionKey;
		if (key == null) {
			throw new IllegalStateException("no session key: the login packet has not been encrypted yet");
		}
		return key;
	}

	private int encrypt(byte[] key, byte[] src, int srcLen, byte[] out, int outOffset) {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			System.arraycopy(iv, 0, out, outOffset, IV_LENGTH);
			int len = cipher.doFinal(src, 0, srcLen, out, outOffset + IV_LENGTH);
			return IV_LENGTH + len;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("encryption failed", e);
		}
	}

	private int decrypt(byte[] key, byte[] src, int srcLen, byte[] out) {
		if (srcLen < IV_LENGTH) {
			throw new IllegalArgumentException("encrypted packet shorter than its IV: " + srcLen);
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(src, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(src, IV_LENGTH, srcLen - IV_LENGTH);
			System.arraycopy(plain, 0, out, 0, plain.length);
			return plain.length;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("decryption failed", e);
		}
	}
}
