import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The world map: the city's teleporter opens it, the arrows follow Door's link table, '5' enters a node's map.
 */
@RunWith(MidpRunner.class)
public class WorldMapTest {
    @Before
    public void start() throws Exception {
        new TaskTest().start();
    }

    @Test
    public void theTeleporterOpensTheMapWhoseArrowsLeadIntoANodesMap() throws Exception {
        TaskTest.load(0);
        TaskTest.tutorialDone();
        // Demo 7, the teleporter hint that task 5 starts in the city, has been seen.
        DemoPlayer.demoFlags[7] = 1;
        TaskTest.accept(5);
        assertTrue(TaskTest.walk(Play.RIGHT, new Play.Until() {
            public boolean reached() {
                return GameState.askWorldMap;
            }
        }));
        Play.press(Play.FIRE);
        // The first visit shows the hint, then the map with the cursor on the city, node 0.
        assertEquals(31, GameState.gameState);
        assertTrue(TaskTest.reach(4, 1));
        assertEquals(0, GameState.worldNode);
        Play.press(Play.LEFT);
        assertEquals(5, GameState.worldNode);
        Play.press(Play.UP);
        assertEquals(5, GameState.worldNode);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, GameState.worldNode);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE);
        TaskTest.loaded();
        assertEquals(TaskManager.taskAux[5][0], GameState.mapId);
        assertEquals(5, GameState.worldNode);
        // The node's walker is built for the map's entry in its scene list, wherever it stands there.
        TaskManager.taskAux[5] = new byte[] {TaskManager.taskAux[5][0], 99};
        short[] walker = ActorWalker.sleepFrames[0][0];
        ActorWalker.sleepFrames[5] = new short[][] {walker, walker};
        GameState.createNpcs();
        assertEquals(1, GameState.npcs.length);
    }

    @Test
    public void onlyNodesWhoseTaskIsOpenAreOffered() throws Exception {
        TaskTest.load(0);
        TaskTest.tutorialDone();
        GameState.introPending = false;
        GameState.changeScene(2);
        assertTrue(TaskTest.reach(4, 1));
        Play.press(Play.RIGHT_SOFT);
        // Node 0 links left to 5, right to 10 and down to 7; only task 5 is open.
        TaskManager.currentTask = 5;
        TaskManager.taskStatus[5] = 1;
        Play.press(Play.DOWN);
        Play.press(Play.RIGHT);
        assertEquals(0, GameState.worldNode);
        assertEquals(-1, GameState.pendingWorldNodes[1]);
        assertEquals(5, GameState.pendingWorldNodes[2]);
        TaskManager.taskStatus[7] = 2;
        Play.press(Play.DOWN);
        assertEquals(7, GameState.worldNode);
    }
}
