package util.random;

import java.util.Random;

/**
 * Casts whatever the thread-local storage holds to Random.
 */
public final class ThreadLocalRandomSource extends RandomBase {
    private final ThreadLocalStorage storage = new ThreadLocalStorage();

    @Override
    public Random currentRandom() {
        Object value = storage.get();
        // A null value passes through the cast; any non-Random value throws ClassCastException.
        return (java.util.Random) value;
    }
}
