import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CollisionRulesTest {
    static final int X = 327680, Y = 400000;

    @BeforeClass
    public static void frozenGame() {
        Game.toMainMenu();
        Game.play();
        Game.freeze();
    }

    private static int stat(int i) {
        return ((int[]) Game.get("statCounters"))[i];
    }

    private static int flags() {
        return (Integer) Game.get("activeFlags");
    }

    private static Platform platform() {
        return ((Platform[]) Game.get("platforms"))[0];
    }

    private static Enemy enemy() {
        return ((Enemy[]) Game.get("enemies"))[0];
    }

    // the player falls onto a lone platform of these flags
    private static boolean land(int flags) {
        Game.call("resetPlatforms");
        Game.set("worldScrollY", 0);
        Game.set("activeFlags", 0);
        Game.call("addPlatform", X, Y, flags, 0, 0);
        Game.set("playerX", X);
        Game.set("playerY", platform().y);
        Game.set("playerVelY", -100000);
        return (Boolean) Game.call("checkCollisions");
    }

    // the player meets a lone enemy of this type, moving with this vertical speed
    private static boolean meet(int type, int speed) {
        Game.call("resetPlatforms");
        Game.set("worldScrollY", 0);
        Game.set("activeFlags", 0);
        Game.set("effectCount", 0);
        Game.call("addEnemy", X, Y, type);
        Game.set("playerX", X);
        Game.set("playerY", Y - ((Integer) Game.get("playerHeight") >> 1));
        Game.set("playerVelY", speed);
        return (Boolean) Game.call("checkCollisions");
    }

    @Test
    public void plainOneUseAndBreakablePlatforms() {
        int jumps = stat(10);
        assertTrue(land(0));
        assertEquals(Game.get("boardWidth"), Game.get("playerVelY"));
        assertEquals(jumps + 1, stat(10));
        assertTrue(land(2));
        assertEquals(0x40000000, platform().flags);
        assertFalse(land(0x4000000));
        assertEquals(0x08000000, platform().flags);
        assertEquals(Game.get("elapsedTicks"), platform().time);
        Game.set("playerVelY", 100000);
        Game.set("playerY", platform().y);
        assertFalse((Boolean) Game.call("checkCollisions"));
    }

    @Test
    public void springTrampolineFlyingItemAndRocket() {
        assertTrue(land(8));
        assertEquals(Game.get("bottomEdge"), Game.get("playerVelY"));
        assertTrue((Integer) Game.get("bottomEdge") > (Integer) Game.get("boardWidth"));
        assertEquals(0x40, platform().flags);
        assertTrue(land(0x100000));
        assertEquals(4, Game.get("boostJumps"));
        assertTrue((flags() & 0x20000) != 0);
        assertTrue(land(0x200000));
        assertTrue((flags() & 0x80000) != 0);
        assertTrue(land(0x400000));
        assertTrue((flags() & 0x100000) != 0);
    }

    @Test
    public void climbAndBonusItems() {
        int climbs = stat(14), bonuses = stat(15);
        assertTrue(land(0x10));
        assertTrue((flags() & 1) != 0);
        assertEquals(climbs + 1, stat(14));
        land(0x20);
        assertTrue((flags() & 16) != 0);
        assertEquals(bonuses + 1, stat(15));
    }

    @Test
    public void enemiesGrabKnockDownAbductAndAreStomped() {
        meet(4, -100000);
        assertTrue((flags() & 256) != 0);
        int stomps = stat(7);
        meet(7, -100000);
        assertEquals(-1105920, enemy().speedY);
        assertEquals(1433600, Game.get("playerVelY"));
        assertEquals(stomps + 1, stat(7));
        meet(7, 100000);
        assertTrue((flags() & 2048) != 0);
        meet(5, 100000);
        assertTrue((flags() & 0x4000) != 0);
    }

    @Test
    public void aShotHitsTheEnemyItReaches() {
        int hits = stat(6);
        Game.call("resetPlatforms");
        Game.call("addEnemy", X, Y, 7);
        Effect shot = ((Effect[]) Game.get("effects"))[0];
        shot.x = X;
        shot.y = Y;
        Game.set("effectCount", 1);
        Game.set("activeFlags", 0);
        Game.set("playerX", 0);
        Game.call("checkCollisions");
        assertEquals(hits + 1, stat(6));
    }

    @Test
    public void shotsAimAtAnEnemyOnlyInTheAutomaticAimMode() {
        Game.call("resetPlatforms");
        Game.set("worldScrollY", 0);
        Game.set("activeFlags", 0);
        Game.set("effectCount", 0);
        Game.call("addEnemy", X + 100000, Y, 7);
        Game.set("playerX", X);
        Game.set("playerY", Y - 200000);
        byte[] ropt = (byte[]) Game.get("dataBytes");
        ropt[3] = 0;
        Game.call("launchProjectile");
        ropt[3] = 1;
        Game.call("launchProjectile");
        Effect[] shots = (Effect[]) Game.get("effects");
        assertEquals(2, Game.get("effectCount"));
        assertTrue(shots[0].speedX > 0);
        assertEquals(0, shots[1].speedX);
        assertTrue(shots[1].speedY > 0);
    }

    @Test
    public void movingBreakingFallingAndTimedPlatformsChangeOverTime() {
        int now = (Integer) Game.get("elapsedTicks");
        Game.call("resetPlatforms");
        Game.set("worldScrollY", 0);
        Game.call("addPlatform", X, Y, 4, 100000, 0);
        Game.call("addPlatform", X, Y, 0x08000000, 0, 0);
        Game.call("addPlatform", X, Y, 0x20000000, 0, 1966000);
        Game.call("addPlatform", X, Y, 256, 0, 50);
        Platform[] ring = (Platform[]) Game.get("platforms");
        ring[1].time = now - 40;
        ring[3].time = now - 60;
        int y = ring[2].y;
        Game.call("animatePlatforms", 11);
        assertTrue(ring[0].x > X);
        assertEquals(0x10000000, ring[1].flags);
        assertTrue(ring[2].y < y);
        assertEquals(0x40000000, ring[2].flags);
        assertEquals(512, ring[3].flags);
        ring[0].x = (Integer) Game.get("wrapSize");
        Game.call("animatePlatforms", 11);
        assertTrue(ring[0].speed < 0);
    }
}
