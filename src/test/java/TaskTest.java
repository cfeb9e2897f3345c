import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Tasks: the task board in the city, progress on the field, the result screen and its rewards.
 */
@RunWith(MidpRunner.class)
public class TaskTest {
    @Before
    public void start() throws Exception {
        if (GameState.mainState != 3 && GameState.mainState != 4) {
            Play.toMainMenu();
        }
        if (GameState.mainState == 3) {
            Play.newGame();
        }
    }

    /** Waits for the given main state and sub-screen; false when they never came. */
    static boolean reach(final int mainState, final int gameState) throws InterruptedException {
        return Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == mainState && GameState.gameState == gameState;
            }
        }, 15000);
    }

    /** Loads a map as a door or the world map does (EventDispatcher event 3), through the loading screen. */
    static void load(int map) throws InterruptedException {
        GameState.mapId = map;
        GameState.spawnIndex = 0;
        GameState.changeScene(0);
        loaded();
    }

    /** Waits through the closing wipe and the loading screen to the field. */
    static void loaded() throws InterruptedException {
        reach(7, 0);
        assertTrue(reach(4, 0));
    }

    /** A new game's tasks (GameState.resetGame), with the city tutorial, tasks 0 to 4, done. */
    static void tutorialDone() {
        TaskManager.taskStatus = new byte[30];
        for (int i = 0; i < 5; i++) {
            TaskManager.taskStatus[i] = 2;
        }
        TaskManager.activeCount = 6;
        TaskManager.currentTask = -1;
    }

    /** Picks a task on the board and accepts it: confirm opens the detail, confirm accepts, any key leaves. */
    static void accept(int task) throws InterruptedException {
        GameState.setGameState(15);
        TaskManager.selection = (byte) task;
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(22, GameState.gameState);
        Play.press(Play.FIRE);
    }

    /** Walks the heroine with the key held until the condition holds. */
    static boolean walk(int key, Play.Until until) throws InterruptedException {
        StaticObject.game.keyPressed(key);
        boolean reached = Play.waitFor(until, 15000);
        StaticObject.game.keyReleased(key);
        return reached;
    }

    /** The text the game draws on its current screen, one string a line. */
    static String drawn() {
        final StringBuffer text = new StringBuffer();
        StaticObject.game.paint(new Graphics() {
            public void setFont(Font font) {
            }

            public void setColor(int rgb) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }
        });
        return text.toString();
    }

    @Test
    public void aTaskIsTakenAtTheBoardAndASecondOneIsRefused() throws Exception {
        load(0);
        TaskManager.taskStatus = new byte[30];
        TaskManager.currentTask = -1;
        TaskManager.selection = 0;
        TaskManager.activeCount = 4;
        assertTrue(walk(Play.RIGHT, new Play.Until() {
            public boolean reached() {
                return GameState.askTaskBoard;
            }
        }));
        Play.press(Play.FIRE);
        assertEquals(15, GameState.gameState);
        Play.press(Play.FIRE);
        assertEquals(16, GameState.gameState);
        int gold = GameState.players[0].stats[8];
        Play.press(Play.FIRE);
        assertEquals(22, GameState.gameState);
        assertEquals(0, TaskManager.getCurrentTask());
        assertEquals(1, TaskManager.taskStatus[0]);
        assertEquals(gold + 1200, GameState.players[0].stats[8]);

        // The harmless mistake: a second task while the first is open.
        Play.press(Play.FIRE);
        assertEquals(0, GameState.gameState);
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(21, GameState.gameState);
        assertTrue(drawn().indexOf("\u60a8\u8fd8\u6709\u4efb\u52a1\u6ca1\u5b8c\u6210") >= 0);
        assertEquals(0, TaskManager.taskStatus[1]);
        Play.press(Play.FIRE);
        assertEquals(15, GameState.gameState);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.gameState);
    }

    @Test
    public void theBoardRefusesADoneTaskAndOneBeyondTheOpenSlots() throws Exception {
        load(0);
        TaskManager.taskStatus = new byte[30];
        TaskManager.taskStatus[0] = 2;
        TaskManager.activeCount = 4;
        TaskManager.currentTask = -1;
        GameState.setGameState(15);
        TaskManager.selection = 0;
        Play.press(Play.FIRE);
        assertEquals(21, GameState.gameState);
        assertTrue(drawn().indexOf("\u8be5\u4efb\u52a1\u5df2\u5b8c\u6210") >= 0);
        Play.press(Play.FIRE);
        // The cursor stops at task 4 until it is done, and then stays at 5 or above.
        TaskManager.selection = 4;
        Play.press(Play.DOWN);
        assertEquals(4, TaskManager.selection);
        tutorialDone();
        Play.press(Play.UP);
        assertEquals(5, TaskManager.selection);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(21, GameState.gameState);
        assertTrue(drawn().indexOf("\u8bf7\u5148\u5b8c\u6210\u4e0a\u9762\u7684\u4efb\u52a1") >= 0);
        Play.press(Play.FIRE);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(16, GameState.gameState);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.gameState);
    }

    @Test
    public void aKillTaskCompletesAtItsCountAndPaysItsReward() throws Exception {
        load(0);
        tutorialDone();
        // A group counted for a two-group task left unfinished does not count for this one.
        Field groups = TaskManager.class.getDeclaredField("completedGroups");
        groups.setAccessible(true);
        groups.setInt(MenuTest.get(GameState.class, "quests", null), 1);
        accept(5);
        GameState.worldNode = 5;
        load(TaskManager.taskAux[5][0]);
        assertEquals(1, TaskManager.taskStatus[5]);
        int gold = GameState.players[0].stats[8];
        // Task 5 asks for two kills of enemy type 1: fight until the result screen shows.
        long end = System.currentTimeMillis() + 60000;
        while (GameState.gameState == 0 && System.currentTimeMillis() < end) {
            FighterActor me = GameState.players[0];
            FighterActor foe = null;
            for (int i = 0; i < GameState.enemies.length; i++) {
                if (GameState.enemies[i].isActive() && GameState.enemies[i].isAlive()) {
                    foe = GameState.enemies[i];
                }
            }
            if (me.killCounts[1] == 1) {
                assertEquals(1, TaskManager.taskStatus[5]);
            }
            int dx = foe == null ? 100 : foe.properties[3] - me.properties[3];
            int dz = foe == null ? 0 : foe.properties[5] - me.properties[5];
            int key = Play.FIRE;
            if (Math.abs(dz) > 8) {
                key = dz > 0 ? Play.DOWN : Play.UP;
            } else if (Math.abs(dx) > 50) {
                key = dx > 0 ? Play.RIGHT : Play.LEFT;
            } else if (Math.abs(dx) < 20) {
                key = dx > 0 ? Play.LEFT : Play.RIGHT;
            }
            Play.press(key);
        }
        assertEquals(11, GameState.gameState);
        assertEquals(2, TaskManager.taskStatus[5]);
        assertEquals(TaskManager.taskValues[5][0], TaskManager.effects[0]);
        assertTrue(GameState.players[0].stats[8] >= gold + TaskManager.effects[0] + TaskManager.effects[1]);
        assertEquals(7, TaskManager.activeCount);

        // Page 1 (time, rating), then page 2 (rewards), then back to the city.
        Thread.sleep(1200);
        Play.press(Play.FIRE);
        assertEquals(2, GameScreen.subState);
        Thread.sleep(1200);
        Play.press(Play.FIRE);
        loaded();
        assertEquals(0, GameState.mapId);
        assertEquals(GameState.players[0].stats[11], GameState.players[0].stats[1]);
    }

    @Test
    public void rewardsFollowTheRatingTier() throws Exception {
        load(0);
        tutorialDone();
        TaskManager.taskStatus[5] = 2;
        TaskManager.activeCount = 7;
        FighterActor me = GameState.players[0];
        // {HP percent, best combo, tier}: the tier picks the bonuses and the number of items.
        int[][] cases = {{100, 80, 2}, {100, 0, 1}, {50, 0, 0}};
        for (int n = 0; n < cases.length; n++) {
            TaskManager.rewardGranted = true;
            // A level-up from the last reward refills HP a few ticks later: let it pass first.
            Thread.sleep(500);
            me.stats[1] = (short) (me.stats[11] * cases[n][0] / 100);
            me.params[4] = cases[n][1];
            int gold = me.stats[8];
            TaskManager.currentTask = 6;
            TaskManager.taskStatus[6] = 2;
            TaskManager.rewardGranted = false;
            assertTrue(Play.waitFor(new Play.Until() {
                public boolean reached() {
                    return GameState.gameState == 11;
                }
            }, 3000));
            int tier = cases[n][2];
            assertEquals(tier, TaskManager.tier);
            assertEquals(new int[] {100, 300, 500}[tier], TaskManager.effects[1]);
            assertEquals(new int[] {50, 100, 200}[tier], TaskManager.effects[3]);
            assertEquals(new int[] {50, 100, 200}[tier], TaskManager.effects[5]);
            assertEquals(gold + TaskManager.effects[0] + TaskManager.effects[1], me.stats[8]);
            assertEquals(tier, (TaskManager.effects[6] != -1 ? 1 : 0) + (TaskManager.effects[7] != -1 ? 1 : 0));
            GameState.setGameState(0);
        }
        // Task 6 pays weapon-shop points: on its result page the last purchase opens every weapon slot.
        GameState.weaponSlots = 7;
        GameState.coins = 1000;
        GameState.setGameState(11);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.weaponSlots == 9;
            }
        }, 2000));
        GameState.setGameState(0);
        // A task with two targets gives both at the top tier, each once.
        TaskManager.taskTargets[6] = new byte[] {3, 4};
        Method apply = TaskManager.class.getDeclaredMethod("applyRewards", int.class);
        apply.setAccessible(true);
        for (int n = 0; n < 10; n++) {
            me.stats[1] = me.stats[11];
            me.params[4] = 80;
            apply.invoke(MenuTest.get(GameState.class, "quests", null), 6);
            assertEquals(7, TaskManager.effects[6] + TaskManager.effects[7]);
        }
    }

    /** The pause menu's task tab shows the current task's rewards, whichever task the board showed last. */
    @Test
    public void thePauseTaskTabShowsTheCurrentTasksRewards() throws Exception {
        load(0);
        tutorialDone();
        TaskManager.taskStatus[6] = 1;
        TaskManager.currentTask = 6;
        TaskManager.selection = 7;
        PauseTest.pause();
        for (int i = 0; i < 3; i++) {
            Play.press(Play.RIGHT);
        }
        String text = drawn();
        assertTrue(text.indexOf("\n" + TaskManager.taskValues[6][1] + "\n") >= 0);
        assertTrue(text.indexOf("\n" + TaskManager.taskValues[6][0] + "\n") >= 0);
        Play.press(Play.RIGHT_SOFT);
        TaskManager.currentTask = -1;
    }

    /** The result page's backdrop is greyed by luminance: white stays white. */
    @Test
    public void theGreyBackdropKeepsWhiteWhite() {
        int[] pixel = new int[1];
        ImageUtils.toGrayscale(Image.createRGBImage(new int[] {0xffffffff}, 1, 1, true)).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xffffffff, pixel[0]);
    }

    @Test
    public void tutorialCollectAndLastTasksEndOnTheirOwnScreens() throws Exception {
        load(0);
        // A tutorial task: visit the tailor. Walking into him finishes it: "a new task is open".
        TaskManager.taskStatus = new byte[30];
        TaskManager.taskStatus[0] = 2;
        TaskManager.activeCount = 4;
        accept(1);
        assertTrue(walk(Play.RIGHT, new Play.Until() {
            public boolean reached() {
                return GameState.gameState == 28;
            }
        }));
        assertEquals(2, TaskManager.taskStatus[1]);
        Play.press(Play.FIRE);
        assertEquals(0, GameState.gameState);

        // A collect task: two pieces of copper show page 34; confirm hands them over.
        tutorialDone();
        TaskManager.activeCount = 8;
        accept(7);
        GameState.worldNode = 7;
        load(TaskManager.taskAux[7][0]);
        GameState.players[0].counters[0] = 3;
        assertTrue(reach(4, 34));
        Play.press(Play.FIRE);
        assertTrue(reach(4, 11));
        assertEquals(2, TaskManager.taskStatus[7]);
        int won = (TaskManager.effects[6] == 0 ? 1 : 0) + (TaskManager.effects[7] == 0 ? 1 : 0);
        assertEquals(1 + won, GameState.players[0].counters[0]);

        // The last task: its result screen leads to the ending, and any key to the main menu.
        for (int i = 0; i < 29; i++) {
            TaskManager.taskStatus[i] = 2;
        }
        TaskManager.activeCount = 30;
        accept(29);
        GameState.worldNode = 29;
        load(TaskManager.taskAux[29][0]);
        TaskManager.taskStatus[29] = 2;
        assertTrue(reach(4, 11));
        Thread.sleep(1200);
        Play.press(Play.FIRE);
        Thread.sleep(1200);
        Play.press(Play.FIRE);
        assertEquals(25, GameState.gameState);
        Play.press(Play.FIRE);
        assertEquals(3, GameState.mainState);

        // A new game closes the task slots the last one opened, and starts the armour points anew.
        GameState.armorPoints = 120;
        GameState.armorIndex = 3;
        Play.newGame();
        assertEquals(4, TaskManager.activeCount);
        assertEquals(0, GameState.armorPoints);
        assertEquals(1, GameState.armorIndex);
    }
}
