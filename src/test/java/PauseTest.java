import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseResumeInterruptionAndQuit() {
        Game.toMainMenu();
        Game.play();
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("the pause menu", () -> Game.menu() == 2);
        assertEquals(",9,0,2,10,", Game.spriteIds());
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1, Game.menu());
        assertFalse(Game.spriteIds().contains(",5,"));
        assertFalse(Game.spriteIds().contains(",8,"));
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("the game again", () -> (Boolean) Game.get("inScene"));

        GameView view = (GameView) Game.get("instance");
        view.hideNotify();
        view.showNotify();
        Game.waitFor("the pause menu after the interruption", () -> Game.menu() == 2 && !(Boolean) Game.get("inScene"));
        Game.key(Game.FIRE);
        Game.waitFor("the game again", () -> (Boolean) Game.get("inScene"));

        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("the pause menu", () -> Game.menu() == 2);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(",1000,1001,", Game.spriteIds());
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitFor("the main menu", () -> Game.menu() == 0 && Game.spriteIds().contains(",9,"));
        assertEquals(0, ((int[]) Game.get("statCounters"))[0]);
    }
}
