import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest {
    @Test
    public void theHintsShowInTurnThenTheGameGoesOn() {
        Game.toMainMenu();
        // The hints run while dataBytes[4] is 1, and they must clear hintsEnabled when they
        // finish.
        assertEquals(1, ((byte[]) Game.get("dataBytes"))[4]);
        Game.key(Game.FIRE);
        Game.waitFor("the first hint", () -> (Boolean) Game.get("actionFlag"));
        String[] strings = (String[]) Game.get("stringTable");
        // The first hint joins strings 105 and 107 with a newline, and each FIRE then shows 106
        // and 108 in turn.
        assertEquals(strings[105] + "\n" + strings[107], Game.get("savedLayoutText"));
        Game.key(Game.FIRE);
        assertEquals(strings[106], Game.get("savedLayoutText"));
        Game.key(Game.FIRE);
        assertEquals(strings[108], Game.get("savedLayoutText"));
        Game.key(Game.FIRE);
        // After the last hint the action flag drops and play resumes, so playerY changes.
        assertFalse((Boolean) Game.get("actionFlag"));
        assertFalse((Boolean) Game.get("hintsEnabled"));
        int y = (Integer) Game.get("playerY");
        Game.waitFor("the game to go on", () -> (Integer) Game.get("playerY") != y);
    }
}
