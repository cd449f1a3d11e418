/*
 * Small string helpers: joining parts in order and turning null into an empty string.
 */
package app.util.text.support;

public class TextBuilder {
    /**
     * A null part is appended as "null", and no parts at all give an empty string.
     */
    public static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(part);
        }
        return text.toString();
    }

    /** The text, or "" for null. */
    public static String resolve(String text) {
        return text == null ? "" : text;
    }
}
