import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    private static byte ropt(int i) {
        return ((byte[]) Game.get("dataBytes"))[i];
    }

    @Test
    public void volumeSliderSoundAndAimModeChangeTheSettings() {
        Game.toMainMenu();
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1, Game.menu());
        assertEquals(",6,14,27,5,8,", Game.spriteIds());
        Game.key(Game.RIGHT);
        Game.waitFor("volume 8", () -> ropt(1) == 8);
        assertEquals(1, ropt(0));
        Game.key(Game.LEFT);
        Game.waitFor("volume 0", () -> ropt(1) == 0);
        assertEquals(0, ropt(0));
        int aim = ropt(3);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1 - aim, ropt(3));
    }
}
