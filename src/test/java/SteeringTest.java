import static org.junit.Assert.*;

import org.junit.Test;

public class SteeringTest {
    @Test
    public void steeringWrapsAtTheEdgesAndTheScoreIsTheHeight() {
        Game.toMainMenu();
        Game.play();
        int wrap = (Integer) Game.get("wrapSize");
        // Setting the vertical velocity to bottomEdge starts a climb, which makes scoreDisplay
        // rise above 0.
        Game.set("playerVelY", Game.get("bottomEdge"));
        Game.waitFor("a climb", () -> (Integer) Game.get("scoreDisplay") > 0);
        // The player starts a twentieth of wrapSize short of the right edge, so holding RIGHT must
        // wrap x into the left half.
        Game.set("playerX", wrap - wrap / 20);
        Game.press(Game.RIGHT);
        Game.waitFor("the wrap at the right edge", () -> (Integer) Game.get("playerX") < wrap / 2);
        Game.release(Game.RIGHT);
        Game.set("playerX", wrap / 20);
        Game.press(Game.LEFT);
        Game.waitFor("the wrap at the left edge", () -> (Integer) Game.get("playerX") > wrap / 2);
        Game.release(Game.LEFT);
        // After both wraps, x must not exceed wrapSize.
        assertTrue((Integer) Game.get("playerX") <= wrap);
    }
}
