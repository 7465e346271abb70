import static org.junit.Assert.*;

import org.junit.Test;

public class MultiplayerResumeTest {
    @Test
    public void anUnfinishedSessionIsReadBackAfterARestart() {
        Game.toMainMenu();
        Game.toHotSeatSetup();
        Game.key(Game.RIGHT);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor("the turn", () -> (Boolean) Game.get("inScene") && !(Boolean) Game.get("bonusFlag"));
        Game.sleep(500);
        Game.fall();
        Game.waitFor("the name prompt", () -> (Boolean) Game.get("hudFlag"));
        Game.key('6');
        Game.key(Game.FIRE);
        Game.waitFor("next player", () -> Game.spriteIds().equals(",1006,1004,"));

        Game.call("shutdown");
        Game.set("cacheTable", null);
        Game.set("lastPlayer", 0);
        Game.set("currentPlayer", -1);
        ((String[]) Game.get("playerNames"))[0] = "";
        Game.call("loadMultiplayerState");
        assertEquals(2, Game.get("lastPlayer"));
        assertEquals(0, Game.get("currentPlayer"));
        assertEquals("m", ((String[]) Game.get("playerNames"))[0]);
        assertTrue((Boolean) Game.get("bulletFlag"));
        assertNotNull(Game.call("getCachedBytes", "4201"));
    }
}
