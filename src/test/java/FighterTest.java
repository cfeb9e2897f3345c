import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The heroine, her companion and the enemies: the first fight on map 1 as a player plays it, and
 * the rules of damage, stats, levels and gold it rests on. The shop test needs the heroine of
 * the fight, so it runs after it.
 */
@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FighterTest {
    static final int KEY_3 = 51, KEY_9 = 57, KEY_0 = 48;

    /** New game, then the cut-scene of map 1 that brings its two bandits, paged through with 5. */
    static void toFirstFight() throws InterruptedException {
        Play.toMainMenu();
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.mainState == 3;
            }
        }, 30000);
        Play.newGame();
        StaticObject.game.keyPressed(Play.RIGHT);
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.demoMode;
            }
        }, 10000);
        StaticObject.game.keyReleased(Play.RIGHT);
        for (int i = 0; i < 40 && GameState.demoMode; i++) {
            Play.press(Play.FIRE);
        }
    }

    /** Walks the heroine to the depth of a drop, then along until she picks it up. */
    static void walkOver(final GoodsDrop drop) throws InterruptedException {
        final FighterActor hero = GameState.players[0];
        int key = drop.properties[5] < hero.properties[5] ? Play.UP : Play.DOWN;
        StaticObject.game.keyPressed(key);
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return Math.abs(drop.properties[5] - hero.properties[5]) <= 4;
            }
        }, 3000);
        StaticObject.game.keyReleased(key);
        key = drop.properties[3] < hero.properties[3] ? Play.LEFT : Play.RIGHT;
        StaticObject.game.keyPressed(key);
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return drop.properties[8] == 0;
            }
        }, 6000);
        StaticObject.game.keyReleased(key);
    }

    @Test
    public void fightOnMapOneKillsTheBanditsAndLevelsUp() throws Exception {
        toFirstFight();
        final FighterActor hero = GameState.players[0];
        assertFalse(GameState.demoMode);
        assertEquals(1, hero.stats[7]);
        Play.waitFor(new Play.Until() {
            public boolean reached() {
                return hero.states[0] == 0;
            }
        }, 3000);
        // 9 short of full rage: the "magic not full" notice, no special.
        StaticObject.game.keyPressed(KEY_9);
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return GameState.showNoMagic;
            }
        }, 1000));
        StaticObject.game.keyReleased(KEY_9);
        assertTrue(hero.properties[2] != 3);
        // A jump on 3 leaves the ground.
        Play.press(KEY_3);
        assertTrue(hero.properties[4] < 0);
        final int gold = hero.stats[8];
        for (int i = 0; i < GameState.enemies.length; i++) {
            GameState.enemies[i].mode = 25;
        }
        for (int i = 0; i < 80 && hero.killCounts[1] < 2; i++) {
            Play.press(Play.FIRE);
        }
        assertEquals(2, hero.killCounts[1]);
        assertTrue(hero.stats[2] > 0);
        // Two level-1 bandits give the 30 experience of level 1: level 2, a skill point, full HP
        // and the banner.
        assertTrue(Play.waitFor(new Play.Until() {
            public boolean reached() {
                return EventDispatcher.levelUp;
            }
        }, 5000));
        assertEquals(2, hero.stats[7]);
        assertEquals(0, hero.stats[6]);
        assertEquals(1, hero.counters[24]);
        assertEquals(hero.stats[11], hero.stats[1]);
        // The bandits dropped gold; walking over it adds it to the counter.
        for (int i = 0; i < GameState.drops.length; i++) {
            if (GameState.drops[i].isActive() && GameState.drops[i].properties[1] == 25) {
                walkOver(GameState.drops[i]);
            }
        }
        assertEquals(gold + 200, hero.stats[8]);
        // Full rage: 9 plays the heroine's special, 0 the companion's; each empties the gauge.
        Thread.sleep(1000);
        hero.stats[2] = hero.stats[12];
        Play.press(KEY_9);
        assertEquals(3, hero.properties[2]);
        assertEquals(0, hero.stats[2]);
        Thread.sleep(2000);
        hero.stats[2] = hero.stats[12];
        Play.press(KEY_0);
        assertEquals(3, GameState.players[1].properties[2]);
        assertEquals(0, hero.stats[2]);
    }

    @Test
    public void damageStatsAndLevelsFollowTheirRules() {
        // Damage is the power scaled by 100 / (100 + defence), at least 1.
        FighterActor enemy = new FighterActor(1);
        enemy.stats[5] = 25;
        enemy.addDamage(new int[]{0, 0, 0, 3, 50, 1, 0, 0});
        assertEquals(60, enemy.stats[1]);
        enemy.timers[0] = 0;
        enemy.addDamage(new int[]{0, 0, 0, 3, 0, 1, 0, 0});
        assertEquals(59, enemy.stats[1]);
        // Stats stay between 0 and their limits [i + 10].
        FighterActor hero = new FighterActor(0);
        hero.addStat(1, 500);
        assertEquals(hero.stats[11], hero.stats[1]);
        hero.addStat(1, -500);
        assertEquals(0, hero.stats[1]);
        hero.addStat(2, 500);
        assertEquals(hero.stats[12], hero.stats[2]);
        hero.addStat(8, 32767);
        hero.addStat(8, 1);
        assertEquals(hero.stats[18], hero.stats[8]);
        // Experience levels up exactly at the threshold, 30 per level; the rest carries over.
        hero.addStat(6, 29);
        assertEquals(1, hero.stats[7]);
        hero.addStat(6, 1);
        assertEquals(2, hero.stats[7]);
        assertEquals(0, hero.stats[6]);
        assertEquals(60, hero.stats[16]);
        assertEquals(110, hero.stats[11]);
        hero.addStat(6, 70);
        assertEquals(3, hero.stats[7]);
        assertEquals(10, hero.stats[6]);
        assertEquals(2, hero.counters[24]);
    }

    @Test
    public void goldIsNeverSpentBelowZero() throws Exception {
        // The shop's buy checks the gold first: a skill of 200 with 150 in hand shows "not enough
        // money" and spends nothing.
        int state = GameState.gameState;
        GameState.players[0].stats[8] = 150;
        Method buy = GameState.class.getDeclaredMethod("buyUpgrade", new Class[]{int.class});
        buy.setAccessible(true);
        buy.invoke(StaticObject.game, new Object[]{new Integer(2)});
        assertEquals(13, GameState.gameState);
        assertEquals(150, GameState.players[0].stats[8]);
        GameState.gameState = state;
    }
}
