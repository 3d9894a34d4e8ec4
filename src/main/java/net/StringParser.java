package net;

import java.nio.charset.StandardCharsets;

/** Turns a reply's body bytes into a String (UTF-8). */
public class StringParser {

    public Object parse(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
