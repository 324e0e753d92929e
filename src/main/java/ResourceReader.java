import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a text resource. Mode 1 adds 10 to every byte, mode 2 XORs the bytes with a repeating key.
 * Bytes 192..255 are mapped to Cyrillic characters (cp1251 to Unicode).
 */
public final class ResourceReader {

    public static String readText(String path, int mode) throws IOException {
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
        StringBuffer buf = new StringBuffer();
        int keyPos = 0;
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (mode == 1) b += 10;
                else if (mode == 2) {
                    b ^= "examplekey".charAt(keyPos++);
                    if (keyPos >= "examplekey".length()) keyPos = 0;
                }
                buf.append((char)(b < 192 || b > 255 ? b : b + 848));
            }
        } finally { in.close(); }
        return buf.toString();
    }
}
