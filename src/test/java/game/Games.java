/*
 * Each nested class is a Supplier whose get() makes one kind of Random use, so a test can load it
 * through the transformer and compare its output.
 */
package game;

import java.util.*;
import java.util.function.Supplier;

/** Game classes for the tests; this outer one uses no Random. */
public class Games {
    public static class Build implements Supplier<Object> {
        public Object get() {
            // Holds an unseeded Random, a long drawn from a Random seeded with 7, and a Random
            // seeded from another Random's draw.
            return Arrays.asList(new Random(), new Random(7).nextLong(), new Random(new Random(7).nextLong()));
        }
    }

    public static class MathRandom implements Supplier<Object> {
        public Object get() {
            return Math.random();
        }
    }

    public static class Shuffle implements Supplier<Object> {
        public Object get() {
            List<Integer> one = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9)), two = new ArrayList<>(one);
            Collections.shuffle(one);
            Collections.shuffle(two, new Random(5));
            return Arrays.asList(one, two);
        }
    }
}
