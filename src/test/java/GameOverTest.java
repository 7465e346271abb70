import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void fallingEndsTheGameAsksTheNameAndRanksTheScore() {
        Game.toMainMenu();
        Game.play();
        Game.fall();
        Game.waitFor("the name prompt", () -> (Boolean) Game.get("hudFlag"));
        int score = (Integer) Game.get("scoreDisplay");
        int[] stats = (int[]) Game.get("statCounters");
        assertEquals(1, stats[0]);
        assertEquals(score, stats[1]);
        assertEquals(1, stats[16]);
        Game.key('2');
        Game.key('2');
        Game.sleep(1100);
        Game.key('3');
        assertEquals("bd", Game.get("typedText"));
        Game.key(Game.RIGHT_SOFT);
        Game.key('4');
        Game.key(Game.FIRE);
        Game.waitFor("the game-over buttons", () -> Game.spriteIds().equals(",1007,1005,1004,"));
        assertEquals("bg", Game.get("playerName"));
        assertEquals("1005", Game.selected());
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor("the main menu", () -> Game.menu() == 0 && Game.spriteIds().contains(",9,"));
        int[] table = (int[]) Game.get("highScores");
        String[] names = (String[]) Game.get("highScoreNames");
        assertEquals(score, table[0]);
        assertEquals("bg", names[0]);
        assertNotNull(Game.call("getCachedBytes", "4200"));
        assertEquals(-1, table[1]);

        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(3, Game.menu());
        String text = (String) Game.get("nameText");
        assertTrue(text, text.startsWith("\u00141 bg\u0015" + score + "\u00142 "));

        Game.call("shutdown");
        Game.set("cacheTable", null);
        Game.set("highScores", null);
        Game.call("loadPlayerName");
        assertEquals("bg", Game.get("playerName"));
        assertEquals(score, ((int[]) Game.get("highScores"))[0]);
    }
}
