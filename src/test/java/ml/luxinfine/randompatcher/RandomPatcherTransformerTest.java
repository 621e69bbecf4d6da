/*
 * Runs game classes loaded through Launch with RandomPatcherTransformer and checks their output
 * against ImproveRandom sequences computed here. The mod's classes are shared with that loader, so
 * seeding ImproveRandom.INSTANCE here also seeds what the game's patched calls use.
 */
package ml.luxinfine.randompatcher;

import static org.junit.Assert.*;

import java.util.*;
import java.util.function.Supplier;

import ml.luxinfine.helper.asm.Launch;

import org.junit.Assert;
import org.junit.Test;

public class RandomPatcherTransformerTest {
    private final Launch loader = new Launch(new RandomPatcherTransformer());

    private Object run(String game) throws Exception {
        // The "$" name picks a nested class of Games, which loadClass passes through the
        // transformer before defining it.
        return ((Supplier<?>) loader.loadClass("game.Games$" + game).newInstance()).get();
    }

    @Test
    public void seededImproveRandomRepeatsItsOwnSequence() {
        long first = new ImproveRandom(42).nextLong();
        assertEquals(first, new ImproveRandom(42).nextLong());
        // Seed 42 gives a different first long than java.util.Random does.
        assertNotEquals(new Random(42).nextLong(), first);
    }

    @Test
    public void newRandomBuildsImproveRandom() throws Exception {
        List<?> built = (List<?>) run("Build");
        assertTrue(built.get(0) instanceof ImproveRandom);
        // Holds only if the game's new Random(7) was rewritten to an ImproveRandom.
        assertEquals(new ImproveRandom(7).nextLong(), built.get(1));
        // Built around another Random's value.
        assertTrue(built.get(2) instanceof ImproveRandom);
    }

    @Test
    public void mathRandomIsAnsweredByInstance() throws Exception {
        ImproveRandom.INSTANCE.setSeed(5);
        assertEquals(new ImproveRandom(5).nextDouble(), run("MathRandom"));
    }

    @Test
    public void oneArgumentShuffleUsesInstanceAndTwoArgumentIsLeft() throws Exception {
        List<Integer> expected = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        Collections.shuffle(expected, new ImproveRandom(5));
        ImproveRandom.INSTANCE.setSeed(5);
        // The game's new Random(5) is an ImproveRandom too.
        assertEquals(Arrays.asList(expected, expected), run("Shuffle"));
    }

    @Test
    public void classWithoutRandomIsNotModified() throws Exception {
        // With Assert::fail as the callback, any markModified call fails the test.
        new Launch((name, accessor, node, callback) ->
                new RandomPatcherTransformer().transform(name, accessor, node, Assert::fail)).loadClass("game.Games");
    }
}
