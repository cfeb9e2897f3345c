import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The pause menu on the field of map 1, a new game started with the music on. */
@RunWith(MidpRunner.class)
public class PauseTest {
    @Before
    public void onTheField() throws Exception {
        if (GameState.mainState != 4) {
            new MenuTest().toMainMenuWithMusic();
            Play.newGame();
        }
        for (int i = 0; i < 3 && GameState.gameState == 2; i++) {
            Play.press(Play.RIGHT_SOFT);
        }
        assertEquals(4, GameState.mainState);
        assertEquals(0, GameState.gameState);
    }

    @Test
    public void tabsOpenTheirPagesAndReturn() throws Exception {
        pause();
        assertEquals(0, GameScreen.sceneId);
        for (int i = 0; i < 5; i++) {
            Play.press(Play.RIGHT);
        }
        assertEquals(4, GameState.subState);
        Play.press(Play.FIRE);
        assertEquals(8, GameScreen.sceneId);
        select(4);
        Play.press(Play.DOWN);
        assertEquals(0, GameState.submenuIndex);
        Play.press(Play.UP);
        assertEquals(4, GameState.submenuIndex);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameScreen.sceneId);
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        assertEquals(1, GameState.subState);
        Play.press(Play.LEFT_SOFT);
        assertEquals(10, GameScreen.sceneId);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(11, GameScreen.sceneId);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.gameState);
    }

    /** Equipment: rows 0..8 and the weapon and armour tabs, with the pictures the page draws. */
    @Test
    public void equipmentPageMovesWithinItsRowsAndTabs() throws Exception {
        pause();
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(11, GameScreen.sceneId);
        assertNotNull(GameScreen.hudImages[6]);
        assertNotNull(GameScreen.iconImages[26]);
        for (int i = 0; i < 10; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(8, GameScreen.selectedItem);
        Play.press(Play.RIGHT);
        assertEquals(1, GameScreen.shopTab);
        assertEquals(0, GameScreen.selectedItem);
        Play.press(Play.RIGHT);
        assertEquals(1, GameScreen.shopTab);
        Play.press(Play.LEFT);
        assertEquals(0, GameScreen.shopTab);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.gameState);
    }

    /**
     * A point is needed, a slot stops at level 2, and only the first 2 * (rank + 1) slots open,
     * rank = (level - 1) / 2.
     */
    @Test
    public void skillUpgradeNeedsAPointAndKeepsToTheLevelAndRankLimits() throws Exception {
        final FighterActor heroine = GameState.players[0];
        pause();
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(10, GameScreen.sceneId);
        assertEquals(0, heroine.counters[24]);
        short maxHp = heroine.stats[11];
        Play.press(Play.FIRE);
        assertEquals(10, GameScreen.sceneId);
        assertEquals(0, GameScreen.skillLevels[0]);
        assertEquals(maxHp, heroine.stats[11]);

        // Experience for two level-ups, added as a kill adds it: level 3, two points, rank 1.
        heroine.addStat(6, heroine.stats[16]);
        heroine.addStat(6, heroine.stats[16]);
        assertEquals(3, heroine.stats[7]);
        maxHp = heroine.stats[11];
        Play.press(Play.FIRE);
        assertEquals(12, GameScreen.sceneId);
        assertEquals(1, GameScreen.skillLevels[0]);
        assertEquals(maxHp + 20, heroine.stats[11]);
        assertEquals(1, heroine.counters[24]);
        Play.press(Play.FIRE);
        assertEquals(10, GameScreen.sceneId);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(2, GameScreen.skillLevels[0]);
        assertEquals(0, heroine.counters[24]);

        heroine.addStat(6, heroine.stats[16]);
        assertEquals(1, heroine.counters[24]);
        Play.press(Play.FIRE);
        assertEquals(10, GameScreen.sceneId);
        assertEquals(2, GameScreen.skillLevels[0]);
        assertEquals(1, heroine.counters[24]);
        // Level 4 is still rank 1: slots 0-3 open, slot 4 stays locked.
        for (int i = 0; i < 4; i++) {
            Play.press(Play.RIGHT);
        }
        assertEquals(4, GameScreen.selectedSkill);
        Play.press(Play.FIRE);
        assertEquals(0, GameScreen.skillLevels[4]);
        assertEquals(1, heroine.counters[24]);
        Play.press(Play.LEFT);
        short partnerMaxHp = GameState.players[1].stats[11];
        Play.press(Play.FIRE);
        assertEquals(1, GameScreen.skillLevels[3]);
        assertEquals(partnerMaxHp + 20, GameState.players[1].stats[11]);
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.gameState);
    }

    /** Settings in the pause menu switch the field's track 1. */
    @Test
    public void settingsPageSwitchesTheFieldMusic() throws Exception {
        assertTrue(GameData.musicPlaying[1]);
        system(2);
        assertEquals(3, GameScreen.sceneId);
        Play.press(Play.RIGHT);
        assertFalse(GameData.musicPlaying[1]);
        Play.press(Play.LEFT);
        assertTrue(GameData.musicPlaying[1]);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(8, GameScreen.sceneId);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.gameState);
    }

    /** Quit game asks first; yes leads to the main menu and its music. */
    @Test
    public void returnToTheMainMenuFromPlay() throws Exception {
        system(4);
        assertEquals(13, GameScreen.sceneId);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(8, GameScreen.sceneId);
        Play.press(Play.FIRE);
        Play.press(Play.LEFT_SOFT);
        assertEquals(3, GameState.mainState);
        assertEquals(0, MenuTest.screen());
        assertTrue(GameData.musicPlaying[0]);
        assertFalse(GameData.musicPlaying[1]);
    }

    /**
     * The host hides the canvas as MicroEmulator does when its window is minimised and restored
     * (pauseApp, then startApp sets the canvas again): the wait screen shows and the music stops;
     * a second hide keeps the state to return to; a key resumes the field and its music.
     */
    @Test
    public void interruptionShowsTheWaitScreenAndAKeyResumes() throws Exception {
        assertTrue(GameData.musicPlaying[1]);
        hide();
        assertEquals(6, GameState.mainState);
        assertFalse(GameData.musicPlaying[1]);
        hide();
        assertEquals(6, GameState.mainState);
        Play.press(Play.FIRE);
        assertEquals(4, GameState.mainState);
        assertEquals(0, GameState.gameState);
        assertTrue(GameData.musicPlaying[1]);
    }

    /** What MicroEmulator's window does on minimise and restore, through the emulator's own MIDletBridge. */
    static void hide() throws Exception {
        ClassLoader host = FightMIDlet.midlet.getClass().getSuperclass().getClassLoader();
        Object access = Class.forName("org.microemu.MIDletBridge", true, host)
                .getMethod("getMIDletAccess", new Class[] {MIDlet.class}).invoke(null, new Object[] {FightMIDlet.midlet});
        Class accessType = Class.forName("org.microemu.MIDletAccess", true, host);
        accessType.getMethod("pauseApp", new Class[0]).invoke(access, new Object[0]);
        accessType.getMethod("startApp", new Class[0]).invoke(access, new Object[0]);
        // setCurrent's event queues the hide behind it, so the hide is done after two turns of the queue.
        final Display display = Display.getDisplay(FightMIDlet.midlet);
        final boolean[] done = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                display.callSerially(new Runnable() {
                    public void run() {
                        done[0] = true;
                    }
                });
            }
        });
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return done[0];
            }
        }, 3000);
    }

    /** Opens the pause menu (refused during the fade-in, so it is pressed until it opens). */
    static void pause() throws Exception {
        for (int i = 0; i < 20 && GameState.gameState != 2; i++) {
            Play.press(Play.LEFT_SOFT);
        }
        assertEquals(2, GameState.gameState);
    }

    /** Pause, the system tab, then the entry of its list. */
    static void system(int entry) throws Exception {
        pause();
        for (int i = 0; i < 4; i++) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.FIRE);
        assertEquals(8, GameScreen.sceneId);
        select(entry);
        Play.press(Play.FIRE);
    }

    /** Moves down the system list, which wraps, to the entry. */
    static void select(int entry) throws Exception {
        for (int i = 0; i < 5 && GameState.submenuIndex != entry; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(entry, GameState.submenuIndex);
    }
}
