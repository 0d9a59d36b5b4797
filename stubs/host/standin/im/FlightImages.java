/*
 * Stand-in for the flight-image upload service ("mmtf") that the IM's FlyUploadActivity reaches
 * through MmtfHttpUtil at the string resource mmtf_url (https://127.0.0.1:18610/mmtf); ImFileServer
 * serves it, and it keeps the images in memory.
 * - POST gettoken {flightdate, flightno, boardingno, filelength, filemd5, filename}: a new token for
 *   that image of that flight, {"token":..}.
 * - GET getoffset?token: how many bytes of the image arrived, {"offset":n}; -1 for an unknown token.
 * - POST upload?token&offset with the bytes from offset on, kept when offset is what arrived
 *   (otherwise 400): {"code":"10000"} once the image is whole with the MD5 the token was asked with;
 *   10001 the MD5 differs, 10002 more bytes than its length (both drop the bytes), 10003 fewer so far.
 * - POST verifyimages {flightdate, flightno, boardingno, depairport, opid, images:[file names]}:
 *   {"code":"000"} when every named image of that flight and boarding number arrived whole; 002 more
 *   than 5 images, 006 not a .jpg, 005 over 500 KB, 003 an image that did not arrive, 001 that
 *   boarding number of the flight was verified before (a service point uploads once).
 */
package standin.im;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class FlightImages {

	private static final int MAX_IMAGES = 5;
	private static final int MAX_BYTES = 500 * 1024;

	private static final class Image {
		String flight;
		String name;
		long length;
		String md5;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		boolean whole;
	}

	private final Map<String, Image> images = new LinkedHashMap<>();
	/** Flights (date/number/boarding number) whose images were verified. */
	private final Set<String> verified = new HashSet<>();

	/** The answer to a request under /mmtf (path without it); null for none of its requests. */
	synchronized String handle(String method, String path, Map<String, String> query, byte[] body) {
		if ("POST".equals(method) && path.equals("/gettoken")) {
			JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			Image image = new Image();
			image.flight = flight(req);
			image.name = req.get("filename").getAsString();
			image.length = req.get("filelength").getAsLong();
			image.md5 = req.get("filemd5").getAsString().toLowerCase(Locale.ROOT);
			String token = UUID.randomUUID().toString().replace("-", "");
			images.put(token, image);
			return "{\"token\":\"" + token + "\"}";
		}
		if ("GET".equals(method) && path.equals("/getoffset")) {
			Image image = images.get(query.get("token"));
			return "{\"offset\":" + (image == null ? -1 : image.data.size()) + "}";
		}
		if ("POST".equals(method) && path.equals("/upload")) {
			Image image = images.get(query.get("token"));
			if (image == null || Long.parseLong(query.get("offset")) != image.data.size()) {
				throw new IllegalArgumentException("no upload at that offset");
			}
			image.data.write(body, 0, body.length);
			long size = image.data.size();
			String code = size < image.length ? "10003" : size > image.length ? "10002"
					: ImFileServer.md5(image.data.toByteArray()).equals(image.md5) ? "10000" : "10001";
			if (code.equals("10001") || code.equals("10002")) {
				image.data.reset();
			}
			image.whole = code.equals("10000");
			return "{\"code\":\"" + code + "\"}";
		}
		if ("POST".equals(method) && path.equals("/verifyimages")) {
			JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			return "{\"code\":\"" + verify(flight(req), req) + "\"}";
		}
		return null;
	}

	private String verify(String flight, JsonObject req) {
		if (req.getAsJsonArray("images").size() > MAX_IMAGES) {
			return "002";
		}
		for (JsonElement name : req.getAsJsonArray("images")) {
			Image found = null;
			for (Image image : images.values()) {
				if (image.whole && image.flight.equals(flight) && image.name.equals(name.getAsString())) {
					found = image;
				}
			}
			if (!name.getAsString().toLowerCase(Locale.ROOT).endsWith(".jpg")) {
				return "006";
			}
			if (found == null) {
				return "003";
			}
			if (found.length > MAX_BYTES) {
				return "005";
			}
		}
		return verified.add(flight) ? "000" : "001";
	}

	private static String flight(JsonObject req) {
		return req.get("flightdate").getAsString() + "/" + req.get("flightno").getAsString() + "/"
				+ req.get("boardingno").getAsString();
	}
}
