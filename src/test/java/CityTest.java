import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The city (map 0): its six walkers answer 5 with their screens, the shops sell through buyUpgrade and the slot
 * machine spins. The walkers stand in the order the shipped data places them.
 */
@RunWith(MidpRunner.class)
public class CityTest {
    static final int BLACKSMITH = 0, BOARD = 1, TAILOR = 2, MERCHANT = 3, SLOT = 4, TELEPORTER = 5;

    /** On the field of the city, reached as the pause menu's teleport does (mapId 0, then changeScene(0)). */
    @Before
    public void inTheCity() throws Exception {
        if (GameState.mainState != 4) {
            Play.toMainMenu();
            Play.newGame();
        }
        if (GameState.mapId != 0 || GameState.gameState != 0) {
            GameState.mapId = 0;
            GameState.spawnIndex = 0;
            GameState.changeScene(0);
            Play.waitFor(new Play.Until() {        // the wipe, then the loading screen
                public boolean reached() {
                    return GameState.mainState == 7;
                }
            }, 5000);
        }
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 4 && GameState.gameState == 0 && GameState.mapId == 0
                        && GameState.npcs != null && GameState.npcs.length == 6 && GameState.players[0].isActive();
            }
        }, 20000));
    }

    /** The active task, with status 1 (accepted), or -1 for none; its progress checks wait (reward granted). */
    static void task(int n) {
        TaskManager.rewardGranted = true;
        TaskManager.currentTask = (byte) n;
        if (n >= 0) {
            TaskManager.taskStatus[n] = 1;
        }
    }

    /** Walks (arrow held) until the walker is touched. */
    static void walkInto(final int walker) throws InterruptedException {
        if (GameState.npcs[walker].isActive2()) {
            return;
        }
        int key = GameState.players[0].properties[3] < GameState.npcs[walker].properties[3] ? Play.RIGHT : Play.LEFT;
        StaticObject.game.keyPressed(key);
        boolean touched = Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.npcs[walker].isActive2();
            }
        }, 15000);
        StaticObject.game.keyReleased(key);
        assertTrue("walker " + walker + " touched, player at " + GameState.players[0].properties[3] + ","
                + GameState.players[0].properties[5] + " state " + GameState.gameState, touched);
        Thread.sleep(200);
    }

    static void waitState(final int state) throws InterruptedException {
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.gameState == state;
            }
        }, 3000);
        assertEquals(state, GameState.gameState);
    }

    /** Walks into the walker and presses 5 with the given task; returns on the screen it opened. */
    static void talkTo(int walker, int task, int state) throws InterruptedException {
        task(task);
        walkInto(walker);
        assertEquals(GameState.npcs[walker].properties[1], GameState.players[0].walkerType);
        Play.press(Play.FIRE);
        waitState(state);
    }

    static void leave() throws InterruptedException {
        Play.press(Play.RIGHT_SOFT);
        waitState(0);
    }

    @Test
    public void eachWalkerOpensItsScreenOnFive() throws Exception {
        task(0);
        walkInto(BLACKSMITH);
        assertTrue(GameState.askWeaponShop);         // the blacksmith's prompt
        talkTo(BLACKSMITH, 0, 8);
        assertEquals(0, GameState.menuMode);       // weapons: buyUpgrade(0), attack
        leave();
        assertTrue(Play.waitFor(new Play.Until() {      // released: the prompt is up again
            public boolean reached() {
                return GameState.askWeaponShop;
            }
        }, 2000));
        talkTo(BOARD, 0, 15);
        leave();
        talkTo(TAILOR, 1, 8);
        assertEquals(1, GameState.menuMode);       // armour: buyUpgrade(1), defence
        leave();
        talkTo(MERCHANT, 2, 8);
        assertEquals(2, GameState.menuMode);       // items
        leave();
        talkTo(SLOT, 3, 10);
        leave();
        task(6);
        TaskManager.taskStatus[6] = 0;             // the teleporter wants a task of 5 or more accepted
        walkInto(TELEPORTER);
        Play.press(Play.FIRE);
        waitState(20);
        Play.press(Play.FIRE);
        waitState(0);
        TaskManager.taskStatus[6] = 1;
        Play.press(Play.FIRE);
        waitState(1);                              // the world map
    }

    @Test
    public void belowTaskFiveOnlyTheTasksWalkerAnswers() throws Exception {
        talkTo(BLACKSMITH, -1, 27);
        Play.press(Play.FIRE);
        waitState(0);
        talkTo(TAILOR, 0, 27);
        Play.press(Play.FIRE);
        waitState(0);
        talkTo(SLOT, 2, 27);
        Play.press(Play.FIRE);
        waitState(0);
    }

    @Test
    public void buyingSpendsGoldAndMaterialsAndSetsTheStat() throws Exception {
        FighterActor p = GameState.players[0];
        GameState.weaponSlots = 2;
        talkTo(BLACKSMITH, 0, 8);
        Play.press(Play.DOWN);
        assertEquals(1, GameState.weaponTier);
        p.stats[8] = 1500;
        p.counters[0] = 3;                         // tier 1 takes 2 copper
        int attack = p.stats[4] - GameState.weaponStage;
        Play.press(Play.FIRE);
        waitState(26);
        assertEquals(1500 - GameState.upgradeGoldTable[1], p.stats[8]);
        assertEquals(attack + GameState.upgradeStageTable[1], p.stats[4]);
        assertEquals(1, p.counters[0]);
        Play.press(Play.FIRE);
        waitState(8);
        leave();

        talkTo(TAILOR, 1, 8);
        p.stats[8] = 1000;
        int defence = p.stats[5] - GameState.armorStage;
        Play.press(Play.FIRE);
        waitState(26);
        assertEquals(1000 - GameState.armorGoldTable[0], p.stats[8]);
        assertEquals(defence + GameState.armorStageTable[0], p.stats[5]);
        Play.press(Play.FIRE);
        leave();
    }

    @Test
    public void materialsAreCheckedBeforeGoldAndARefusalSpendsNothing() throws Exception {
        FighterActor p = GameState.players[0];
        GameState.weaponSlots = 2;
        talkTo(BLACKSMITH, 0, 8);
        Play.press(Play.DOWN);
        p.stats[8] = 0;
        p.counters[0] = 0;
        Play.press(Play.FIRE);
        waitState(30);                             // no copper: materials, though gold is short too
        Play.press(Play.FIRE);
        waitState(8);
        p.stats[8] = 1000;
        p.counters[0] = 2;
        int attack = p.stats[4];
        Play.press(Play.FIRE);
        waitState(13);                             // copper held, 1000 of 1300 gold
        assertEquals(1000, p.stats[8]);
        assertEquals(2, p.counters[0]);
        assertEquals(attack, p.stats[4]);
        Play.press(Play.FIRE);
        waitState(8);
        leave();
    }

    @Test
    public void theItemShopSellsOneBeforeTaskFour() throws Exception {
        FighterActor p = GameState.players[0];
        GameState.skillPoints = 1000;
        talkTo(MERCHANT, 2, 8);
        p.stats[8] = 1000;
        // While the shop is open each tick spends the item-shop points one cost at a time, the cost it checked.
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.skillPoints == 1000 - 100 - 150 - 250 - 300;
            }
        }, 2000));
        int items = p.counters[0];
        Play.press(Play.FIRE);
        waitState(26);
        assertEquals(800, p.stats[8]);
        assertEquals(items + 1, p.counters[0]);
        Play.press(Play.FIRE);
        waitState(8);
        boolean owned = GameState.toggleFlag;
        Play.press(Play.FIRE);                     // "you already own one": nothing spent
        assertEquals(8, GameState.gameState);
        assertEquals(!owned, GameState.toggleFlag);
        assertEquals(800, p.stats[8]);
        leave();
        talkTo(MERCHANT, 6, 8);                    // from task 4 on every confirm buys
        Play.press(Play.FIRE);
        waitState(26);
        assertEquals(600, p.stats[8]);
        assertEquals(items + 2, p.counters[0]);
        Play.press(Play.FIRE);
        leave();
        // A new game's tutorial buys its one item again.
        SaveTest.toMainMenu();
        Play.newGame();
        inTheCity();
        GameState.players[0].stats[8] = 1000;
        talkTo(MERCHANT, 2, 8);
        Play.press(Play.FIRE);
        waitState(26);
        Play.press(Play.FIRE);
        leave();
    }

    static Object slot(String name) throws Exception {
        Field f = SlotMachine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void waitReelsStopped() throws InterruptedException {
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                try {
                    return !((Boolean) slot("spinning")).booleanValue();
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
    }

    @Test
    public void aSpinCostsTwoHundredAndFiveStopsTheReelsOneByOne() throws Exception {
        FighterActor p = GameState.players[0];
        talkTo(SLOT, 3, 10);                       // the rules page
        p.stats[8] = 1000;
        Play.press(Play.FIRE);
        waitState(9);
        Play.press(Play.FIRE);
        assertEquals(800, p.stats[8]);
        for (int reel = 1; reel <= 3; reel++) {
            Play.press(Play.FIRE);
            assertEquals(reel, ((Integer) slot("reelIndex")).intValue());
        }
        waitReelsStopped();
        int[] symbols = (int[]) slot("symbols");
        if (symbols[0] != symbols[1] || symbols[1] != symbols[2]) {
            assertEquals(830, p.stats[8]);         // a losing spin gives 30 back
        }
        Play.press(Play.FIRE);                     // dismisses the result
        leave();
    }

    /** One spin whose three reels are made to show the symbol once the third is told to stop. */
    static void spinTo(int symbol) throws Exception {
        for (int i = 0; i < 4; i++) {
            Play.press(Play.FIRE);
        }
        assertTrue(((Boolean) slot("resultReady")).booleanValue());
        int[] symbols = (int[]) slot("symbols");
        symbols[0] = symbols[1] = symbols[2] = symbol;
        Field f = SlotMachine.class.getDeclaredField("result");
        f.setAccessible(true);
        f.setInt(null, symbol);
        waitReelsStopped();
        Play.press(Play.FIRE);
    }

    @Test
    public void theSlotPaysByItsTableAndRefusesWithoutGold() throws Exception {
        FighterActor p = GameState.players[0];
        p.stats[8] = 100;
        talkTo(SLOT, 3, 10);
        Play.press(Play.FIRE);                     // under 200: "not enough coins", stays on the rules
        assertTrue(SlotMachine.noCoins);
        assertEquals(10, GameState.gameState);
        p.stats[8] = 1000;
        Play.press(Play.FIRE);
        waitState(9);
        short level = p.stats[7], attack = p.stats[4], defence = p.stats[5];
        byte timer = FighterActor.timerTable[2];
        p.stats[1] = 50;
        spinTo(0);
        assertEquals(level + 1, p.stats[7]);
        spinTo(1);
        assertEquals(1000 - 400 + 500, p.stats[8]);
        spinTo(2);
        assertEquals(attack + 2, p.stats[4]);
        spinTo(3);
        assertEquals(defence + 2, p.stats[5]);
        spinTo(4);
        assertEquals(60, p.stats[1]);
        spinTo(5);
        assertEquals(timer + 1, FighterActor.timerTable[2]);
        assertEquals(1100 - 800, p.stats[8]);      // no refund on a win

        p.stats[8] = 150;                          // too little for a spin: refused, nothing spent
        Play.press(Play.FIRE);
        assertTrue(((Boolean) slot("notEnough")).booleanValue());
        assertFalse(((Boolean) slot("spinning")).booleanValue());
        assertEquals(150, p.stats[8]);
        leave();
    }
}
