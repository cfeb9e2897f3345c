import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The heroine's fall: bandits that take her last HP open the game over screen.
 */
@RunWith(MidpRunner.class)
public class FighterFallTest {
    @Test
    public void banditsBeatingTheHeroineOpenGameOver() throws Exception {
        FighterTest.toFirstFight();
        final FighterActor hero = GameState.players[0];
        hero.setHp(1);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.gameState == 4;
            }
        }, 20000));
        assertEquals(0, hero.stats[1]);
        assertEquals(12, hero.properties[2]);
    }
}
