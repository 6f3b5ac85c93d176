package app.timetable;

/**
 * Tells the host activity that a login started in a fragment has completed.
 */
public interface FBLoginCompleteInFragment {
    /**
     * Carries no result; it only signals that the login finished.
     */
    void onLoginComplete();
}
