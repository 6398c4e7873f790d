import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test for each job of shared/JOBS.md, played through the running GameMidlet. */
public class JobsTest extends GameDriver {

    @Test
    public void startShowsTheLogoWritesTheDefaultSaveAndReachesTheMenu() throws Exception {
        GameDriver game = start();
        assertEquals(WHITE, game.rgb(2, 2));
        game.toMenu();
        assertEquals(0, game.menuItem());
        assertTrue(game.canvas.hasSave);
        assertArrayEquals(new int[] {4, 99, 0, 0, 0}, record1());

        GameDriver later = game.relaunch();
        later.toMenu();
        assertFalse("a later run reads the save", later.canvas.hasSave);
        assertEquals(4, later.canvas.stage);
        assertEquals(99, later.canvas.timeLeft);
    }
}
