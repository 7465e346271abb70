import static org.junit.Assert.*;

import org.junit.Test;

public class TextPageTest {
    @Test
    public void helpScrollsAndAboutAddsTheVersionLine() {
        Game.toMainMenu();
        // DOWN, FIRE, DOWN, DOWN, FIRE leads to menu 12, and one more FIRE opens help page 7.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(12, Game.menu());
        Game.key(Game.FIRE);
        assertEquals(7, Game.menu());
        // Help opens at the top, and a single DOWN press starts a scroll that goes on over time.
        assertEquals(0, Game.get("scrollPos"));
        Game.key(Game.DOWN);
        Game.waitFor("the text to scroll", () -> (Integer) Game.get("scrollPos") > 0);
        // The right soft key backs out, and the next entry down opens page 8.
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(8, Game.menu());
        String[] strings = (String[]) Game.get("stringTable");
        // The about text must end with string 20, the version line.
        assertTrue(((String) Game.get("nameText")).endsWith(strings[20]));
    }
}
