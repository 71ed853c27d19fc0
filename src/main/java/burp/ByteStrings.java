/*
 * Converts between bytes and strings at one char per byte, so String and regex tools can work on
 * raw payloads.
 */
package burp;

import java.nio.charset.StandardCharsets;

class ByteStrings {

    // One char a byte, so any bytes come back as they were.
    static String toText(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    static byte[] toBytes(String text) {
        // A char above 255 has no ISO-8859-1 byte and comes out as a question mark.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
