/*
 * Stand-in for the platform's password encoding: a reversible encoding keyed by a string (the user
 * name). Each character is XOR-ed with the key's characters and written as four hex digits.
 */
package com.cyvonor.eways.utils;

public class ScEncrypt {

    public static String encrypt(String key, String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            sb.append(String.format("%04x", value.charAt(i) ^ keyChar(key, i)));
        }
        return sb.toString();
    }

    public static String decrypt(String key, String value) throws Exception {
        if (value.length() % 4 != 0) {
            throw new Exception("not an encoded value");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length() / 4; i++) {
            sb.append((char) (Integer.parseInt(value.substring(4 * i, 4 * i + 4), 16) ^ keyChar(key, i)));
        }
        return sb.toString();
    }

    private static int keyChar(String key, int i) {
        return key == null || key.isEmpty() ? 0x5a : key.charAt(i % key.length());
    }
}
