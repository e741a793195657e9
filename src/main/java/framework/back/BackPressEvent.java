package framework.back;

/**
 * A back press handed to the page; a handler that takes it over intercepts it.
 */
public class BackPressEvent {
    private boolean intercepted;

    public void intercept() {
        intercepted = true;
    }

    public boolean isIntercepted() {
        return intercepted;
    }
}
