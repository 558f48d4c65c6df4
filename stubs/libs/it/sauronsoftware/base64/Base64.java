// Replacement for sauronsoftware's Base64 (outside code that no registry serves), written from the app's calls.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text decoding, handed on to java.util.Base64.
 */
public class Base64 {

	/**
	 * Decodes standard Base64 text and returns the bytes as UTF-8 text. Line breaks (CR, LF) are
	 * skipped; other malformed input throws IllegalArgumentException.
	 */
	public static String decode(String encoded) {
		return new String(java.util.Base64.getDecoder().decode(encoded.replace("\r", "").replace("\n", "")),
				StandardCharsets.UTF_8);
	}
}
