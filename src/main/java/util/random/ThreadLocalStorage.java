package util.random;

import java.util.Random;

/**
 * Gives each thread its own java.util.Random.
 */
final class ThreadLocalStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        // Each thread gets an unseeded Random on its first get().
        return new Random();
    }
}
