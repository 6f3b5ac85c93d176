package util.random;

import java.io.Serializable;

public abstract class BaseRandom {
    public static final DefaultRandom Default = new DefaultRandom();

    private static final BaseRandom defaultImpl = new ThreadLocalRandomSource();
    public abstract int nextBits(int bitCount);
    public abstract int nextInt();
    public abstract int nextIntUntil(int n);
    public int nextIntRange(int from, int until) {
        int value;
        RandomChecks.checkRangeBounds(from, until);
        // Width of the half-open range, e.g. [5, 13) gives 8; this can wrap negative for wide
        // ranges.
        int size = until - from;
        if (size <= 0 && size != Integer.MIN_VALUE) {
            // The range size overflowed an int: draw until a value falls inside the range
            do {
                value = nextInt();
            } while (!(from <= value && value < until));
            return value;
        } else if ((size & (-size)) == size) {
            // Power-of-two range: take exactly the needed number of bits
            return from + nextBits(RandomChecks.log2(size));
        } else {
            // Rejection sampling to avoid modulo bias
            while (true) {
                // The unsigned shift keeps the value non-negative, so the remainder is never
                // negative.
                int bits = nextInt() >>> 1;
                int remainder = bits % size;
                // The value minus its remainder is the start of its bucket. If adding size - 1
                // overflows, that bucket is cut off at Integer.MAX_VALUE, and taking values from
                // it would favour small results, so they are drawn again.
                if ((bits - remainder) + (size - 1) >= 0) {
                    return from + remainder;
                }
            }
        }
    }
    /**
     * Single instance (private constructor) that forwards every call to getDefaultImpl().
     */
    public static final class DefaultRandom extends BaseRandom implements Serializable {
        private DefaultRandom() {}
        // Serialized as a placeholder so that deserialization yields the shared instance
        private final Object writeReplace() {
            return SerializedDefault.INSTANCE;
        }

        @Override
        public int nextBits(int bitCount) {
            return getDefaultImpl().nextBits(bitCount);
        }

        @Override
        public int nextInt() {
            return getDefaultImpl().nextInt();
        }

        @Override
        public int nextIntUntil(int n) {
            return getDefaultImpl().nextIntUntil(n);
        }

        @Override
        public int nextIntRange(int from, int until) {
            return getDefaultImpl().nextIntRange(from, until);
        }

        private static final class SerializedDefault implements Serializable {
            public static final SerializedDefault INSTANCE = new SerializedDefault();

            private final Object readResolve() {
                // Deserializing returns the shared Default, so identity comparisons with it still
                // hold.
                return Default;
            }
        }
    }
    public static final BaseRandom getDefaultImpl() {
        return defaultImpl;
    }
}
