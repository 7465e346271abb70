import static org.junit.Assert.*;

import org.junit.Test;

public class HudTest {
    @Test
    public void theScoreIsShownWithItsThousandsSeparator() {
        Game.toMainMenu();
        Game.play();
        Game.freeze();
        Game.set("scoreDisplay", 1234567);
        Game.call("drawHud");
        String shown = new String((char[]) Game.get("charBuffer"));
        assertTrue(shown, shown.endsWith("1" + ((String[]) Game.get("stringTable"))[35] + "234,567"));
        assertEquals("9,876", Game.call("insertSeparators", "9876", ","));
    }
}
