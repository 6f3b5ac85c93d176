/*
 * Forwards each BaseRandom draw to the Random that currentRandom returns, asking for it again on
 * every call.
 */
package util.random;

import java.util.Random;

/**
 * A BaseRandom that draws from the java.util.Random that currentRandom() gives.
 */
public abstract class RandomBase extends BaseRandom {
    public abstract Random currentRandom();

    @Override
    public int nextBits(int bitCount) {
        // Zero is handled apart because Java masks shift counts to five bits, so >>> 32 would
        // return the whole value. For a bitCount of 8, >>> 24 yields 0 to 255.
        return bitCount == 0 ? 0 : currentRandom().nextInt() >>> (32 - bitCount);
    }

    @Override
    public int nextInt() {
        return currentRandom().nextInt();
    }

    @Override
    public int nextIntUntil(int n) {
        return currentRandom().nextInt(n);
    }
}
