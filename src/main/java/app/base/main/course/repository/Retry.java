package app.base.main.course.repository;

/**
 * Sends a failed request again; a screen hands it to the repository with the request.
 */
public interface Retry {
    void retry();
}
