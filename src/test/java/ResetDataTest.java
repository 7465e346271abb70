import static org.junit.Assert.*;

import org.junit.Test;

public class ResetDataTest {
    @Test
    public void resetScoresThenResetAllAfterConfirming() {
        Game.toMainMenu();
        Game.call("addScore", 0, "bob", 500, 0, 0, "");
        int[] stats = (int[]) Game.get("statCounters");
        stats[0] = 5;
        Game.set("playerName", "bob");
        ((byte[]) Game.get("dataBytes"))[4] = 0;
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        for (int i = 0; i < 3; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals("5", Game.selected());
        Game.key(Game.FIRE);
        assertEquals(",1000,1001,", Game.spriteIds());
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(-1, ((int[]) Game.get("highScores"))[0]);
        assertEquals(1, Game.menu());

        Game.key(Game.DOWN);
        assertEquals("8", Game.selected());
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(5, ((int[]) Game.get("statCounters"))[0]);
        Game.key(Game.FIRE);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(0, ((int[]) Game.get("statCounters"))[0]);
        assertEquals("", Game.get("playerName"));
        assertEquals(1, ((byte[]) Game.get("dataBytes"))[4]);
        assertTrue((Boolean) Game.get("hintsEnabled"));
    }
}
