import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ModesTest {
    @Test
    public void eachModeStartsWithItsScenery() {
        Game.toMainMenu();
        for (int mode = 0; mode < 5; mode++) {
            while (((byte[]) Game.get("dataBytes"))[5] != mode) {
                Game.key(Game.RIGHT);
            }
            Game.play();
            Game.sleep(700);
            assertEquals(mode, Game.get("gameMode"));
            Car[] scenery = (Car[]) Game.get("cars");
            if (mode == 0) {
                assertNull(Game.get("themeFrameMap"));
            } else {
                assertNotNull(Game.get("themeFrameMap"));
            }
            if (mode == 1) {
                assertTrue(scenery[59].y != 0);
            }
            if (mode == 2) {
                // The darkness covers the edge of the screen, but the player in the middle of it shows.
                Game.set("debugMode", true);
                Game.sleep(300);
                Image screen = Image.createImage(240, 320);
                Game.set("repaintPending", true);
                ((GameView) Game.get("instance")).paint(screen.getGraphics());
                Game.set("debugMode", false);
                int x = (Integer) Game.call("toScreenX", Game.get("playerX"));
                int y = (Integer) Game.call("toScreenY", Game.get("playerY")) - 9;
                int[] pixel = new int[2];
                screen.getRGB(pixel, 0, 1, x, y, 1, 1);
                screen.getRGB(pixel, 1, 1, x < 120 ? x + 120 : x - 120, y, 1, 1);
                assertEquals(0x101020, pixel[1] & 0xFFFFFF);
                assertNotEquals(0x101020, pixel[0] & 0xFFFFFF);
            }
            if (mode == 3) {
                Game.set("trafficPhase", 70 * 1024);
                Game.waitFor("the diagonal particles", () -> (Integer) Game.get("optionCount") > 0);
            }
            if (mode == 4) {
                assertTrue(scenery[0].length > 0 || scenery[0].length == -1);
            }
            assertTrue(((Thread) Game.get("gameThread")).isAlive());
            Game.key(Game.RIGHT_SOFT);
            Game.waitFor("the pause menu", () -> Game.menu() == 2);
            Game.key(Game.UP);
            Game.key(Game.FIRE);
            Game.key(Game.UP);
            Game.key(Game.FIRE);
            Game.waitFor("the main menu", () -> Game.menu() == 0 && Game.spriteIds().contains(",9,"));
        }
    }
}
