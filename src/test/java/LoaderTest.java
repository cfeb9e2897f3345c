import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Every loader reads the shipped /res files to their end. The loaders that declare IOException throw
 * on a short or missing file; the others catch and print, so their last section is checked.
 */
@RunWith(MidpRunner.class)
public class LoaderTest {
    @Test
    public void eachLoaderReadsTheShippedFiles() throws Exception {
        // Start-up (GameData.loadSettings): the strings every menu page reads, and the music.
        GameData.loadStringData();
        assertEquals(17, GameData.stringTable.length);
        assertTrue(GameData.stringTable[15].length >= 38);
        assertTrue(GameData.stringTable[1][0].length() > 0);
        assertTrue(GameData.stringTable[2].length > 0);
        Player[] music = (Player[]) MenuTest.get(GameData.class, "musicPlayers", null);
        for (int i = 0; i < music.length; i++) {
            assertNotNull(music[i]);
        }
        GameData.loadLoadData();
        assertEquals(GameScreen.loadingItems.length, GameData.loadTextTable.length);

        // The field load's data files, for every map.
        GameData.loadCoreData();
        assertNotNull(MenuTest.get(GameData.class, "countTables", null));
        for (int map = 0; map < 16; map++) {
            GameData.loadEnemySkip(map);
            SceneMap.loadScene(map);
        }
        GameData.loadNpcData();
        GameData.loadDemoData();
        GameData.loadTrapData();
        GameData.loadGoodsData();
        GameData.loadEffectData();
        GameData.loadBulletData();

        // Tasks (task, taskallexistdata) and the opening CG (cg).
        assertNotNull(TaskManager.taskOptions[29]);
        assertNotNull(TaskManager.extraTable);
        // A second reset reads taskallexistdata again from its start.
        String weapon = TaskManager.extras[0];
        new TaskManager().reset();
        assertEquals(weapon, TaskManager.extras[0]);
        new StageScene().run();
        assertNotNull(MenuTest.get(StageScene.class, "makeInfo", null));
        assertNotNull(((Object[]) MenuTest.get(StageScene.class, "anmiImage", null))[1]);

        assertNull(GameEngine.loadImage("/res/none.png"));
    }
}
