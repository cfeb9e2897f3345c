/*
 * Checks the field by driving the running game with key presses and by writing its static state
 * directly, then polling that state with Play.waitFor. Before each test, newGame brings the game
 * back to the title by whatever route the last test left open, then starts a new game that must
 * land on map 1, so the tests do not depend on their order. walkRight is the shared movement
 * helper: it holds RIGHT and checks its condition every 100 ms, pressing FIRE through the demo,
 * dialogs and, when asked, standing enemies. loaded(map) waits for a finished load, not just a
 * changed map id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The field: drops, doors between maps, teleport to the city, game over. Every test starts a new game on map 1.
 */
@RunWith(MidpRunner.class)
public class FieldTest {
    /**
     * Looked up on each call rather than cached, so it follows whatever players[0] holds at the
     * time.
     */
    private static FighterActor heroine() {
        return GameState.players[0];
    }

    /**
     * Plain field play with no overlay open: mainState 4 with gameState 0. walkRight counts
     * enemies only in this state, and tests wait on it to see menus closed.
     */
    private static final Play.Until FIELD = new Play.Until() {
        public boolean reached() {
            return GameState.mainState == 4 && GameState.gameState == 0;
        }
    };

    /** A new game from wherever the last test left off; the game over page's quit leads back to the title. */
    @Before
    public void newGame() throws Exception {
        // With no heroine yet, the game is reached from its launch through Play.toMainMenu.
        if (GameState.players[0] == null) {
            Play.toMainMenu();
        } else if (GameState.mainState == 4) {
            // Up to 20 rounds of 200 ms. On the plain field, event 15 is queued, which the last
            // test shows opens the game over page (gameState 4). Any other overlay is backed out
            // with the right soft key. The loop ends as soon as gameState reaches 4.
            for (int i = 0; i < 20 && GameState.gameState != 4; i++) {
                if (GameState.gameState == 0) {
                    EventDispatcher.enqueue(15, 0, 0);
                } else {
                    Play.press(Play.RIGHT_SOFT);
                }
                Thread.sleep(200);
            }
            // DOWN moves to the page's second entry, quit (optionIndex 1), and FIRE takes it,
            // leading to the title at mainState 3.
            Play.press(Play.DOWN);
            Play.press(Play.FIRE);
            Play.waitFor(new Play.Until() {
                public boolean reached() {
                    return GameState.mainState == 3;
                }
            }, 5000);
            Thread.sleep(500);
        }
        Play.newGame();
        // Every test relies on starting from map 1.
        assertEquals(1, GameState.mapId);
    }

    /** Holds RIGHT until the condition holds, answering dialogs and, when fight is set, hitting standing enemies. */
    private static boolean walkRight(Play.Until until, int millis, boolean fight) throws Exception {
        // waited grows by 100 per round whichever branch ran, so millis bounds the number of
        // rounds: 20000 allows at most 200.
        for (int waited = 0; waited < millis && !until.reached(); waited += 100) {
            // Enemies count only when fight is set and the plain field is showing, so menus and
            // loads are never answered with FIRE on their account.
            boolean enemies = fight && FIELD.reached() && !GameState.isFieldClear();
            // RIGHT is released first so the heroine stands still while FIRE answers the demo or a
            // dialog, or attacks.
            if (GameState.demoMode || GameState.dialogShowing || enemies) {
                StaticObject.game.keyReleased(Play.RIGHT);
                Play.press(Play.FIRE);
            } else {
                StaticObject.game.keyPressed(Play.RIGHT);
                Thread.sleep(100);
            }
        }
        // Released on every exit so the key is not left held for the next step.
        StaticObject.game.keyReleased(Play.RIGHT);
        // Checked once more, so running out of time returns false to the caller's assertion.
        return until.reached();
    }

    /** Walks to map 1's bandits, placed by the opening demo, until they stand on the field. */
    private static void walkToTheBandits() throws Exception {
        // Field not clear while not in the demo means the bandits stand there. Fight is off so
        // they are not attacked.
        assertTrue(walkRight(new Play.Until() {
            public boolean reached() {
                return FIELD.reached() && !GameState.demoMode && !GameState.isFieldClear();
            }
        }, 20000, false));
    }

