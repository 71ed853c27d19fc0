/*
 * Small byte-array helpers: copies, and in-place ASCII case changes that leave every byte outside
 * A-Z and a-z as it is, so Latin-1 letters such as é keep their case.
 */
package burp;

import java.util.Arrays;

class ByteArrays {

    static byte[] range(byte[] data, int from, int to) {
        // Past the end, the copy is padded with zero bytes, and a from beyond the length throws.
        return Arrays.copyOfRange(data, from, to);
    }

    static byte[] copy(byte[] data) {
        return data.clone();
    }

    // All ASCII letters to lower case.
    static void lowerCase(byte[] data) {
        // Bytes 0x80 and above are negative, so they fail both range checks and stay as they are.
        for (int i = 0; i < data.length; i++)
            if (data[i] >= 'A' && data[i] <= 'Z')
                data[i] += 'a' - 'A';
    }

    // All ASCII letters to upper case.
    static void upperCase(byte[] data) {
        for (int i = 0; i < data.length; i++)
            if (data[i] >= 'a' && data[i] <= 'z')
                data[i] -= 'a' - 'A';
    }

    // The first byte to upper case and the rest to lower case.
    static void capitalize(byte[] data) {
        // Lower-casing must come first, since the other order would lower the first letter again:
        // hELLO gives Hello.
        lowerCase(data);
        upperCaseFirst(data);
    }

    // The first byte to upper case and the rest as they are.
    static void upperCaseFirst(byte[] data) {
        if (data.length > 0 && data[0] >= 'a' && data[0] <= 'z')
            data[0] -= 'a' - 'A';
    }
}
