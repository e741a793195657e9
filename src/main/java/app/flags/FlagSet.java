/*
 * Wraps an int bitmask whose lowest bit, FLAG_ENABLED, marks the enabled state.
 */
package app.flags;

public final class FlagSet {

    public int bits;

    public static final int FLAG_ENABLED = 1;

    public FlagSet(int bits) {
        this.bits = bits;
    }

    public static FlagSet of(int flags) {
        return new FlagSet(flags);
    }

    public boolean isEnabled() {
        // Masking with 1 leaves 0 or 1, so bits 5 (binary 101) counts as enabled and bits 4
        // (binary 100) does not.
        return (bits & FLAG_ENABLED) == 1;
    }
}
