import static org.junit.Assert.*;

import org.junit.Test;

public class SoundQuestionTest {
    @Test
    public void yesTurnsTheSoundOnAfterTheLoadingScreen() {
        Game.launch("BehindCheck");
        Game.waitFor("the sound question", () -> Game.spriteIds().contains(",1000,"));
        // The question is expected to open with 1001 selected, so one UP moves to the yes answer.
        assertEquals("1001", Game.selected());
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        byte[] ropt = (byte[]) Game.get("dataBytes");
        assertEquals(1, ropt[0]);
        assertEquals(32, ropt[1]);
    }
}
