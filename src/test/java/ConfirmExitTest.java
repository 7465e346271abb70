import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ConfirmExitTest {
    @Test
    public void exitAsksFirstThenSavesTheSettingsWhichReadBack() throws Exception {
        Game.toMainMenu();
        for (int i = 0; i < 3; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals("3", Game.selected());
        Game.key(Game.FIRE);
        assertEquals(",1000,1001,", Game.spriteIds());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, Game.menu());
        assertTrue(Game.spriteIds().contains(",9,"));

        Game.key(Game.RIGHT);
        byte mode = ((byte[]) Game.get("dataBytes"))[5];
        Game.key(Game.FIRE);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitFor("the game to stop", () -> Game.get("gameThread") == null);
        RecordStore store = RecordStore.openRecordStore("mrg_rms", false);
        assertTrue(store.getNumRecords() >= 2);
        store.closeRecordStore();
        Game.set("cacheTable", null);
        byte[] ropt = (byte[]) Game.call("getCachedBytes", "ropt");
        assertEquals(mode, ropt[5]);
    }
}