    /** Opens the pause menu, the System tab and its list, then picks entry 1, teleport to the city. */
    private static void pickTeleport() throws Exception {
        // Up to 20 presses of the left soft key to open the pause menu (gameState 2). The
        // assertion below fails if it never opened.
        for (int i = 0; i < 20 && GameState.gameState != 2; i++) {
            Play.press(Play.LEFT_SOFT);
        }
        assertEquals(2, GameState.gameState);
        // Four RIGHT presses move to the System tab, and FIRE opens its list, scene 8.
        for (int i = 0; i < 4; i++) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.FIRE);
        assertEquals(8, GameScreen.sceneId);
        // Steps submenuIndex toward 1: DOWN from 0, UP from above 1. The loop has no bound of its
        // own.
        while (GameState.submenuIndex != 1) {
            Play.press(GameState.submenuIndex < 1 ? Play.DOWN : Play.UP);
        }
        Play.press(Play.FIRE);
    }

    /**
     * mapId alone is not enough, since tests write it before the load runs. The field must be
     * playing and the heroine active as well.
     */
    private static Play.Until loaded(final int map) {
        return new Play.Until() {
            public boolean reached() {
                return GameState.mapId == map && FIELD.reached() && GameState.players[0].isActive();
            }
        };
    }

    @Test
    public void dropTypesCreditGoldHealthOrATaskItemAndCoinsCreditGoldOnArrival() throws Exception {
        final FighterActor h = heroine();
        // Into the camera's view, which holds the drops.
        assertTrue(walkRight(new Play.Until() {
            public boolean reached() {
                return h.properties[3] >= 90;
            }
        }, 5000, false));
        // A known HP base for the sum below. The check holds only while 50 plus both health
        // amounts stays within the limit stats[11].
        h.stats[1] = 50;
        final int gold = h.stats[8];
        final int linen = h.counters[5];
        // Gold 25 and 26, health 27 and 28, then linen (5), thrown at the heroine's feet.
        final int[] types = {25, 26, 27, 28, 5};
        for (int i = 0; i < types.length; i++) {
            // Slot i gets the i-th type at the heroine's own x and depth, so she collects it
            // without moving.
            GameState.drops[i].reset(i, types[i], h.properties[3], 0, h.properties[5]);
        }
        // Drops 3 and 4 are the last two thrown; once both show their text, the gold and HP are
        // read.
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.drops[4].showText && GameState.drops[3].showText;
            }
        }, 3000));
        // amounts is indexed by type minus 25: types 25 and 26 add amounts[0] and [1] to gold, and
        // 27 and 28 add [2] and [3] to HP.
        assertEquals(gold + GoodsDrop.amounts[0] + GoodsDrop.amounts[1], h.stats[8]);
        assertEquals(50 + GoodsDrop.amounts[2] + GoodsDrop.amounts[3], h.stats[1]);
        // A material counts only on the current task's world node; a new game is on none.
        assertEquals(linen, h.counters[5]);
        // Put on the current task's node so the next linen drop counts; set to 30 once it has been
        // collected.
        GameState.worldNode = TaskManager.getCurrentTask();
        GameState.drops[5].reset(5, 5, h.properties[3], 0, h.properties[5]);
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.drops[5].showText;
            }
        }, 3000);
        GameState.worldNode = 30;
        assertEquals(linen + 1, h.counters[5]);
        // The coin fly-in: a small amount flies to the counter and adds ten times itself there.
        StaticObject.game.spawnEffect(30);
        // spawnEffect(30) credits 300 at once, and its arrival adds another 300, so the gold ends
        // at gold + 600.
        assertEquals(gold + 300, h.stats[8]);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return h.stats[8] == gold + 300 + 300;
            }
        }, 3000));
    }

    @Test
    public void theDoorsLeadThroughTheLoadingScreenFromMap1ToMap2AndOnToTheCity() throws Exception {
        // A one-element array, so the anonymous condition can set it. It latches once mainState 7,
        // the loading screen, is seen, so a map counts only when reached through a load.
        final boolean[] loading = new boolean[1];
        assertTrue(walkRight(new Play.Until() {
            public boolean reached() {
                loading[0] |= GameState.mainState == 7;
                return loading[0] && loaded(2).reached();
            }
        }, 60000, true));
        // Cleared so the second door must show the loading screen again.
        loading[0] = false;
        assertTrue(walkRight(new Play.Until() {
            public boolean reached() {
                loading[0] |= GameState.mainState == 7;
                return loading[0] && loaded(0).reached();
            }
        }, 60000, false));
        assertEquals(544, heroine().properties[5]);
    }

    @Test
    public void theDoorOnMap1PassesOnlyWhenTheFieldIsClear() throws Exception {
        walkToTheBandits();
        heroine().properties[3] = 930; // inside the exit door
        // Standing inside the door for 1.5 s must not leave map 1 while the bandits are there.
        Thread.sleep(1500);
        assertEquals(1, GameState.mapId);
        assertEquals(4, GameState.mainState);
        for (int i = 0; i < GameState.enemies.length; i++) {
            GameState.enemies[i].properties[7] = -1; // gone, as after their deaths
        }
        assertTrue(Play.waitFor(loaded(2), 15000));
    }

    @Test
    public void teleportLeadsFromAFieldMapToTheCity() throws Exception {
        GameState.mapId = 3; // a world node's field, as the world map enters it
        // changeScene(0) loads whatever mapId holds.
        GameState.changeScene(0);
        assertTrue(Play.waitFor(loaded(3), 15000));
        pickTeleport();
        assertEquals(0, GameState.mapId);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 7;
            }
        }, 5000));
        assertTrue(Play.waitFor(loaded(0), 15000));
        // The teleport places the heroine at x 120 in the city.
        assertEquals(120, heroine().properties[3]);
    }

    @Test
    public void teleportIsRefusedOnMaps1And2AndAnyKeyReturnsToTheSystemList() throws Exception {
        // Map 1 is already loaded by newGame; map 2 is loaded the same way as the teleport test
        // loads map 3.
        for (int map = 1; map <= 2; map++) {
            if (map == 2) {
                GameState.mapId = 2;
                GameState.changeScene(0);
                assertTrue(Play.waitFor(loaded(2), 15000));
            }
            pickTeleport();
            // Scene 6 is the refusal page, and the map stays the same. Any key, here RIGHT, goes
            // back to the System list (scene 8) with the pause menu still open.
            assertEquals(6, GameScreen.sceneId);
            assertEquals(map, GameState.mapId);
            Play.press(Play.RIGHT);
            assertEquals(8, GameScreen.sceneId);
            assertEquals(2, GameState.gameState);
            // One press closes the list and the next closes the pause menu, back to the field.
            Play.press(Play.RIGHT_SOFT);
            Play.press(Play.RIGHT_SOFT);
            assertTrue(Play.waitFor(FIELD, 2000));
        }
    }

    @Test
    public void whenTheHeroineDiesTheRetryPageReloadsTheMap() throws Exception {
        walkToTheBandits();
        // One HP left, so the bandits' next hit ends the fight.
        heroine().stats[1] = 1;
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.gameState == 4;
            }
        }, 30000));
        // The page opens on entry 0, retry. FIRE reloads map 1 through the loading screen, with HP
        // back at its limit stats[11].
        assertEquals(0, GameState.optionIndex);
        Play.press(Play.FIRE);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 7;
            }
        }, 3000));
        assertTrue(Play.waitFor(loaded(1), 15000));
        assertEquals(heroine().stats[11], heroine().stats[1]);
    }

    @Test
    public void theGameOverChoiceStaysWithinItsTwoEntriesAndQuitLeadsToTheTitle() throws Exception {
        // Event 15 opens the game over page directly, without a fight.
        EventDispatcher.enqueue(15, 0, 0);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.gameState == 4;
            }
        }, 3000));
        // UP on entry 0 stays at 0, and a second DOWN stays at 1: the choice is clamped to its two
        // entries.
        Play.press(Play.UP);
        assertEquals(0, GameState.optionIndex);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(1, GameState.optionIndex);
        Play.press(Play.FIRE);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 3;
            }
        }, 3000));
    }
}
