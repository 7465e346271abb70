import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void theCheckRefusesWithoutTheBlobAndTheGameStartsBehindIt() {
        Game.launch("MainMidlet");
        Game.sleep(1500);
        // Without the blob, the check must not start anything: no start count, no level and no
        // game thread.
        assertEquals(0, MainMidlet.startCount);
        assertEquals(0, Game.get("enabledLevel"));
        assertNull(Game.get("gameThread"));

        // The system pauses and resumes the MIDlet while the splash runs, before initGame.
        MainMidlet midlet = new MainMidlet();
        // The count is set only around the pause and resume pair, then reset so later launches
        // count from zero.
        MainMidlet.startCount = 1;
        midlet.pauseApp();
        midlet.startApp();
        MainMidlet.startCount = 0;

        BehindCheck.game = null;
        Game.toMainMenu();
        assertTrue(Game.spriteIds().contains(",9,"));
        assertNotNull(Game.get("gameThread"));
    }
}
