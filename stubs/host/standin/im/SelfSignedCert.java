/*
 * Stand-in for the IM file server (the eCloud file server of com.mirero.ecloud): the key pair and
 * self-signed certificate it serves HTTPS with, made with the JDK when the server starts and kept
 * in memory. The JDK has no public certificate builder, so the X.509 structure is written here in
 * DER and signed with java.security.Signature; CertificateFactory then reads it back. The
 * certificate names 127.0.0.1 (and localhost) as subject alternative names, which is what the
 * JDK's HTTPS client checks the URL's host against.
 */
package standin.im;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

final class SelfSignedCert {

	final KeyPair keyPair;
	final X509Certificate certificate;

	private SelfSignedCert(KeyPair keyPair, X509Certificate certificate) {
		this.keyPair = keyPair;
		this.certificate = certificate;
	}

	/** A new RSA key pair and a certificate for it, signed by itself, valid from yesterday for a year. */
	static SelfSignedCert create(String commonName, byte[] ipAddress, String dnsName)
			throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, new SecureRandom());
		KeyPair pair = generator.generateKeyPair();

		byte[] sha256WithRsa = seq(oid(1, 2, 840, 113549, 1, 1, 11), new byte[] { 0x05, 0x00 });
		byte[] name = seq(set(seq(oid(2, 5, 4, 3), tlv(0x0C, commonName.getBytes(StandardCharsets.UTF_8)))));
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		byte[] validity = seq(time(now.minusDays(1)), time(now.plusYears(1)));
		byte[] altNames = seq(tlv(0x87, ipAddress), tlv(0x82, dnsName.getBytes(StandardCharsets.US_ASCII)));
		byte[] extensions = tlv(0xA3, seq(
				seq(oid(2, 5, 29, 19), tlv(0x04, seq())), // basic constraints: not a CA
				seq(oid(2, 5, 29, 17), tlv(0x04, altNames))));
		byte[] serial = tlv(0x02, new BigInteger(64, new SecureRandom()).add(BigInteger.ONE).toByteArray());
		byte[] tbs = seq(
				tlv(0xA0, tlv(0x02, new byte[] { 2 })), // version 3
				serial,
				sha256WithRsa,
				name,
				validity,
				name,
				pair.getPublic().getEncoded(),
				extensions);

		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(tbs);
		byte[] signature = signer.sign();
		byte[] bitString = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bitString, 1, signature.length);
		byte[] der = seq(tbs, sha256WithRsa, tlv(0x03, bitString));

		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		cert.verify(pair.getPublic());
		return new SelfSignedCert(pair, cert);
	}

	/* ---------------- DER ---------------- */

	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = value.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			int bytes = len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--) {
				out.write((len >> (8 * i)) & 0xFF);
			}
		}
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	private static byte[] seq(byte[]... parts) {
		return tlv(0x30, concat(parts));
	}

	private static byte[] set(byte[]... parts) {
		return tlv(0x31, concat(parts));
	}

	private static byte[] oid(int... arcs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(40 * arcs[0] + arcs[1]);
		for (int i = 2; i < arcs.length; i++) {
			int v = arcs[i];
			int groups = 1;
			while ((v >>> (7 * groups)) != 0) {
				groups++;
			}
			for (int g = groups - 1; g >= 0; g--) {
				int b = (v >>> (7 * g)) & 0x7F;
				out.write(g > 0 ? b | 0x80 : b);
			}
		}
		return tlv(0x06, out.toByteArray());
	}

	private static byte[] time(ZonedDateTime t) {
		String s = t.format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + "Z";
		return tlv(0x17, s.getBytes(StandardCharsets.US_ASCII));
	}
}
