import static org.junit.Assert.*;

import org.junit.Test;

public class SoundSkipTest {
    @Test
    public void noLeavesTheSoundOffAndTheIntroEndsByItself() {
        Game.launch("BehindCheck");
        Game.waitFor("the sound question", () -> Game.spriteIds().contains(",1001,"));
        // The right soft key answers no, so the sound flag stays 0 and the title screen shows at
        // once.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, ((byte[]) Game.get("dataBytes"))[0]);
        assertTrue((Boolean) Game.get("onTitleScreen"));
        // No key is pressed after this point, so the intro must reach the main menu on its own.
        Game.waitFor("the main menu", () -> Game.menu() == 0 && Game.spriteIds().contains(",9,"));
    }
}
