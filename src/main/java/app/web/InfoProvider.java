package app.web;

/**
 * Supplies a value (a URL, a device value) each time it is asked.
 */
public interface InfoProvider {
    String get();
}
