import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class LevelGeneratorTest {
    private static int px(int y) {
        return (Integer) Game.call("mulFixed", y, Game.get("screenScaleY")) >> 11;
    }

    @Test
    public void generatedPlatformsAreWithinAJumpOfEachOther() {
        Game.toMainMenu();
        Game.play();
        Game.freeze();
        Game.call("resetPlatforms");
        Game.call("generatePlatforms", true, 1500 << 11);
        Platform[] ring = (Platform[]) Game.get("platforms");
        int from = (Integer) Game.get("platformHead"), to = (Integer) Game.get("platformTail");
        int[] heights = new int[120];
        int n = 0;
        for (int i = from; i != to; i = (i + 1) % 120) {
            if (ring[i].flags < 0x4000000) {
                heights[n++] = ring[i].y;
            }
        }
        assertTrue(n > 20);
        int[] sorted = Arrays.copyOf(heights, n);
        Arrays.sort(sorted);
        for (int i = 1; i < n; i++) {
            assertTrue("gap of " + px(sorted[i] - sorted[i - 1]) + " px", px(sorted[i] - sorted[i - 1]) <= 181);
        }
    }
}
