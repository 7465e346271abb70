import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void selectionMovesAndItemsOpenTheirMenus() {
        Game.toMainMenu();
        assertEquals("9", Game.selected());
        Game.key(Game.DOWN);
        assertEquals("22", Game.selected());
        Game.key(Game.LEFT_SOFT);
        assertEquals(4, Game.menu());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, Game.menu());
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1, Game.menu());
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitFor("a game", () -> (Boolean) Game.get("inScene"));
    }
}
