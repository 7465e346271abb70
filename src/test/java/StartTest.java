import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void theCheckRefusesWithoutTheBlobAndTheGameStartsBehindIt() {
        Game.launch("MainMidlet");
        Game.sleep(1500);
        assertEquals(0, MainMidlet.startCount);
        assertEquals(0, Game.get("enabledLevel"));
        assertNull(Game.get("gameThread"));

        BehindCheck.game = null;
        Game.toMainMenu();
        assertTrue(Game.spriteIds().contains(",9,"));
        assertNotNull(Game.get("gameThread"));
    }
}
