/*
 * Represents one configurable byte-content transformation whose behaviour is chosen by an integer
 * type from 0 to 11. The types prepend or append bytes, replace by regular expression, slice from
 * the start or end, change case, encode, decode, hash, combine with saved content, test for a
 * match, or hand off to a named processor. fillPanel copies a rule's fields into a
 * RuleEditorPanel, readPanel validates the panel and writes the fields back along with a summary
 * text, and apply runs the rule on a byte array. serialize and parse turn a rule into a
 * dot-separated string and back. The static option lists fill combo boxes and are indexed by the
 * start field, so fillPanel, readPanel and apply must keep the same list order.
 */
package burp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Instances are mutable. Their fields are package-visible and are set by readPanel from the
 * editor, or all at once through the private constructor by parse and clone.
 */
class TransformRule {

    // Obfuscated string constants; initialized first because the option lists below depend on them.
    private static final String[] decodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    /**
     * Holds twelve entries, the same count as the type cases 0 to 11 handled in this class.
     */
    static final String[] typeNames = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")) };

    /**
     * The order must match the inner switch of apply's case 5, because start stores the chosen
     * position: 0 lowerCase, 1 upperCase, 2 capitalize, 3 upperCaseFirst.
     */
    private static final String[] caseChanges = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    /**
     * encodings has thirteen entries matching positions 0 to 12 of apply's case 6 switch, and
     * decodings has four matching positions 0 to 3 of case 7.
     */
    private static final String encodings[] = { decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")) },
        decodings[] = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), };

    /**
     * digestAlgorithms is built once when the class loads, and a rule stores only a position in
     * it. savedContentModes position 0 puts saved content after the content, and position 1 puts
     * it before.
     */
    private static final String digestAlgorithms[] = listDigestAlgorithms(),
            savedContentModes[] = { decodeString(xorChars("")), decodeString(xorChars("")) };

    /**
     * -1 means no type has been chosen yet. fillPanel then leaves the panel empty, while readPanel
     * and apply fall through to their default branches.
     */
    private int type = -1;

    String text;
    /**
     * data holds the prefix or suffix for types 0 and 1, the replacement text for type 2, and the
     * processor name for type 11.
     */
    byte data[];
    /**
     * For types 3 and 4, start and length are the slice offset and size. For types 5 to 9, start
     * is the selected position in the matching option list.
     */
    int start, length;
    /**
     * pattern is used by types 2 (replace) and 10 (match test).
     */
    Pattern pattern;

    /**
     * clone and serialize carry this flag, but apply does not consult it.
     */
    boolean enabled;

    TransformRule() {
        enabled = true;
    }

    /**
     * Assigns every field exactly as given; clone and parse use it.
     */
    private TransformRule(boolean enabled, int type, String text, byte[] data, int start, int length, Pattern pattern) {
        this.enabled = enabled;
        this.type = type;
        this.text = text;
        this.data = data;
        this.start = start;
        this.length = length;
        this.pattern = pattern;
    }

    /**
     * The copy shares the data array and the Pattern with the original. Pattern is immutable, and
     * readPanel assigns data a new value rather than writing into the shared array.
     */
    @Override
    public TransformRule clone() {
        return new TransformRule(enabled, type, text, data, start, length, pattern);
    }

    /**
     * Keeps only the names MessageDigest.getInstance accepts. A rejected name is logged and
     * dropped, so each listed name could be instantiated when the class loaded.
     */
    private static String[] listDigestAlgorithms() {
        Object[] algorithms = Security.getAlgorithms(decodedStrings[2]).toArray();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < algorithms.length; i++)
            try {
                String algorithm = algorithms[i].toString();
                MessageDigest.getInstance(algorithm);
                list.add(algorithm);
            } catch (NoSuchAlgorithmException e) {
                ErrorLog.log(e, ErrorKind.SETUP);
            }
        return list.toArray(new String[list.size()]);
    }

    void setType(int type) {
        this.type = type;
    }

    int getType() {
        return type;
    }

    /**
     * Calls removeAll first so controls left from a previously chosen type disappear. It then
     * shows the current field values so that editing starts from the saved rule.
     */
    void fillPanel(RuleEditorPanel panel) {
        panel.removeAll();

        switch (type) {
            case -1:
                break;

            case 0:
            case 1:
                panel.firstLabel.setText(type == 0 ? decodedStrings[9] : decodedStrings[4]);
                panel.firstLabel.invalidate();
                panel.addCell(panel.firstLabel, 0, 0, 1);
                panel.addCell(panel.firstField, 1, 0, 1);
                // A rule with no data yet, such as a new one, shows an empty field.
                panel.firstField.setText(data == null ? "" : ByteStrings.toText(data));
                break;

            case 2:
                panel.firstLabel.setText(decodedStrings[8]);
                panel.firstLabel.invalidate();
                panel.addCell(panel.firstLabel, 0, 0, 1);
                panel.addCell(panel.firstField, 1, 0, 1);
                panel.firstField.setText(pattern == null ? "" : pattern.pattern());
                panel.secondLabel.setText(decodedStrings[10]);
                panel.secondLabel.invalidate();
                panel.addCell(panel.secondLabel, 0, 1, 1);
                panel.addCell(panel.secondField, 1, 1, 1);
                panel.secondField.setText(data == null ? "" : ByteStrings.toText(data));
                break;

            case 3:
            case 4:
                panel.firstLabel.setText(decodedStrings[3]);
                panel.firstLabel.invalidate();
                panel.addCell(panel.firstLabel, 0, 0, 1);
                panel.addCell(panel.firstField, 1, 0, 1);
                panel.firstField.setText(Integer.toString(start));
                panel.secondLabel.setText(decodedStrings[6]);
                panel.secondLabel.invalidate();
                panel.addCell(panel.secondLabel, 0, 1, 1);
                panel.addCell(panel.secondField, 1, 1, 1);
                panel.secondField.setText(Integer.toString(length));
                break;

            case 5:
                panel.comboBox.removeAllItems();
                for (int i = 0; i < caseChanges.length; i++)
                    panel.comboBox.addItem(caseChanges[i]);
                // The bounds check stops an out-of-range stored position, for example one read by
                // parse, from throwing in setSelectedIndex. In that case the combo box keeps its
                // default selection.
                if (start >= 0 && start < caseChanges.length)
                    panel.comboBox.setSelectedIndex(start);
                panel.addCell(panel.comboBox, 0, 0, 2);
                break;

            case 6:
                panel.comboBox.removeAllItems();
                for (int i = 0; i < encodings.length; i++)
                    panel.comboBox.addItem(encodings[i]);
                if (start >= 0 && start < encodings.length)
                    panel.comboBox.setSelectedIndex(start);
                panel.addCell(panel.comboBox, 0, 0, 2);
                break;

            case 7:
                panel.comboBox.removeAllItems();
                for (int i = 0; i < decodings.length; i++)
                    panel.comboBox.addItem(decodings[i]);
                if (start >= 0 && start < decodings.length)
                    panel.comboBox.setSelectedIndex(start);
                panel.addCell(panel.comboBox, 0, 0, 2);
                break;

            case 8:
                panel.comboBox.removeAllItems();
                for (int i = 0; i < digestAlgorithms.length; i++)
                    panel.comboBox.addItem(digestAlgorithms[i]);
                if (start >= 0 && start < digestAlgorithms.length)
                    panel.comboBox.setSelectedIndex(start);
                panel.addCell(panel.comboBox, 0, 0, 2);
                break;

            case 9:
                panel.comboBox.removeAllItems();
                for (int i = 0; i < savedContentModes.length; i++)
                    panel.comboBox.addItem(savedContentModes[i]);
                if (start >= 0 && start < savedContentModes.length)
                    panel.comboBox.setSelectedIndex(start);
                panel.addCell(panel.comboBox, 0, 0, 2);
                break;

            case 10:
                panel.firstLabel.setText(decodedStrings[8]);
                panel.firstLabel.invalidate();
                panel.addCell(panel.firstLabel, 0, 0, 1);
                panel.addCell(panel.firstField, 1, 0, 1);
                panel.firstField.setText(pattern == null ? "" : pattern.pattern());
                break;

            case 11:
                panel.comboBox.removeAllItems();
                List<String> list = panel.getOwner().getSettings().getNames();
                // When no names are available, a single placeholder item is shown. readPanel
                // recognises this exact String instance and then stores no processor.
                if (list == null)
                    panel.comboBox.addItem(decodedStrings[5]);
                else {
                    for (String item : list)
                        panel.comboBox.addItem(item);
                    // Preselects the saved processor name so reopening the editor shows the
                    // current choice.
                    if (data != null)
                        panel.comboBox.setSelectedItem(ByteStrings.toText(data));
                }
                panel.addCell(panel.comboBox, 1, 0, 1);
                panel.firstLabel.setText(decodedStrings[7]);
                panel.firstLabel.invalidate();
                panel.addCell(panel.firstLabel, 0, 0, 1);
                break;

            default:
                Checks.verify(false, CheckKind.UNHANDLED_CASE, type);
        }
    }

    /**
     * Clears the value fields before reading so values from a previously chosen type cannot linger
     * into apply or serialize. If InvalidRuleException is thrown, the rule keeps these cleared
     * fields but its old text.
     */
    void readPanel(RuleEditorPanel panel) throws InvalidRuleException {
        data = null;
        start = 0;
        length = 0;
        pattern = null;

        String string;

        switch (type) {
            case 0:
            case 1:
                string = panel.firstField.getText();
                String useCase = type == 0 ? decodedStrings[27] : decodedStrings[18];

                // An empty prefix or suffix is rejected, and the message includes the lowercased
                // label for the chosen type.
                if (string.isEmpty())
                    throw new InvalidRuleException(decodedStrings[21] + useCase.toLowerCase());
                data = ByteStrings.toBytes(string);
                // text is a readable summary built from fixed labels and the value entered.
                text = decodedStrings[22] + useCase + decodedStrings[17] + string;
                break;

            case 2:
                string = panel.firstField.getText();
                if (string.isEmpty())
                    throw new InvalidRuleException(decodedStrings[15]);
                try {
                    // The expression is compiled before data is set, so a bad expression throws
                    // before any other field is filled.
                    pattern = Pattern.compile(string);
                } catch (PatternSyntaxException e) {
                    ErrorLog.log(e, ErrorKind.INPUT);
                    throw new InvalidRuleException(decodedStrings[12]);
                }
                // Unlike the pattern, the replacement may be empty.
                data = ByteStrings.toBytes(panel.secondField.getText());
                text = decodedStrings[26] + pattern.pattern() + decodedStrings[25] + panel.secondField.getText() + "";
                break;

            case 3:
            case 4:
                try {
                    start = Integer.parseInt(panel.firstField.getText());
                    // A negative start is sent into the same catch as a number that fails to
                    // parse, so both cases give one message.
                    if (start < 0)
                        throw new Exception();
                } catch (Exception e) {
                    ErrorLog.log(e, ErrorKind.INPUT);
                    throw new InvalidRuleException(decodedStrings[30]);
                }
                try {
                    length = Integer.parseInt(panel.secondField.getText());
                    // length must be at least 1; for example, "0" and "abc" are both rejected.
                    if (length < 1)
                        throw new Exception();
                } catch (Exception e) {
                    ErrorLog.log(e, ErrorKind.INPUT);
                    throw new InvalidRuleException(decodedStrings[23]);
                }
                // The type 4 summary gets an extra leading part that type 3 lacks.
                text = (type == 3 ? "" : decodedStrings[29]) + decodedStrings[16] + start + decodedStrings[13] + length;
                break;

            case 5:
                // getSelectedIndex returns -1 when nothing is selected, and that is clamped to the
                // first entry.
                start = panel.comboBox.getSelectedIndex();
                if (start < 0)
                    start = 0;
                text = caseChanges[start];
                break;

            case 6:
                start = panel.comboBox.getSelectedIndex();
                if (start < 0)
                    start = 0;
                text = encodings[start];
                break;

            case 7:
                start = panel.comboBox.getSelectedIndex();
                if (start < 0)
                    start = 0;
                text = decodings[start];
                break;

            case 8:
                start = panel.comboBox.getSelectedIndex();
                if (start < 0)
                    start = 0;
                text = decodedStrings[20] + digestAlgorithms[start];
                break;

            case 9:
                start = panel.comboBox.getSelectedIndex();
                if (start < 0)
                    start = 0;
                text = savedContentModes[start];
                break;

            case 10:
                string = panel.firstField.getText();
                if (string.isEmpty())
                    throw new InvalidRuleException(decodedStrings[15]);
                try {
                    pattern = Pattern.compile(string);
                } catch (PatternSyntaxException e) {
                    ErrorLog.log(e, ErrorKind.INPUT);
                    throw new InvalidRuleException(decodedStrings[12]);
                }
                text = decodedStrings[19] + pattern.pattern() + "";
                break;

            case 11:
                string = (String) panel.comboBox.getSelectedItem();
                // Compares by identity with the interned placeholder from fillPanel. Choosing the
                // placeholder, or nothing at all, leaves data null, which apply treats as no
                // processor.
                data = string == null || decodedStrings[5] == (Object) string ? null : ByteStrings.toBytes(string);
                text = decodedStrings[14] + (data == null ? decodedStrings[24] : string);
                break;

            default:
                Checks.verify(false, CheckKind.UNHANDLED_CASE, type);
                // Throws after the check so an unknown type is never accepted as a valid rule.
                throw new InvalidRuleException(decodedStrings[28]);
        }
    }

    /**
     * Returns the transformed content. Preconditions: data must be non-null for types 0 to 2,
     * pattern for types 2 and 10, and savedContent for type 9. nameContent is only passed on to a
     * type 11 processor.
     */
    byte[] apply(ProcessingContext context, byte[] content, byte[] savedContent, byte[] nameContent) {
        switch (type) {
            case 0:
                // Prepends: with data "ab" and content "cd" the result is "abcd".
                byte result[] = new byte[data.length + content.length];
                System.arraycopy(data, 0, result, 0, data.length);
                System.arraycopy(content, 0, result, data.length, content.length);
                content = result;
                break;

            case 1:
                result = new byte[content.length + data.length];
                System.arraycopy(content, 0, result, 0, content.length);
                System.arraycopy(data, 0, result, content.length, data.length);
                content = result;
                break;

            case 2:
                // Works on the text form of the content. Matcher.replaceAll reads '$' and
                // backslash in the replacement as group references and escapes, so replacement
                // text "$1" inserts the first captured group.
                content = ByteStrings.toBytes(pattern.matcher(ByteStrings.toText(content)).replaceAll(ByteStrings.toText(data)));
                break;

            case 3:
                // Clamps to the content size. With 10 bytes, start 2 and length 3, it passes
                // bounds 2 and 5 to ByteArrays.range; with start 12 it passes 10 and 10.
                int _start = Math.min(start, content.length);
                content = ByteArrays.range(content, _start, Math.min(_start + length, content.length));
                break;

            case 4:
                // Counts from the end. With 10 bytes, start 2 and length 3, _start is 8 and the
                // bounds passed are 5 and 8; with start 12, both bounds are 0.
                _start = Math.max(content.length - start, 0);
                content = ByteArrays.range(content, Math.max(_start - length, 0), _start);
                break;

            case 5:
                // The array is copied first because the ByteArrays case helpers are called without
                // using a return value, so they change the array they are given.
                content = ByteArrays.copy(content);
                switch (start) {
                    case 0:
                        ByteArrays.lowerCase(content);
                        break;

                    case 1:
                        ByteArrays.upperCase(content);
                        break;

                    case 2:
                        ByteArrays.capitalize(content);
                        break;

                    case 3:
                        ByteArrays.upperCaseFirst(content);
                        break;

                    default:
                        Checks.verify(false, CheckKind.UNHANDLED_CASE, type, start);
                }
                break;

            case 6:
                switch (start) {
                    case 0:
                        content = Codecs.urlEncode(content);
                        break;

                    case 1:
                        content = Codecs.percentEncodeAll(content);
                        break;

                    case 2:
                        content = Codecs.percentUnicodeEncode(content);
                        break;

                    case 3:
                        content = Codecs.htmlEscape(content);
                        break;

                    case 4:
                        content = Codecs.htmlHexEntities(content);
                        break;

                    case 5:
                        content = Codecs.htmlDecimalEntities(content);
                        break;

                    case 6:
                        content = Codecs.base64Encode(content);
                        break;

                    case 7:
                        content = Codecs.base64UrlEncode(content);
                        break;

                    case 8:
                        content = Codecs.hexEncode(content);
                        break;

                    case 9:
                        content = Codecs.hexEscape(content);
                        break;

                    case 10:
                        content = Codecs.unicodeEscape(content);
                        break;

                    case 11:
                        content = Codecs.octalEscape(content);
                        break;

                    case 12:
                        content = Codecs.formEncode(content);
                        break;

                    default:
                        Checks.verify(false, CheckKind.UNHANDLED_CASE, type, start);
                }
                break;

            case 7:
                switch (start) {
                    case 0:
                        content = Codecs.urlDecode(content);
                        break;

                    case 1:
                        content = Codecs.htmlDecode(content);
                        break;

                    case 2:
                        content = Codecs.base64Decode(content);
                        break;

                    case 3:
                        content = Codecs.hexDecode(content);
                        break;

                    default:
                        Checks.verify(false, CheckKind.UNHANDLED_CASE, type, start);
                }
                break;

            case 8:
                try {
                    // The algorithm is looked up by stored position and the hex of the digest is
                    // returned directly. On failure the error is logged and break returns the
                    // content unchanged.
                    MessageDigest md = MessageDigest.getInstance(digestAlgorithms[start]);
                    md.update(content);
                    return Codecs.hexEncode(md.digest());
                } catch (Exception e) {
                    ErrorLog.log(e, ErrorKind.PROCESSING);
                    break;
                }

            case 9:
                switch (start) {
                    case 0:
                        // Saved content goes after the content; position 1 below puts it first.
                        result = new byte[content.length + savedContent.length];
                        System.arraycopy(content, 0, result, 0, content.length);
                        System.arraycopy(savedContent, 0, result, content.length, savedContent.length);
                        content = result;
                        break;

                    case 1:
                        result = new byte[savedContent.length + content.length];
                        System.arraycopy(savedContent, 0, result, 0, savedContent.length);
                        System.arraycopy(content, 0, result, savedContent.length, content.length);
                        content = result;
                        break;

                    default:
                        Checks.verify(false, CheckKind.UNHANDLED_CASE, type, start);
                }
                break;

            case 10:
                // Returns Sentinels.MATCHED on a match anywhere in the text. Otherwise the content
                // passes through unchanged.
                if (pattern.matcher(ByteStrings.toText(content)).find())
                    return Sentinels.MATCHED;
                break;

            case 11:
                // A null or empty processor name leaves the content unchanged.
                if (data != null && data.length > 0) {
                    String processorName = ByteStrings.toText(data);
                    NamedProcessor processor = context.findProcessor(processorName);
                    if (processor == null) {
                        // An unknown processor name raises an alert and leaves the content
                        // unchanged.
                        context.getEnvironment().getAlerts().add(decodedStrings[11] + processorName, true);
                    } else
                        content = processor.process(content, savedContent, nameContent);
                }
                break;

            default:
                Checks.verify(false, CheckKind.UNHANDLED_CASE, type, start);
        }
        return content;
    }

    /**
     * Writes, in the order parse reads them back, the enabled flag, type, text length and text,
     * data length and data, start, length and the pattern source. A null text or null data is
     * written as decodedStrings[0] in place of its length.
     */
    String serialize() {
        return (enabled ? decodedStrings[1] : decodedStrings[0]) + type + "" + (text == null ? decodedStrings[0] : text.length() + "") + (text == null ? "" : text) + ((data == null ? decodedStrings[0] : data.length + "") + (data == null ? "" : ByteStrings.toText(data))) + start + "" + length + "" + (pattern == null ? "" : pattern.pattern());
    }

    /**
     * Example: "1.2.3.abc1.x0.5.p" yields enabled true, type 2 and text "abc"; the data length is
     * read as 1 right after the text, giving data "x", then start 0, length 5 and pattern "p".
     * Lengths let text and data contain dots.
     */
    static TransformRule parse(String string) {
        try {
            int offset = 0, length;
            boolean enabled = readNumber(string, offset) == 1;

            int type = readNumber(string, offset = string.indexOf('.', offset) + 1);

            length = readNumber(string, offset = string.indexOf('.', offset) + 1);

            // The substring takes exactly the counted characters, and offset moves past them. The
            // next number is therefore read immediately after the text, with no dot skipped.
            String text = string.substring(offset = string.indexOf('.', offset) + 1, offset += length);

            length = readNumber(string, offset);

            byte[] data = ByteStrings.toBytes(string.substring(offset = string.indexOf('.', offset) + 1, offset += length));

            int start = readNumber(string, offset);

            int rangeLength = readNumber(string, offset = string.indexOf('.', offset) + 1);

            // Everything after the dot that follows the length is the pattern, so the pattern may
            // contain dots; an empty pattern becomes null.
            String patternString = string.substring(string.indexOf('.', offset) + 1);

            return new TransformRule(enabled, type, text, data, start, rangeLength, patternString.isEmpty() ? null : Pattern.compile(patternString));
        } catch (Exception e) {
            ErrorLog.log(e, ErrorKind.PROCESSING);
        }
        return null;
    }

    // Reads the integer that starts at offset and ends at the next '.'.
    static int readNumber(String string, int offset) {
        // Throws if no '.' follows the offset, because indexOf then returns -1, or if the digits
        // do not form an int. parse relies on this to reject bad input.
        return Integer.parseInt(string.substring(offset, string.indexOf('.', offset)));
    }

    // First step of decoding an obfuscated string constant: a single-character string gets its only char XOR-ed.
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length != 1)
            return chars;
        chars[0] ^= 0x4E;
        return chars;
    }

    // Second step: XOR every char with a repeating five-value key.
    private static String decodeString(char[] encChars) {
        // Each pass handles the char at position key, and the post-increment inside the assignment
        // reads that char before the position moves. The key value is picked from key modulo five.
        boolean notUpdated = encChars.length > 1;
        int length = encChars.length;
        char key = 0;
        while (notUpdated || length > key) {
            notUpdated = false;
            int offset = 0;
            switch (key % 0x5) {
            case 0x0:
                offset = 0x5C;
                break;
            case 0x1:
                offset = 0x2A;
                break;
            case 0x2:
                offset = 0xB;
                break;
            case 0x3:
                offset = 0x33;
                break;
            default:
                offset = 0x4E;
                break;
            }
            encChars[key] = (char)(encChars[key++] ^ offset);
        }
        // Interning makes equal results share one instance, which the identity check in
        // readPanel's case 11 depends on.
        return new String(encChars).intern();
    }

}
