import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void theLinkIsHandedToTheHostThenTheGameQuits() {
        Game.toMainMenu();
        Game.catchRequests();
        Game.toMoreMenu();
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(11, Game.menu());
        Game.key(Game.FIRE);
        Game.waitFor("the game to stop", () -> Game.get("gameThread") == null);
        assertEquals("[http://www.game-portal.example/H_NOKS60E3X1/?mb=1&cid=1]", Game.requests.toString());
    }
}
