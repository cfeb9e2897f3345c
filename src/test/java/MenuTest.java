/*
 * Uses the main menu's entries as a player does and reads the private fields of GameState,
 * GameScreen and GameData by reflection through get. Before each test, toMainMenuWithMusic brings
 * the game to mainState 3 with screen 0. On the first run it takes the sound prompt with the left
 * soft key and keeps that prompt's Player so the music test can check that it was closed. Tests
 * run in name order, a to e, and e ends the game thread and the MIDlet, so nothing can follow it.
 * choose turns the seven-entry carousel the short way and waits for each scroll to settle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The main menu's entries as a player uses them, with the music switched on at the sound prompt.
 * The exit test ends the MIDlet, so it runs last.
 */
@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /** The sound prompt's music, which the roll logo stops and drops. */
    static Player promptMusic;

    @Before
    public void toMainMenuWithMusic() throws Exception {
        // Once at the title, later tests skip the prompt; only the first run waits for mainState 1
        // and answers it.
        if (GameState.mainState != 3) {
            Play.waitFor(new Play.Until() {
                public boolean reached() {
                    return GameState.mainState == 1;
                }
            }, 5000);
            Play.press(Play.LEFT_SOFT);
            // Taken right after the prompt key, while the track is still in the array, so its
            // CLOSED state can be checked after the roll logo.
            promptMusic = ((Player[]) get(GameData.class, "musicPlayers", null))[2];
            Play.waitFor(new Play.Until() {
                public boolean reached() {
                    return GameState.mainState == 3;
                }
            }, 30000);
        }
        assertEquals(3, GameState.mainState);
        assertEquals(0, screen());
    }

    @Test
    public void aContinueWithoutSaveShowsNoRecordAndTheRightSoftKeyReturns() throws Exception {
        choose(1);
        assertEquals(2, screen());
        assertNotNull(GameData.stringTable[15][37]);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, screen());
        assertEquals(3, GameState.mainState);
    }

    @Test
    public void bHelpScrollsAndStopsAtBothEnds() throws Exception {
        choose(4);
        assertEquals(5, screen());
        // The top offset that shows the last page. Pressing two more times than that in each
        // direction proves the offset stops at both ends.
        int last = GameScreen.textLines.length - GameScreen.visibleLineCount;
        assertTrue("help longer than one page", last > 0);
        for (int i = 0; i < last + 2; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(last, listOffset());
        for (int i = 0; i < last + 2; i++) {
            Play.press(Play.UP);
        }
        assertEquals(0, listOffset());
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, screen());
    }

    @Test
    public void cAboutShowsTheInfoAndReturns() throws Exception {
        choose(5);
        assertEquals(6, screen());
        assertEquals(5, ((String[]) get(GameScreen.class, "infoLines", null)).length);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, screen());
    }

    /** Left starts track 0 only when it is stopped, right stops it only when it plays. */
    @Test
    public void dMusicSwitchOnlyStartsAStoppedTrackAndStopsAPlayingOne() throws Exception {
        Player menuMusic = ((Player[]) get(GameData.class, "musicPlayers", null))[0];
        // By the main menu, the prompt's track has been closed, and track 0 plays because the
        // prompt was answered with music on.
        assertEquals(Player.CLOSED, promptMusic.getState());
        assertTrue(GameData.musicPlaying[0]);
        choose(3);
        assertEquals(4, screen());
        Play.press(Play.RIGHT);
        assertFalse(GameData.musicPlaying[0]);
        assertTrue(soundOff());
        assertFalse(menuMusic.getState() == Player.STARTED);
        // A second RIGHT while stopped leaves the track stopped; the second LEFT below likewise
        // leaves a playing track alone.
        Play.press(Play.RIGHT);
        assertFalse(GameData.musicPlaying[0]);
        Play.press(Play.LEFT);
        assertTrue(GameData.musicPlaying[0]);
        assertFalse(soundOff());
        assertEquals(Player.STARTED, menuMusic.getState());
        Play.press(Play.LEFT);
        assertTrue(GameData.musicPlaying[0]);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, screen());
    }

    /** No on the exit page returns; yes, then quit on "more games", ends the game thread and the MIDlet. */
    @Test
    public void eExitEndsTheGameThreadAndTheMidlet() throws Exception {
        // Found before the exit, since afterwards no thread's stack holds GameState.run.
        Thread game = gameThread();
        choose(6);
        assertEquals(9, screen());
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, screen());
        choose(2);
        // From entry 2 the left soft key reaches screen 3 with the menu music stopped, and the
        // right soft key there ends the run.
        Play.press(Play.LEFT_SOFT);
        assertEquals(3, screen());
        assertFalse(GameData.musicPlaying[0]);
        Play.press(Play.RIGHT_SOFT);
        assertFalse(GameState.running);
        // Waits up to 5 s for the loop to see running cleared and return.
        game.join(5000);
        assertFalse(game.isAlive());
        // FightMIDlet.quit: notifyDestroyed marks the MIDlet destroyed.
        assertEquals(Boolean.TRUE, get(FightMIDlet.class.getSuperclass(), "destroyed", FightMIDlet.midlet));
    }

    /** Turns the carousel to the entry (the short way) and confirms it. */
    static void choose(final int entry) throws Exception {
        while (GameState.pendingAction != entry) {
            // (entry - pendingAction + 7) % 7 is the number of RIGHT steps to the entry. Up to 3
            // goes right, otherwise left. From 5 to 1 it is 3, so RIGHT; from 0 to 6 it is 6, so
            // one LEFT.
            Play.press((entry - GameState.pendingAction + 7) % 7 <= 3 ? Play.RIGHT : Play.LEFT);
            // Waits for the scroll animation, so the next comparison reads the settled index.
            Play.waitFor(new Play.Until() {
                public boolean reached() {
                    return !GameScreen.scrollLeftPending && !GameScreen.scrollRightPending;
                }
            }, 3000);
        }
        Play.press(Play.FIRE);
    }

    static Thread gameThread() {
        // Scans every live thread's stack for a frame of GameState.run.
        for (Object t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] stack = ((Thread) t).getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("GameState") && stack[i].getMethodName().equals("run")) {
                    return (Thread) t;
                }
            }
        }
        throw new AssertionError("no game thread");
    }

    static int screen() throws Exception {
        return ((Integer) get(GameScreen.class, "screenState", null)).intValue();
    }

    static int listOffset() throws Exception {
        // listOffset and musicOff belong to the GameScreen instance held in
        // GameState.sceneManager, while screenState is static and is read with null.
        return ((Integer) get(GameScreen.class, "listOffset", sceneManager())).intValue();
    }

    /** GameScreen.musicOff, which is true while the music is off. */
    static boolean soundOff() throws Exception {
        return ((Boolean) get(GameScreen.class, "musicOff", sceneManager())).booleanValue();
    }

    static Object sceneManager() throws Exception {
        return get(GameState.class, "sceneManager", null);
    }

    /** A private field of the game, read as the screens read it. */
    static Object get(Class owner, String name, Object of) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // With of null, only a static field can be read.
        return f.get(of);
    }
}
