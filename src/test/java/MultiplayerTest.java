import static org.junit.Assert.*;

import org.junit.Test;

public class MultiplayerTest {
    private static void turn(char letter) {
        Game.waitFor("the turn", () -> (Boolean) Game.get("inScene") && !(Boolean) Game.get("bonusFlag"));
        Game.sleep(500);
        Game.fall();
        Game.waitFor("the name prompt", () -> (Boolean) Game.get("hudFlag"));
        Game.key(letter);
        Game.key(Game.FIRE);
    }

    @Test
    public void twoPlayersTakeTurnsAndTheResultsNameTheWinner() {
        Game.toMainMenu();
        Game.toHotSeatSetup();
        assertEquals(13, Game.menu());
        assertEquals(1, Game.get("lastPlayer"));
        Game.key(Game.RIGHT);
        assertEquals(2, Game.get("lastPlayer"));
        Game.key(Game.LEFT);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);

        turn('2');
        Game.waitFor("next player", () -> Game.spriteIds().equals(",1006,1004,"));
        int first = ((int[]) Game.get("highScores"))[0];
        Game.key(Game.FIRE);
        Game.waitFor("player 2", () -> (Integer) Game.get("currentPlayer") == 1);
        turn('3');
        Game.waitFor("the results", () -> Game.menu() == 14);
        String[] names = (String[]) Game.get("playerNames");
        assertEquals("a", names[0]);
        assertEquals("d", names[1]);
        int[] table = (int[]) Game.get("highScores");
        assertTrue(table[0] >= table[1] && (table[0] == first || table[1] == first));
        assertEquals(0, ((int[]) Game.get("statCounters"))[0]);

        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("a new round", () -> (Boolean) Game.get("inScene") && (Integer) Game.get("currentPlayer") == 0);
        assertEquals("a", ((String[]) Game.get("playerNames"))[0]);
    }
}
