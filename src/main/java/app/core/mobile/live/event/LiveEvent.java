package app.core.mobile.live.event;

/**
 * A live was opened.
 */
public class LiveEvent {
}
