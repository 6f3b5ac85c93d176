package util.random;

import java.util.Random;

/**
 * Draws from the java.util.Random that the thread-local storage holds for this thread.
 */
public final class ThreadLocalRandomSource extends RandomBase {
    private final ThreadLocalStorage storage = new ThreadLocalStorage();

    @Override
    public Random currentRandom() {
        return storage.get();
    }
}
