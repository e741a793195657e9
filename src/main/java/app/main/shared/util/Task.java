package app.main.shared.util;

/**
 * A piece of work for TaskRunner.
 */
public interface Task {
    void run() throws Throwable;
}
