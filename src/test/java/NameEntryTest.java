import static org.junit.Assert.*;

import org.junit.Test;

public class NameEntryTest {
    @Test
    public void theNameKeepsEightLettersAndTheCursorBlinks() {
        Game.toMainMenu();
        Game.play();
        Game.fall();
        Game.waitFor("the name prompt", () -> (Boolean) Game.get("hudFlag"));
        for (int i = 0; i < 10; i++) {
            Game.key('2' + i % 8);
        }
        String name = (String) Game.get("typedText");
        assertEquals(8, name.length());
        assertEquals("adgjmpt", name.substring(0, 7));
        boolean shown = (Boolean) Game.get("cursorHidden");
        Game.waitFor("the cursor to blink", () -> (Boolean) Game.get("cursorHidden") != shown);
        for (int i = 0; i < 8; i++) {
            Game.key(Game.RIGHT_SOFT);
        }
        assertEquals("", Game.get("typedText"));
        Game.key(Game.FIRE);
        Game.waitFor("the game-over buttons", () -> Game.spriteIds().equals(",1007,1005,1004,"));
        assertEquals("", Game.get("playerName"));
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitFor("the name prompt again", () -> (Boolean) Game.get("hudFlag"));
        Game.key('5');
        Game.key(Game.FIRE);
        Game.waitFor("the buttons again", () -> Game.spriteIds().equals(",1007,1005,1004,"));
        assertEquals("j", Game.get("playerName"));
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor("a new game", () -> (Boolean) Game.get("inScene") && !(Boolean) Game.get("bonusFlag"));
    }
}
