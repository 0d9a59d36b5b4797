/*
 * Stand-in for the IM server (the eCloud server of com.mirero.ecloud): the byte layouts it reads and
 * writes. An inner packet is [length 2][function 2][transaction id 4][body], big-endian, with
 * fixed-width NUL-padded strings (UTF-8, the app's String.getBytes() on Android), as the app's
 * communication.protocol classes encode and decode them.
 */
package standin.im;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Wire {

	static final int HEADER = 8;

	private Wire() {
	}

	/** Builds one packet: the header is filled in by {@link #packet()}. */
	static final class Out {
		private final int function;
		private final int transactionId;
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();

		Out(int function, int transactionId) {
			this.function = function;
			this.transactionId = transactionId;
		}

		Out u8(int v) {
			body.write(v & 0xFF);
			return this;
		}

		Out u16(int v) {
			body.write((v >> 8) & 0xFF);
			body.write(v & 0xFF);
			return this;
		}

		Out u32(int v) {
			body.write((v >> 24) & 0xFF);
			body.write((v >> 16) & 0xFF);
			body.write((v >> 8) & 0xFF);
			body.write(v & 0xFF);
			return this;
		}

		Out u64(long v) {
			for (int shift = 56; shift >= 0; shift -= 8) {
				body.write((int) (v >> shift) & 0xFF);
			}
			return this;
		}

		Out bytes(byte[] b) {
			body.write(b, 0, b.length);
			return this;
		}

		Out bytes(byte[] b, int off, int len) {
			body.write(b, off, len);
			return this;
		}

		/** A fixed-width string field; the text is cut to width - 1 bytes so a NUL ends it. */
		Out fixed(String s, int width) {
			byte[] b = new byte[width];
			byte[] text = utf8(s);
			System.arraycopy(text, 0, b, 0, Math.min(text.length, width - 1));
			return bytes(b);
		}

		/** A fixed-width field copied as it came (no cut). */
		Out raw(byte[] field, int width) {
			byte[] b = new byte[width];
			System.arraycopy(field, 0, b, 0, Math.min(field.length, width));
			return bytes(b);
		}

		/** A 1-byte length followed by the text (at most 255 bytes). */
		Out lp(String s) {
			byte[] text = utf8(s);
			int len = Math.min(text.length, 255);
			u8(len);
			return bytes(text, 0, len);
		}

		Out zeros(int n) {
			return bytes(new byte[n]);
		}

		int bodyLength() {
			return body.size();
		}

		byte[] packet() {
			byte[] b = body.toByteArray();
			int length = HEADER + b.length;
			byte[] p = new byte[length];
			p[0] = (byte) (length >> 8);
			p[1] = (byte) length;
			p[2] = (byte) (function >> 8);
			p[3] = (byte) function;
			p[4] = (byte) (transactionId >> 24);
			p[5] = (byte) (transactionId >> 16);
			p[6] = (byte) (transactionId >> 8);
			p[7] = (byte) transactionId;
			System.arraycopy(b, 0, p, HEADER, b.length);
			return p;
		}
	}

	/** Reads fields of a packet at packet offsets (header included), as the Out* classes write them. */
	static final class In {
		final byte[] packet;
		final int length;
		final int function;
		final int transactionId;

		In(byte[] packet) {
			this.packet = packet;
			this.length = Math.min(Wire.u16(packet, 0), packet.length);
			this.function = Wire.u16(packet, 2);
			this.transactionId = Wire.u32(packet, 4);
		}

		int u8(int off) {
			return off < length ? packet[off] & 0xFF : 0;
		}

		int u16(int off) {
			return off + 2 <= length ? Wire.u16(packet, off) : 0;
		}

		int u32(int off) {
			return off + 4 <= length ? Wire.u32(packet, off) : 0;
		}

		long u64(int off) {
			if (off + 8 > length) {
				return 0;
			}
			long v = 0;
			for (int i = 0; i < 8; i++) {
				v = (v << 8) | (packet[off + i] & 0xFF);
			}
			return v;
		}

		/** The bytes of a field, cut at the packet's end. */
		byte[] slice(int off, int len) {
			int end = Math.min(length, off + len);
			byte[] b = new byte[Math.max(0, end - off)];
			if (b.length > 0) {
				System.arraycopy(packet, off, b, 0, b.length);
			}
			return b;
		}

		/** A NUL-padded string field. */
		String str(int off, int width) {
			byte[] b = slice(off, width);
			int n = 0;
			while (n < b.length && b[n] != 0) {
				n++;
			}
			return new String(b, 0, n, StandardCharsets.UTF_8).trim();
		}

		/** A 1-byte length followed by that many bytes of text. */
		String lp(int off) {
			int len = u8(off);
			return new String(slice(off + 1, len), StandardCharsets.UTF_8);
		}
	}

	static int u16(byte[] b, int off) {
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	static int u32(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
				| (b[off + 3] & 0xFF);
	}

	static byte[] utf8(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}
}
