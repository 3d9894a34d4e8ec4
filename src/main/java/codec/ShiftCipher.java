package codec;

/** The protocol's reversible shift: each char in ' '..'~' rotates by n within that 95-char range. */
public final class ShiftCipher {

    private ShiftCipher() {
    }

    public static String shift(String text, int n) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= ' ' && c <= '~') {
                c = (char) (' ' + Math.floorMod(c - ' ' + n, 95));
            }
            out.append(c);
        }
        return out.toString();
    }
}
