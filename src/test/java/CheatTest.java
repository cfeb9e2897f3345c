import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Cheat codes: '#', the code, '*', then a number and '*', typed on the field of map 1. */
@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatTest {
    @Test
    public void aTheGoldCodeTypedOnTheFieldSetsTheGold() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        for (int i = 0; i < "#66639*4321*".length(); i++) {
            Play.press("#66639*4321*".charAt(i));
        }
        assertEquals(4321, GameState.players[0].stats[8]);
    }

    /** HP and max HP, attack and stat 0 take the number; a 16th key, '#' or an overflow spoil it; a '*' alone waits. */
    @Test
    public void bCodesSetTheirStatsAndTheParserDropsWhatIsMistyped() throws Exception {
        CheatCodeOverlay overlay = new CheatCodeOverlay(StaticObject.game);
        FighterActor heroine = GameState.players[0];
        type(overlay, "#25663*400*#288225*77*#5433*9*");
        assertEquals(400, heroine.stats[11]);
        assertEquals(400, heroine.stats[1]);
        assertEquals(77, heroine.stats[4]);
        assertEquals(9, heroine.stats[0]);
        // The 16th digit without '*' empties the buffer, so only the digits after it count.
        type(overlay, "#66639*99999999999999997*");
        assertEquals(7, heroine.stats[8]);
        // '#' cancels a number being typed.
        type(overlay, "#66639*12#*3*");
        assertEquals(7, heroine.stats[8]);
        // A number past the int range is written as 0.
        type(overlay, "#66639*3000000000*");
        assertEquals(0, heroine.stats[8]);
        // A '*' before any digit has no number to apply: the entry stays open for one.
        type(overlay, "#66639**55*");
        assertEquals(55, heroine.stats[8]);
    }

    static void type(CheatCodeOverlay overlay, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            overlay.handleKey(keys.charAt(i));
        }
    }
}
