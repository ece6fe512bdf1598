/*
 * Parses a resource file of '#'-marked entries into two parallel vectors, then answers
 * case-insensitive lookups by matching indexes. Parsing happens once, in the constructor, and any
 * read error silently keeps the entries gathered so far.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class KeyValueTable {

    /**
     * Index i of keys pairs with index i of values; keys are stored lowercased and trimmed.
     */
    public Vector keys;
    public Vector values;

    public KeyValueTable(String file) {
        keys = new Vector();
        values = new Vector();

        DataInputStream reader = null;
        try {
            reader = new DataInputStream(getClass().getResourceAsStream(file));

            byte b = (byte) reader.read();
            while (b != -1) {
                String name = "";
                String value = "";

                //Skip to the next '#' and read the key
                while (b != -1 && b != '#') {
                    b = (byte) reader.read();
                }
                // A key ends at ':', newline or '#', so "#Color: red #" yields key "color" and
                // value "red".
                while ((b = (byte) reader.read()) != -1 &&
                        b != ':' && b != '\n' && b != '#') {
                    name += (char) b;
                }

                // A blank key stores nothing; if b is '#', the outer loop starts the next key
                // there.
                if (name.trim().length() > 0) {
                    //Read the value up to the next '#'
                    b = (byte) reader.read();
                    while (b != -1 && b != '#') {
                        // Newlines are dropped, so multi-line values run together without a
                        // separator.
                        if (b != '\n') value += (char) b;
                        b = (byte) reader.read();
                    }
                    keys.addElement(name.toLowerCase().trim());
                    values.addElement(value.trim());
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    public final String lookup(String name) {
        try {
            // A missing key gives index -1, which makes elementAt throw, so the method returns
            // null.
            return (String) values.elementAt(keys.indexOf(name.toLowerCase()));
        } catch (Exception e) {
            return null;
        }
    }
}
