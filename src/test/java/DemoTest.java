import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The opening CG, the cut-scene on map 1 and the dialog pages. The CG plays once, from the launch,
 * so it runs first.
 */
@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {
    @Test
    public void cgPlaysAfterTheRollLogoToTheMainMenu() throws Exception {
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 1;
            }
        }, 5000);
        Play.press(Play.RIGHT_SOFT);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 100;
            }
        }, 15000));
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return StageScene.b && StageScene.nT > 20;
            }
        }, 10000));
        // Only the CG's end, past tick 160, leads from state 100 to the main menu.
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 3;
            }
        }, 30000));
    }

    @Test
    public void demoOnMapOneRunsOnceMovesItsActorsAndSetsItsFlag() throws Exception {
        toField();
        assertEquals(0, DemoPlayer.demoFlags[0]);
        StaticObject.game.keyPressed(Play.RIGHT);
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.demoMode;
            }
        }, 10000);
        StaticObject.game.keyReleased(Play.RIGHT);
        assertTrue(GameState.demoMode);
        assertEquals(1, DemoPlayer.demoFlags[0]);
        int companionX = GameState.players[1].properties[3];
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.dialogShowing;
            }
        }, 10000));
        // The companion's script walks it up to x 100 before the dialog opens.
        assertTrue(GameState.players[1].properties[3] >= 100 && GameState.players[1].properties[3] > companionX);
        for (int i = 0; i < 12 && GameState.dialogShowing; i++) {
            Play.press(Play.FIRE);
            Thread.sleep(300);
        }
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return !GameState.demoMode;
            }
        }, 5000));
        assertEquals(0, GameState.gameState);
        // The heroine still stands on the demo point: it does not start again.
        Thread.sleep(1000);
        assertFalse(GameState.demoMode);
        GameData.saveGame(GameState.players[0]);
        DemoPlayer.demoFlags[0] = 0;
        GameData.readGame(GameState.players[0]);
        assertEquals(1, DemoPlayer.demoFlags[0]);
    }

    @Test
    public void dialogFiveCompletesATypingPageThenTurnsPagesThenCloses() throws Exception {
        toField();
        String text = GameData.stringTable[16][0];
        String first = text.substring(3, text.indexOf('\n'));
        String second = text.substring(text.indexOf('\n') + 4, text.length() - 1);
        DemoPlayer.showDemoDialog(0);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return number("charIndex") > 0;
            }
        }, 5000));
        // 5 while the line types shows the whole page and waits; the text stays the first part.
        Play.press(Play.FIRE);
        assertTrue(waitForPage());
        assertEquals(first, field("dialogLine"));
        // Then 5 turns to the second part, which wraps over two pages.
        Play.press(Play.FIRE);
        assertEquals(second, field("dialogLine"));
        assertTrue(waitForPage());
        assertTrue(number("lineCount") > number("linesPerPage"));
        Play.press(Play.FIRE);
        assertEquals(1, number("pageIndex"));
        assertTrue(GameState.dialogShowing);
        assertTrue(waitForPage());
        // After the last page 5 closes the dialog.
        Play.press(Play.FIRE);
        assertFalse(GameState.dialogShowing);
    }

    /** From wherever the game is, to the field of map 1 after New game. */
    private static void toField() throws Exception {
        if (GameState.mainState == 4) {
            return;
        }
        if (GameState.mainState != 3) {
            Play.toMainMenu();
        }
        Play.newGame();
    }

    private static boolean waitForPage() throws Exception {
        return Play.waitFor(new Play.Until() {
            public boolean reached() {
                return (Boolean) field("pageWaiting");
            }
        }, 10000);
    }

    private static int number(String name) {
        return (Integer) field(name);
    }

    /** A private static field of GameState's dialog. */
    private static Object field(String name) {
        try {
            Field field = GameState.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
