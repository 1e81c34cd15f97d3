/*
 * Starts the sketch once in a real window, lets it draw 300 frames, then stops its loop so tests
 * move it forward only one redraw at a time. All tests share that one static sketch and run in
 * name order, so the 210 frames job2 steps through change the state that job3 and job4 see.
 * Reflection reads an Explosion's private circle list, and pixel checks read packed ARGB ints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * Runs the sketch as its main starts it (needs a display: Xvfb), one test a job.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SketchTest {

    /**
     * Set once in start and never replaced, so every test acts on the same running sketch.
     */
    private static sketch_sep04b sketch;

    @BeforeClass
    public static void start() throws Exception {
        sketch = new sketch_sep04b();
        // runSketch starts the sketch on its own animation thread, and this thread then only polls
        // frameCount to follow it.
        PApplet.runSketch(new String[] {"--bgcolor=#F0F0F0", "sketch_sep04b"}, sketch);
        waitFor(300);
        // After noLoop, frames advance only when step calls redraw, so each test sees a known
        // number of frames.
        sketch.noLoop();
        Thread.sleep(200);
    }

    private static void waitFor(int frames) throws InterruptedException {
        // The 60-second deadline turns a stalled sketch into a failed assertion rather than a test
        // that hangs.
        long end = System.currentTimeMillis() + 60000;
        while (sketch.frameCount < frames) {
            assertTrue("the sketch stopped drawing", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    private static void step() throws InterruptedException {
        // The target is taken before redraw is requested, so waitFor returns only once that one
        // extra frame has finished.
        int next = sketch.frameCount + 1;
        sketch.redraw();
        waitFor(next);
    }

    @SuppressWarnings("unchecked")
    private static List<sketch_sep04b.FCircle> circles(sketch_sep04b.Explosion e) throws Exception {
        Field f = sketch_sep04b.Explosion.class.getDeclaredField("myCircles");
        // The field is private, so it must be made accessible before it can be read.
        f.setAccessible(true);
        return (ArrayList<sketch_sep04b.FCircle>) f.get(e);
    }

    private static int brightness(int argb) {
        // Sums the red, green and blue channels (0 to 765) and ignores alpha, e.g. 0xFF102030
        // gives 16 + 32 + 48 = 96.
        return (argb >> 16 & 255) + (argb >> 8 & 255) + (argb & 255);
    }

    @Test
    public void job1StartOpensBlackWindowWithFortyGlowingExplosions() {
        assertEquals(800, sketch.width);
        assertEquals(600, sketch.height);
        assertEquals(40, sketch.fireworks.length);
        for (sketch_sep04b.Explosion e : sketch.fireworks) {
            assertTrue(e != null);
        }
        assertTrue("frame rate " + sketch.frameRate, sketch.frameRate > 15);

        sketch.g.loadPixels();
        int black = 0, coloured = 0;
        for (int p : sketch.g.pixels) {
            // Masking off alpha lets an opaque black pixel count as black.
            if ((p & 0xFFFFFF) == 0) {
                black++;
            } else if (Math.max(Math.max(p >> 16 & 255, p >> 8 & 255), p & 255) > 100) {
                coloured++;
            }
        }
        assertTrue("black " + black, black > sketch.g.pixels.length / 2);
        assertTrue("coloured " + coloured, coloured > 100);
    }

    @Test
    public void job2LifeCycleGrowsToPeakShrinksToHeadAndGrowsAgain() throws Exception {
        List<sketch_sep04b.FCircle> circles = circles(sketch.fireworks[0]);
        List<Integer> sizes = new ArrayList<Integer>();
        sizes.add(circles.size());
        // 210 steps plus the starting size give 211 recorded sizes.
        for (int frame = 0; frame < 210; frame++) {
            step();
            sizes.add(circles.size());
        }
        assertTrue(sizes.toString(), sizes.contains(101) && sizes.contains(1));
        // The direction before the first turn is taken from the first step.
        int change = sizes.get(1) - sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            int size = sizes.get(i - 1);
            // At 101 the count must start falling, and at 1 it must start rising. Between those,
            // each frame changes it by exactly one, so 100, 101, 100 passes.
            if (size == 101) {
                change = -1;
            } else if (size == 1) {
                change = 1;
            }
            assertEquals(sizes.toString(), size + change, (int) sizes.get(i));
        }
    }

    @Test
    public void job3GlowSpriteFadesOutwardAndIsAddedAtEachCircle() throws Exception {
        sketch_sep04b.FCircle circle = circles(sketch.fireworks[1]).get(0);
        PGraphics frame = circle.GetFrame();
        assertEquals(80, frame.width);
        assertEquals(80, frame.height);
        int centre = frame.get(40, 40);
        sketch_sep04b.Colour c = circle.GetColor();
        // Each centre channel must be within 15 of the circle's own colour.
        assertTrue(Math.abs((centre >> 16 & 255) - c.r) < 16);
        assertTrue(Math.abs((centre >> 8 & 255) - c.g) < 16);
        assertTrue(Math.abs((centre & 255) - c.b) < 16);
        assertTrue("centre alpha " + (centre >>> 24), centre >>> 24 > 240);
        // Along a radius, from the centre to the frame's edge, both brightness and alpha fall.
        for (int y = 41; y < 80; y++) {
            int inner = frame.get(40, y - 1), outer = frame.get(40, y);
            assertTrue("alpha at " + y, outer >>> 24 <= inner >>> 24);
            assertTrue("brightness at " + y, brightness(outer) <= brightness(inner));
        }
        assertTrue(frame.get(40, 79) >>> 24 < centre >>> 24);
        assertTrue(brightness(frame.get(40, 79)) < brightness(centre));
        // The corner of the sprite must be fully transparent.
        assertEquals(0, frame.get(0, 0) >>> 24);

        // Each Draw adds the sprite onto what the window holds.
        circle.GetVertex().x = 100;
        circle.GetVertex().y = 100;
        // Clearing to black means the first Draw lands on zero, so a second Draw should double
        // each channel.
        sketch.background(0);
        circle.Draw();
        int once = sketch.get(110, 110);
        circle.Draw();
        int twice = sketch.get(110, 110);
        assertTrue(Integer.toHexString(once), (once & 0xFFFFFF) != 0);
        for (int shift = 0; shift < 24; shift += 8) {
            int first = once >> shift & 255;
            // The expected value is double the first, capped at 255, with a tolerance of 2. For
            // example, 90 gives 180 and 200 gives 255.
            assertEquals(Math.min(255, 2 * first), twice >> shift & 255, 2);
        }

        // The expected results match taking 45 from each component and stopping at zero: 50 - 45 =
        // 5, while 20, 30 and 40 all drop to 0.
        sketch_sep04b.Colour dark = sketch.new Colour(50, 20, 30, 40).GetDarkened(45);
        assertEquals(5, dark.r);
        assertEquals(0, dark.g);
        assertEquals(0, dark.b);
        assertEquals(0, dark.a);
    }

    @Test
    public void job4MotionWrapsAtEveryEdge() throws Exception {
        for (sketch_sep04b.Explosion e : sketch.fireworks) {
            sketch_sep04b.Vertex head = circles(e).get(0).GetVertex();
            // Every explosion's head must lie inside the window.
            assertTrue(head.x >= 0 && head.x < sketch.width);
            assertTrue(head.y >= 0 && head.y < sketch.height);
        }

        sketch_sep04b.Vertex before = sketch.new Vertex(-10, -10, -10);
        // One Move from just below zero must wrap each coordinate to within 15 under its upper
        // bound.
        before.Move();
        assertTrue("x " + before.x, before.x >= sketch.width - 15 && before.x < sketch.width);
        assertTrue("y " + before.y, before.y >= sketch.height - 15 && before.y < sketch.height);
        assertTrue("z " + before.z, before.z >= before.MAX_Z - 15 && before.z < before.MAX_Z);

        sketch_sep04b.Vertex past = sketch.new Vertex(sketch.width + 10, sketch.height + 10, 110);
        // From past the upper bounds, one Move must wrap each coordinate to within 15 above zero.
        past.Move();
        assertTrue("x " + past.x, past.x >= 0 && past.x < 15);
        assertTrue("y " + past.y, past.y >= 0 && past.y < 15);
        assertTrue("z " + past.z, past.z >= 0 && past.z < 15);
    }
}
