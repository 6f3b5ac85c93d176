package util.random;

final class RandomChecks {
    private RandomChecks() {
    }

    /**
     * Rejects an empty half-open range [from, until).
     */
    static void checkRangeBounds(int from, int until) {
        if (until <= from) {
            throw new IllegalArgumentException("Random range is empty: [" + from + ", " + until + ").");
        }
    }

    /**
     * Floor of the base-2 logarithm of a positive value, or of 2^31 for Integer.MIN_VALUE.
     */
    static int log2(int value) {
        // Example: log2(8) and log2(9) are both 3; log2(0) gives -1.
        return 31 - Integer.numberOfLeadingZeros(value);
    }
}
