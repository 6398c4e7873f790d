/*
 * Checks the game's rules by driving Car, Frog, PlayScreen, DrawUtil and RecordStoreUtil with
 * fixed elapsed times and asserting exact positions, counts and scores. One canvas from the
 * inherited start() is shared by every test. newPlay gives each play test a built level. Private
 * fields are read through the inherited field helper.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import datay.DrawUtil;
import datay.RecordStoreUtil;

/** The rules that the jobs rest on, each driven through the game's own classes with set times. */
public class RulesTest extends GameDriver {
    private static GameCanvas screen;

    @BeforeClass
    public static void startTheEmulator() {
        screen = start().canvas;
    }

    /** A play screen whose level is built, its cars where the level puts them. */
    private static PlayScreen newPlay() {
        PlayScreen play = new PlayScreen(screen);
        // Runs 100 ticks of 20 ms, two seconds of game time, before any test places the frog or
        // the cars.
        for (int tick = 0; tick < 100; tick++)
            play.updateScreen(20);
        return play;
    }

    private static byte state(PlayScreen play) {
        // The tests read 1 while play goes on, 2 once every goal slot is full, and 3 when the game
        // ends.
        return (Byte) field(play, "state");
    }

    @Test
    public void carsMoveInWhole80msTurnsAndWrapPastTheirMargin() {
        Car right = new Car(screen, 186, 0, 2, (byte) 1, 0);
        // Cars move only in whole 80 ms turns, so 79 ms leaves x at 186 and the next 1 ms adds one
        // 2-pixel step, to 188.
        right.update(79);
        assertEquals(186, right.getX());
        right.update(1);
        assertEquals(188, right.getX());
        // 160 ms is two more turns, which carry the car past its right margin, and it comes back
        // at -14.
        right.update(160);
        assertEquals(-14, right.getX());
        Car truck = new Car(screen, -13, 0, 2, (byte) 0, 2);
        truck.update(80);
        assertEquals("twice the margin", -15, truck.getX());
        // 560 ms is seven 80 ms turns of the leftward truck, ending at 176 after a wrap.
        truck.update(560);
        assertEquals(176, truck.getX());
    }

    @Test
    public void frogHopsInTwoTurnsWithinTheBoardAndRespawnsAfterDeath() {
        Frog frog = new Frog(screen, 93, 0);
        frog.hopBackward();
        frog.update(200);
        // A hop takes two 100 ms turns. The backward hop from row 0 ends with the frog still on
        // row 0.
        frog.update(100);
        assertEquals("no row below the bottom", 0, frog.getRow());
        frog.hopForward();
        frog.update(100);
        frog.hopLeft();
        assertEquals(0, frog.getRow());
        frog.update(100);
        assertEquals(1, frog.getRow());
        assertEquals("a hop is ignored mid-hop", 93, frog.getPosX());
        // setPosX clamps x into 18..158, so 8 becomes 18 and 168 becomes 158.
        frog.setPosX(8);
        assertEquals(18, frog.getPosX());
        frog.setPosX(168);
        assertEquals(158, frog.getPosX());

        frog.die();
        frog.hopForward();
        // A dead frog ignores hops. It stays dead through ten 100 ms turns and respawns on the
        // eleventh at row 0, x 93.
        for (int turn = 0; turn < 10; turn++)
            frog.update(100);
        assertFalse(frog.isAlive());
        frog.update(100);
        assertTrue(frog.isAlive());
        assertEquals(0, frog.getRow());
        assertEquals(93, frog.getPosX());
        assertEquals(3, frog.getLives());

        frog.setLives(0);
        frog.drown();
        for (int turn = 0; turn < 11; turn++)
            frog.update(100);
        assertEquals(-1, frog.getLives());
        assertFalse("no lives left", frog.isAlive());
    }

    @Test
    public void playKeysHopTheFrogAndNotSidewaysOnTheTopRows() {
        PlayScreen play = newPlay();
        // Each pair is a key code and the frog state it should give. States 3 and 4 are the
        // sideways hops, which must leave state 0 on rows 6 and 7.
        short[][] keyAndHop = {{1, 1}, {50, 1}, {2, 2}, {56, 2}, {3, 3}, {52, 3}, {4, 4}, {54, 4}};
        for (short[] pair : keyAndHop)
            for (int row = 5; row <= 7; row++) {
                play.frog = new Frog(screen, 93, row);
                play.handleKey(pair[0]);
                boolean sideways = pair[1] > 2;
                assertEquals(row > 5 && sideways ? 0 : pair[1], play.frog.state);
            }
    }

    @Test
    public void normalizeKeyMapsDeviceCodesToTheGameKeys() {
        // Negative device codes -1 to -7 map to 1 to 7, and -50 maps to 50. The positive codes
        // listed map to themselves.
        short[][] codeAndKey = {{-1, 1}, {-2, 2}, {-3, 3}, {-4, 4}, {-5, 5}, {-6, 6}, {-7, 7},
            {1, 1}, {4, 4}, {48, 48}, {53, 53}, {57, 57}, {-50, 50}, {7, 7}};
        for (short[] pair : codeAndKey)
            assertEquals(pair[1], DrawUtil.normalizeKey(pair[0]));
    }

