package mobile.topic.format;

/**
 * Counts as shown: as they are below ten thousand, else in units of ten thousand (万) with one
 * decimal, e.g. 12345 as "1.2万" and 20000 as "2万".
 */
public class CountFormatter {

    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String text = String.format(java.util.Locale.ROOT, "%.1f", count / 10000d);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + "万";
    }
}
