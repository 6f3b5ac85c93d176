package util.random;

import java.io.Serializable;

public abstract class BaseRandom {
    public static final DefaultRandom Default = new DefaultRandom();

    private static final BaseRandom defaultImpl = new ThreadLocalRandomSource();
    public abstract int nextBits(int bitCount);
    public abstract int nextInt();
    public abstract int nextIntUntil(int n);
    public int nextIntRange(int i10, int i11) {
        int nextInt;
        RandomChecks.checkRangeBounds(i10, i11);
        // Width of the half-open range, e.g. [5, 13) gives 8; this can wrap negative for wide
        // ranges.
        int i12 = i11 - i10;
        if (i12 <= 0 && i12 != Integer.MIN_VALUE) {
            // The range size overflowed an int: draw until a value falls inside the range
            do {
                nextInt = nextInt();
            } while (!(i10 <= nextInt && nextInt < i11));
            return nextInt;
        } else if ((i12 & (-i12)) == i12) {
            // Power-of-two range: take exactly the needed number of bits
            return i10 + nextBits(RandomChecks.log2(i12));
        } else {
            // Rejection sampling to avoid modulo bias
            while (true) {
                // The unsigned shift keeps the value non-negative, so the remainder is never
                // negative.
                int nextInt2 = nextInt() >>> 1;
                int i13 = nextInt2 % i12;
                // The value minus its remainder is the start of its bucket. If adding i12 - 1
                // overflows, that bucket is cut off at Integer.MAX_VALUE, and taking values from
                // it would favour small results, so they are drawn again.
                if ((nextInt2 - i13) + (i12 - 1) >= 0) {
                    return i10 + i13;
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
        public int nextBits(int i10) {
            return getDefaultImpl().nextBits(i10);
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
        public int nextIntRange(int i10, int i11) {
            return getDefaultImpl().nextIntRange(i10, i11);
        }

        private static final class SerializedDefault implements java.io.Serializable {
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
