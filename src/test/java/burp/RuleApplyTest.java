package burp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuleApplyTest {

    private static final String sample = "a &<'~\u00ff";

    // Applies a rule of the kind and start that readPanel would set, with "saved" as saved content.
    static String apply(int type, int start, int length, String content) {
        TransformRule rule = new TransformRule();
        rule.setType(type);
        rule.start = start;
        rule.length = length;
        return ByteStrings.toText(rule.apply(null, ByteStrings.toBytes(content), ByteStrings.toBytes("saved"), null));
    }

    @Test
    public void encodesAtEachPosition() {
        String[] expected = { "a%20%26%3C%27~%FF", "%61%20%26%3C%27%7E%FF", "%u0061%u0020%u0026%u003C%u0027%u007E%u00FF",
                "a &amp;&lt;&#39;~\u00ff", "&#x61;&#x20;&#x26;&#x3c;&#x27;&#x7e;&#xff;", "&#97;&#32;&#38;&#60;&#39;&#126;&#255;",
                "YSAmPCd+/w==", "YSAmPCd-_w", "6120263c277eff", "\\x61\\x20\\x26\\x3c\\x27\\x7e\\xff",
                "\\u0061\\u0020\\u0026\\u003c\\u0027\\u007e\\u00ff", "\\141\\040\\046\\074\\047\\176\\377", "a+%26%3C%27%7E%FF" };
        for (int i = 0; i < expected.length; i++)
            assertEquals("position " + i, expected[i], apply(6, i, 0, sample));
    }

    @Test
    public void decodesEncodedBackAndLeavesMalformedAsItStands() {
        int[][] decoderAndEncoders = { { 0, 0, 1, 12 }, { 1, 3, 4, 5 }, { 2, 6, 7 }, { 3, 8 } };
        for (int[] pair : decoderAndEncoders)
            for (int i = 1; i < pair.length; i++)
                assertEquals("decode " + pair[0] + " of encode " + pair[i], sample, apply(7, pair[0], 0, apply(6, pair[i], 0, sample)));
        String[] malformed = { "%zz%4", "&bogus;&#x;&#300;", "*not base64*", "zz" };
        for (int i = 0; i < malformed.length; i++)
            assertEquals(malformed[i], apply(7, i, 0, malformed[i]));
    }

    @Test
    public void changesCaseOfAsciiLettersAtEachPosition() {
        String[] expected = { "hello w\u00e9", "HELLO W\u00e9", "Hello w\u00e9", "HELLO w\u00e9" };
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], apply(5, i, 0, "hELLO w\u00e9"));
    }

    @Test
    public void takesSubstringsWithinAndPastTheEnds() {
        assertEquals("bc", apply(3, 1, 2, "abcd"));
        assertEquals("d", apply(3, 3, 5, "abcd"));
        assertEquals("", apply(3, 9, 1, "abcd"));
        assertEquals("bc", apply(4, 1, 2, "abcd"));
        assertEquals("abcd", apply(4, 0, 9, "abcd"));
        assertEquals("", apply(4, 9, 1, "abcd"));
    }

    @Test
    public void appendsAndPrependsSavedContent() {
        assertEquals("xsaved", apply(9, 0, 0, "x"));
        assertEquals("savedx", apply(9, 1, 0, "x"));
    }
}