    @Test
    public void recordStoreUtilWritesAndReadsInts() {
        RecordStoreUtil.openStore("RulesTest", true);
        assertTrue(RecordStoreUtil.isEmpty());
        RecordStoreUtil.writeInts(1, new int[] {7, 7});
        // Writing record 1 again replaces its two ints with three.
        RecordStoreUtil.writeInts(1, new int[] {1, -2, 300000});
        assertFalse(RecordStoreUtil.isEmpty());
        int[] values = {9, 9, 9, 9};
        RecordStoreUtil.readInts(1, values);
        assertArrayEquals("a short record leaves the rest", new int[] {1, -2, 300000, 9}, values);
        RecordStoreUtil.readInts(2, values);
        assertArrayEquals("a missing record leaves all", new int[] {1, -2, 300000, 9}, values);
        RecordStoreUtil.closeStore();
    }

    @Test
    public void carsKillOnRowsOneToFiveOnlyWithinReach() {
        PlayScreen play = newPlay();
        Car[] cars = (Car[]) field(play, "actors");
        for (int row = 1; row <= 5; row++)
            for (int which = 0; which < 2; which++) {
                // Rows 1 to 5 each own two actors, at indices 2·row-2 and 2·row-1.
                Car car = cars[2 * row - 2 + which];
                int reach = car.getHalfWidth() + 8;
                // Both cars of the row are parked at 176 so that only the tested car can touch the
                // frog.
                cars[2 * row - 2].setX(176);
                cars[2 * row - 1].setX(176);
                play.frog = new Frog(screen, 93, row);
                car.setX(93 + reach);
                play.updateScreen(1);
                assertTrue(play.frog.isAlive());
                // At 93 + reach the frog lives, while at 93 - reach + 1 it dies. The reach is one
                // pixel longer on the left side.
                car.setX(93 - reach + 1);
                play.updateScreen(1);
                assertFalse("row " + row, play.frog.isAlive());
            }
    }

    @Test
    public void theRiverRowNeedsALogUnderTheFrog() {
        PlayScreen play = newPlay();
        Car[] logs = (Car[]) field(play, "actors");
        for (int which = 10; which < 12; which++) {
            logs[10].setX(176);
            logs[11].setX(176);
            play.frog = new Frog(screen, 93, 6);
            // Actors 10 and 11 are the row-6 logs. A log at x 72 holds the frog, one at 71 does
            // not, and the held frog keeps x 93.
            logs[which].setX(93 - 21);
            play.updateScreen(1);
            assertTrue(play.frog.isAlive());
            assertEquals(93, play.frog.getPosX());
            logs[which].setX(93 - 22);
            play.updateScreen(1);
            assertFalse(play.frog.isAlive());
        }
    }

    /** Puts the frog on the goal row at x and lets the nine checks of its landing run. */
    private static void land(PlayScreen play, int x) {
        play.frog = new Frog(screen, x, 7);
        for (int check = 0; check < 8; check++)
            play.updateScreen(1);
        assertTrue("judged on the ninth check", play.frog.isAlive());
        play.updateScreen(1);
        assertFalse(play.frog.isAlive());
    }

    @Test
    public void goalSlotsFillInOrderAndEachLevelEndsWhenAllAreFull() {
        PlayScreen play = newPlay();
        // x 73 fills the first slot. The score gains 10 for the slot plus the 99 seconds left.
        land(play, 73);
        assertEquals(1, play.filledSlots);
        assertEquals(2, state(play));
        assertEquals("10 for the slot, then the countdown", 10 + 99, play.score);

        DrawUtil.musicOn = true;
        // With music on, key 5 starts the player. stopMusic then sets state 1 with the slots
        // emptied.
        play.handleKey((short) 5);
        assertEquals(Player.STARTED, play.player.getState());
        DrawUtil.musicOn = false;
        play.stopMusic();
        assertEquals(1, state(play));
        assertEquals(0, play.filledSlots);
        land(play, 53);
        assertEquals(1, play.filledSlots);
        assertEquals(1, state(play));
        // After the slot at 53 is filled, a landing at 43 adds no slot and costs no life.
        land(play, 43);
        assertEquals("the left slot is full", 1, play.filledSlots);
        assertEquals(3, play.frog.getLives());
        land(play, 113);
        assertEquals(2, state(play));
        // The second level-ending landing adds 20 for its slot and another 99 seconds to the
        // earlier 109.
        assertEquals(109 + 20 + 99, play.score);

        play.handleKey((short) 53);
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(1, state(play));
            land(play, 43 + 40 * slot);
            assertEquals(slot + 1, play.filledSlots);
        }
        assertEquals(2, state(play));
    }

    @Test
    public void theCountdownFallsOnceASecondAndAtZeroEndsTheGame() {
        PlayScreen play = newPlay();
        // 999 ms leaves timeLeft at 99, and the next 1 ms completes a second and drops it to 98.
        play.updateScreen(999);
        assertEquals(99, play.timeLeft);
        play.updateScreen(1);
        assertEquals(98, play.timeLeft);
        play.timeLeft = 1;
        play.score = 10;
        play.updateScreen(1000);
        assertEquals(3, state(play));
        assertEquals("the score keeps its total", 10, play.score);

        PlayScreen noLives = newPlay();
        // Lives at -1 end the game on the next update, and the 99 seconds left are added to the
        // score.
        noLives.frog.setLives(-1);
        noLives.score = 10;
        noLives.updateScreen(1);
        assertEquals(3, state(noLives));
        assertEquals("the countdown left is added", 10 + 99, noLives.score);
    }
}
