import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Trig carries the arc of Actor's thrown bullets and the slope tests of the map. */
public class TrigTest {
    @Test
    public void projectionFollowsTheArc() {
        // 10 * cos(60) * 2 = 10 past the start; 10 * sin(30) * 2 - 2 * 2 = 6 past the start.
        assertEquals(110, Trig.projectX(10, 2, 60, 100));
        assertEquals(106, Trig.projectY(10, 2, 30, 100));
        // Past 180 degrees the sine turns negative.
        assertEquals(100 - 10 - 4, Trig.projectY(10, 2, 210, 100));
    }

    @Test
    public void pointUnderTheSlopeCollides() {
        // A 45-degree slope from (0, 0), 40 long, orientation 0.
        int[] box = {0, 0, 40, 0, 45, 0};
        assertFalse(Trig.isVertCollideTriangle(10, 20, box));
        assertTrue(Trig.isVertCollideTriangle(30, 20, box));
        assertTrue(Trig.isVertCollideTriangle(10, 20, null));
        // A flat slope divides by zero inside; the catch answers "no collision".
        assertTrue(Trig.isVertCollideTriangle(10, 20, new int[] {0, 0, 40, 0, 0, 0}));
    }
}
