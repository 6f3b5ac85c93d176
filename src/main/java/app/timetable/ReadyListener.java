package app.timetable;

/**
 * Callback for when something is ready.
 */
public interface ReadyListener {
    void onReady();
}
