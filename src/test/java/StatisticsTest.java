import static org.junit.Assert.*;

import org.junit.Test;

public class StatisticsTest {
    @Test
    public void theStatisticsPageListsEachCounterWithItsLabel() {
        Game.toMainMenu();
        int[] stats = (int[]) Game.get("statCounters");
        // The counters are written straight into the live array, so the page must read them when
        // it is built.
        stats[0] = 3;
        stats[1] = 1250;
        stats[2] = 3725;
        Game.toMoreMenu();
        // Menu 5 is expected here, and FIRE on its first entry opens page 6.
        assertEquals(5, Game.menu());
        Game.key(Game.FIRE);
        assertEquals(6, Game.menu());
        String text = (String) Game.call("buildStatsText");
        String[] strings = (String[]) Game.get("stringTable");
        assertTrue(text, text.contains(strings[45] + ": 3"));
        assertTrue(text, text.contains(strings[46] + ": 1250"));
        // 3725 must be shown with hours first, starting with 1h.
        assertTrue(text, text.contains(strings[47] + ": 1h"));
        // Only the presence of label 64 is checked here.
        assertTrue(text, text.contains(strings[64] + ": "));
    }
}
