/*
 * Checks in the emulator that a launch reaches the main menu with its strings loaded, and that New
 * game then reaches the field of map 1 with players[0] active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpRunner.class)
public class StartTest {
    @Test
    public void startThenNewGameReachesTheFieldOfMapOne() throws Exception {
        Play.toMainMenu();
        assertEquals(3, GameState.mainState);
        assertNotNull(GameData.stringTable);
        // Starts from the main menu (state 3) reached above.
        Play.newGame();
        assertEquals(4, GameState.mainState);
        assertEquals(0, GameState.gameState);
        assertEquals(1, GameState.mapId);
        assertTrue(GameState.players[0].isActive());
    }
}
