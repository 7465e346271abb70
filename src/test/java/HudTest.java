import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class HudTest {
    @Test
    public void theScoreHasItsSeparatorAndTheBestHeightsAreMarked() {
        Game.toMainMenu();
        Game.play();
        Game.freeze();
        Game.set("scoreDisplay", 1234567);
        Game.call("drawHud");
        String shown = new String((char[]) Game.get("charBuffer"));
        assertTrue(shown, shown.endsWith("1" + ((String[]) Game.get("stringTable"))[35] + "234,567"));

        Game.set("scoreDisplay", 100);
        Game.set("worldScrollY", 100 << 11);
        Game.call("loadScores", 0);
        Game.call("addScore", 0, "zed", 200, 0, 0, "");
        Image screen = Image.createImage(240, 320);
        Game.set("graphics", screen.getGraphics());
        Game.call("drawHighScores", 0, Game.call("themedFrame", 0xB1));
        int y = (Integer) Game.call("toScreenY", (200 << 11) - (100 << 11));
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 236, y, 1, 1);
        assertNotEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, 236, y + 40, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }
}
