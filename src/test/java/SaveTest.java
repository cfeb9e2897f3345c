import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The save on each map load (store "3win") and Continue after a restart. The record stores live in
 * memory for the whole class, so the case without a store runs first.
 */
@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void aWithoutAStoreReadGameIsFalseAndLeavesTheFighter() throws Exception {
        Play.toMainMenu();
        FighterActor fighter = new FighterActor(0);
        fighter.stats[8] = 77;
        assertFalse(GameData.readGame(fighter));
        assertEquals(77, fighter.stats[8]);
    }

    @Test
    public void bContinueAfterARestartBringsBackWhatTheMapLoadSaved() throws Exception {
        Play.newGame();
        FighterActor heroine = GameState.players[0];
        heroine.stats[8] = 4321;
        heroine.stats[7] = 3;
        heroine.counters[1] = 2;
        heroine.weapon = 2;
        TaskManager.taskStatus[0] = 2;
        TaskManager.taskStatus[1] = 1;
        TaskManager.currentTask = 1;
        DemoPlayer.demoFlags[3] = 1;
        GameState.coins = 150;
        GameState.weaponIndex = 2;
        GameState.weaponSlots = 3;
        GameScreen.skillLevels[7] = 1;
        FighterActor.bonusStats[1] = 20;
        // What the world map does for node 5: its map loads, and its scene build saves the game.
        GameState.worldNode = 5;
        GameState.mapId = TaskManager.taskAux[5][0];
        GameState.changeScene(0);
        waitForField(GameState.mapId);

        // A restart starts every static afresh: map 0, nothing bought, no tasks, no flags, no enemy table.
        GameState.mapId = 0;
        GameState.coins = 0;
        GameState.weaponIndex = 1;
        GameState.weaponSlots = 1;
        TaskManager.taskStatus = new byte[30];
        TaskManager.currentTask = -1;
        DemoPlayer.demoFlags = new byte[DemoPlayer.demoFlags.length];
        GameScreen.skillLevels = new byte[GameScreen.skillLevels.length];
        FighterActor.bonusStats[1] = 0;
        GameData.enemyData = null;
        toMainMenu();
        choose(1);
        waitForField(0);

        assertNotSame(heroine, GameState.players[0]);
        assertEquals(4321, GameState.players[0].stats[8]);
        assertEquals(3, GameState.players[0].stats[7]);
        assertEquals(2, GameState.players[0].counters[1]);
        assertEquals(2, GameState.players[0].weapon);
        assertEquals(2, TaskManager.taskStatus[0]);
        assertEquals(1, TaskManager.taskStatus[1]);
        assertEquals(1, TaskManager.currentTask);
        assertEquals(1, DemoPlayer.demoFlags[3]);
        assertEquals(150, GameState.coins);
        assertEquals(2, GameState.weaponIndex);
        assertEquals(3, GameState.weaponSlots);
        assertEquals(1, GameScreen.skillLevels[7]);
        assertEquals(20, FighterActor.bonusStats[1]);
        assertEquals(5, GameState.worldNode);
    }

    /** Waits for the loading screen, then for the field of the map. */
    static void waitForField(final int map) throws Exception {
        assertEquals(true, Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 7;
            }
        }, 5000));
        assertEquals(true, Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mapId == map && GameState.mainState == 4 && GameState.gameState == 0
                        && GameState.players[0].isActive();
            }
        }, 15000));
    }

    /** Pause, the system tab, quit the game, yes. */
    static void toMainMenu() throws Exception {
        for (int i = 0; i < 20 && GameState.gameState != 2; i++) {
            Play.press(Play.LEFT_SOFT);
        }
        for (int i = 0; i < 4; i++) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.FIRE);
        for (int i = 0; i < 4; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.press(Play.LEFT_SOFT);
        assertEquals(true, Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 3;
            }
        }, 5000));
    }

    /** Turns the main menu's carousel to the entry and confirms it. */
    static void choose(int entry) throws Exception {
        for (int i = 0; i < 7 && GameState.pendingAction != entry; i++) {
            Play.press(Play.RIGHT);
            Thread.sleep(500);
        }
        assertEquals(entry, GameState.pendingAction);
        Play.press(Play.FIRE);
    }
}
