import static org.junit.Assert.*;

import org.junit.Test;

public class CarouselTest {
    private static int mode() {
        return ((byte[]) Game.get("dataBytes"))[5];
    }

    @Test
    public void leftAndRightStepThroughTheFiveModes() {
        Game.toMainMenu();
        int first = mode();
        for (int i = 1; i <= 5; i++) {
            Game.key(Game.RIGHT);
            final int want = (first + i) % 5;
            Game.waitFor("mode " + want, () -> mode() == want);
        }
        Game.key(Game.LEFT);
        Game.waitFor("mode back", () -> mode() == (first + 4) % 5);
    }
}
