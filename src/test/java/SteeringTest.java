import static org.junit.Assert.*;

import org.junit.Test;

public class SteeringTest {
    @Test
    public void steeringWrapsAtTheEdgesAndTheScoreIsTheHeight() {
        Game.toMainMenu();
        Game.play();
        int wrap = (Integer) Game.get("wrapSize");
        int start = (Integer) Game.get("menuColor");
        Game.press(Game.RIGHT);
        Game.sleep(150);
        assertTrue((Integer) Game.get("menuColor") > start);
        Game.waitFor("the wrap at the right edge", () -> (Integer) Game.get("menuColor") < start);
        Game.release(Game.RIGHT);
        Game.press(Game.LEFT);
        int x = (Integer) Game.get("menuColor");
        Game.sleep(150);
        assertTrue((Integer) Game.get("menuColor") < x);
        Game.waitFor("the wrap at the left edge", () -> (Integer) Game.get("menuColor") > wrap / 2 + wrap / 4);
        Game.release(Game.LEFT);
        assertTrue((Integer) Game.get("menuColor") <= wrap);
        Game.waitFor("a climb", () -> (Integer) Game.get("scoreDisplay") > 100);
    }
}
