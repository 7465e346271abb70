import static org.junit.Assert.*;

import org.junit.Test;

public class OnlineScoresTest {
    @Test
    public void theBestScoreIsSentWithAKeptUserIdThenTheGameQuits() {
        Game.toMainMenu();
        Game.catchRequests();
        Game.toMoreMenu();
        assertEquals(",17,18,11,", Game.spriteIds());
        Game.key(Game.RIGHT_SOFT);

        Game.call("addScore", 0, "bob", 1234, 0, 0, "");
        Game.key(Game.FIRE);
        assertEquals(",17,25,18,11,", Game.spriteIds());
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(10, Game.menu());
        assertTrue((String) Game.get("savedLayoutText"), ((String) Game.get("savedLayoutText")).contains("1234"));
        Game.key(Game.FIRE);
        Game.waitFor("the request", () -> Game.requests.size() > 0);
        String url = Game.requests.get(0);
        assertTrue(url, url.startsWith("http://www.game-portal.example/H_NOKS60E3X1/?request="));
        String id = (String) Game.get("messageText");
        String plain = "i" + id + "_o1_s01234";
        plain = plain + "_z" + Game.call("hashString", plain);
        assertEquals("http://www.game-portal.example/H_NOKS60E3X1/?request=" + Game.call("encodeUrl", plain, 27), url);
        Game.waitFor("the game to stop", () -> Game.get("gameThread") == null);
        Game.set("messageText", null);
        Game.call("loadUserId");
        assertEquals(id, Game.get("messageText"));
    }

}
