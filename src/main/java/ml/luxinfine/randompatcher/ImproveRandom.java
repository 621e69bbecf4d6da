package ml.luxinfine.randompatcher;

import java.util.Random;

/**
 * Takes the place of Random in patched code, with a 64-bit SplitMix state instead of Random's
 * 48-bit linear congruential one.
 */
public class ImproveRandom extends Random {
    /** Answers Math.random() and one-argument Collections.shuffle. */
    public static final Random INSTANCE = new ImproveRandom();

    // No initialiser: Random's constructor sets it through setSeed before one would run.
    private long state;

    public ImproveRandom() {
    }

    public ImproveRandom(long seed) {
        super(seed);
    }

    public static double random() {
        return INSTANCE.nextDouble();
    }

    @Override
    public synchronized void setSeed(long seed) {
        super.setSeed(seed);
        state = seed;
    }

    @Override
    protected synchronized int next(int bits) {
        long z = state += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return (int) ((z ^ (z >>> 31)) >>> (64 - bits));
    }
}
