/*
 * Turns payload bytes into text at one char per byte, rewrites that text, and turns the result
 * back into bytes. Encoders go through map, which formats each unsigned byte. Decoders go through
 * replace, which rewrites only the matches, so malformed input passes through. The escaped and
 * entities tables pair up by index, and both htmlEscape and htmlDecode rely on that pairing.
 */
package burp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

// The encodings and decodings of TransformRule, each chosen by its position. Each returns new bytes.
class Codecs {

    private static final String escaped = "&<>\"'";
    private static final String entities[] = { "&amp;", "&lt;", "&gt;", "&quot;", "&#39;" };

    // Every byte, as a number from 0 to 255, through the mapping.
    private static byte[] map(byte[] content, IntFunction<String> mapping) {
        StringBuilder builder = new StringBuilder();
        // & 0xFF makes negative bytes 128 to 255, so byte -1 gives 255, which urlEncode writes as
        // %FF.
        for (byte b : content)
            builder.append(mapping.apply(b & 0xFF));
        // Every mapping yields chars below 256, so ISO-8859-1 keeps one byte per char.
        return ByteStrings.toBytes(builder.toString());
    }

    // Every match of the expression through the replacement; the rest stays as it stands.
    private static byte[] replace(byte[] content, String regex, Function<MatchResult, String> replacement) {
        // quoteReplacement is needed because decoded text may hold $ or a backslash; %24 decodes
        // to $, which replaceAll would otherwise read as a group reference.
        return ByteStrings.toBytes(Pattern.compile(regex).matcher(ByteStrings.toText(content))
                .replaceAll(match -> Matcher.quoteReplacement(replacement.apply(match))));
    }

    // All but ASCII letters, digits and -._~ as %XX.
    static byte[] urlEncode(byte[] content) {
        // b < 128 keeps Latin-1 letters such as 0xFF out of the pass-through, since
        // Character.isLetterOrDigit accepts them; a space becomes %20 and ~ stays.
        return map(content, b -> b < 128 && (Character.isLetterOrDigit(b) || "-._~".indexOf(b) >= 0) ? "" + (char) b : String.format("%%%02X", b));
    }

    static byte[] percentEncodeAll(byte[] content) {
        // Letters and digits are encoded too: 'a' becomes %61.
        return map(content, b -> String.format("%%%02X", b));
    }

    static byte[] percentUnicodeEncode(byte[] content) {
        // 'a' becomes %u0061, with the byte as two upper-case hex digits after %u00.
        return map(content, b -> String.format("%%u00%02X", b));
    }

    // & < > " ' as entities, the rest as is.
    static byte[] htmlEscape(byte[] content) {
        // The index found in escaped picks the entity at the same index: ' is at 4 and gives
        // &#39;.
        return map(content, b -> escaped.indexOf(b) < 0 ? "" + (char) b : entities[escaped.indexOf(b)]);
    }

    static byte[] htmlHexEntities(byte[] content) {
        // Lower-case hex: < gives &#x3c;.
        return map(content, b -> String.format("&#x%02x;", b));
    }

    static byte[] htmlDecimalEntities(byte[] content) {
        // b is already 0 to 255, so 0xFF gives &#255;.
        return map(content, b -> "&#" + b + ";");
    }

    static byte[] base64Encode(byte[] content) {
        return Base64.getEncoder().encode(content);
    }

    static byte[] base64UrlEncode(byte[] content) {
        // Uses - and _ in place of + and /, and drops the trailing =.
        return Base64.getUrlEncoder().withoutPadding().encode(content);
    }

    // Hex, two lower-case digits a byte.
    static byte[] hexEncode(byte[] content) {
        return map(content, b -> String.format("%02x", b));
    }

    static byte[] hexEscape(byte[] content) {
        // 'a' gives \x61.
        return map(content, b -> String.format("\\x%02x", b));
    }

    static byte[] unicodeEscape(byte[] content) {
        return map(content, b -> String.format("\\u00%02x", b));
    }

    static byte[] octalEscape(byte[] content) {
        // Always three octal digits: 255 gives \377 and a space gives \040.
        return map(content, b -> String.format("\\%03o", b));
    }

    // Form encoding.
    static byte[] formEncode(byte[] content) {
        // URLEncoder turns a space into + and keeps only ASCII letters, digits and .-*_. It writes
        // every other byte as %XX, so ~ becomes %7E and 0xFF becomes %FF.
        return ByteStrings.toBytes(URLEncoder.encode(ByteStrings.toText(content), StandardCharsets.ISO_8859_1));
    }

    // %XX to its byte and + to a space.
    static byte[] urlDecode(byte[] content) {
        // Group 1 is null only for the + branch. Two hex digits never exceed 255, so %41+b gives A
        // b; a lone % or %zz doesn't match and stays.
        return replace(content, "%([0-9a-fA-F]{2})|\\+", match -> match.group(1) == null ? " " : "" + (char) Integer.parseInt(match.group(1), 16));
    }

    // Numeric entities and &amp; &lt; &gt; &quot; to their characters.
    static byte[] htmlDecode(byte[] content) {
        // Tries hex with one or two digits, then decimal with one to three, then the four names;
        // &#39; comes back through the decimal branch, not by name.
        return replace(content, "&#[xX]([0-9a-fA-F]{1,2});|&#([0-9]{1,3});|&(amp|lt|gt|quot);", match -> {
            if (match.group(3) != null)
                return "" + escaped.charAt(Arrays.asList(entities).indexOf(match.group()));
            int value = match.group(1) != null ? Integer.parseInt(match.group(1), 16) : Integer.parseInt(match.group(2));
            // Only the decimal branch can exceed 255, and &#300; is left as it stands.
            return value < 256 ? "" + (char) value : match.group();
        });
    }

    // Base64 in either alphabet, padding optional; what can't be decoded comes back unchanged.
    static byte[] base64Decode(byte[] content) {
        try {
            // Mapping - and _ back to + and / lets the basic decoder read URL-safe input, and it
            // accepts missing padding, so YSAmPCd-_w decodes.
            return Base64.getDecoder().decode(ByteStrings.toText(content).replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            ErrorLog.log(e, ErrorKind.PROCESSING);
            // Input such as *not base64* is logged and passed on as it came.
            return content;
        }
    }

    // Each pair of hex digits to its byte.
    static byte[] hexDecode(byte[] content) {
        // Non-hex chars stay, and an odd last digit is left alone: 41 4 gives A 4.
        return replace(content, "[0-9a-fA-F]{2}", match -> "" + (char) Integer.parseInt(match.group(), 16));
    }
}
