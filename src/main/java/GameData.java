/*
 * Reads the game's packed binary resources into static tables, holds the MIDI players, and writes
 * and reads the save records. Each loader opens one resource under /res/data with DataInputStream
 * and reads its sections in a fixed order: a count, then for each row its length and values, so
 * the reading order is the file format and must not change. Many tables go straight into static
 * fields of other classes such as SceneMap, DemoPlayer, Enemy, Actor, ActorWalker and
 * FighterActor. The actor, weapon, bullet, string and load-text loaders fill their tables only
 * while those are null; the other loaders rebuild theirs on each call. saveGame and readGame share
 * one record of the "3win" store in a field order both sides must keep, and the music methods
 * drive three prefetched players, two by index and the third through its own methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// 游戏数据管理器
// 负责加载和管理游戏中的数据和资源，包括：
// • 游戏核心数据表和配置文件
// • Actor、敌人、NPC、武器、子弹、陷阱数据
// • 地图和场景数据
// • 音频资源和音乐播放控制
// • 存档系统 (保存/读取游戏进度)
// • 字符串表
// • 特效数据
public final class GameData {

   /**
    * Int tables parsed by loadCoreData, three levels deep; the same outer array is handed to
    * Door.variants, so a change made through either reference is seen by both.
    */
   static int[][][] stageTables;

   /**
    * Three-level int tables from the first section of otherData, filled by loadCoreData; each
    * level's length is read from the file before its contents.
    */
   static int[][][] otherTables;

   /**
    * Three-level int tables from the second section of otherData, read right after otherTables in
    * the same loop shape.
    */
   static int[][][] extraTables;

   /**
    * Two-level int tables from otherData, read after byteTables; each row's length precedes its
    * values.
    */
   static int[][] flagTables;

   /**
    * Two-level int tables from otherData, read after offsets and before countTables.
    */
   private static int[][] kindTables;

   /**
    * Byte rows from otherData; each value is one signed byte, so entries range from -128 to 127.
    */
   static byte[][] byteTables;

   /**
    * Two-level int tables, the last section of otherData.
    */
   private static int[][] countTables;

   /**
    * Flat int list from otherData: one int count, then that many ints.
    */
   static int[] offsets;

   /**
    * Byte distances into the enemyInfo resource, read by loadEnemySkip and indexed by a task's sub
    * value in loadEnemyInfo, so this table must be loaded before any enemyInfo read.
    */
   private static int[] enemySkipOffsets;

   /**
    * Effect tables from the effect resource, filled by loadEffectData with int counts and short
    * values; effectLayers and effectAnims below have the same shape.
    */
   static short[][][] effectFrames;

   static short[][][] effectLayers;

   static short[][][] effectAnims;

   /**
    * Actor tables from the actor resource; actorFrames stays null until loadActorData has run, and
    * that null test is what keeps all three actor tables from loading twice.
    */
   static short[][][] actorFrames;

   static short[][][] actorPoses;

   static short[][][] actorSprites;

   /**
    * Short values for the current enemy type, replaced on every loadEnemyInfo call; after that
    * call it is an empty array rather than null when no record applies.
    */
   static short[] enemyData;

   /**
    * Weapon tables from weaponBase; weaponFrames being non-null marks that all four weapon
    * sections have been read.
    */
   static short[][][] weaponFrames;

   static short[][][] weaponTiles;

   private static short[][][] weaponTables;

   /**
    * Int rows whose outer count and row lengths are each stored as a single signed byte, so
    * neither may exceed 127.
    */
   private static int[][] weaponCounts;

   /**
    * Map tables from mapbase, filled by loadMapData. This one has a row at every index, while
    * groundPlacements, mapTiles, mapImageIds, mapTriggers and mapScripts hold null rows wherever
    * the file flags an entry empty, so readers of those must check for null.
    */
   static short[][] mapBackgrounds;

   static short[][] groundPlacements;

   static short[][] mapTiles;

   static short[][] mapScripts;

   static short[][] mapImageIds;

   /**
    * Rows of shorts with no empty flags; every row exists even when its length is zero.
    */
   static short[][] sectionBounds;

   static short[][] mapTriggers;

   /**
    * Flat short lists from mapbase, one int count then that many shorts; mapSizes below has the
    * same form.
    */
   static short[] mapIndexA;

   static short[] mapSizes;

   /**
    * Row-grouped text from StringData, null until loadStringData succeeds; this class does not
    * reload it after that.
    */
   public static String[][] stringTable;

   /**
    * Row-grouped text from loadData, null until loadLoadData succeeds and then kept.
    */
   public static String[][] loadTextTable;

   /**
    * Slot 0 plays game1.mid and slot 1 game2.mid, both loaded by loadMusic and driven by index;
    * slot 2 plays sound.mid and is handled only by loadGMusic, playGMusic and stopGMusic. A null
    * slot has no player to use.
    */
   private static Player[] musicPlayers = new Player[3];

   /**
    * Tracks whether slots 0 and 1 were last started or stopped, so stopAllMusic stops only players
    * marked as playing; slot 2 has no entry here.
    */
   static boolean[] musicPlaying = new boolean[2];

   /**
    * Gate read by stopGMusic: while it is false, that method leaves the sound player running.
    */
   static boolean musicEnabled = false;

   /**
    * Hidden-shop counters: a type-10 task (TaskManager.updateProgress) completes once either entry
    * is above 0.
    */
   static int[] unlockedHiddenShop = new int[2];

   /**
    * Loads the general game tables at start-up. GameEngine.initData runs first, then the actor and
    * weapon tables, then the eight sections of otherData in fixed order: otherTables, extraTables,
    * stageTables, byteTables, flagTables, offsets, kindTables, countTables. Every count and value
    * is a big-endian int, except byteTables values, which are single bytes. Any exception,
    * including an IOException from the actor or weapon loaders, is caught and printed, so the
    * caller gets no failure signal; sections parsed before the failure keep their new contents and
    * later ones keep what they held.
    */
   public static void loadCoreData() {
      try {
         GameEngine.initData();
         // Both return at once when their tables are already present, so running loadCoreData
         // again does not reread actor or weapon data.
         loadActorData();
         loadWeaponData();
         // A path starting with / is looked up from the resource root, so the class used for the
         // lookup does not matter. A missing resource yields a null stream, and the first readInt
         // then throws, which the catch below reports.
         DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/otherData"));
         // Each three-level section is read depth first: outer count, then for each table its row
         // count, then for each row its length and values. For example, ints 1, 2, 3, a, b, c, 0
         // give one table whose first row holds a, b, c and whose second row is empty.
         otherTables = new int[stream.readInt()][][];

         for(int i = 0; i < otherTables.length; ++i) {
            otherTables[i] = new int[stream.readInt()][];

            for(int j = 0; j < otherTables[i].length; ++j) {
               otherTables[i][j] = new int[stream.readInt()];

               for(int k = 0; k < otherTables[i][j].length; ++k) {
                  otherTables[i][j][k] = stream.readInt();
               }
            }
         }

         // The outer count of this section follows the last value of otherTables directly, with no
         // marker between sections.
         extraTables = new int[stream.readInt()][][];

         for(int i = 0; i < extraTables.length; ++i) {
            extraTables[i] = new int[stream.readInt()][];

            for(int j = 0; j < extraTables[i].length; ++j) {
               extraTables[i][j] = new int[stream.readInt()];

               for(int k = 0; k < extraTables[i][j].length; ++k) {
                  extraTables[i][j][k] = stream.readInt();
               }
            }
         }

         stageTables = new int[stream.readInt()][][];

         for(int i = 0; i < stageTables.length; ++i) {
            stageTables[i] = new int[stream.readInt()][];

            for(int j = 0; j < stageTables[i].length; ++j) {
               stageTables[i][j] = new int[stream.readInt()];

               for(int k = 0; k < stageTables[i][j].length; ++k) {
                  stageTables[i][j][k] = stream.readInt();
               }
            }
         }

         // The stage tables are the doors of each map, by mapId.
         Door.variants = stageTables;

         // Only the counts are ints here; each value is one byte.
         byteTables = new byte[stream.readInt()][];

         for(int i = 0; i < byteTables.length; ++i) {
            byteTables[i] = new byte[stream.readInt()];

            for(int j = 0; j < byteTables[i].length; ++j) {
               byteTables[i][j] = stream.readByte();
            }
         }

         flagTables = new int[stream.readInt()][];

         for(int i = 0; i < flagTables.length; ++i) {
            flagTables[i] = new int[stream.readInt()];

            for(int j = 0; j < flagTables[i].length; ++j) {
               flagTables[i][j] = stream.readInt();
            }
         }

         offsets = new int[stream.readInt()];

         for(int i = 0; i < offsets.length; ++i) {
            offsets[i] = stream.readInt();
         }

         kindTables = new int[stream.readInt()][];

         for(int i = 0; i < kindTables.length; ++i) {
            kindTables[i] = new int[stream.readInt()];

            for(int j = 0; j < kindTables[i].length; ++j) {
               kindTables[i][j] = stream.readInt();
            }
         }

         countTables = new int[stream.readInt()][];

         for(int i = 0; i < countTables.length; ++i) {
            countTables[i] = new int[stream.readInt()];

            for(int j = 0; j < countTables[i].length; ++j) {
               countTables[i][j] = stream.readInt();
            }
         }

         // The stream is closed and a collection requested once every section is in; the same
         // close-then-gc step ends each loader in this class.
         stream.close();
         System.gc();
      } catch (Exception e) {
         System.out.println("createGameData errror " + e);
      }

   }

   /**
    * Reads the map layout tables from mapbase in one pass and also fills SceneMap's hotspot,
    * sprite, light, layer and roll tables, so those SceneMap fields are only valid after this
    * runs. Sections with empty flags store an int entry count, that many flag bytes, then a short
    * length and short values for each non-empty entry. An IOException goes to the caller, and
    * whatever was assigned before it stays assigned.
    */
   static void loadMapData() throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/mapbase"));
      // 每个条目先读一个标记，标记为1的条目为空
      int count = stream.readInt();
      // All flags are read before any row, so the row data sits after the whole flag block. With
      // count 3 and flags 0, 1, 0, rows 0 and 2 are read in that order and row 1 is null, leaving
      // only two rows' data in the stream.
      int[] emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      mapTiles = new short[count][];

      for(int i = 0; i < mapTiles.length; ++i) {
         // Only the value 1 marks an empty entry; 0 or any other flag value means a row follows.
         if(emptyFlags[i] != 1) {
            // Row lengths are signed shorts, so a row can hold at most 32767 values.
            mapTiles[i] = new short[stream.readShort()];

            for(int j = 0; j < mapTiles[i].length; ++j) {
               mapTiles[i][j] = stream.readShort();
            }
         } else {
            mapTiles[i] = null;
         }
      }

      // The background, index, size and section arrays have no flag bytes; every row is present.
      mapBackgrounds = new short[stream.readInt()][];

      for(int i = 0; i < mapBackgrounds.length; ++i) {
         mapBackgrounds[i] = new short[stream.readShort()];

         for(int j = 0; j < mapBackgrounds[i].length; ++j) {
            mapBackgrounds[i][j] = stream.readShort();
         }
      }

      // Same flagged layout as mapTiles, reusing count and emptyFlags.
      count = stream.readInt();
      emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      groundPlacements = new short[count][];

      for(int i = 0; i < groundPlacements.length; ++i) {
         if(emptyFlags[i] != 1) {
            groundPlacements[i] = new short[stream.readShort()];

            for(int j = 0; j < groundPlacements[i].length; ++j) {
               groundPlacements[i][j] = stream.readShort();
            }
         } else {
            groundPlacements[i] = null;
         }
      }

      mapIndexA = new short[stream.readInt()];

      for(int i = 0; i < mapIndexA.length; ++i) {
         mapIndexA[i] = stream.readShort();
      }

      mapSizes = new short[stream.readInt()];

      for(int i = 0; i < mapSizes.length; ++i) {
         mapSizes[i] = stream.readShort();
      }

      sectionBounds = new short[stream.readInt()][];

      for(int i = 0; i < sectionBounds.length; ++i) {
         sectionBounds[i] = new short[stream.readShort()];

         for(int j = 0; j < sectionBounds[i].length; ++j) {
            sectionBounds[i][j] = stream.readShort();
         }
      }

      count = stream.readInt();
      emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      mapImageIds = new short[count][];

      for(int i = 0; i < mapImageIds.length; ++i) {
         if(emptyFlags[i] != 1) {
            mapImageIds[i] = new short[stream.readShort()];

            for(int j = 0; j < mapImageIds[i].length; ++j) {
               mapImageIds[i][j] = stream.readShort();
            }
         } else {
            mapImageIds[i] = null;
         }
      }

      count = stream.readInt();
      emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      mapTriggers = new short[count][];

      for(int i = 0; i < mapTriggers.length; ++i) {
         if(emptyFlags[i] != 1) {
            mapTriggers[i] = new short[stream.readShort()];

            for(int j = 0; j < mapTriggers[i].length; ++j) {
               mapTriggers[i][j] = stream.readShort();
            }
         } else {
            mapTriggers[i] = null;
         }
      }

      count = stream.readInt();
      emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      mapScripts = new short[count][];

      for(int i = 0; i < mapScripts.length; ++i) {
         if(emptyFlags[i] != 1) {
            mapScripts[i] = new short[stream.readShort()];

            for(int j = 0; j < mapScripts[i].length; ++j) {
               mapScripts[i][j] = stream.readShort();
            }
         } else {
            mapScripts[i] = null;
         }
      }

      // The four SceneMap tables use short counts at every level but store each value as a
      // four-byte int, unlike the short values elsewhere in mapbase.
      SceneMap.hotspotTable = new int[stream.readShort()][][];

      for(int i = 0; i < SceneMap.hotspotTable.length; ++i) {
         SceneMap.hotspotTable[i] = new int[stream.readShort()][];

         for(int j = 0; j < SceneMap.hotspotTable[i].length; ++j) {
            SceneMap.hotspotTable[i][j] = new int[stream.readShort()];

            for(int k = 0; k < SceneMap.hotspotTable[i][j].length; ++k) {
               SceneMap.hotspotTable[i][j][k] = stream.readInt();
            }
         }
      }

      SceneMap.spriteTable = new int[stream.readShort()][][];

      for(int i = 0; i < SceneMap.spriteTable.length; ++i) {
         SceneMap.spriteTable[i] = new int[stream.readShort()][];

         for(int j = 0; j < SceneMap.spriteTable[i].length; ++j) {
            SceneMap.spriteTable[i][j] = new int[stream.readShort()];

            for(int k = 0; k < SceneMap.spriteTable[i][j].length; ++k) {
               SceneMap.spriteTable[i][j][k] = stream.readInt();
            }
         }
      }

      SceneMap.lightTable = new int[stream.readShort()][][];

      for(int i = 0; i < SceneMap.lightTable.length; ++i) {
         SceneMap.lightTable[i] = new int[stream.readShort()][];

         for(int j = 0; j < SceneMap.lightTable[i].length; ++j) {
            SceneMap.lightTable[i][j] = new int[stream.readShort()];

            for(int k = 0; k < SceneMap.lightTable[i][j].length; ++k) {
               SceneMap.lightTable[i][j][k] = stream.readInt();
            }
         }
      }

      SceneMap.layerTable = new int[stream.readShort()][][];

      for(int i = 0; i < SceneMap.layerTable.length; ++i) {
         SceneMap.layerTable[i] = new int[stream.readShort()][];

         for(int j = 0; j < SceneMap.layerTable[i].length; ++j) {
            SceneMap.layerTable[i][j] = new int[stream.readShort()];

            for(int k = 0; k < SceneMap.layerTable[i][j].length; ++k) {
               SceneMap.layerTable[i][j][k] = stream.readInt();
            }
         }
      }

      // Last section of mapbase, in the flagged layout; entries flagged 1 are null in
      // SceneMap.rollData.
      count = stream.readInt();
      emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      SceneMap.rollData = new short[count][];

      for(int i = 0; i < SceneMap.rollData.length; ++i) {
         if(emptyFlags[i] != 1) {
            SceneMap.rollData[i] = new short[stream.readShort()];

            for(int j = 0; j < SceneMap.rollData[i].length; ++j) {
               SceneMap.rollData[i][j] = stream.readShort();
            }
         } else {
            SceneMap.rollData[i] = null;
         }
      }

      stream.close();
      System.gc();
   }

   /**
    * Reads the enemyInfo offset table and then loads the data for enemyType through loadEnemyInfo,
    * so the offsets are always fresh when that method runs. The file is reread on each call. A
    * failure in either step goes to the caller, and enemySkipOffsets may already be replaced when
    * it happens.
    */
   public static void loadEnemySkip(int enemyType) throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfoSkip"));
      // The file begins with one short for recordLengths[7], then an int count and that many int
      // offsets. This order is the file layout.
      FighterActor.recordLengths[7] = stream.readShort();
      enemySkipOffsets = new int[stream.readInt()];

      for(int i = 0; i < enemySkipOffsets.length; ++i) {
         enemySkipOffsets[i] = stream.readInt();
      }

      stream.close();
      System.gc();
      // Must follow the offset read, because loadEnemyInfo indexes enemySkipOffsets.
      loadEnemyInfo(enemyType);
   }

   /**
    * Fills enemyData from enemyInfo for the current world node's task slots whose taskAux value
    * equals enemyType. A fresh stream is opened on every call, so the first skip counts from the
    * file start; each match overwrites enemyData, so the last matching slot decides the result.
    * Example: taskAux row {5, 7, 5}, taskSubs row {2, -1, 4} and enemyType 5 read the record at
    * enemySkipOffsets[2], then skip enemySkipOffsets[4] bytes onward from the end of that record
    * and read again, keeping the second result.
    */
   private static void loadEnemyInfo(int enemyType) throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfo"));
      if(GameState.worldNode != 30) {
         // Every task slot of the current stage whose aux value equals enemyType is handled in
         // order. If none matches, enemyData stays empty.
         enemyData = new short[0];
         for(int i = 0; i < TaskManager.taskAux[GameState.worldNode].length; ++i) {
            if(TaskManager.taskAux[GameState.worldNode][i] == enemyType) {
               if(TaskManager.taskSubs[GameState.worldNode][i] != -1) {
                  // skip moves forward from the stream's current position; the record there is an
                  // int length followed by that many shorts.
                  stream.skip(enemySkipOffsets[TaskManager.taskSubs[GameState.worldNode][i]]);
                  enemyData = new short[stream.readInt()];

                  for(int j = 0; j < enemyData.length; ++j) {
                     enemyData[j] = stream.readShort();
                  }
               } else {
                  // A sub value of -1 means the slot has no record, so enemyData is set empty and
                  // nothing is read from the stream.
                  enemyData = new short[0];

                  for(int j = 0; j < enemyData.length; ++j) {
                     enemyData[j] = stream.readShort();
                  }
               }
            }
         }
      } else {
         // On world node 30 no enemy record is read at all, whatever enemyType is.
         enemyData = new short[0];

         for(int i = 0; i < enemyData.length; ++i) {
            enemyData[i] = stream.readShort();
         }
      }

      stream.close();
      System.gc();
   }

   /**
    * Parses the actor resource into actorFrames, actorPoses and actorSprites, each three levels
    * deep with int counts and short values. It runs from loadCoreData and may also be called
    * alone; once actorFrames is set, later calls return without touching the file. If parsing
    * fails partway, actorFrames may already be non-null, and later calls then skip loading.
    */
   public static void loadActorData() throws IOException {
      if(actorFrames == null) {
         DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actor"));
         // Counts at every level are four-byte ints here, unlike the short counts used by
         // weaponBase.
         actorFrames = new short[stream.readInt()][][];

         for(int i = 0; i < actorFrames.length; ++i) {
            actorFrames[i] = new short[stream.readInt()][];

            for(int j = 0; j < actorFrames[i].length; ++j) {
               actorFrames[i][j] = new short[stream.readInt()];

               for(int k = 0; k < actorFrames[i][j].length; ++k) {
                  actorFrames[i][j][k] = stream.readShort();
               }
            }
         }

         actorPoses = new short[stream.readInt()][][];

         for(int i = 0; i < actorPoses.length; ++i) {
            actorPoses[i] = new short[stream.readInt()][];

            for(int j = 0; j < actorPoses[i].length; ++j) {
               actorPoses[i][j] = new short[stream.readInt()];

               for(int k = 0; k < actorPoses[i][j].length; ++k) {
                  actorPoses[i][j][k] = stream.readShort();
               }
            }
         }

         actorSprites = new short[stream.readInt()][][];

         for(int i = 0; i < actorSprites.length; ++i) {
            actorSprites[i] = new short[stream.readInt()][];

            for(int j = 0; j < actorSprites[i].length; ++j) {
               actorSprites[i][j] = new short[stream.readInt()];

               for(int k = 0; k < actorSprites[i][j].length; ++k) {
                  actorSprites[i][j][k] = stream.readShort();
               }
            }
         }

         stream.close();
         System.gc();
      }
   }

   /**
    * Parses weaponBase into three short tables and the weaponCounts int rows, once; after
    * weaponFrames is set, later calls return at once. Counts for the short tables are shorts,
    * those for weaponCounts single bytes.
    */
   public static void loadWeaponData() throws IOException {
      if(weaponFrames == null) {
         DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/weaponBase"));
         weaponFrames = new short[stream.readShort()][][];

         for(int i = 0; i < weaponFrames.length; ++i) {
            weaponFrames[i] = new short[stream.readShort()][];

            for(int j = 0; j < weaponFrames[i].length; ++j) {
               weaponFrames[i][j] = new short[stream.readShort()];

               for(int k = 0; k < weaponFrames[i][j].length; ++k) {
                  weaponFrames[i][j][k] = stream.readShort();
               }
            }
         }

         weaponTiles = new short[stream.readShort()][][];

         for(int i = 0; i < weaponTiles.length; ++i) {
            weaponTiles[i] = new short[stream.readShort()][];

            for(int j = 0; j < weaponTiles[i].length; ++j) {
               weaponTiles[i][j] = new short[stream.readShort()];

               for(int k = 0; k < weaponTiles[i][j].length; ++k) {
                  weaponTiles[i][j][k] = stream.readShort();
               }
            }
         }

         weaponTables = new short[stream.readShort()][][];

         for(int i = 0; i < weaponTables.length; ++i) {
            weaponTables[i] = new short[stream.readShort()][];

            for(int j = 0; j < weaponTables[i].length; ++j) {
               weaponTables[i][j] = new short[stream.readShort()];

               for(int k = 0; k < weaponTables[i][j].length; ++k) {
                  weaponTables[i][j][k] = stream.readShort();
               }
            }
         }

         weaponCounts = new int[stream.readByte()][];

         for(int i = 0; i < weaponCounts.length; ++i) {
            weaponCounts[i] = new int[stream.readByte()];

            for(int j = 0; j < weaponCounts[i].length; ++j) {
               weaponCounts[i][j] = stream.readInt();
            }
         }

         stream.close();
         System.gc();
      }
   }

   /**
    * Fills ActorWalker's walk, idle, jump and sleep frame tables from npcBase, with short counts
    * and values, rereading the file on every call. The first three sections pass any IOException
    * to the caller; the sleep section is read inside its own try.
    */
   public static void loadNpcData() throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/npcBase"));
      ActorWalker.walkFrames = new short[stream.readShort()][][];

      for(int i = 0; i < ActorWalker.walkFrames.length; ++i) {
         ActorWalker.walkFrames[i] = new short[stream.readShort()][];

         for(int j = 0; j < ActorWalker.walkFrames[i].length; ++j) {
            ActorWalker.walkFrames[i][j] = new short[stream.readShort()];

            for(int k = 0; k < ActorWalker.walkFrames[i][j].length; ++k) {
               ActorWalker.walkFrames[i][j][k] = stream.readShort();
            }
         }
      }

      ActorWalker.idleFrames = new short[stream.readShort()][][];

      for(int i = 0; i < ActorWalker.idleFrames.length; ++i) {
         ActorWalker.idleFrames[i] = new short[stream.readShort()][];

         for(int j = 0; j < ActorWalker.idleFrames[i].length; ++j) {
            ActorWalker.idleFrames[i][j] = new short[stream.readShort()];

            for(int k = 0; k < ActorWalker.idleFrames[i][j].length; ++k) {
               ActorWalker.idleFrames[i][j][k] = stream.readShort();
            }
         }
      }

      ActorWalker.jumpFrames = new short[stream.readShort()][][];

      for(int i = 0; i < ActorWalker.jumpFrames.length; ++i) {
         ActorWalker.jumpFrames[i] = new short[stream.readShort()][];

         for(int j = 0; j < ActorWalker.jumpFrames[i].length; ++j) {
            ActorWalker.jumpFrames[i][j] = new short[stream.readShort()];

            for(int k = 0; k < ActorWalker.jumpFrames[i][j].length; ++k) {
               ActorWalker.jumpFrames[i][j][k] = stream.readShort();
            }
         }
      }

      // An error in this section is printed and swallowed, so the three earlier tables stay loaded
      // and the stream is still closed below. If the failure comes after sleepFrames is assigned,
      // it holds an array whose unread rows are null.
      try {
         ActorWalker.sleepFrames = new short[stream.readShort()][][];

         for(int i = 0; i < ActorWalker.sleepFrames.length; ++i) {
            ActorWalker.sleepFrames[i] = new short[stream.readShort()][];

            for(int j = 0; j < ActorWalker.sleepFrames[i].length; ++j) {
               ActorWalker.sleepFrames[i][j] = new short[stream.readShort()];

               for(int k = 0; k < ActorWalker.sleepFrames[i][j].length; ++k) {
                  ActorWalker.sleepFrames[i][j][k] = stream.readShort();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      stream.close();
      System.gc();
   }

   /**
    * Fills DemoPlayer's role-key, role-init, actor script, map, enemy script, NPC script and demo
    * tables from demoBase, in that file order, on every call. Count widths differ by section: the
    * role tables and demoMapData use single-byte counts, the script and demo tables use short
    * counts, and script values are ints.
    */
   public static void loadDemoData() throws IOException {
      System.out.println("loadDemoData");
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/demoBase"));
      // Outer count and row lengths are signed bytes, so each must stay within 0..127; the values
      // are shorts.
      DemoPlayer.roleKeyTable = new short[stream.readByte()][];

      for(int i = 0; i < DemoPlayer.roleKeyTable.length; ++i) {
         DemoPlayer.roleKeyTable[i] = new short[stream.readByte()];

         for(int j = 0; j < DemoPlayer.roleKeyTable[i].length; ++j) {
            DemoPlayer.roleKeyTable[i][j] = stream.readShort();
         }
      }

      DemoPlayer.demoRoleInit = new short[stream.readByte()][];

      for(int i = 0; i < DemoPlayer.demoRoleInit.length; ++i) {
         DemoPlayer.demoRoleInit[i] = new short[stream.readByte()];

         for(int j = 0; j < DemoPlayer.demoRoleInit[i].length; ++j) {
            DemoPlayer.demoRoleInit[i][j] = stream.readShort();
         }
      }

      // Four levels deep: group, script, step, then the int values of one step, with each level's
      // count read as a short before it.
      DemoPlayer.actorDemoScripts = new int[stream.readShort()][][][];

      for(int i = 0; i < DemoPlayer.actorDemoScripts.length; ++i) {
         DemoPlayer.actorDemoScripts[i] = new int[stream.readShort()][][];

         for(int j = 0; j < DemoPlayer.actorDemoScripts[i].length; ++j) {
            DemoPlayer.actorDemoScripts[i][j] = new int[stream.readShort()][];

            for(int k = 0; k < DemoPlayer.actorDemoScripts[i][j].length; ++k) {
               DemoPlayer.actorDemoScripts[i][j][k] = new int[stream.readShort()];

               for(int m = 0; m < DemoPlayer.actorDemoScripts[i][j][k].length; ++m) {
                  DemoPlayer.actorDemoScripts[i][j][k][m] = stream.readInt();
               }
            }
         }
      }

      // 每个条目先读一个标记，标记为1的条目为空
      byte count = stream.readByte();
      // The count here is a byte, so this flagged section can hold at most 127 entries.
      int[] emptyFlags = new int[count];

      for(int i = 0; i < emptyFlags.length; ++i) {
         emptyFlags[i] = stream.readByte();
      }

      DemoPlayer.demoMapData = new short[count][];

      for(int i = 0; i < DemoPlayer.demoMapData.length; ++i) {
         if(emptyFlags[i] != 1) {
            // Row lengths in this section are single bytes, unlike the short lengths of the
            // mapbase flagged sections.
            DemoPlayer.demoMapData[i] = new short[stream.readByte()];

            for(int j = 0; j < DemoPlayer.demoMapData[i].length; ++j) {
               DemoPlayer.demoMapData[i][j] = stream.readShort();
            }
         } else {
            DemoPlayer.demoMapData[i] = null;
         }
      }

      DemoPlayer.enemyDemoScripts = new int[stream.readShort()][][][];

      for(int i = 0; i < DemoPlayer.enemyDemoScripts.length; ++i) {
         DemoPlayer.enemyDemoScripts[i] = new int[stream.readShort()][][];

         for(int j = 0; j < DemoPlayer.enemyDemoScripts[i].length; ++j) {
            DemoPlayer.enemyDemoScripts[i][j] = new int[stream.readShort()][];

            for(int k = 0; k < DemoPlayer.enemyDemoScripts[i][j].length; ++k) {
               DemoPlayer.enemyDemoScripts[i][j][k] = new int[stream.readShort()];

               for(int m = 0; m < DemoPlayer.enemyDemoScripts[i][j][k].length; ++m) {
                  DemoPlayer.enemyDemoScripts[i][j][k][m] = stream.readInt();
               }
            }
         }
      }

      DemoPlayer.npcDemoScripts = new int[stream.readShort()][][][];

      for(int i = 0; i < DemoPlayer.npcDemoScripts.length; ++i) {
         DemoPlayer.npcDemoScripts[i] = new int[stream.readShort()][][];

         for(int j = 0; j < DemoPlayer.npcDemoScripts[i].length; ++j) {
            DemoPlayer.npcDemoScripts[i][j] = new int[stream.readShort()][];

            for(int k = 0; k < DemoPlayer.npcDemoScripts[i][j].length; ++k) {
               DemoPlayer.npcDemoScripts[i][j][k] = new int[stream.readShort()];

               for(int m = 0; m < DemoPlayer.npcDemoScripts[i][j][k].length; ++m) {
                  DemoPlayer.npcDemoScripts[i][j][k][m] = stream.readInt();
               }
            }
         }
      }

      DemoPlayer.demoTable = new short[stream.readShort()][][];

      for(int i = 0; i < DemoPlayer.demoTable.length; ++i) {
         DemoPlayer.demoTable[i] = new short[stream.readShort()][];

         for(int j = 0; j < DemoPlayer.demoTable[i].length; ++j) {
            DemoPlayer.demoTable[i][j] = new short[stream.readShort()];

            for(int k = 0; k < DemoPlayer.demoTable[i][j].length; ++k) {
               DemoPlayer.demoTable[i][j][k] = stream.readShort();
            }
         }
      }

      stream.close();
      System.gc();
   }

   /**
    * Fills Enemy.animFramesA to animFramesD from trapBase, each three levels deep with short
    * counts and values. There is no loaded check, so every call rereads the file and replaces all
    * four tables.
    */
   public static void loadTrapData() throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/trapBase"));
      Enemy.animFramesA = new short[stream.readShort()][][];

      for(int i = 0; i < Enemy.animFramesA.length; ++i) {
         Enemy.animFramesA[i] = new short[stream.readShort()][];

         for(int j = 0; j < Enemy.animFramesA[i].length; ++j) {
            Enemy.animFramesA[i][j] = new short[stream.readShort()];

            for(int k = 0; k < Enemy.animFramesA[i][j].length; ++k) {
               Enemy.animFramesA[i][j][k] = stream.readShort();
            }
         }
      }

      Enemy.animFramesB = new short[stream.readShort()][][];

      for(int i = 0; i < Enemy.animFramesB.length; ++i) {
         Enemy.animFramesB[i] = new short[stream.readShort()][];

         for(int j = 0; j < Enemy.animFramesB[i].length; ++j) {
            Enemy.animFramesB[i][j] = new short[stream.readShort()];

            for(int k = 0; k < Enemy.animFramesB[i][j].length; ++k) {
               Enemy.animFramesB[i][j][k] = stream.readShort();
            }
         }
      }

      Enemy.animFramesC = new short[stream.readShort()][][];

      for(int i = 0; i < Enemy.animFramesC.length; ++i) {
         Enemy.animFramesC[i] = new short[stream.readShort()][];

         for(int j = 0; j < Enemy.animFramesC[i].length; ++j) {
            Enemy.animFramesC[i][j] = new short[stream.readShort()];

            for(int k = 0; k < Enemy.animFramesC[i][j].length; ++k) {
               Enemy.animFramesC[i][j][k] = stream.readShort();
            }
         }
      }

      Enemy.animFramesD = new short[stream.readShort()][][];

      for(int i = 0; i < Enemy.animFramesD.length; ++i) {
         Enemy.animFramesD[i] = new short[stream.readShort()][];

         for(int j = 0; j < Enemy.animFramesD[i].length; ++j) {
            Enemy.animFramesD[i][j] = new short[stream.readShort()];

            for(int k = 0; k < Enemy.animFramesD[i][j].length; ++k) {
               Enemy.animFramesD[i][j][k] = stream.readShort();
            }
         }
      }

      stream.close();
      System.gc();
   }

   /**
    * Loads the bullet frame sets and the box, rect and offset tables into Actor once; when
    * Actor.frameSetA is already set the method returns without reading.
    */
   public static void loadBulletData() throws IOException {
      if(Actor.frameSetA == null) {
         DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/bulletBase"));
         Actor.frameSetA = new short[stream.readShort()][][];

         for(int i = 0; i < Actor.frameSetA.length; ++i) {
            Actor.frameSetA[i] = new short[stream.readShort()][];

            for(int j = 0; j < Actor.frameSetA[i].length; ++j) {
               Actor.frameSetA[i][j] = new short[stream.readShort()];

               for(int k = 0; k < Actor.frameSetA[i][j].length; ++k) {
                  Actor.frameSetA[i][j][k] = stream.readShort();
               }
            }
         }

         Actor.frameSetB = new short[stream.readShort()][][];

         for(int i = 0; i < Actor.frameSetB.length; ++i) {
            Actor.frameSetB[i] = new short[stream.readShort()][];

            for(int j = 0; j < Actor.frameSetB[i].length; ++j) {
               Actor.frameSetB[i][j] = new short[stream.readShort()];

               for(int k = 0; k < Actor.frameSetB[i][j].length; ++k) {
                  Actor.frameSetB[i][j][k] = stream.readShort();
               }
            }
         }

         Actor.frameSetC = new short[stream.readShort()][][];

         for(int i = 0; i < Actor.frameSetC.length; ++i) {
            Actor.frameSetC[i] = new short[stream.readShort()][];

            for(int j = 0; j < Actor.frameSetC[i].length; ++j) {
               Actor.frameSetC[i][j] = new short[stream.readShort()];

               for(int k = 0; k < Actor.frameSetC[i][j].length; ++k) {
                  Actor.frameSetC[i][j][k] = stream.readShort();
               }
            }
         }

         // boxTable counts are bytes, but its values are shorts widened to int, so entries range
         // from -32768 to 32767.
         Actor.boxTable = new int[stream.readByte()][];

         for(int i = 0; i < Actor.boxTable.length; ++i) {
            Actor.boxTable[i] = new int[stream.readByte()];

            for(int j = 0; j < Actor.boxTable[i].length; ++j) {
               Actor.boxTable[i][j] = stream.readShort();
            }
         }

         // rectTable and offsetTable values are single signed bytes widened to int, ranging from
         // -128 to 127.
         Actor.rectTable = new int[stream.readByte()][];

         for(int i = 0; i < Actor.rectTable.length; ++i) {
            Actor.rectTable[i] = new int[stream.readByte()];

            for(int j = 0; j < Actor.rectTable[i].length; ++j) {
               Actor.rectTable[i][j] = stream.readByte();
            }
         }

         Actor.offsetTable = new int[stream.readByte()][];

         for(int i = 0; i < Actor.offsetTable.length; ++i) {
            Actor.offsetTable[i] = new int[stream.readByte()];

            for(int j = 0; j < Actor.offsetTable[i].length; ++j) {
               Actor.offsetTable[i][j] = stream.readByte();
            }
         }

         stream.close();
         System.gc();
      }
   }

   /**
    * Start-up load (mainState 0): the string table the menus read, then the three MIDI players
    * that the sound prompt (mainState 1), the roll logo (13) and the main menu (3) start. Each
    * loader catches its own errors.
    */
   static void loadSettings() {
      loadStringData();
      loadMusic();
      loadGMusic();
   }

   /**
    * Parses StringData into stringTable on the first successful call: short row count, short row
    * lengths, then readUTF strings, each a two-byte length followed by modified UTF-8 bytes.
    * Errors are printed and swallowed; stringTable stays null if that first read failed, so a
    * later call tries again.
    */
   static void loadStringData() {
      try {
         // The resource is parsed straight from its stream, as the other loaders do. It is opened
         // again on every call, even when stringTable is already set.
         InputStream resourceStream = "".getClass().getResourceAsStream("/res/data/StringData");
         DataInputStream stream = new DataInputStream(resourceStream);
         if(stringTable == null) {
            stringTable = new String[stream.readShort()][];

            for(int i = 0; i < stringTable.length; ++i) {
               stringTable[i] = new String[stream.readShort()];

               for(int j = 0; j < stringTable[i].length; ++j) {
                  stringTable[i][j] = stream.readUTF();
               }
            }
         }

         stream.close();
         System.gc();
      } catch (Exception e) {
         System.out.println("Read loadStringArray Error: " + e);
      }

   }

   /**
    * Same format and rules as loadStringData, for loadData into loadTextTable: filled once, errors
    * printed and swallowed, and the resource reopened on every call even when the table is already
    * set.
    */
   static void loadLoadData() {
      try {
         InputStream resourceStream = "".getClass().getResourceAsStream("/res/data/loadData");
         DataInputStream stream = new DataInputStream(resourceStream);
         if(loadTextTable == null) {
            loadTextTable = new String[stream.readShort()][];

            for(int i = 0; i < loadTextTable.length; ++i) {
               loadTextTable[i] = new String[stream.readShort()];

               for(int j = 0; j < loadTextTable[i].length; ++j) {
                  loadTextTable[i][j] = stream.readUTF();
               }
            }
         }

         stream.close();
         System.gc();
      } catch (Exception e) {
         System.out.println("Read loadStringArray Error: " + e);
      }

   }

   /**
    * Reads goodsInfo into FighterActor.sequenceTable and SceneMap's partShapes, frameParts and
    * frameSequences, in that order, on every call. The two byte tables use single-byte counts and
    * values; the two short tables use short counts and values.
    */
   public static void loadGoodsData() throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/goodsInfo"));
      FighterActor.sequenceTable = new byte[stream.readByte()][];

      for(int i = 0; i < FighterActor.sequenceTable.length; ++i) {
         FighterActor.sequenceTable[i] = new byte[stream.readByte()];

         for(int j = 0; j < FighterActor.sequenceTable[i].length; ++j) {
            FighterActor.sequenceTable[i][j] = stream.readByte();
         }
      }

      SceneMap.partShapes = new short[stream.readShort()][][];

      for(int i = 0; i < SceneMap.partShapes.length; ++i) {
         SceneMap.partShapes[i] = new short[stream.readShort()][];

         for(int j = 0; j < SceneMap.partShapes[i].length; ++j) {
            SceneMap.partShapes[i][j] = new short[stream.readShort()];

            for(int k = 0; k < SceneMap.partShapes[i][j].length; ++k) {
               SceneMap.partShapes[i][j][k] = stream.readShort();
            }
         }
      }

      SceneMap.frameParts = new short[stream.readShort()][][];

      for(int i = 0; i < SceneMap.frameParts.length; ++i) {
         SceneMap.frameParts[i] = new short[stream.readShort()][];

         for(int j = 0; j < SceneMap.frameParts[i].length; ++j) {
            SceneMap.frameParts[i][j] = new short[stream.readShort()];

            for(int k = 0; k < SceneMap.frameParts[i][j].length; ++k) {
               SceneMap.frameParts[i][j][k] = stream.readShort();
            }
         }
      }

      SceneMap.frameSequences = new byte[stream.readByte()][];

      for(int i = 0; i < SceneMap.frameSequences.length; ++i) {
         SceneMap.frameSequences[i] = new byte[stream.readByte()];

         for(int j = 0; j < SceneMap.frameSequences[i].length; ++j) {
            SceneMap.frameSequences[i][j] = stream.readByte();
         }
      }

      stream.close();
      System.gc();
   }

   /**
    * Parses the effect resource into effectFrames, effectLayers and effectAnims, with int counts
    * and short values, replacing all three on every call.
    */
   public static void loadEffectData() throws IOException {
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));
      effectFrames = new short[stream.readInt()][][];

      for(int i = 0; i < effectFrames.length; ++i) {
         effectFrames[i] = new short[stream.readInt()][];

         for(int j = 0; j < effectFrames[i].length; ++j) {
            effectFrames[i][j] = new short[stream.readInt()];

            for(int k = 0; k < effectFrames[i][j].length; ++k) {
               effectFrames[i][j][k] = stream.readShort();
            }
         }
      }

      effectLayers = new short[stream.readInt()][][];

      for(int i = 0; i < effectLayers.length; ++i) {
         effectLayers[i] = new short[stream.readInt()][];

         for(int j = 0; j < effectLayers[i].length; ++j) {
            effectLayers[i][j] = new short[stream.readInt()];

            for(int k = 0; k < effectLayers[i][j].length; ++k) {
               effectLayers[i][j][k] = stream.readShort();
            }
         }
      }

      effectAnims = new short[stream.readInt()][][];

      for(int i = 0; i < effectAnims.length; ++i) {
         effectAnims[i] = new short[stream.readInt()][];

         for(int j = 0; j < effectAnims[i].length; ++j) {
            effectAnims[i][j] = new short[stream.readInt()];

            for(int k = 0; k < effectAnims[i][j].length; ++k) {
               effectAnims[i][j][k] = stream.readShort();
            }
         }
      }

      stream.close();
      System.gc();
   }

   /**
    * Serializes progress into one byte array and stores it as the single record of the 3win store.
    * The write order is the save format: readGame reads the same fields in the same order with
    * matching widths, so adding, removing or reordering a field on one side corrupts every later
    * field on the other. Returns true once the record is written, false on any exception, which is
    * printed.
    */
   static boolean saveGame(FighterActor fighter) {
      System.out.println("<saveGame>");

      boolean saved;
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(byteStream);
         stream.writeInt(TaskManager.activeCount);
         stream.writeBoolean(TaskManager.rewardGranted);

         // Array lengths are not written; readGame loops over the arrays' current lengths, so each
         // array must have the same length when saving and when loading.
         for(int i = 0; i < TaskManager.taskStatus.length; ++i) {
            // writeByte keeps only the low eight bits and readByte sign-extends them, so byte
            // fields round-trip only within -128..127; 200 would come back as -56.
            stream.writeByte(TaskManager.taskStatus[i]);
         }

         // Exactly 21 stats are written, a count readGame repeats; fighter.stats must have at
         // least 21 entries.
         for(int i = 0; i < 21; ++i) {
            stream.writeShort(fighter.stats[i]);
         }

         for(int i = 0; i < fighter.counters.length; ++i) {
            stream.writeByte(fighter.counters[i]);
         }

         for(int i = 0; i < DemoPlayer.demoFlags.length; ++i) {
            stream.writeByte(DemoPlayer.demoFlags[i]);
         }

         for(int i = 0; i < GameState.weaponOwned.length; ++i) {
            stream.writeByte(GameState.weaponOwned[i]);
         }

         // Only the low 16 bits are written and readShort sign-extends them, so a value outside
         // -32768..32767 would not come back the same; 40000 reads back as -25536.
         stream.writeShort(GameState.coins);
         stream.writeInt(GameState.weaponIndex);

         for(int i = 0; i < GameState.armorOwned.length; ++i) {
            stream.writeByte(GameState.armorOwned[i]);
         }

         stream.writeShort(GameState.armorPoints);
         stream.writeInt(GameState.armorIndex);

         for(int i = 0; i < GameState.skillLevels.length; ++i) {
            stream.writeByte(GameState.skillLevels[i]);
         }

         stream.writeShort(GameState.skillPoints);
         stream.writeInt(GameState.skillIndex);
         stream.writeInt(GameState.weaponStage);
         stream.writeInt(GameState.armorStage);
         stream.writeBoolean(GameState.onWorldMap);
         stream.writeByte(GameState.difficulty);
         stream.writeBoolean(TaskManager.initialized);
         // Written through getCurrentTask but restored by readGame straight into
         // TaskManager.currentTask.
         stream.writeByte(TaskManager.getCurrentTask());

         for(int i = 0; i < GameScreen.skillLevels.length; ++i) {
            stream.writeByte(GameScreen.skillLevels[i]);
         }

         stream.writeInt(GameState.worldNode);

         for(int i = 0; i < FighterActor.timerTable.length; ++i) {
            stream.writeByte(FighterActor.timerTable[i]);
         }

         stream.writeInt(GameState.savedX);
         stream.writeInt(GameState.savedY);
         stream.writeBoolean(GameState.paused);
         stream.writeByte(GameState.spawnSide);
         // The shop tiers opened, the tiers bought and the skill bonuses, which nothing above
         // holds.
         stream.writeInt(GameState.weaponSlots);
         stream.writeInt(GameState.armorSlots);
         stream.writeInt(GameState.skillSlots);
         stream.writeByte(fighter.weapon);
         stream.writeByte(fighter.clothes);

         for(int i = 0; i < FighterActor.bonusStats.length; ++i) {
            stream.writeByte(FighterActor.bonusStats[i]);
         }

         // The whole record is built in memory first, so the store is opened only once the data is
         // complete.
         byte[] data = byteStream.toByteArray();
         byteStream.close();
         stream.close();
         System.gc();
         // Passing true creates the store on the first save.
         RecordStore store = RecordStore.openRecordStore("3win", true);
         try {
            // In a new store the first added record gets ID 1, which is the ID later saves
            // overwrite and readGame reads.
            if(store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            // Closing in finally keeps the store from staying open when addRecord or setRecord
            // throws, and that exception still reaches the catch below.
            store.closeRecordStore();
         }
         saved = true;
      } catch (Exception e) {
         System.out.println("save game err--------" + e);
         saved = false;
      }

      return saved;
   }

   /**
    * Runs after each scene build, right after the autosave. The scene's triggers need no setup
    * beyond what the scene build already does, so the body is empty.
    */
   static void initTriggers() {
   }

   /**
    * Restores the progress written by saveGame into TaskManager, GameState, GameScreen,
    * DemoPlayer, FighterActor and the given fighter, reading every field in saveGame's order.
    * Returns true on success and false on any exception, which is printed. A short record makes a
    * read throw EOFException after earlier fields are already assigned, so a false result can
    * leave state partly restored.
    */
   static boolean readGame(FighterActor fighter) {
      System.out.println("<readGame>");

      try {
         // With false, a missing store is not created: openRecordStore throws
         // RecordStoreNotFoundException, which the catch below turns into a false result.
         RecordStore store = RecordStore.openRecordStore("3win", false);
         if(store == null) {
            return false;
         }

         // Record 1 is the single record that saveGame writes. The store is closed once it is
         // read, whether or not the record is there.
         ByteArrayInputStream byteStream;
         try {
            // If the store exists but holds no record 1, getRecord throws and the method returns
            // false.
            byteStream = new ByteArrayInputStream(store.getRecord(1));
         } finally {
            store.closeRecordStore();
         }
         DataInputStream stream = new DataInputStream(byteStream);
         TaskManager.activeCount = stream.readInt();
         TaskManager.rewardGranted = stream.readBoolean();

         for(int i = 0; i < TaskManager.taskStatus.length; ++i) {
            TaskManager.taskStatus[i] = stream.readByte();
         }

         for(int i = 0; i < 21; ++i) {
            fighter.stats[i] = stream.readShort();
         }

         for(int i = 0; i < fighter.counters.length; ++i) {
            // Counters are restored through setCounter(value, index) rather than written straight
            // into the array the way saveGame reads them.
            fighter.setCounter(stream.readByte(), i);
         }

         for(int i = 0; i < DemoPlayer.demoFlags.length; ++i) {
            DemoPlayer.demoFlags[i] = stream.readByte();
         }

         for(int i = 0; i < GameState.weaponOwned.length; ++i) {
            GameState.weaponOwned[i] = stream.readByte();
         }

         GameState.coins = stream.readShort();
         GameState.weaponIndex = stream.readInt();

         for(int i = 0; i < GameState.armorOwned.length; ++i) {
            GameState.armorOwned[i] = stream.readByte();
         }

         GameState.armorPoints = stream.readShort();
         GameState.armorIndex = stream.readInt();

         for(int i = 0; i < GameState.skillLevels.length; ++i) {
            GameState.skillLevels[i] = stream.readByte();
         }

         GameState.skillPoints = stream.readShort();
         GameState.skillIndex = stream.readInt();
         GameState.weaponStage = stream.readInt();
         GameState.armorStage = stream.readInt();
         GameState.onWorldMap = stream.readBoolean();
         GameState.difficulty = stream.readByte();
         TaskManager.initialized = stream.readBoolean();
         TaskManager.currentTask = stream.readByte();

         for(int i = 0; i < GameScreen.skillLevels.length; ++i) {
            GameScreen.skillLevels[i] = stream.readByte();
         }

         GameState.worldNode = stream.readInt();

         for(int i = 0; i < FighterActor.timerTable.length; ++i) {
            FighterActor.timerTable[i] = stream.readByte();
         }

         GameState.savedX = stream.readInt();
         GameState.savedY = stream.readInt();
         GameState.paused = stream.readBoolean();
         GameState.spawnSide = stream.readByte();
         GameState.weaponSlots = stream.readInt();
         GameState.armorSlots = stream.readInt();
         GameState.skillSlots = stream.readInt();
         fighter.weapon = stream.readByte();
         fighter.clothes = stream.readByte();

         for(int i = 0; i < FighterActor.bonusStats.length; ++i) {
            FighterActor.bonusStats[i] = stream.readByte();
         }

         byteStream.close();
         stream.close();
         System.gc();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         System.err.println("readGame error " + e);
         return false;
      }
   }

   /**
    * Uses a separate store, "boss", with one record holding only stageClear. The main save is not
    * touched.
    */
   static boolean saveBossGame() {
      System.out.println("<saveGame>");

      boolean saved;
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(byteStream);
         // The record is a single boolean: one byte, 1 for true and 0 for false, as writeBoolean
         // stores it.
         stream.writeBoolean(EventDispatcher.stageClear);
         byte[] data = byteStream.toByteArray();
         byteStream.close();
         stream.close();
         System.gc();
         // Same add-or-overwrite of record 1 as saveGame, on the separate boss store.
         RecordStore store = RecordStore.openRecordStore("boss", true);
         try {
            if(store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
         saved = true;
      } catch (Exception e) {
         System.out.println("saveLine err--------" + e);
         saved = false;
      }

      return saved;
   }

   /**
    * Creates, realizes and prefetches the MIDI players for slots 0 and 1, skipping a slot that is
    * already filled, so repeated calls are cheap. Prefetching here moves the loading cost out of
    * playMusic. If slot 0 fails, the exception skips slot 1 too; the error is printed and not
    * passed on.
    */
   static void loadMusic() {
      try {
         if(musicPlayers[0] == null) {
            musicPlayers[0] = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/res/game1.mid"), "audio/midi");
            musicPlayers[0].realize();
            musicPlayers[0].prefetch();
         }

         if(musicPlayers[1] == null) {
            musicPlayers[1] = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/res/game2.mid"), "audio/midi");
            musicPlayers[1].realize();
            musicPlayers[1].prefetch();
         }
      } catch (Exception e) {
         System.out.println("load music = " + e);
      }

   }

   /**
    * Builds the slot-2 player for sound.mid when the slot is empty; stopGMusic empties the slot,
    * so this must run again before the sound can replay.
    */
   static void loadGMusic() {
      try {
         if(musicPlayers[2] == null) {
            musicPlayers[2] = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/res/sound.mid"), "audio/midi");
            musicPlayers[2].realize();
            musicPlayers[2].prefetch();
         }
      } catch (Exception e) {
         System.out.println("loadGMusic error " + e);
      }

   }

   /**
    * Loops sound.mid without end, as a loop count of -1 asks, and returns quietly when slot 2 is
    * empty; a MediaException is only printed.
    */
   public static void playGMusic() {
      try {
         if(musicPlayers[2] == null) {
            return;
         }

         musicPlayers[2].prefetch();
         musicPlayers[2].setLoopCount(-1);
         musicPlayers[2].start();
      } catch (MediaException e) {
         System.out.println("playGMusic error" + e);
      }

   }

   public static void stopGMusic() {
      try {
         // Does nothing unless musicEnabled is set. The player is closed and dropped after
         // stopping, so loadGMusic must run again before playGMusic can play anything.
         if(musicPlayers[2] == null || !musicEnabled) {
            return;
         }

         musicPlayers[2].stop();
         musicPlayers[2].close();
         musicPlayers[2] = null;
      } catch (MediaException e) {
         System.out.println("stopGMusic error" + e);
      }

   }

   /**
    * Starts slot index looping without end and marks it playing. Only 0 and 1 have entries in
    * musicPlaying, and the player must already be loaded by loadMusic. After stopMusic, start
    * resumes from where the player stopped rather than from the beginning.
    */
   public static void playMusic(int index) {
      try {
         musicPlayers[index].prefetch();
         musicPlayers[index].setLoopCount(-1);
         musicPlayers[index].start();
         musicPlaying[index] = true;
      } catch (MediaException e) {
         System.err.println("music err: " + e + " " + index);
      }

   }

   /**
    * Stops slot index without closing it, so the prefetched player stays ready for playMusic, and
    * clears its playing mark; the current media time is kept.
    */
   public static void stopMusic(int index, boolean force) {
      try {
         musicPlayers[index].prefetch();
         musicPlayers[index].stop();
         musicPlaying[index] = false;
      } catch (MediaException e) {
         System.out.println("stopMusic error = " + e);
      }

   }

   /**
    * Stops only the slots marked playing and leaves the slot-2 sound player to stopGMusic.
    */
   public static void stopAllMusic() {
      if(musicPlaying[0]) {
         stopMusic(0, true);
      }

      if(musicPlaying[1]) {
         stopMusic(1, true);
      }

   }
}
