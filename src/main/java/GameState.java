/*
 * Runs the whole game on one canvas and one thread: run() routes the latest mapped key by
 * mainState and, inside mainState 4, by gameState, then updateState advances the world, and
 * repaint with serviceRepaints draws the matching screen through paint. Key events land in
 * pressedKey, heldKeys and pressedFlags and are taken back out by consumePressed and its siblings,
 * so each press is handled once. Screens change through changeMainState and setGameState, which
 * both do nothing while a closing wipe runs, and requests for main states 2 and 4 pass through
 * loading state 7 until finishLoading enters the target. In the field, initScene builds the object
 * pools, each tick moves the camera inside the minX..maxX section, and each paint draws most
 * objects through one depth-sorted list, then the status bars and dialog.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost every field is static, so other classes read and write mapId, cameraX, players and the
 * shop and task state directly; the single instance is also the game thread's Runnable and is
 * reachable as StaticObject.game.
 */
public final class GameState extends Canvas implements Runnable {
   /**
    * Gets each raw key code before it is mapped, and paints after every screen in paint(), so it
    * sits on top of all of them.
    */
   private CheatCodeOverlay inputHandler = new CheatCodeOverlay(this);
   /**
    * Screen and menu manager shared with the dispatcher; many branches of paint and run hand their
    * work to it.
    */
   private static GameScreen sceneManager;
   static GameEngine gfx;
   /**
    * Set to players[0] in initScene.
    */
   static FighterActor player;
   private static SlotMachine slotMachine;
   /**
    * players[0] is the one the camera, status bars and shops read; players[1] is placed 30 pixels
    * left of the start x by initScene off the combat map and switched off (properties[7] = -1) on
    * it.
    */
   static FighterActor[] players = new FighterActor[2];
   /**
    * Thirty sprite objects created once in the constructor and reused; properties[7] == -1 marks a
    * free slot, which is what clearSprites writes and findFreeSprite looks for.
    */
   public StaticObject[] sprites = new StaticObject[30];
   /**
    * Rebuilt by createEnemies with one entry per GameData.enemyData record; every slot is filled,
    * so the update and draw loops call isActive without a null check.
    */
   static FighterActor[] enemies;
   static ActorWalker[] npcs;
   /**
    * Walkers used instead of npcs while demoMode is set, built by createDemoNpcs from the current
    * demo table.
    */
   static ActorWalker[] demoNpcs;
   private static TaskManager quests = new TaskManager();
   /**
    * Both pools are replaced with fresh objects in every initScene call.
    */
   static GoodsDrop[] drops = new GoodsDrop[10];
   static Actor[] bullets = new Actor[60];
   static Door[] doors;
   /**
    * Built per scene in initScene from Enemy.animFramesD, one obstacle per entry.
    */
   static Enemy[] obstacles;
   private static SceneMap[] sceneObjects;
   private static boolean dialogBottom = true;
   static int frameCount = 0;
   /**
    * Top-level screen. paint, updateState and run each switch on it; 4 is the playing screen whose
    * sub-screen is gameState, 6 the wait screen after hideNotify, 7 the loading screen.
    */
   static int mainState;
   /**
    * Sub-screen inside mainState 4: 0 the field, 1 the world map, 2 the pause menu, 8 the shop, 11
    * the result pages; most of the others are one-key message screens.
    */
   static int gameState;
   public static int mapId = 0;
   /**
    * Latest mapped key, a single bit value such as 16 for fire; consumePressed compares it for
    * equality and clears it, and keyReleased clears it as well, so a press not handled before its
    * release is lost.
    */
   static int pressedKey;
   /**
    * Bitmask of the keys now down: keyPressed sets the key's bit, keyReleased clears it, and
    * isHeld tests it.
    */
   private static int heldKeys;
   /**
    * Press bits gathered since the last consumeHeld, which looks only at bit 1.
    */
   private static int pressedFlags;
   public static int subState = 0;
   /**
    * World position of the screen's top-left corner; drawing subtracts it from world coordinates,
    * and updateState moves and clamps it each field tick.
    */
   public static int cameraX;
   public static int cameraY;
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Camera movement for this tick: the follow step, 4 either way for drift, or scrollSpeed on map
    * 2, and 0 once a clamp stops the camera. getEdge(4) adds its size to the right edge.
    */
   public static int scrollX;
   public static Font font = Font.getFont(0, 0, 8);
   private static int loadProgress;
   /**
    * Horizontal limits of the current section. The camera is held inside them and canMoveBy
    * refuses moves beyond them; isFieldClear widens them to the whole map.
    */
   public static int minX = 0;
   public static int maxX = 0;
   /**
    * Which menu entry handleInput acts on when confirm is pressed; most branches reset it to 0
    * after acting.
    */
   static int pendingAction = 0;
   private static String[][] cachedStrings = new String[2][];
   /**
    * Active enemies counted in the last field tick; isFieldClear needs it at 0.
    */
   private static int enemyCount = 0;
   /**
    * Parallel arrays of the per-frame draw list: entry i holds an object's pool index, its pool
    * type (0 players, 1 enemies, 2 bullets, 3 obstacles, 4 drops, 7 doors, 8 walkers, 9 sprites,
    * 12 scene objects) and its sort depth. collectDrawables and sortDrawList both fill them.
    */
   private static int[] drawIndex = new int[150];
   private static int[] drawType = new int[150];
   private static int[] drawDepth = new int[150];
   /**
    * drawCount is first the fill counter and then, counted down, the bound of each bubble-sort
    * pass, so it ends at 0; drawTotal keeps the real count for the paint loop.
    */
   private static int drawCount;
   private static int drawTotal;
   /**
    * Combo-bubble state: bubbleTimer falls by bubbleStep each frame without a combo, and bubbleX
    * is the x at which the combo bubble and its digits are drawn.
    */
   private static int bubbleTimer;
   private static int bubbleStep = 10;
   private static int bubbleX;
   static int lastSelection = -1;
   /**
    * The run loop keeps going while this is set; quitGame clears it, and the loop's exit calls the
    * MIDlet's quit.
    */
   public static boolean running;
   /**
    * Scripted-scene mode: the field updates through DemoPlayer, demoNpcs stand in for npcs, and
    * field input, pausing and the field hint are skipped.
    */
   public static boolean demoMode;
   /**
    * Set when the field is clear and cleared whenever a section is chosen; drawHintIcon blinks the
    * hint only while it is set.
    */
   private static boolean showPrompt;
   static Image[] uiImages = new Image[26];
   static Image bannerImage;
   static Image[] dialogImages = new Image[4];
   static Image[] hudImages = new Image[23];
   static Image[] effectImages = new Image[15];
   static Image[] iconImages = new Image[1];
   static Image[] stageImages = new Image[29];
   static Image[] buttonImages = new Image[16];
   static Image[] spriteSheets = new Image[8];
   static Image[] frameImages = new Image[8];
   static Image[] skillImages = new Image[8];
   private static Image menuBanner;
   /**
    * run() skips a tick only while both flags are clear; keyPressed sets inputReceived and each
    * finished tick clears it.
    */
   private boolean updatePending = true;
   private boolean inputReceived = true;
   static byte[] resultMapIds = {7, 12, 16, 19, 23};
   private static byte[][] skillTable = {{0}, {1}, {2, 3, 4, 5, 6, 7}, {8}, {9, 10, 11, 12}, {16}, {17, 18, 19},
         {20, 21, 22, 23}, {13, 14, 15}};
   /**
    * Map that resetGame starts a new game on.
    */
   private static short startMapId = 1;
   /**
    * Dispatcher built with this canvas and sceneManager; it runs field updates and field input and
    * performs scene dispatches such as entering a world-map node.
    */
   private EventDispatcher stage;
   static boolean needsReset;
   /**
    * Set on entering the world map and cleared when a node is entered; after a save is loaded it
    * decides between world map and field.
    */
   static boolean onWorldMap;
   /**
    * Cursor of the retry menu (gameState 4): 0 restarts the scene through changeScene(1), 1 calls
    * the dispatcher's restoreScene.
    */
   static int optionIndex;
   static Image[] tileImages = new Image[4];
   static Image[] cursorImages = new Image[2];
   /**
    * Sheets that other classes draw from: the walker sheets ([8] also for the walker icon), the
    * door sheet, trap and trap-particle sheets, the four shop strips, and the image whose height
    * sizes the cheat-entry bar.
    */
   static Image[] sceneImages = new Image[9];
   static Image[] doorImage = new Image[1];
   static Image[] enemyImages = new Image[23];
   static Image[] particleImages = new Image[25];
   static Image[] shopImages = new Image[4];
   static Image headerImage;
   /**
    * While set, bullets stand still and drop lifetimes stop counting. Saved with the game, as
    * are difficulty, savedX and savedY.
    */
   static boolean paused;
   static byte difficulty;
   static int savedX;
   static int savedY;
   static boolean inSlotGame;
   static int savedLimit;
   static int viewLimit;
   /**
    * Indexed by weaponTier: the stage value a weapon reaches and its gold price. buyUpgrade adds
    * only the difference to stat 4, so buying tier 2 while stage 5 is held adds 15 - 5 = 10.
    */
   static final int[] upgradeStageTable = {5, 10, 15, 20, 25, 30, 35, 40, 45};
   static int[] upgradeGoldTable = {1000, 1300, 1700, 2400, 3100, 3800, 4600, 5200, 6000};
   /**
    * Coin prices indexed by weaponIndex for task type 10 purchases; armorCostTable and
    * skillCostTable work the same way with armorPoints and skillPoints.
    */
   static short[] weaponCostTable = {100, 150, 200, 250, 300, 350};
   static short coins = 0;
   static int weaponIndex = 1;
   /**
    * Armor counterpart of the weapon tables, applied to stat 5 and tracked in armorStage.
    */
   static final int[] armorStageTable = {10, 20, 30, 40, 50, 60, 70, 80, 90};
   static int[] armorGoldTable = {800, 1100, 1400, 1900, 2400, 2800, 3200, 3600, 4000};
   static short[] armorCostTable = {100, 150, 200, 250, 300, 350};
   static short armorPoints = 0;
   static int armorIndex = 1;
   /**
    * In shop menu 0 it counts down 2 per tick from 100 and jumps back to 100 once it reaches -70.
    */
   static int swayOffset = 100;
   /**
    * Shop tab: 0 weapons, 1 armor, 2 items. It picks the buyUpgrade branch, the cursor that moves,
    * and the text shown in gameState 12.
    */
   static int menuMode;
   static short skillPoints = 0;
   static int skillIndex = 1;
   /**
    * Entry i is set to 1 when task type 12 buys skill i; resetGame restores the default with only
    * entry 0 set.
    */
   static short[] skillLevels = {1, 0, 0, 0, 0, 0};
   static short[] skillCostTable = {100, 150, 200, 250, 300, 350};
   /**
    * Index into npcs of the walker the shop belongs to; leaving the shop with 8192 switches that
    * walker off and sets this to -1.
    */
   static int selectedSlot;
   /**
    * Entry i is 1 once item i is owned. buyUpgrade sets entry 0 on any successful purchase and
    * reads the entry named by the order arrays.
    */
   public static byte[] weaponOwned = new byte[9];
   public static byte[] armorOwned = new byte[9];
   /**
    * Shop cursors, kept in 0..slots-1 by the shop keys in run(); they also index the price, stage
    * and material tables in buyUpgrade.
    */
   static int weaponTier = 0;
   static int armorTier = 0;
   static int skillTier = 0;
   /**
    * How many shop entries can be selected; task purchases raise them, weapons and armor by 2 up
    * to 9 and skills by 5 up to 24.
    */
   static int weaponSlots = 1;
   static int armorSlots = 1;
   static int skillSlots = 1;
   private byte[] armorOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9};
   private byte[] weaponOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9};
   private byte[] skillOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
   /**
    * Gold price of each item entry, read by buyUpgrade menu 2 at skillTier.
    */
   static int[] skillCostGold = {200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200,
         200, 200, 200, 200, 200, 200, 200};
   private static int weaponPage = 0;
   private static int armorPage = 0;
   /**
    * In shop menu 2, skillPage / 3 - 1 picks the skillCostTable price: 4 / 3 - 1 = 0 gives 100,
    * and each purchase adds 4, so 8 gives index 1 and price 150.
    */
   private static int skillPage = 4;
   static boolean toggleFlag = false;
   /**
    * Before task 4 only the first confirm in the item shop buys; after that this stays set and
    * later confirms flip toggleFlag instead. resetGame clears it.
    */
   private boolean skillBought = false;
   /**
    * Stage values now applied from armor and weapon, so the next upgrade adds only the difference.
    */
   static int armorStage;
   static int weaponStage;
   /**
    * hintTimer counts frames while the hint may show; once past 20, hintTimer - 20 indexes
    * promptTimes and the icon is drawn where the entry is 0.
    */
   private static int hintTimer;
   private static byte[] promptTimes = {0, 0, 0, -1, -1, -1};
   private boolean dialogPending = true;
   /**
    * Reset to -2 by resetGame.
    */
   static byte spawnSide = -2;
   /**
    * playTicks counts non-demo field ticks; drawGameDefault turns it into playSeconds at 10 ticks
    * per second, and entering the result page splits that into playMinutes and playSecondsPart.
    */
   private static long playTicks;
   private static long playSeconds;
   static int playMinutes;
   static int playSecondsPart;
   static boolean showAttack;
   /**
    * Half-frame choice per frame of the attack effect: the left half of skillImages[0] for three
    * frames, then the right half for three.
    */
   private byte[] animFrames = {0, 0, 0, 1, 1, 1};
   private int animIndex;
   /**
    * Counts attack-effect frames; the post-increment test ends showAttack on the sixth.
    */
   static int animCounter;
   /**
    * While set, the message box is drawn; it clears when noMagicTimer passes 10, after eleven
    * frames.
    */
   static boolean showNoMagic;
   static int noMagicTimer;
   /**
    * Screen point the flying coins head to: hudBaseX across and hudBaseY + 20 down.
    */
   private static int hudBaseX = 82;
   private static int hudBaseY = 6;
   /**
    * Frame counter that makes a full second bar draw only on even counts, so it blinks.
    */
   private static int barPulse;
   /**
    * Combo count seen last frame; a change bumps the combo bubble for one frame.
    */
   private int lastComboCount = 0;
   /**
    * Three flying-coin sprites; a slot is free when properties[7] is -1, and properties[10] holds
    * the coin's amount.
    */
   private StaticObject[] coinSprites = {new StaticObject(), new StaticObject(), new StaticObject()};
   /**
    * Active enemies found by the last sortDrawList; getFirstDrawn returns -1 when it is 0.
    */
   private static int targetCount = 0;
   /**
    * Grows by 20 each frame the stage banner is drawn and stops the banner once past 240; bannerXs
    * holds the label x for each FighterActor.bannerIndex, counted from 1.
    */
   static int bannerOffset = 0;
   private static int[] bannerXs = {-18, 32, 53, 72, 73, 74, 76, 77, 78, 121, 202};
   /**
    * Pause-menu cursor, wrapping in 0..4.
    */
   static int submenuIndex = 0;
   /**
    * Current world-map node. 30 means no node: createNpcs and createDoors skip their node lookups,
    * and the field camera update stops early on maps past 2.
    */
   static int worldNode = 30;
   /**
    * Node reachable in each direction (up, down, left, right) from worldNode, or -1;
    * updateWorldSelection fills it.
    */
   static int[] pendingWorldNodes = {-1, -1, -1, -1};
   /**
    * Keeps the world-map selection on node 0 until a key is handled there.
    */
   static boolean pendingReturn = false;
   /**
    * While set, world-map keys are ignored.
    */
   static boolean worldMapLocked = false;
   /**
    * While set, the world map goes through intro state 31, which comes back to state 1 after 30
    * ticks and clears this.
    */
   static boolean introPending = true;
   private byte introTimer = 0;
   /**
    * mainState remembered by hideNotify; the wait screen puts it back on any key.
    */
   private static int savedMainState = -1;
   static byte spawnIndex;
   /**
    * Second field of the restore records built in initScene: npcIconIds[0] for players[0],
    * npcIconIds[1] for players[1].
    */
   private static byte[] npcIconIds = {0, 16, 40, 35, 37, 41, 39, 38};
   private static short[] npcIconRect = new short[8];
   /**
    * Set to worldNode when createDoors places a node door.
    */
   static int doorMapId = 0;
   /**
    * dialogText holds the lines not yet shown, each with its three header characters; dialogLine
    * is the text of the line now shown.
    */
   private static String dialogText;
   private static String dialogLine;
   /**
    * Typewriter state of drawWrappedText: lines per page, page shown, line being typed, characters
    * shown, whether it waits for a key, and the wrapped rows of the current dialog line.
    */
   private static int linesPerPage;
   private static int pageIndex;
   private static int lineIndex = 0;
   private static int charIndex = 0;
   private static boolean pageWaiting;
   private static int lineCount;
   private static String[] dialogLines = new String[20];
   /**
    * Index into dialogImages from the header letter, 'a' giving 0; -1 and 8 show no portrait.
    */
   private static int dialogPortrait = -1;
   /**
    * Raised while a shop, board or exit is offered; the field branch of run() opens the screen on
    * fire. initScene clears most of them.
    */
   static boolean askTaskBoard;
   static boolean askArmorShop;
   static boolean askWorldMap;
   static boolean askSlotMachine;
   static boolean askWeaponShop;
   static boolean dialogShowing;
   static boolean armorShopOpen;
   static boolean questAccepted;
   static boolean taskBoardOpen;
   static boolean weaponShopOpen;
   static boolean askItemShop;
   /**
    * Offset in pixels and frame step of the wipe drawn by drawTransition; one pair serves both
    * directions.
    */
   private int transitionOffset = 0;
   private int transitionStep = 0;
   /**
    * Set by changeScene(0) for the closing wipe; while set, changeMainState, setGameState, field
    * updates and field drawing do nothing, and drawTransition clears it once the screen is
    * covered.
    */
   private static boolean transitioning;
   /**
    * Set by finishLoading for every target state but 3; drawTransition clears it when the opening
    * wipe is done.
    */
   private static boolean fadeIn;
   /**
    * Map 2 scroll speed and step; trimScrollSpeed wraps scrollSpeed by maxScrollSpeed.
    */
   static int scrollSpeed = 1;
   private static int maxScrollSpeed = 8;
   static int scrollStep = scrollSpeed + 2;
   /**
    * Pause-skill rank from the player's stats[7]: (stats[7] - 1) / 2, at most 4. Only skills below
    * (skillRank + 1) * 2 can be raised, so stats[7] 5 gives rank 2 and skills 0 to 5.
    */
   public static int skillRank = 0;

   static {
      // unused tables
      int[] unusedPrices = {200, 100, 200, 100, 100, 100, 100, 200, 100, 100, 100, 100};
      short[][] unusedPoints = {{97, 74}, {85, 104}, {124, 97}, {110, 123}, {111, 168}, {75, 191}, {132, 198},
            {149, 163}, {58, 222}, {105, 221}, {175, 183}, {187, 223}};
      short[][] unusedRects = {{116, 256, 13, 13}, {0, 296, 36, 24}, {204, 296, 36, 24}, {0, 88, 60, 100},
            {177, 85, 66, 95}, {61, 288, 27, 26}, {107, 288, 27, 26}, {153, 288, 27, 26}};
      short[][] unusedFrames = {{0, 0, 114, 169, 0, 169, 12, 7}, {0, 0, 89, 148, 0, 148, 37, 46},
            {0, 0, 120, 189, 0, 189, 20, 10}, {0, 0, 145, 189, 0, 189, 29, 16}};
      short[][][] unusedAnimations = {{{0, 1, 0, 0}, {0, 1, 0, 0, 0, 2, 62, 83}},
            {{1, 1, 0, 0}, {1, 1, 0, 0, 1, 2, 34, 35}}, {{2, 1, 0, 0}, {2, 1, 0, 0, 2, 2, 56, 84}},
            {{3, 1, 0, 0}, {3, 1, 0, 0, 3, 2, 73, 78}}};
      (new int[5])[0] = 1;
   }

   /**
    * Builds engine, screen manager and dispatcher in that order, since the dispatcher takes
    * sceneManager, fills the sprite pool, resets tasks, enters logo state 0 and starts the game
    * thread.
    */
   public GameState() {
      String[][] greetings = {{"\u6211\u8fd9\u513f\u6709\u4f60\u9700\u8981\u7684\u4e1c\u897f\u3002",
            "\u6765\u770b\u4e00\u770b\u5427\uff0c\u6709\u4f60\u60f3\u8981\u7684\u3002"},
            {"\u63d0\u5347\u80fd\u529b\u7684\u65f6\u5019\u5230\u4e86\u3002",
            "\u6765\u6211\u8fd9\u5b66\u4e60\u65b0\u6280\u80fd\u5427~"},
            {"\u7d2f\u4e86\u5417\uff1f\u6765\u73a9\u4e2a\u6e38\u620f\u5427\u3002",
            "\u4f60\u8d62\u4e86\u7684\u8bdd\u4f1a\u6709\u60ca\u559c\u54e6~"},
            {"\u6700\u8fd1\u9b54\u517d\u8d8a\u6765\u8d8a\u591a\u4e86\u3002",
            "\u52c7\u58eb\uff0c\u6211\u9700\u8981\u4f60\u7684\u5e2e\u52a9\u3002"}};

      try {
         this.setFullScreenMode(true);
         gfx = new GameEngine(this);
         sceneManager = new GameScreen(this);
         this.stage = new EventDispatcher(this, sceneManager);
         // Sprites reach this canvas through StaticObject.game; initScene calls clearSprites that
         // way.
         StaticObject.game = this;
         for(int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = new StaticObject();
         }

         slotMachine = new SlotMachine(this);
         needsReset = true;
         quests.reset();
         changeMainState(0);
         System.out.println("<start thread>");
         running = true;
         (new Thread(this)).start();
         // Width comes from the canvas while height is fixed at 320, the same 320 used by the
         // fixed layout coordinates in the drawing code.
         screenWidth = this.getWidth();
         screenHeight = 320;
      } catch (Exception e) {
         System.out.println("GameScreen error = " + e);
      }

   }

   /**
    * Switches the top-level screen unless a wipe is running. State 3 also resets the scene manager
    * to scene 0, state 8 is ignored, and exceptions are printed rather than thrown.
    */
   public static void changeMainState(int state) {
      try {
         if (transitioning) {
            return;
         }

         System.out.println("<change state:" + state + ">");
         switch(state) {
         // States 2 and 4 pass through the loading screen. Images and sounds are released, loading
         // starts for the requested state, and state 7 is shown; finishLoading enters the
         // requested state later. While a finished load waits for that, no new load starts.
         case 2:
         case 4:
            GameEngine.clearImages();
            GameData.stopAllMusic();
            GameEngine.loadGroup(7, true);
            if (!GameEngine.loadReady) {
               gfx.startLoading(state);
               changeMainState(7);
            }
            return;
         case 3:
            enterMainState(state);
            sceneManager.changeScene(0);
            return;
         case 8:
            return;
         default:
            enterMainState(state);
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Assigns mainState before loading, then loads what the state needs: logo group and settings
    * for 0, group 1 for 1, group 3 and a 22-pixel shade for 3, the loading count and silence for
    * 7, StageScene for 100.
    */
   private static void enterMainState(int state) {
      mainState = state;
      switch(state) {
      case 0:
         GameEngine.loadGroup(0, true);
         GameData.loadSettings();
         return;
      case 1:
         GameEngine.loadGroup(1, true);
         return;
      case 3:
         GameEngine.loadGroup(1, false);
         GameEngine.loadGroup(3, true);
         GameEngine.createShade(screenWidth, 22, 872415231);
         return;
      case 4:
         return;
      case 7:
         GameEngine.setLoadingTotal(GameScreen.loadingItems.length);
         if (GameData.musicPlaying[0]) {
            GameData.stopMusic(0, true);
         }

         if (GameData.musicPlaying[1]) {
            GameData.stopMusic(1, true);
         }
         break;
      case 8:
         return;
      case 12:
         return;
      case 100:
         StageScene.init();
         return;
      default:
         break;
      }

   }

   /**
    * Prepares resources for the sub-screen, then assigns gameState last, so the case code still
    * sees the old value. Ignored during a wipe.
    */
   public static void setGameState(int state) {
      if (transitioning) {
         return;
      }

      switch(state) {
      case 0:
         GameEngine.freeMenuImages();
         break;
      case 1:
         // The world map marks onWorldMap so a loaded save returns there.
         onWorldMap = true;
         GameEngine.loadUiGroup(1, true);
         break;
      case 2:
         subState = 0;
         break;
      case 3:
         GameEngine.loadUiGroup(3, true);
         break;
      case 4:
         GameEngine.createShade(screenWidth, screenHeight, -1996488705);
         optionIndex = 0;
         GameEngine.loadUiGroup(4, true);
         break;
      case 7:
         DemoPlayer.showDemoDialog(31);
         break;
      case 10:
         // Slot screen: clears the no-coins flag, loads its images and sets up the reels.
         SlotMachine.noCoins = false;
         GameEngine.loadUiGroup(9, true);
         SlotMachine.initReels();
         break;
      case 11:
         // Play time split for the result page: playSeconds 125 gives 2 minutes 5 seconds.
         playMinutes = (int)(playSeconds / 60L);
         playSecondsPart = (int)(playSeconds % 60L);
         // The result page starts at its first page, with the field captured once on the next
         // paint.
         GameScreen.subState = 1;
         GameScreen.idleCounter = 0;
         GameScreen.captureResult = true;
         GameScreen.introPhase = 0;
         GameEngine.loadUiGroup(11, true);
         break;
      case 23:
         menuBanner = GameEngine.loadImage("/res/mainmenu/M5.png");
         break;
      default:
         break;
      }

      gameState = state;
   }

   /**
    * The body runs once per load because GameEngine.loadReady is cleared here. Every state except 3
    * opens with the fade-in wipe.
    */
   private static void finishLoading() {
      loadProgress = 0;
      if (GameEngine.loadReady) {
         try {
            enterMainState(GameEngine.nextState);
         } catch (Exception e) {
            System.out.println("loadingupdate ex " + e);
         }

         GameEngine.loadReady = false;
         if (GameEngine.nextState != 3) {
            fadeIn = true;
         }

         // Starts track 1 unless it already plays or music is off, and stops track 0 so only one
         // plays.
         if (!GameData.musicPlaying[1] && !sceneManager.musicOff) {
            GameData.playMusic(1);
            GameData.stopMusic(0, true);
         }

         // Cached strings are dropped after each load.
         for(int i = 0; i < cachedStrings.length; ++i) {
            cachedStrings[i] = null;
         }

         loadProgress = 0;
      }

   }

   /**
    * Shop purchase for menuMode 0 weapons, 1 armor, 2 items. Weapons and armor check materials
    * first and show state 30 with nothing spent on any shortfall, then check gold in stats[8],
    * showing 26 on success or 13 when short.
    */
   private void buyUpgrade(int menu) {
      switch(menu) {
      case 0:
         // Row 0 of the tier's material table lists counter indexes and row 1 the amounts; with
         // rows {3} and {2}, counters[3] must be at least 2.
         for(int i = 0; i < TaskManager.groupTable[weaponTier][0].length; ++i) {
            if (players[0].counters[TaskManager.groupTable[weaponTier][0][i]] < TaskManager.groupTable[weaponTier][1][i]) {
               setGameState(30);
               return;
            }
         }

         // Gold is taken, stat 4 raised by the stage difference and the weapon tier equipped; only
         // then are the materials deducted.
         if (players[0].stats[8] >= upgradeGoldTable[weaponTier]) {
            weaponOwned[0] = 1;
            int newStage = upgradeStageTable[weaponTier];
            players[0].addGold(-upgradeGoldTable[weaponTier]);
            players[0].addStat(4, newStage - weaponStage);
            players[0].weapon = (byte)weaponTier;
            weaponStage = newStage;

            for(int i = 0; i < TaskManager.groupTable[weaponTier][0].length; ++i) {
               players[0].counters[TaskManager.groupTable[weaponTier][0][i]] -= TaskManager.groupTable[weaponTier][1][i];
            }

            setGameState(26);
         } else {
            setGameState(13);
         }

         // After the gold check, if the entry the page points at is owned and the page is below 8,
         // the next order entry is copied in and the page advances. With the first order entry 1
         // this reads weaponOwned[0], which every successful purchase sets.
         if (weaponOwned[weaponOrder[weaponPage] - 1] == 1 && weaponPage < 8) {
            weaponOrder[weaponPage] = weaponOrder[weaponPage + 1];
            ++weaponPage;
            return;
         }
         break;
      case 1:
         for(int i = 0; i < TaskManager.extraTable[armorTier][0].length; ++i) {
            if (players[0].counters[TaskManager.extraTable[armorTier][0][i]] < TaskManager.extraTable[armorTier][1][i]) {
               setGameState(30);
               return;
            }
         }

         if (players[0].stats[8] >= armorGoldTable[armorTier]) {
            armorOwned[0] = 1;
            players[0].addGold(-armorGoldTable[armorTier]);
            int newStage = armorStageTable[armorTier];
            players[0].addStat(5, newStage - armorStage);
            players[0].clothes = (byte)armorTier;
            armorStage = newStage;

            for(int i = 0; i < TaskManager.extraTable[armorTier][0].length; ++i) {
               players[0].counters[TaskManager.extraTable[armorTier][0][i]] -= TaskManager.extraTable[armorTier][1][i];
            }

            setGameState(26);
         } else {
            setGameState(13);
         }

         if (armorOwned[armorOrder[armorPage] - 1] == 1 && armorPage < 8) {
            armorOrder[armorPage] = armorOrder[armorPage + 1];
            ++armorPage;
            return;
         }
         break;
      // Before task 4 the first confirm buys and sets skillBought, and later confirms only flip
      // toggleFlag; from task 4 on each confirm buys. A purchase costs skillCostGold and adds one
      // to counters[skillTier].
      case 2:
         if (skillBought && TaskManager.currentTask < 4) {
            toggleFlag = !toggleFlag;
         }

         if (!skillBought && TaskManager.currentTask < 4) {
            if (players[0].stats[8] >= skillCostGold[skillTier]) {
               players[0].addGold(-skillCostGold[skillTier]);
               ++players[0].counters[skillTier];
               setGameState(26);
            } else {
               setGameState(13);
            }

            skillBought = true;
            return;
         }

         if (TaskManager.currentTask >= 4) {
            if (players[0].stats[8] >= skillCostGold[skillTier]) {
               players[0].addGold(-skillCostGold[skillTier]);
               ++players[0].counters[skillTier];
               setGameState(26);
               return;
            }

            setGameState(13);
         }
         break;
      default:
         break;
      }

   }

   /**
    * True when the last tick counted no active enemies and the dispatcher has no active generator;
    * the camera code then opens the whole map width.
    */
   static boolean isFieldClear() {
      if (enemyCount <= 0 && !EventDispatcher.hasActiveGenerator()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows the hint on the plain field outside demo mode and maps 0, 7, 12 and 23. On maps whose
    * exit type is -1 it shows while the view's right edge is short of maxX, and at the section end
    * only when some door has properties[1] 0; other exit types show it whenever the hint is on.
    */
   private void drawGameLayer(Graphics g) {
      if (!demoMode && gameState == 0 && mapId != 12 && mapId != 7 && mapId != 23 && mapId != 0) {
         if (SceneMap.exitTypes[mapId] == -1) {
            if (cameraX + screenWidth < maxX) {
               drawHintIcon(g);
               return;
            }

            boolean doorOpen = false;
            if (doors != null) {
               for(int i = 0; i < doors.length; ++i) {
                  if (doors[i].properties[1] == 0) {
                     doorOpen = true;
                     break;
                  }
               }
            }

            if (!doorOpen) {
               return;
            }
         }

         drawHintIcon(g);
      }

   }

   /**
    * Needs showPrompt; the count resets whenever it is clear.
    */
   private static void drawHintIcon(Graphics g) {
      if (showPrompt) {
         GameEngine.resetClip(g);
         // hintTimer++ tests the old count, so the first check past the delay sees 20 and reads
         // index 1. The indexes run 1, 2, 3, 4, 5, then 6 wraps the count to 20 and reads 0, so
         // the icon shows on three frames of every six.
         if (hintTimer++ >= 20) {
            if (hintTimer - 20 > promptTimes.length - 1) {
               hintTimer = 20;
            }

            if (promptTimes[hintTimer - 20] == 0) {
               g.drawImage(uiImages[6], screenWidth - GameEngine.widthOf(uiImages[6]) - 20, screenHeight / 2 - 50, 20);
            }
         }
      } else {
         hintTimer = 0;
      }

   }

   /**
    * Moves a list cursor one step: keys 1 and 4 step down and stop at 0, keys 2 and 8 step up and
    * stop at max, any other key leaves it. Value 4 with max 4 and key 8 stays 4.
    */
   public static int stepIndex(int value, int min, int max, int key) {
      switch(key) {
      case 1:
      case 4:
         if (value > 0) {
            --value;
         } else {
            value = 0;
         }
         break;
      case 2:
      case 8:
         if (value < max) {
            ++value;
         } else {
            value = max;
         }
         break;
      default:
         break;
      }

      return value;
   }

   /**
    * Title-menu input. While a scroll is pending nothing else is read; right (8) and left (4)
    * start a scroll, and confirm (4096 or fire 16) acts on pendingAction.
    */
   public final void handleInput() {
      if (GameScreen.scrollRightPending) {
         return;
      }

      if (GameScreen.scrollLeftPending) {
         return;
      }

      if (consumePressed(8)) {
         GameScreen.scrollLeftPending = true;
         this.dialogPending = true;
         return;
      }

      if (consumePressed(4)) {
         GameScreen.scrollRightPending = true;
         this.dialogPending = true;
         return;
      }

      // pressedKey holds one value, so at most one of the two calls can match, and a match on the
      // first skips the second.
      if (!consumePressed(4096) && !consumePressed(16)) {
         return;
      }

      switch(pendingAction) {
      case 0:
         sceneManager.changeScene(8);
         return;
      case 1:
         // Continue: players are rebuilt first, since readGame fills players[0] from the save.
         demoMode = false;
         needsReset = true;
         createPlayers();
         StageScene.releaseImages();
         // With a saved game the player goes to the field, or to the world map when onWorldMap is
         // set. Without one, menu state 2 opens.
         boolean loaded = GameData.readGame(players[0]);
         this.dialogPending = loaded;
         EventDispatcher.reset();
         playTicks = 0L;
         if (loaded) {
            changeMainState(4);
            if (onWorldMap) {
               setGameState(1);
            } else {
               setGameState(0);
            }
         } else {
            sceneManager.changeScene(2);
         }

         pendingAction = 0;
         return;
      case 2:
         sceneManager.changeScene(9);
         pendingAction = 0;
         return;
      case 3:
         sceneManager.changeScene(4);
         pendingAction = 0;
         return;
      case 4:
         sceneManager.changeScene(5);
         pendingAction = 0;
         return;
      case 5:
         sceneManager.changeScene(6);
         pendingAction = 0;
         return;
      case 6:
         sceneManager.changeScene(9);
         pendingAction = 0;
         break;
      default:
         break;
      }

   }

   /**
    * New game on confirm: fresh players, cleared tasks, shop progress, stages, skill bonuses and
    * demo walkers, then the field of startMapId through changeScene(1). Back (8192) returns the
    * scene manager to scene 0.
    */
   public final void resetGame() {
      if (consumePressed(4096)) {
         pendingAction = 0;
         createPlayers();
         EventDispatcher.reset();
         GameEngine.loadGroup(3, false);
         // One level entry per pause skill, all back to 0.
         GameScreen.skillLevels = new byte[GameScreen.skillUpgradeValues.length];

         for(int i = 0; i < DemoPlayer.demoFlags.length; ++i) {
            DemoPlayer.demoFlags[i] = 0;
         }

         TaskManager.selection = 0;
         TaskManager.currentTask = -1;
         TaskManager.taskStatus = new byte[30];
         TaskManager.activeCount = 4;
         weaponSlots = 1;
         armorSlots = 1;
         skillSlots = 1;
         coins = 0;
         weaponIndex = 1;
         armorPoints = 0;
         armorIndex = 1;
         skillPoints = 0;
         skillIndex = 1;
         weaponTier = 0;
         armorTier = 0;
         skillTier = 0;
         this.skillBought = false;
         spawnSide = -2;
         mapId = 1;
         skillLevels = new short[]{1, 0, 0, 0, 0, 0};
         skillCostTable = new short[]{100, 150, 200, 250, 300, 350};
         worldNode = 30;
         weaponStage = 0;
         armorStage = 0;

         for(int i = 0; i < FighterActor.bonusStats.length; ++i) {
            FighterActor.bonusStats[i] = 0;
         }

         demoMode = false;
         if (demoNpcs != null) {
            for(int i = 0; i < demoNpcs.length; ++i) {
               if (demoNpcs[i] != null) {
                  demoNpcs[i].reset();
               }
            }
         }

         StageScene.releaseImages();
         mapId = startMapId;
         demoMode = false;
         changeScene(1);
         return;
      }

      if (consumePressed(8192)) {
         sceneManager.changeScene(0);
      }

   }

   /**
    * Confirm ends the run loop, which then quits the MIDlet; back returns to scene 0.
    */
   public static void quitGame() {
      if (consumePressed(4096)) {
         running = false;
         return;
      }

      if (consumePressed(8192)) {
         sceneManager.changeScene(0);
      }

   }

   /**
    * Updates players, enemies, then the walkers of the current mode. One try covers all loops, so
    * an exception stops the rest of this tick's actor updates.
    */
   private static void updateActors() {
      try {
         for(int i = 0; i < players.length; ++i) {
            if (players[i].isActive()) {
               players[i].update();
            }
         }

         for(int i = 0; i < enemies.length; ++i) {
            if (enemies[i].isActive()) {
               enemies[i].update();
            }
         }

         if (demoMode) {
            if (demoNpcs != null) {
               for(int i = 0; i < demoNpcs.length; ++i) {
                  if (demoNpcs[i].isActive()) {
                     demoNpcs[i].updateState();
                  }
               }
            }
         } else if (npcs != null && npcs.length > 0) {
            for(int i = 0; i < npcs.length; ++i) {
               if (npcs[i].isActive()) {
                  npcs[i].updateState();
               }
            }
         }
      } catch (Exception e) {
         System.out.println("update actor = " + e);
      }

   }

   /**
    * Only active slots update; the pool stays at 60 entries.
    */
   private static void updateBullets() {
      for(int i = 0; i < bullets.length; ++i) {
         if (bullets[i].isActive()) {
            bullets[i].update();
         }
      }

   }

   private static void updateDrops() {
      for(int i = 0; i < drops.length; ++i) {
         if (drops[i].isActive()) {
            drops[i].update();
         }
      }

   }

   /**
    * Type 16 sprites are left out of the sorted list and drawn here after it, over the sorted
    * objects.
    */
   private void drawSpecialSprites(Graphics g) {
      for(int i = 0; i < this.sprites.length; ++i) {
         if (this.sprites[i].isActive() && this.sprites[i].properties[1] == 16) {
            this.sprites[i].updateAndDraw(g);
         }
      }

   }

   /**
    * Types 21 to 23 are also kept out of the sorted list and drawn after the map's scene sprites.
    */
   private void drawEffectSprites(Graphics g) {
      for(int i = 0; i < this.sprites.length; ++i) {
         if (this.sprites[i].isActive() && (this.sprites[i].properties[1] == 21 || this.sprites[i].properties[1] == 22 || this.sprites[i].properties[1] == 23)) {
            this.sprites[i].updateAndDraw(g);
         }
      }

   }

   /**
    * Draws the field in layers: map, flash fill, stage banner, the depth-sorted objects, unsorted
    * sprites, status bars, enemy bars, dialog, particles and overlay, hint, scroll frame, combo,
    * screen effect and level-up notice. Nothing draws during a wipe; the method also derives
    * playSeconds.
    */
   private void drawGameDefault(Graphics g) {
      if (transitioning) {
         return;
      }

      try {
         SceneMap.drawLayers(g);
         // While the dispatcher counts, the frame fills black when elapsed is a multiple of param
         // or has reached flashEnd (unless flashEnd is -1), else white; with param 4, elapsed 8 is
         // black and 9 white.
         if (EventDispatcher.counting) {
            if (EventDispatcher.elapsed % EventDispatcher.param == 0) {
               GameEngine.resetClip(g);
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
            } else if (EventDispatcher.flashEnd != -1 && EventDispatcher.elapsed >= EventDispatcher.flashEnd) {
               GameEngine.resetClip(g);
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
            } else {
               GameEngine.resetClip(g);
               g.setColor(16777215);
               g.fillRect(0, 0, screenWidth, screenHeight);
            }
         }

         // Each call adds 10 twice, so the strip moves 20 pixels per frame with its second copy
         // 240 pixels behind; starting from 0 it draws thirteen frames, until bannerOffset passes
         // 240.
         if (FighterActor.bannerShown && bannerOffset <= 240) {
            g.drawImage(stageImages[25], bannerOffset += 10, 87, 20);
            g.drawImage(stageImages[25], (bannerOffset += 10) - 240, 87, 20);
            g.drawImage(stageImages[26], bannerXs[FighterActor.bannerIndex - 1], 84, 20);
         }

         collectDrawables();

         try {
            for(int i = 0; i < drawTotal; ++i) {
               switch(drawType[i]) {
               case 0:
                  players[drawIndex[i]].draw(g);
                  // With groundOverHeroine set, the ground layer is drawn right after the fighter
                  // whose properties[1] is 0, covering it but not the entries drawn later.
                  if (FighterActor.groundOverHeroine && players[drawIndex[i]].properties[1] == 0) {
                     SceneMap.drawGround(g);
                  }
                  break;
               case 1:
                  enemies[drawIndex[i]].draw(g);
                  break;
               case 2:
                  bullets[drawIndex[i]].draw(g);
                  break;
               case 3:
                  if (!EventDispatcher.counting) {
                     obstacles[drawIndex[i]].paint(g);
                  }
                  break;
               case 4:
                  drops[drawIndex[i]].draw(g);
                  break;
               case 7:
                  doors[drawIndex[i]].draw(g);
                  break;
               case 8:
                  if (demoMode) {
                     demoNpcs[drawIndex[i]].paint(g);
                     break;
                  }

                  // Before task 5, walkers with properties[1] 20 are not drawn.
                  if (TaskManager.getCurrentTask() < 5 && npcs[drawIndex[i]].properties[1] == 20) {
                     break;
                  }

                  npcs[drawIndex[i]].paint(g);
                  break;
               case 9:
                  // Type 24 sprites are hidden while weaponShopOpen is set.
                  if (this.sprites[drawIndex[i]].properties[1] == 24) {
                     if (!weaponShopOpen) {
                        this.sprites[drawIndex[i]].updateAndDraw(g);
                     }
                     break;
                  }

                  this.sprites[drawIndex[i]].updateAndDraw(g);
                  break;
               case 12:
                  if (!EventDispatcher.counting) {
                     sceneObjects[drawIndex[i]].drawObject(g);
                  }
                  break;
               default:
                  break;
               }
            }
         } catch (Exception e) {
            System.out.println("objectDraw =  " + e);
            e.printStackTrace();
         }

         this.drawSpecialSprites(g);
         // Map 0 adds two bobbing images at fixed world points 22 pixels apart.
         if (mapId == 0) {
            GameEngine.resetClip(g);
            int bob = GameEngine.bounce(6, 6);
            g.drawImage(skillImages[6], 230 - cameraX, 513 - cameraY + bob, 20);
            g.drawImage(skillImages[6], 252 - cameraX, 513 - cameraY + bob, 20);
         }

         SceneMap.drawSprites(g);
         this.drawEffectSprites(g);
         // On map 1 the attack effect plays over players[0], using half the width of
         // skillImages[0] per frame, placed 22 left of the player's x and 35 above its y plus
         // properties[5], lifted by properties[10].
         if (mapId == 1 && showAttack) {
            if (this.animIndex > this.animFrames.length - 1) {
               this.animIndex = 0;
            }

            GameEngine.drawImageRegion(g, this.animFrames[this.animIndex] * (GameEngine.widthOf(skillImages[0]) >> 1), 0, GameEngine.widthOf(skillImages[0]) >> 1, GameEngine.heightOf(skillImages[0]), players[0].properties[3] - cameraX - 22, players[0].properties[4] + players[0].properties[5] - 35 - cameraY - players[0].properties[10], 0, skillImages[0]);
            ++this.animIndex;
            if (animCounter++ >= 5) {
               animCounter = 0;
               showAttack = false;
            }
         }

         if (showNoMagic) {
            GameEngine.fullClip(g);
            g.drawImage(GameScreen.iconImages[31], screenWidth / 2, screenHeight / 2, 3);
            GameEngine.drawText("\u9b54\u6cd5\u503c\u6ca1\u6709\u6ee1", 60, screenHeight / 2 - 10, 16777215, 3948778, 20, g);
            if (noMagicTimer++ >= 10) {
               noMagicTimer = 0;
               showNoMagic = false;
            }
         }

         try {
            GameEngine.resetClip(g);
            g.drawImage(uiImages[0], 0, 0, 20);
            int hpWidth;
            // The bar width is the image width times stats[1] over stats[11]: a 100-pixel image at
            // 30 of 120 gives 25. A zero width draws nothing.
            if ((hpWidth = uiImages[1].getWidth() * players[0].stats[1] / players[0].stats[11]) > 0) {
               GameEngine.drawImageFrame(g, 52, 24, hpWidth, uiImages[1].getHeight(), 0, uiImages[1]);
            }

            int mpWidth;
            // Below its maximum the second bar draws every frame; when full, barPulse lets it draw
            // only on even counts.
            if ((mpWidth = uiImages[2].getWidth() * players[0].stats[2] / players[0].stats[12]) > 0 && (players[0].stats[2] < players[0].stats[12] || barPulse++ % 2 == 0)) {
               GameEngine.drawImageFrame(g, 52, 34, mpWidth, uiImages[2].getHeight(), 0, uiImages[2]);
            }

            int expWidth;
            // The third bar is capped at its image width, since stats[6] can exceed stats[16].
            if ((expWidth = uiImages[3].getWidth() * players[0].stats[6] / players[0].stats[16]) > uiImages[3].getWidth()) {
               expWidth = uiImages[3].getWidth();
            }

            if (expWidth > 0) {
               GameEngine.drawImageFrame(g, 51, 43, expWidth, uiImages[3].getHeight(), 0, uiImages[3]);
            }

            GameEngine.fullClip(g);
            g.drawImage(uiImages[20], this.getWidth() / 2, screenHeight - uiImages[20].getHeight(), 17);
            GameEngine.advanceCursor(0, 0);
            GameEngine.drawCursor(g, 96, 335, 0, 0);
            GameEngine.drawCursor(g, 143, 335, 0, 0);
            GameEngine.fullClip(g);
            g.drawImage(uiImages[22], 82, 6, 20);
            // Gold shows at most 30000.
            if (players[0].stats[8] >= 30000) {
               GameEngine.drawDigits(g, uiImages[7], 100, 8, uiImages[7].getWidth() / 10, uiImages[7].getHeight(), 30000, 2);
            } else {
               GameEngine.drawDigits(g, uiImages[7], 100, 8, uiImages[7].getWidth() / 10, uiImages[7].getHeight(), players[0].stats[8], 2);
            }

            if (gameState != 2) {
               GameEngine.drawImageFrame(g, 0, screenHeight - 13, 25, 13, 1, uiImages[19]);
            }

            if (players[0].stats[7] >= 10) {
               GameEngine.drawDigits(g, uiImages[10], 43, 49, uiImages[10].getWidth() / 10, uiImages[10].getHeight(), players[0].stats[7], 3);
            } else {
               GameEngine.drawDigits(g, uiImages[10], 43, 49, uiImages[10].getWidth() / 10, uiImages[10].getHeight(), players[0].stats[7], 3);
            }
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("drawStateBar =  " + e);
         }

         drawEnemyBars(g);
         // 10 ticks count as one second.
         playSeconds = playTicks / 10L;
         DemoPlayer.fadeDemo();

         try {
            if (dialogShowing) {
               GameEngine.resetClip(g);
               drawBottomBand(g, 0, 258, 240, 48);
               GameEngine.resetClip(g);
               // With a 16-pixel font the text y is 320 - 32 - 6 - 186 - 8 + 153 + 40 = 281,
               // inside the band drawn from 258.
               drawWrappedText(g, dialogLine, 12, 320 - (font.getHeight() << 1) - 6 - 186 - 8 + 153 + 40, 2, screenWidth - 40, 0, 0, 16773120);
               if (dialogPortrait != 8 && dialogPortrait != -1) {
                  Image portrait = dialogImages[dialogPortrait];
                  // With dialogBottom, portraits 0 to 3 sit against the right edge and the rest go
                  // to the left through drawImageRegion transform 1; without it the sides swap.
                  if (dialogBottom) {
                     if (dialogPortrait < 4) {
                        g.drawImage(portrait, 240 - portrait.getWidth(), 260 - portrait.getHeight(), 20);
                     } else {
                        GameEngine.drawImageRegion(g, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, 260 - portrait.getHeight(), 1, portrait);
                     }
                  } else if (dialogPortrait < 4) {
                     GameEngine.drawImageRegion(g, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, 260 - portrait.getHeight(), 1, portrait);
                  } else {
                     g.drawImage(portrait, 240 - portrait.getWidth(), 256 - portrait.getHeight(), 20);
                  }
               }

               // A bouncing frame of uiImages[21] is drawn near the lower right while the dialog
               // shows.
               GameEngine.drawImageFrame(g, screenWidth - 123, screenHeight - 64, 12, 13, GameEngine.bounce(9, 9), uiImages[21]);
            }
         } catch (Exception e) {
            System.out.println("drawDialog ========= " + e);
         }

         GameEngine.drawParticles(g, false, 10);
         GameEngine.drawOverlay(g);
         this.drawGameLayer(g);
         // Frame over the scroll event: one corner image placed four times with the MIDP
         // transforms none, mirror, mirror-rotate-180 and rotate-180 and matching corner anchors.
         // stageImages[27] shows before scrollStart and stageImages[28] from there to
         // scrollLength.
         if (EventDispatcher.scrolling) {
            if (EventDispatcher.scrollPos < EventDispatcher.scrollStart) {
               g.drawImage(stageImages[27], 0, 0, 20);
               g.drawRegion(stageImages[27], 0, 0, stageImages[27].getWidth(), stageImages[27].getHeight(), 2, 240, 0, 24);
               g.drawRegion(stageImages[27], 0, 0, stageImages[27].getWidth(), stageImages[27].getHeight(), 1, 0, 320, 36);
               g.drawRegion(stageImages[27], 0, 0, stageImages[27].getWidth(), stageImages[27].getHeight(), 3, 240, 320, 40);
            } else if (EventDispatcher.scrollPos >= EventDispatcher.scrollStart && EventDispatcher.scrollPos <= EventDispatcher.scrollLength) {
               g.drawImage(stageImages[28], 0, 0, 20);
               g.drawRegion(stageImages[28], 0, 0, stageImages[28].getWidth(), stageImages[28].getHeight(), 2, 240, 0, 24);
               g.drawRegion(stageImages[28], 0, 0, stageImages[28].getWidth(), stageImages[28].getHeight(), 1, 0, 320, 36);
               g.drawRegion(stageImages[28], 0, 0, stageImages[28].getWidth(), stageImages[28].getHeight(), 3, 240, 320, 40);
            }
         }

         try {
            GameEngine.resetClip(g);
            int digitWidth = uiImages[4].getWidth() / 10;
            int digitHeight = uiImages[4].getHeight();
            int digitShift = 0;
            // players[0].timers[10] is the combo count; its digits move left 10 pixels at two
            // digits and 26 at three.
            String linkText = new StringBuffer().append(players[0].timers[10]).toString();
            if (Integer.parseInt(linkText) >= 10) {
               digitShift = 10;
            }

            if (Integer.parseInt(linkText) >= 100) {
               digitShift = 26;
            }

            if (players[0].timers[10] != 0) {
               GameEngine.advanceCursor(1, 1);
               GameEngine.drawCursor(g, 57, 93, 1, 1);
               GameEngine.resetClip(g);
               // When the combo changed since last frame, bubbleX moves 10 right and the larger
               // uiImages[18] is centred over the base bubble's spot; the next unchanged frame
               // puts bubbleX back to 20 and draws the base image.
               if (this.lastComboCount != players[0].timers[10]) {
                  bubbleX += 10;
                  this.lastComboCount = players[0].timers[10];
                  int baseWidth = uiImages[5].getWidth();
                  int baseHeight = uiImages[5].getHeight();
                  g.drawImage(uiImages[18], bubbleX + 25 + 10 - (uiImages[18].getWidth() - baseWidth >> 1), 95 - (uiImages[18].getHeight() - baseHeight >> 1), 20);
               } else {
                  bubbleX = 20;
                  g.drawImage(uiImages[5], bubbleX + 25 + 10, 95, 20);
               }

               GameEngine.drawDigits(g, linkText, digitWidth, digitHeight, bubbleX - digitShift + 10, 100, uiImages[4]);
            } else if (bubbleTimer > 0 && (bubbleTimer -= bubbleStep) <= 10) {
               bubbleTimer = 0;
            }

            GameEngine.resetClip(g);
            int linkBarWidth;
            // The combo bar is two pixels per hit, capped at the image width: 12 hits draw 24
            // pixels.
            if ((linkBarWidth = players[0].timers[10] << 1) >= uiImages[8].getWidth()) {
               linkBarWidth = uiImages[8].getWidth();
            }

            if (linkBarWidth != 0) {
               GameEngine.drawImageFrame(g, 5, 73, linkBarWidth, 16, 0, uiImages[8]);
            }

            GameEngine.resetClip(g);
            this.drawCoinSprites(g);
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("draw link ex " + e);
         }

         GameEngine.drawScreenEffect(g, screenWidth, screenHeight, 0, 0);
         // The level-up notice waits for the opening wipe, then shows for 26 frames.
         if (EventDispatcher.levelUp && !fadeIn) {
            GameEngine.fullClip(g);
            g.drawImage(GameScreen.iconImages[31], screenWidth / 2, screenHeight / 2, 3);
            GameEngine.drawText("\u4eba\u7269\u7b49\u7ea7\u63d0\u5347", 60, screenHeight / 2 - 10, 16777215, 3948778, 20, g);
            if (EventDispatcher.levelUpTimer++ >= 25) {
               EventDispatcher.levelUpTimer = 0;
               EventDispatcher.levelUp = false;
            }
         }

      } catch (RuntimeException e) {
         System.out.println("gameDefaultDraw error = " + e);
         e.printStackTrace();
      }
   }

   /**
    * Only enemies with properties[1] 12 or 15 get the bar box at the right edge, a fill sized by
    * stats[1] over stats[11], and a name strip cut from uiImages[25] (49 pixels from x 0 or 37
    * from x 49). They all use the same spot.
    */
   private static void drawEnemyBars(Graphics g) {
      if (enemies == null) {
         return;
      }

      for(int i = 0; i < enemies.length; ++i) {
         if (enemies[i] != null && enemies[i].isActive() && (enemies[i].properties[1] == 12 || enemies[i].properties[1] == 15)) {
            int barX = screenWidth - GameEngine.widthOf(uiImages[23]);
            int hpWidth = uiImages[24].getWidth() * enemies[i].stats[1] / enemies[i].stats[11];
            g.drawImage(uiImages[23], barX, 100, 20);
            if (hpWidth > 0) {
               GameEngine.drawImageFrame(g, barX + 3, 104, hpWidth, GameEngine.heightOf(uiImages[24]), 0, uiImages[24]);
            }

            switch(enemies[i].properties[1]) {
            case 12:
               GameEngine.drawImageRegion(g, 0, 0, 49, 13, barX + 30, 90, 0, uiImages[25]);
               break;
            case 15:
               GameEngine.drawImageRegion(g, 49, 0, 37, 13, barX + 40, 90, 0, uiImages[25]);
               break;
            default:
               break;
            }

            GameEngine.resetClip(g);
         }
      }

   }

   /**
    * Turns an amount into a reward: up to 50 launches a flying coin when a coin slot is free and
    * is lost otherwise, 51 to 80 adds to stats[2], and more adds to stats[1].
    */
   final void spawnEffect(int amount) {
      if (amount <= 50) {
         int slot = -1;
         for(int i = 0; i < this.coinSprites.length; ++i) {
            if (this.coinSprites[i].properties[7] == -1) {
               slot = i;
               break;
            }
         }

         if (slot != -1) {
            // Four-frame coin animation: each frame has an offset and a clip in spriteSheets[0],
            // played in order 0 to 3.
            short[][][] frames = {{{0, 1, -3, -12}, {0, 2, -5, -12}, {0, 3, -6, -12}, {0, 4, -5, -12}}};
            short[][][] clips = {{{0, 0, 7, 12}, {7, 0, 11, 12}, {18, 0, 13, 12}, {31, 0, 11, 12}}};
            short[][][] sequences = {{{0, 1, 2, 3}}};
            this.coinSprites[slot].setResources(frames, clips, sequences, spriteSheets, 0);
            short[] data = new short[6];
            // The start is screen point (25, 80) turned into world coordinates, so the coin begins
            // near the top-left wherever the camera is.
            data[1] = (short)(cameraX + 25);
            data[2] = (short)(cameraY + 80);
            data[4] = 3;
            data[5] = -1;
            this.coinSprites[slot].load(0, data);
            // properties[10] carries the amount until drawCoinSprites credits it.
            this.coinSprites[slot].properties[10] = (short)amount;
         }
         return;
      }

      if (amount <= 80) {
         players[0].addStat(2, amount);
         return;
      }

      players[0].addStat(1, amount);
   }

   // Coins fly toward the money counter and are credited on arrival.
   private void drawCoinSprites(Graphics g) {
      for(int i = 0; i < this.coinSprites.length; ++i) {
         if (this.coinSprites[i].isActive()) {
            int targetX = cameraX + hudBaseX;
            int targetY = cameraY + hudBaseY + 20;
            this.coinSprites[i].updateAndDraw(g);
            int dy = targetY - this.coinSprites[i].properties[4];
            int dx = targetX - this.coinSprites[i].properties[3];
            // Arrival within 10 pixels on both axes frees the slot and credits ten gold per unit:
            // an amount of 7 gives 70.
            if (Math.abs(dx) <= 10 && Math.abs(dy) <= 10) {
               this.coinSprites[i].properties[7] = -1;
               players[0].addStat(8, this.coinSprites[i].properties[10] * 10);
            }

            // Moves the coin 10 pixels toward the target: angleTable has 40 steps, (angle + 10) %
            // 40 is a quarter turn on, and >> 6 divides by 64, so a table value of 64 moves the
            // full 10.
            int angle = GameEngine.angleIndex(dx, dy);
            this.coinSprites[i].properties[3] += 10 * GameEngine.angleTable[angle] >> 6;
            this.coinSprites[i].properties[4] += 10 * GameEngine.angleTable[(angle + 10) % 40] >> 6;
         }
      }

   }

   /**
    * Reads drawIndex[0]; after sortDrawList that is the active enemy with the smallest x.
    * collectDrawables reuses the same arrays, so the answer depends on which of the two ran last.
    */
   static int getFirstDrawn() {
      if (targetCount != 0 && targetCount > 0) {
         return drawIndex[0];
      }
      return -1;
   }

   /**
    * Builds the list from active enemies only, sorted by x (properties[3]); targetCount keeps
    * their number.
    */
   static void sortDrawList() {
      drawCount = 0;

      for(int i = 0; i < enemies.length; ++i) {
         if (enemies[i] != null && enemies[i].isActive()) {
            addDrawEntry(drawCount, enemies[i].properties[0], 1, enemies[i].properties[3]);
            ++drawCount;
         }
      }

      targetCount = drawCount;
      if (drawCount == 0) {
         return;
      }

      // Bubble sort on ascending depth. Each pass shrinks the bound by one, so n entries take n -
      // 1 passes, and >= also swaps equal depths. Depths 5, 2, 5 become 2, 5, 5.
      while(--drawCount != 0) {
         for(int i = 0; i < drawCount; ++i) {
            if (drawDepth[i] >= drawDepth[i + 1]) {
               int swap = drawType[i];
               drawType[i] = drawType[i + 1];
               drawType[i + 1] = swap;
               swap = drawIndex[i];
               drawIndex[i] = drawIndex[i + 1];
               drawIndex[i + 1] = swap;
               swap = drawDepth[i];
               drawDepth[i] = drawDepth[i + 1];
               drawDepth[i + 1] = swap;
            }
         }
      }
   }

   /**
    * Writes one entry into the three parallel arrays.
    */
   private static void addDrawEntry(int slot, int index, int type, int depth) {
      drawIndex[slot] = index;
      drawType[slot] = type;
      drawDepth[slot] = depth;
   }

   /**
    * Collects every drawable for this frame and sorts it by depth, so entries with larger depth
    * draw later and appear in front. Obstacles, doors and walkers outside the view are left out;
    * players, enemies, bullets, drops and sprites are not culled.
    */
   private void collectDrawables() {
      drawCount = 0;

      try {
         for(int i = 0; i < players.length; ++i) {
            if (players[i].isActive()) {
               addDrawEntry(drawCount, players[i].properties[0], 0, players[i].properties[5]);
               ++drawCount;
            }
         }

         for(int i = 0; i < enemies.length; ++i) {
            if (enemies[i].isActive()) {
               addDrawEntry(drawCount, enemies[i].properties[0], 1, enemies[i].properties[5]);
               ++drawCount;
            }
         }

         for(int i = 0; i < bullets.length; ++i) {
            if (bullets[i].isActive()) {
               addDrawEntry(drawCount, bullets[i].properties[0], 2, bullets[i].properties[5]);
               ++drawCount;
            }
         }

         if (obstacles != null) {
            for(int i = 0; i < obstacles.length; ++i) {
               if (obstacles[i].isActive() && overlapsView(obstacles[i].getBodyBox(false))) {
                  // Obstacles with properties[1] 6 or 7 sort by properties[5] minus
                  // properties[10].
                  if (obstacles[i].properties[1] != 6 && obstacles[i].properties[1] != 7) {
                     addDrawEntry(drawCount, obstacles[i].properties[0], 3, obstacles[i].properties[5]);
                  } else {
                     addDrawEntry(drawCount, obstacles[i].properties[0], 3, obstacles[i].properties[5] - obstacles[i].properties[10]);
                  }

                  ++drawCount;
               }
            }
         }

         for(int i = 0; i < drops.length; ++i) {
            if (drops[i].isActive()) {
               addDrawEntry(drawCount, drops[i].properties[0], 4, drops[i].properties[5]);
               ++drawCount;
            }
         }

         if (doors != null) {
            for(int i = 0; i < doors.length; ++i) {
               if (doors[i].isActive() && overlapsView(doors[i].getBodyBox(false))) {
                  addDrawEntry(drawCount, doors[i].properties[0], 7, doors[i].properties[5]);
                  ++drawCount;
               }
            }
         }

         if (demoMode) {
            if (demoNpcs != null) {
               for(int i = 0; i < demoNpcs.length; ++i) {
                  if (demoNpcs[i].isActive() && overlapsView(demoNpcs[i].getBodyBox(false))) {
                     addDrawEntry(drawCount, demoNpcs[i].properties[0], 8, demoNpcs[i].properties[5]);
                     ++drawCount;
                  }
               }
            }
         } else if (npcs != null && npcs.length > 0) {
            for(int i = 0; i < npcs.length; ++i) {
               if (npcs[i].isActive() && overlapsView(npcs[i].getBodyBox(false))) {
                  addDrawEntry(drawCount, npcs[i].properties[0], 8, npcs[i].properties[5]);
                  ++drawCount;
               }
            }
         }

         if (sceneObjects != null) {
            // Scene objects with animIndex -1 are skipped; the rest go in with their drawOffsetY,
            // added from the last one back.
            for(int i = sceneObjects.length - 1; i >= 0; --i) {
               if (sceneObjects[i].animIndex != -1) {
                  addDrawEntry(drawCount, i, 12, sceneObjects[i].drawOffsetY);
                  ++drawCount;
               }
            }
         }

         for(int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].isActive()) {
               // Sprites of types 16 and 21 to 23 are drawn outside the sorted list; type 24 sorts
               // 20 deeper, so it draws after objects at the same depth.
               if (this.sprites[i].properties[1] != 16 && this.sprites[i].properties[1] != 21 && this.sprites[i].properties[1] != 22 && this.sprites[i].properties[1] != 23) {
                  if (this.sprites[i].properties[1] == 24) {
                     addDrawEntry(drawCount, this.sprites[i].properties[0], 9, this.sprites[i].properties[5] + 20);
                  } else {
                     addDrawEntry(drawCount, this.sprites[i].properties[0], 9, this.sprites[i].properties[5]);
                  }

                  ++drawCount;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("objectDispose " + e);
      }

      // drawTotal keeps the count before the sort loop uses drawCount up.
      drawTotal = drawCount;
      while(--drawCount != 0) {
         for(int i = 0; i < drawCount; ++i) {
            if (drawDepth[i] >= drawDepth[i + 1]) {
               int swap = drawType[i];
               drawType[i] = drawType[i + 1];
               drawType[i + 1] = swap;
               swap = drawIndex[i];
               drawIndex[i] = drawIndex[i + 1];
               drawIndex[i + 1] = swap;
               swap = drawDepth[i];
               drawDepth[i] = drawDepth[i + 1];
               drawDepth[i + 1] = swap;
            }
         }
      }
   }

   /**
    * Edge of the view in world coordinates: 0 top, 1 bottom, 2 left, 3 right, 4 right plus the
    * size of this tick's scroll; other values give -1.
    */
   public static int getEdge(byte edge) {
      switch(edge) {
      case 0:
         return cameraY;
      case 1:
         return cameraY + screenHeight;
      case 2:
         return cameraX;
      case 3:
         return cameraX + screenWidth;
      case 4:
         return cameraX + screenWidth + Math.abs(scrollX);
      default:
         return -1;
      }
   }

   /**
    * True when a box centred at x and width wide overlaps the view horizontally, and y + z within
    * height overlaps it vertically; touching edges count.
    */
   public static boolean isNearView(short x, short y, short width, short z, short height) {
      if (x + (width >> 1) >= cameraX && x - (width >> 1) <= cameraX + screenWidth && y + z + height >= cameraY && y + z - height <= cameraY + screenHeight) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same test for a point with a 50-pixel margin, strict at the margin.
    */
   public static boolean isNearView(int[] point) {
      if (point[0] + 50 > cameraX && point[0] - 50 < cameraX + screenWidth && point[1] + 50 > cameraY && point[1] - 50 < cameraY + screenHeight) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * box is x, y, width, height; only a real overlap counts, so a box ending exactly at the view
    * edge is outside.
    */
   private static boolean overlapsView(int[] box) {
      if (box[0] + box[2] > cameraX && box[0] < cameraX + screenWidth && box[1] + box[3] > cameraY && box[1] < cameraY + screenHeight) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Spends one point from counters[24] to raise the selected pause skill one level, at most to 2,
    * adds skillUpgradeValues at the new level to stats[stat] of players[target], then opens pause
    * state 12.
    */
   private static void useItem(int stat, int target) {
      if (players[0].counters[24] > 0 && GameScreen.skillLevels[GameScreen.selectedSkill] < 2) {
         GameScreen.skillLevels[GameScreen.selectedSkill]++;
         players[target].stats[stat] += GameScreen.skillUpgradeValues[GameScreen.selectedSkill][GameScreen.skillLevels[GameScreen.selectedSkill]];
         players[0].counters[24]--;
         GameScreen.setPauseState(12);
      }

   }

   /**
    * Door.doorTable[worldNode] holds two leading entries, then linkCount direction slots, then
    * linkCount node numbers that double as task indexes. A link counts once its task status is not
    * 0. Row {a, b, 0, 3, 5, 7} gives linkCount 2: direction 0 leads to node 5 and direction 3 to
    * node 7.
    */
   private static void updateWorldSelection() {
      for(int i = 0; i < pendingWorldNodes.length; ++i) {
         pendingWorldNodes[i] = -1;
      }

      int linkCount = (Door.doorTable[worldNode].length - 2) / 2;

      for(int i = 0; i < linkCount; ++i) {
         if (TaskManager.taskStatus[Door.doorTable[worldNode][linkCount + 2 + i]] != 0) {
            pendingWorldNodes[Door.doorTable[worldNode][i + 2]] = Door.doorTable[worldNode][linkCount + 2 + i];
         }
      }

   }

   /**
    * Canvas hide callback: unless already waiting, remembers mainState, shows wait state 6 and
    * stops all music. Keys are cleared so nothing stays held while hidden.
    */
   protected final void hideNotify() {
      if (mainState != 6) {
         savedMainState = mainState;
         changeMainState(6);

         for(int i = 0; i < GameData.musicPlaying.length; ++i) {
            if (GameData.musicPlaying[i]) {
               GameData.stopMusic(i, true);
            }
         }
      }

      heldKeys = 0;
      pressedKey = 0;
   }

   protected final void showNotify() {
   }

   /**
    * Drops the latest press, the held keys and the press flags, as initScene does.
    */
   static void clearKeys() {
      pressedKey = 0;
      heldKeys = 0;
      pressedFlags = 0;
   }

   /**
    * Matches only when the latest press is exactly key, then clears it so the press is handled
    * once.
    */
   public static boolean consumePressed(int key) {
      if (pressedKey == key) {
         pressedKey = 0;
         return true;
      } else {
         return false;
      }
   }

   public static boolean isHeld(int key) {
      if ((heldKeys & key) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Tests bit 1 of the gathered press flags whatever key is passed, and clears all flags when it
    * is set.
    */
   public static boolean consumeHeld(int key) {
      if ((pressedFlags & 1) != 0) {
         pressedFlags = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Takes any pending press.
    */
   private static boolean consumeAnyKey() {
      if (pressedKey != 0) {
         pressedKey = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * The raw code goes to the cheat overlay first; the mapped key then becomes the latest press
    * and is added to both masks.
    */
   protected final void keyPressed(int keyCode) {
      try {
         this.inputReceived = true;
         this.inputHandler.handleKey(keyCode);
         int key = this.mapKeyCode(keyCode);
         pressedKey = key;
         pressedFlags |= key;
         heldKeys |= key;
      } catch (Exception e) {
         System.out.println("keyPressed ex= " + e);
      }

   }

   /**
    * Clears the key's held bit and drops any unhandled press.
    */
   protected final void keyReleased(int keyCode) {
      try {
         heldKeys &= ~this.mapKeyCode(keyCode);
         pressedKey = 0;
      } catch (Exception e) {
         System.out.println("keyReleased= " + e);
      }

   }

   /**
    * Maps the digit keys, whose codes are their character codes, and the codes -6 and -7 to key
    * bits; anything else goes through getGameAction, where UP, DOWN, LEFT, RIGHT and FIRE match
    * digits 2, 8, 4, 6 and 5. Digit 5 (53) gives 16; unmapped keys give 0.
    */
   private int mapKeyCode(int keyCode) {
      if (keyCode == 53) {
         return 16;
      } else if (keyCode == 48) {
         return 32;
      } else if (keyCode == -6) {
         return 4096;
      } else if (keyCode == -7) {
         return 8192;
      } else if (keyCode == 50) {
         return 1;
      } else if (keyCode == 56) {
         return 2;
      } else if (keyCode == 52) {
         return 4;
      } else if (keyCode == 54) {
         return 8;
      } else if (keyCode == 49) {
         return 64;
      } else if (keyCode == 51) {
         return 128;
      } else if (keyCode == 55) {
         return 256;
      } else if (keyCode == 57) {
         return 512;
      } else if (keyCode == 42) {
         return 1024;
      } else if (keyCode == 35) {
         return 2048;
      } else {
         switch(this.getGameAction(keyCode)) {
         case 1:
            return 1;
         case 2:
            return 4;
         case 5:
            return 8;
         case 6:
            return 2;
         case 8:
            return 16;
         default:
            return 0;
         }
      }
   }

   /**
    * One tick of world logic for the current screen; input has already been handled in run().
    */
   private void updateState() {
      switch(mainState) {
      case 0:
         GameScreen.updateLogo();
         return;
      case 1:
      case 2:
      case 3:
         return;
      case 4:
         switch(gameState) {
         case 0:
            if (transitioning) {
               return;
            }

            try {
               // Demo ticks update the stage, collisions, map frames and the demo script with
               // bullets and drops, but not actors, obstacles, doors or the camera.
               if (demoMode) {
                  this.stage.update();
                  Collision.update(this, this.stage);
                  SceneMap.advanceFrame();
                  DemoPlayer.updateDemo();
                  updateBullets();
                  updateDrops();
                  return;
               }

               this.stage.update();
               Collision.update(this, this.stage);
               SceneMap.advanceFrame();
               // isCombatMap is true only on map 2.
               if (isCombatMap()) {
                  switch(mapId) {
                  case 2:
                     // On map 2 the player is forced into action 15 while its x is between 30 and
                     // 70.
                     if (players[0].properties[3] > 30 && players[0].properties[3] < 70) {
                        players[0].changeAction((byte)15, (byte)-1);
                     }

                     if (players[0].properties[3] > 200 && players[0].properties[3] < 500) {
                        // Between x 200 and 500 the scroll speed follows the player: x 260 gives
                        // scrollSpeed 6 and scrollStep 8.
                        scrollStep = (scrollSpeed = players[0].properties[3] / 50 + 1) + 2;
                     }
                     break;
                  case 6:
                     if (scrollSpeed < maxScrollSpeed) {
                        ++scrollSpeed;
                     }

                     if ((scrollStep = scrollSpeed + 1) == maxScrollSpeed && players[0].clampToField()) {
                        players[0].moveByMode();
                     }
                     break;
                  default:
                     break;
                  }
               }

               updateActors();
               if (obstacles != null) {
                  for(int i = 0; i < obstacles.length; ++i) {
                     if (obstacles[i] != null && obstacles[i].isActive()) {
                        obstacles[i].update();
                     }
                  }
               }

               updateBullets();
               updateDrops();
               if (doors != null) {
                  for(int i = 0; i < doors.length; ++i) {
                     if (doors[i] != null && doors[i].isActive()) {
                        doors[i].update();
                     }
                  }
               }

               // Recounted every tick, so isFieldClear reflects this tick's survivors.
               int activeEnemies = 0;
               for(int i = 0; i < enemies.length; ++i) {
                  if (enemies[i].isActive()) {
                     ++activeEnemies;
                  }
               }

               enemyCount = activeEnemies;
               switch(mapId) {
               case 2: {
                  // Map 2 scrolls by itself, scrollSpeed pixels per tick, instead of following the
                  // player.
                  int speed = scrollSpeed;
                  int newX = cameraX;
                  int newY = cameraY;
                  scrollX = 0;
                  scrollX = speed;
                  if (isCombatMap()) {
                     switch(mapId) {
                     case 2:
                        newX += speed;
                        break;
                     case 6:
                        newY += speed;
                        break;
                     default:
                        break;
                     }
                  }

                  // sectionBounds[mapId] lists section borders; the section holding the whole view
                  // sets minX and maxX. With {0, 480, 960} and a 240-wide view at 500, 500..740
                  // lies in 480..960.
                  for(int i = 0; i < GameData.sectionBounds[mapId].length; ++i) {
                     if (i + 1 < GameData.sectionBounds[mapId].length && cameraX >= GameData.sectionBounds[mapId][i] && cameraX + screenWidth <= GameData.sectionBounds[mapId][i + 1]) {
                        minX = GameData.sectionBounds[mapId][i];
                        maxX = GameData.sectionBounds[mapId][i + 1];
                        showPrompt = false;
                     }
                  }

                  // Camera moves are reported to the dispatcher: (5, 3, 0) for horizontal, (5, 0,
                  // 0) for vertical.
                  if (cameraX != newX) {
                     EventDispatcher.enqueue(5, 3, 0);
                  }

                  if (cameraY != newY) {
                     EventDispatcher.enqueue(5, 0, 0);
                  }

                  cameraX = newX;
                  cameraY = newY;
                  // Kept inside the map: x from 0 to map width minus view width, y from -100 to
                  // map height minus view height.
                  if (cameraX < 0) {
                     cameraX = 0;
                     scrollX = 0;
                  } else if (cameraX + screenWidth > SceneMap.getMapWidth()) {
                     cameraX = SceneMap.getMapWidth() - screenWidth;
                     scrollX = 0;
                  }

                  if (cameraY < -100) {
                     cameraY = -100;
                     break;
                  }

                  if (cameraY + screenHeight > SceneMap.getMapHeight()) {
                     cameraY = SceneMap.getMapHeight() - screenHeight;
                  }
                  break;
               }
               default: {
                  // Default camera: follow the player by properties[11] pixels while it moves,
                  // otherwise drift 4 pixels, within minX..maxX.
                  short step = players[0].properties[11];
                  int newX = cameraX;
                  int newY = cameraY;
                  scrollX = 0;
                  // A clear field opens the whole map and shows the hint; otherwise maps 0 to 2
                  // pick their own section and node maps the section of the scene listed for them.
                  if (isFieldClear()) {
                     maxX = SceneMap.getMapWidth();
                     minX = 0;
                     showPrompt = true;
                  } else if (mapId == 0 || mapId == 1 || mapId == 2) {
                     for(int i = 0; i < GameData.sectionBounds[mapId].length; ++i) {
                        if (i + 1 < GameData.sectionBounds[mapId].length && cameraX >= GameData.sectionBounds[mapId][i] && cameraX + screenWidth <= GameData.sectionBounds[mapId][i + 1]) {
                           minX = GameData.sectionBounds[mapId][i];
                           maxX = GameData.sectionBounds[mapId][i + 1];
                           showPrompt = false;
                        }
                     }
                  } else {
                     // Without a node the rest of this camera update is skipped and the camera
                     // stays put.
                     if (worldNode == 30) {
                        break;
                     }

                     // The node's entry whose taskAux equals mapId gives, through taskOptions, the
                     // scene whose sectionBounds apply.
                     if (TaskManager.taskAux[worldNode] != null) {
                        for(int i = 0; i < TaskManager.taskAux[worldNode].length; ++i) {
                           if (TaskManager.taskAux[worldNode][i] == mapId) {
                              int scene = TaskManager.taskOptions[worldNode][i];
                              for(int j = 0; j < GameData.sectionBounds[scene].length; ++j) {
                                 if (j + 1 < GameData.sectionBounds[scene].length && cameraX >= GameData.sectionBounds[scene][j] && cameraX + screenWidth <= GameData.sectionBounds[scene][j + 1]) {
                                    minX = GameData.sectionBounds[scene][j];
                                    maxX = GameData.sectionBounds[scene][j + 1];
                                    showPrompt = false;
                                 }
                              }
                           }
                        }
                     }
                  }

                  if (!players[0].isStill()) {
                     // While moving, the camera steps when the player is in the left half and
                     // params[0] is 2, or in the right half otherwise.
                     if (players[0].params[0] == 2) {
                        if (players[0].properties[3] - cameraX < screenWidth >> 1) {
                           scrollX = step;
                           newX += step;
                        }
                     } else if (cameraX + screenWidth - players[0].properties[3] < screenWidth >> 1) {
                        scrollX = step;
                        newX += step;
                     }
                  } else if (players[0].properties[6] == 2) {
                     if (players[0].properties[3] - cameraX < (screenWidth >> 3) * 5) {
                        scrollX = -4;
                        newX -= 4;
                     }

                     if (cameraX + screenWidth - players[0].properties[3] < (screenWidth >> 3) * 5) {
                        scrollX = 4;
                        newX += 4;
                     }
                  } else {
                     if (cameraX + screenWidth - players[0].properties[3] < (screenWidth >> 3) * 5) {
                        scrollX = 4;
                        newX += 4;
                     }

                     if (players[0].properties[3] - cameraX < (screenWidth >> 3) * 5) {
                        scrollX = -4;
                        newX -= 4;
                     }
                  }

                  if (!EventDispatcher.cameraLocked) {
                     // Maps 0 and 1 put the player's y plus properties[5] 160 pixels down the
                     // view; other maps keep y 0. A locked camera keeps its y.
                     newY = mapId != 0 && mapId != 1 ? 0 : players[0].properties[5] + players[0].properties[4] - 160;
                  }

                  // Section clamp; scrollX goes to 0 so getEdge(4) sees no scroll when stopped.
                  if (newX <= minX) {
                     newX = minX;
                     scrollX = 0;
                  } else if (newX >= maxX - screenWidth) {
                     newX = maxX - screenWidth;
                     scrollX = 0;
                  }

                  if (cameraX != newX) {
                     EventDispatcher.enqueue(5, 3, 0);
                  }

                  if (cameraY != newY) {
                     EventDispatcher.enqueue(5, 0, 0);
                  }

                  cameraX = newX;
                  cameraY = newY;
                  if (cameraX < 0) {
                     cameraX = 0;
                     scrollX = 0;
                  } else if (cameraX + screenWidth > SceneMap.getMapWidth()) {
                     cameraX = SceneMap.getMapWidth() - screenWidth;
                     scrollX = 0;
                  }

                  if (!EventDispatcher.cameraLocked) {
                     if (cameraY < -100) {
                        cameraY = -100;
                        break;
                     }

                     if (cameraY + screenHeight > SceneMap.getMapHeight() && !EventDispatcher.cameraLocked) {
                        cameraY = SceneMap.getMapHeight() - screenHeight;
                     }
                  }
                  break;
               }
               }

               // Only non-demo field ticks count toward play time.
               playTicks += 1L;
               // After stage clear, 50 ticks (70 on map 7) pass before event 2 is queued, and from
               // then on it is queued every tick.
               if (EventDispatcher.stageClear) {
                  if (mapId == 7) {
                     if (EventDispatcher.clearTimer++ > 70) {
                        EventDispatcher.enqueue(2, 0, 0);
                     }
                  } else if (EventDispatcher.clearTimer++ > 50) {
                     EventDispatcher.enqueue(2, 0, 0);
                  }
               }

               quests.updateProgress();
            } catch (Exception e) {
               System.out.println("update = " + e);
            }
            return;
         case 1:
            sceneManager.tickAnimation();
            return;
         case 2:
            // stats[7] of 1 or 2 gives rank 0; 9 or more gives 4.
            if ((skillRank = (players[0].stats[7] - 1) / 2) >= 4) {
               skillRank = 4;
            }
            return;
         case 4:
            this.stage.update();
            return;
         case 8:
            switch(menuMode) {
            case 0:
               swayOffset = swayOffset > -70 ? (swayOffset -= 2) : 100;
               break;
            case 2:
               // Each tick that skillPoints cover the price at skillPage / 3 - 1 spends it and
               // adds 4 to skillPage; the bound keeps the index inside skillCostTable.
               if (skillPage / 3 - 1 < skillCostTable.length && skillPoints >= skillCostTable[skillPage / 3 - 1]) {
                  skillPoints -= skillCostTable[skillPage / 3 - 1];
                  skillPage += 4;
               }
               break;
            default:
               break;
            }
            return;
         case 9:
            slotMachine.stepReels();
            return;
         case 11:
            this.stage.update();

            try {
               if (TaskManager.getCurrentTask() == -1) {
                  return;
               }

               // Tasks of types 10, 11 and 12 buy the next weapon, armor or skill each tick that
               // coins, armorPoints or skillPoints cover its price.
               switch(TaskManager.taskTypes[TaskManager.getCurrentTask()]) {
               case 10:
                  if (coins >= weaponCostTable[weaponIndex]) {
                     weaponOwned[weaponIndex] = 1;
                     coins -= weaponCostTable[weaponIndex];
                     // Each purchase opens two more weapon slots, up to 9, every entry of the order
                     // array. weaponIndex stops at the last cost entry.
                     if ((weaponSlots += 2) >= this.weaponOrder.length) {
                        weaponSlots = this.weaponOrder.length;
                     }

                     // Stops at the last price entry, index 5 of 6.
                     if (weaponIndex < weaponCostTable.length - 1) {
                        ++weaponIndex;
                     }
                  }
                  break;
               case 11:
                  if (armorPoints >= armorCostTable[armorIndex]) {
                     armorPoints -= armorCostTable[armorIndex];
                     armorOwned[armorIndex] = 1;
                     if ((armorSlots += 2) >= this.armorOrder.length) {
                        armorSlots = this.armorOrder.length;
                     }

                     if (armorIndex < armorCostTable.length - 1) {
                        ++armorIndex;
                     }
                  }
                  break;
               case 12:
                  if (skillPoints >= skillCostTable[skillIndex]) {
                     skillPoints -= skillCostTable[skillIndex];
                     skillLevels[skillIndex] = 1;
                     // Each purchase opens five more skill slots, up to 24.
                     if ((skillSlots += 5) >= this.skillOrder.length) {
                        skillSlots = this.skillOrder.length;
                     }

                     if (skillIndex < skillCostTable.length - 1) {
                        ++skillIndex;
                     }
                  }
                  break;
               default:
                  break;
               }
            } catch (Exception e) {
               System.out.println("updateGameTaskFinish err :: " + e);
               e.printStackTrace();
            }
            return;
         case 31:
            // The world-map intro lasts 30 ticks, then state 1 opens.
            ++this.introTimer;
            if (this.introTimer >= 30) {
               setGameState(1);
               introPending = false;
               this.introTimer = 0;
            }
            return;
         default:
            return;
         }
      case 6:
         return;
      case 7:
         // Once the engine reports the load ready, each tick adds 25 and sleeps 200 ms; after four
         // such ticks finishLoading enters the target state and the loading images are released.
         if (GameEngine.loadReady) {
            loadProgress += 25;

            try {
               Thread.sleep(200L);
            } catch (InterruptedException e) {
               System.out.println("updateLoading ex = " + e);
            }
         }

         if (loadProgress >= 100) {
            finishLoading();
            GameEngine.loadGroup(7, false);
         }
         return;
      case 8:
         return;
      case 100:
         if (StageScene.b) {
            StageScene.update();
         }
         return;
      default:
         return;
      }
   }

   /**
    * Draws the screen for mainState and gameState. Many menu states first draw the field
    * underneath. The cheat overlay and any wipe draw last, over everything.
    */
   protected final void paint(Graphics g) {
      try {
         g.setFont(font);
         // The label lets case 21 leave the whole switch after its first message.
         screens:
         switch(mainState) {
         case 0:
            sceneManager.drawLogo(g);
            break;
         case 1:
            sceneManager.drawSplash(g);
            break;
         case 3:
            sceneManager.drawScene(g);
            break;
         case 4:
            switch(gameState) {
            case 0:
               this.drawGameDefault(g);
               break;
            case 1:
               sceneManager.drawWorldMap(g);
               break;
            case 2:
               this.drawGameDefault(g);
               sceneManager.drawMainScreen(g);
               break;
            case 3:
               GameScreen.drawBackdropBase(g);
               break;
            case 4:
               sceneManager.drawRetryMenu(g);
               break;
            case 8:
               this.drawGameDefault(g);
               sceneManager.drawShop(g);
               break;
            case 9:
               this.drawGameDefault(g);
               slotMachine.drawSlot(g);
               break;
            case 10:
               slotMachine.drawSlot(g);
               slotMachine.drawMessage(g);
               break;
            case 11:
               // The field is drawn once into the cached graphics for the result page; later
               // frames reuse it.
               if (GameScreen.captureResult) {
                  this.drawGameDefault(GameScreen.cachedGraphics);
                  GameScreen.captureResult = false;
               }

               sceneManager.drawResultPage(g);
               break;
            case 12:
               // Message strip for a shop entry that cannot be chosen; menuMode picks the text.
               GameEngine.resetClip(g);
               g.setColor(8951463);
               g.fillRect(0, 155, 240, 25);
               g.setColor(65535);
               if (menuMode == 1) {
                  g.drawString("\u9700\u8981\u8d2d\u4e70\u4e0a\u4e00\u4ef6\u8863\u670d", 120, 160, 17);
                  break;
               }

               if (menuMode == 0) {
                  g.drawString("\u9700\u8981\u8d2d\u4e70\u4e0a\u4e00\u628a\u6b66\u5668", 120, 160, 17);
                  break;
               }

               g.drawString("\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u7269\u54c1", 120, 160, 17);
               break;
            case 13:
            case 24:
            case 30:
               // States 13, 24 and 30 share one message box, each with its own text.
               GameEngine.resetClip(g);
               g.drawImage(GameScreen.backgroundImage, 120, 160, 3);
               g.setColor(4742710);
               if (gameState == 13) {
                  g.drawString("\u91d1\u94b1\u4e0d\u8db3", 120, 150, 17);
                  break;
               }

               if (gameState == 24) {
                  g.drawString("\u5546\u5e97\u7b49\u7ea7\u4e0d\u591f", 120, 150, 17);
                  break;
               }

               if (gameState == 30) {
                  g.drawString("\u6750\u6599\u6570\u91cf\u4e0d\u591f", 120, 150, 17);
               }
               break;
            case 14:
               // Two fixed lines on black; the 4096 key leaves for the menu through run().
               GameEngine.fullClip(g);
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, 320);
               g.setColor(16711680);
               g.drawString("\u8bd5\u73a9\u7ed3\u675f", this.getWidth() / 2, this.getHeight() / 2, 17);
               g.drawString("\u6309\u5de6\u8f6f\u952e\u9000\u51fa", this.getWidth() / 2, this.getHeight() / 2 + 40, 17);
               break;
            case 15:
               this.drawGameDefault(g);
               sceneManager.drawTaskList(g);
               break;
            case 16:
               this.drawGameDefault(g);
               sceneManager.drawTaskDetail(g);
               break;
            case 17:
               this.drawGameDefault(g);
               break;
            case 19:
               GameEngine.resetClip(g);
               g.drawImage(menuBanner, 0, 155, 20);
               g.drawRegion(menuBanner, 0, 0, menuBanner.getWidth(), menuBanner.getHeight(), 2, menuBanner.getWidth(), 155, 20);
               g.setColor(65535);
               g.drawString("\u63a5\u53d7\u6210\u529f", 120, 160, 17);
               break;
            case 20:
               GameEngine.resetClip(g);
               g.drawImage(GameScreen.backgroundImage, 120, 160, 3);
               g.setColor(4742710);
               g.drawString("\u60a8\u8fd8\u6ca1\u6709\u63a5\u4efb\u52a1", 120, 150, 17);
               break;
            case 21:
               try {
                  g.drawImage(GameScreen.backgroundImage, 120, 160, 3);
                  g.setColor(4742710);
                  // Any task with status 1 takes precedence; otherwise the selected task's status
                  // 1, then 2, then the fallback text.
                  for(int i = 0; i < TaskManager.taskStatus.length; ++i) {
                     if (TaskManager.taskStatus[i] == 1) {
                        g.drawString("\u60a8\u8fd8\u6709\u4efb\u52a1\u6ca1\u5b8c\u6210", 120, 150, 17);
                        break screens;
                     }
                  }

                  if (TaskManager.taskStatus[TaskManager.selection] == 1) {
                     g.drawString("\u60a8\u5df2\u7ecf\u63a5\u4e86\u8be5\u4efb\u52a1", 120, 150, 17);
                     break;
                  }

                  if (TaskManager.taskStatus[TaskManager.selection] == 2) {
                     g.drawString("\u8be5\u4efb\u52a1\u5df2\u5b8c\u6210", 120, 150, 17);
                     break;
                  }

                  g.drawString("\u8bf7\u5148\u5b8c\u6210\u4e0a\u9762\u7684\u4efb\u52a1", 120, 150, 17);
               } catch (Exception e) {
                  System.out.println(" drawNoSuccess err : " + e);
                  e.printStackTrace();
               }
               break;
            case 22:
               g.drawImage(GameScreen.backgroundImage, 120, 160, 3);
               g.setColor(4742710);
               g.drawString("\u63a5\u53d7\u4efb\u52a1\u6210\u529f", 120, 150, 17);
               break;
            case 23:
               GameEngine.resetClip(g);
               g.drawImage(GameScreen.backgroundImage, 120, 160, 3);
               g.setColor(4742710);
               g.drawString("\u83b7\u5f97\u6b66\u5668", 120, 150, 17);
               break;
            case 25:
               sceneManager.drawThanks(g);
               break;
            case 26:
            case 27:
               GameScreen.drawNoItem(g);
               break;
            case 28:
               this.drawGameDefault(g);
               GameScreen.drawNewTask(g);
               break;
            case 29:
               this.drawGameDefault(g);
               GameScreen.drawTaskDone(g);
               break;
            case 31:
               sceneManager.drawWorldMap(g);
               GameScreen.drawSceneSelect(g);
               break;
            case 34:
               this.drawGameDefault(g);
               sceneManager.drawTaskComplete(g);
               break;
            default:
               break;
            }
            break;
         case 6:
            sceneManager.drawWaitScreen(g);
            break;
         case 7:
            GameScreen.drawLoading(g);
            break;
         case 13:
            sceneManager.drawRollLogo(g);
            break;
         case 100:
            if (StageScene.b) {
               StageScene.render(g);
            }
            break;
         default:
            break;
         }

         this.inputHandler.paint(g);
         // Both wipes may draw in the same frame.
         if (transitioning) {
            this.drawTransition(g, false, screenHeight);
         }

         if (fadeIn) {
            this.drawTransition(g, true, screenHeight);
         }

      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("paint error =  " + e + "mainState=   " + mainState + " gameStaet= " + gameState);
      }
   }

   /**
    * Checks a horizontal move for players[0]: attributes[3] caps moves right and attributes[4]
    * moves left, 0 meaning no cap, and minX..maxX apply too. Position 485 moving -8 with minX 480
    * is refused; a delta of 0 is always allowed.
    */
   public static boolean canMoveBy(int position, int delta) {
      if (delta > 0) {
         if (players[0].attributes[3] != 0 && position + delta > players[0].attributes[3]) {
            return false;
         }

         if (position + delta > maxX) {
            return false;
         }
      } else if (delta < 0) {
         if (players[0].attributes[4] != 0 && position + delta < players[0].attributes[4]) {
            return false;
         }

         if (position + delta < minX) {
            return false;
         }
      }

      return true;
   }

   /**
    * Inclusive range attributes[0]..attributes[1] of players[0]; any exception reads as out of
    * range.
    */
   public static boolean isZInRange(int z) {
      try {
         if (z < players[0].attributes[0] || z > players[0].attributes[1]) {
            return false;
         }

         return true;
      } catch (Exception e) {
         System.out.println("GameScreen isMovableZ error " + e);
         return false;
      }
   }

   /**
    * First slot with properties[7] -1, or -1 when all are taken.
    */
   static int findFreeSprite(StaticObject[] pool) {
      for(int i = 0; i < pool.length; ++i) {
         if (pool[i].properties[7] == -1) {
            return i;
         }
      }

      return -1;
   }

   /**
    * GameData.enemyData is a flat table of records, each stride shorts long, with stride taken
    * from FighterActor.recordLengths[7]. Field 0 goes to data[1], field 1 is the kind, fields 4 to 6 the
    * position, 7 the AI mode and 10 the level. With a stride of 12, record 3 starts at 36.
    */
   static void createEnemy(int index, int type) {
      try {
         short stride = FighterActor.recordLengths[7];
         int facing = 2;
         short kind = GameData.enemyData[type * stride + 1];
         short level = GameData.enemyData[type * stride + 10];
         short aiMode = GameData.enemyData[type * stride + 7];
         short x;
         short y;
         short z;
         switch(kind) {
         case 0:
            // Kind 0 enters just left of the view, at cameraX less the enemy's properties[9];
            // other kinds use the record's x.
            x = (short)(cameraX - enemies[index].properties[9]);
            y = GameData.enemyData[type * stride + 5];
            z = GameData.enemyData[type * stride + 6];
            // Facing 3 when spawning left of players[0], else 2; kinds past 2 keep 2.
            if (x < players[0].properties[3]) {
               facing = 3;
            }
            break;
         case 1:
            x = GameData.enemyData[type * stride + 4];
            y = GameData.enemyData[type * stride + 5];
            z = GameData.enemyData[type * stride + 6];
            if (x < players[0].properties[3]) {
               facing = 3;
            }
            break;
         case 2:
            x = GameData.enemyData[type * stride + 4];
            y = GameData.enemyData[type * stride + 5];
            z = GameData.enemyData[type * stride + 6];
            if (x < players[0].properties[3]) {
               facing = 3;
            }
            break;
         default:
            x = GameData.enemyData[type * stride + 4];
            y = GameData.enemyData[type * stride + 5];
            z = GameData.enemyData[type * stride + 6];
            break;
         }

         short[] data = new short[8];
         data[0] = (short)index;
         data[1] = GameData.enemyData[type * stride];
         data[2] = 9;
         data[3] = x;
         data[4] = y;
         data[5] = z;
         data[6] = (short)facing;
         // On map 2 and map 0 the record is built but no enemy spawns.
         if (isCombatMap() || mapId == 0) {
            return;
         }

         enemies[index].spawnEnemy(data, (byte)kind, aiMode, level);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("createEnemy = " + e);
      }

   }

   /**
    * 0 starts the closing wipe: transitioning is set first, so the setGameState(0) and
    * changeMainState(4) right after return at once, and drawTransition makes those calls when the
    * screen is covered. 1 enters the field at once; 2 opens the world map with pause state 0. Demo
    * mode ends on 0.
    */
   static void changeScene(int scene) {
      try {
         switch(scene) {
         case 0:
            if (demoMode) {
               DemoPlayer.resetDemo();
               demoMode = false;
            }

            transitioning = true;
            setGameState(0);
            changeMainState(4);
            return;
         case 1:
            changeMainState(4);
            setGameState(0);
            return;
         case 2:
            setGameState(1);
            GameScreen.setPauseState(0);
            break;
         default:
            break;
         }
      } catch (Exception e) {
         System.out.println("  changeScene ====== " + e);
      }

   }

   /**
    * Prepares a map after mapId is set: clears scene flags, places the camera, empties generators,
    * dialog and keys, then builds players, pools, obstacles, walkers, doors and scene objects,
    * saves the game and sets triggers. The step number in the error message shows how far building
    * got.
    */
   public static void initScene() {
      try {
         if (mapId == 1) {
            // One generator flag per enemy record; map 1 counts records in the demo's map data
            // instead.
            EventDispatcher.generatorFlags = new int[DemoPlayer.demoMapData[0].length / FighterActor.recordLengths[7]];
         } else {
            EventDispatcher.generatorFlags = new int[GameData.enemyData.length / FighterActor.recordLengths[7]];
         }

         players[0].flags[4] = false;
         FighterActor.locked = false;
         DemoPlayer.stepTriggered = false;
         FighterActor.rushing = false;
         DemoPlayer.eventPending = false;
         EventDispatcher.stageClear = false;
         FighterActor.hitCount = 0;
         FighterActor.comboQueued = 0;
         EventDispatcher.counting = false;
         EventDispatcher.scrolling = false;
         Collision.demoHit = false;
         askTaskBoard = false;
         askArmorShop = false;
         askWorldMap = false;
         dialogShowing = false;
         armorShopOpen = false;
         questAccepted = false;
         askSlotMachine = false;
         askWeaponShop = false;
         weaponShopOpen = false;
         showAttack = false;
         FighterActor.groundOverHeroine = false;
         players[0].timers[10] = 0;
         EventDispatcher.clearTimer = 0;
         barPulse = 0;
         hintTimer = 0;
         lastSelection = -1;
         GameEngine.fadeLevel = 255;
         bubbleX = 0;
         SceneMap.loadToken = 0;
         GameScreen.idleCounter = 0;
         cameraX = 0;
         cameraY = 0;
         // Start views: map 1 at (58, 48) with minX 58, map 0 at (32, 380), others at 0 with minX
         // 0.
         if (mapId == 1) {
            cameraY = 48;
            cameraX = 58;
            minX = 58;
         } else if (mapId == 0) {
            cameraX = 32;
            cameraY = 380;
         } else {
            minX = cameraX;
         }

         if (cameraX <= 0) {
            cameraX = 0;
            minX = 0;
         }

         for(int i = 0; i < EventDispatcher.generators.length; ++i) {
            for(int j = 0; j < EventDispatcher.generators[i].length; ++j) {
               EventDispatcher.generators[i][j] = -1;
            }
         }

         resetDialog();
         pressedKey = 0;
         heldKeys = 0;
         pressedFlags = 0;
         int step = 0;

         try {
            createEnemies();
            step = 1;
            int startX = 16;
            // Restore records differ by map: the combat map puts 15 in field 2 with 16 and 209 in
            // fields 3 and 5, map 0 uses 15, 120 and 544, other maps 1, 16 and 209.
            if (isCombatMap()) {
               npcIconRect = new short[]{0, npcIconIds[0], 15, 16, 0, 209, 3, 0};
               players[0].restoreState(npcIconRect);
            } else if (mapId == 0) {
               npcIconRect = new short[]{0, npcIconIds[0], 15, 120, 0, 544, 3, 0};
               players[0].restoreState(npcIconRect);
               startX = 120;
            } else {
               npcIconRect = new short[]{0, npcIconIds[0], 1, 16, 0, 209, 3, 0};
               players[0].restoreState(npcIconRect);
            }

            // stats[1] of players[0] is refilled to stats[11].
            players[0].setHp(players[0].stats[11]);
            // players[1] is placed 30 left of the start x, so 90 on map 0, and is switched off on
            // the combat map.
            npcIconRect = new short[]{1, npcIconIds[1], 1, (short)(startX - 30), 0, 544, 3, 0};
            if (!isCombatMap()) {
               players[1].restoreState(npcIconRect);
            } else {
               players[1].properties[7] = -1;
            }

            player = players[0];
            step = 2;

            // Drops and bullets are replaced with new objects, discarding the last scene's.
            for(int i = 0; i < drops.length; ++i) {
               drops[i] = new GoodsDrop();
            }

            step = 3;

            for(int i = 0; i < bullets.length; ++i) {
               bullets[i] = new Actor();
            }

            StaticObject.game.clearSprites();

            step = 4;
            // Node maps take obstacles from the scene listed for the node entry matching mapId;
            // maps 0 to 2 index animFramesD by mapId.
            if (mapId != 0 && mapId != 1 && mapId != 2) {
               if (worldNode != 30 && TaskManager.taskAux[worldNode] != null) {
                  for(int i = 0; i < TaskManager.taskAux[worldNode].length; ++i) {
                     if (TaskManager.taskAux[worldNode][i] == mapId) {
                        obstacles = new Enemy[Enemy.animFramesD[TaskManager.taskOptions[worldNode][i]].length];

                        for(int j = 0; j < obstacles.length; ++j) {
                           obstacles[j] = new Enemy();
                           obstacles[j].initState(Enemy.animFramesD[TaskManager.taskOptions[worldNode][i]][j], (short)j);
                        }
                     }
                  }
               }
            } else if (Enemy.animFramesD[mapId] != null) {
               obstacles = new Enemy[Enemy.animFramesD[mapId].length];

               for(int i = 0; i < obstacles.length; ++i) {
                  obstacles[i] = new Enemy();
                  obstacles[i].initState(Enemy.animFramesD[mapId][i], (short)i);
               }
            }

            step = 5;
            createNpcs();
            step = 6;
            createDoors();
            step = 7;
            if (GameData.mapScripts[mapId] != null) {
               // One scene object per stride of the map's script.
               sceneObjects = new SceneMap[GameData.mapScripts[mapId].length / SceneMap.stride];

               for(int i = 0; i < sceneObjects.length; ++i) {
                  sceneObjects[i] = new SceneMap(i);
               }
            } else {
               sceneObjects = null;
            }
         } catch (Exception e) {
            System.out.println("createGameObject error = " + e + "bug= " + step);
         }

         // The game is saved on every scene entry.
         GameData.saveGame(players[0]);
         GameData.initTriggers();
         // Map 2 starts with scroll speed 1, step 3 and the player in action 15.
         if (mapId == 2 && isCombatMap()) {
            switch(mapId) {
            case 2:
               scrollSpeed = 1;
               scrollStep = 1 + 2;
               players[0].changeAction((byte)15, (byte)-1);
               break;
            case 6:
               players[0].properties[3] = 100;
               players[0].properties[5] = 180;
               players[0].properties[6] = 2;
               players[0].params[0] = 2;
               scrollSpeed = 1;
               scrollStep = 1 + 1;
               players[0].changeAction((byte)15, (byte)-1);
               break;
            default:
               break;
            }
         }

         // Each entry into map 15 raises walkStage, up to 2.
         if (mapId == 15 && ActorWalker.walkStage < 2) {
            ++ActorWalker.walkStage;
         }

         if (mapId == 1) {
            DemoPlayer.demoFlags[0] = 0;
         }

      } catch (Exception e) {
         System.out.println("init scene error =  " + e);
      }
   }

   /**
    * Clears the action of bullets whose properties[7] is 1.
    */
   static void recycleBullets() {
      for(int i = 0; i < bullets.length; ++i) {
         if (bullets[i].properties[7] == 1) {
            bullets[i].clearAction();
         }
      }

   }

   /**
    * Frees all 30 sprite slots.
    */
   public final void clearSprites() {
      for(int i = 0; i < this.sprites.length; ++i) {
         this.sprites[i].properties[7] = -1;
      }

   }

   private static void createPlayers() {
      for(int i = 0; i < players.length; ++i) {
         players[i] = new FighterActor(0);
      }

   }

   /**
    * One enemy per record: 36 shorts with a stride of 12 make three.
    */
   static void createEnemies() {
      if ((enemies = new FighterActor[GameData.enemyData.length / FighterActor.recordLengths[7]]).length != 0) {
         for(int i = 0; i < enemies.length; ++i) {
            enemies[i] = new FighterActor(1);
         }
      }
   }

   /**
    * Map 0 takes all walkers from sleepFrames[0]. Other maps get at most one walker, from the node
    * entry whose taskAux equals mapId, or null when there is no node or no match.
    */
   static void createNpcs() {
      try {
         if (mapId == 0) {
            if (ActorWalker.sleepFrames[mapId] != null) {
               npcs = new ActorWalker[ActorWalker.sleepFrames[mapId].length];

               for(int i = 0; i < npcs.length; ++i) {
                  npcs[i] = new ActorWalker();
                  npcs[i].initFromData(ActorWalker.sleepFrames[mapId][i], (short)i);
               }
               return;
            }

            npcs = null;
            return;
         }

         System.out.println("=====================================>worldMapPoint  " + worldNode);
         if (worldNode == 30) {
            npcs = null;
            return;
         }

         for(int i = 0; i < TaskManager.taskAux[worldNode].length; ++i) {
            System.out.println("worldMapPoint" + worldNode);
            if (TaskManager.taskAux[worldNode][i] == mapId) {
               if (ActorWalker.sleepFrames[worldNode].length > 0) {
                  if (ActorWalker.sleepFrames[worldNode][i].length > 0) {
                     npcs = new ActorWalker[1];
                     npcs[0] = new ActorWalker();
                     System.out.println("===============================================>ActorWalker.NPC_PRO_INFOR[worldMapPoint][i] " + ActorWalker.sleepFrames[worldNode][i] + "i " + i);
                     npcs[0].initFromData(ActorWalker.sleepFrames[worldNode][i], (short)0);
                  } else {
                     npcs = null;
                  }
               } else {
                  npcs = null;
               }
               break;
            } else {
               npcs = null;
            }
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
      }

   }

   static void createDemoNpcs() {
      System.out.println("-----------------------Demo.demoId " + DemoPlayer.demoId);
      // An empty demo table leaves demoNpcs null.
      if (DemoPlayer.demoTable[DemoPlayer.demoId].length > 0) {
         demoNpcs = new ActorWalker[DemoPlayer.demoTable[DemoPlayer.demoId].length];

         for(int i = 0; i < demoNpcs.length; ++i) {
            demoNpcs[i] = new ActorWalker();
            demoNpcs[i].initFromData(DemoPlayer.demoTable[DemoPlayer.demoId][i], (short)i);
         }
         return;
      }

      demoNpcs = null;
   }

   /**
    * Maps 1 and 2 build one door per Door.variants[mapId] entry. Other maps take one door from
    * variants[worldNode + 3] at the entry matching mapId and record the node in doorMapId; without
    * a node, doors is left as it is.
    */
   private static void createDoors() {
      try {
         if (mapId != 1 && mapId != 2) {
            if (worldNode == 30) {
               return;
            }

            for(int i = 0; i < TaskManager.taskAux[worldNode].length; ++i) {
               if (TaskManager.taskAux[worldNode][i] == mapId) {
                  if (Door.variants[worldNode + 3].length > 0) {
                     doors = new Door[1];
                     doors[0] = new Door();
                     doors[0].init(Door.variants[worldNode + 3][i], 0);
                     doorMapId = worldNode;
                  } else {
                     doors = null;
                  }
               }
            }

            return;
         }

         if (Door.variants[mapId] != null) {
            doors = new Door[Door.variants[mapId].length];

            for(int i = 0; i < doors.length; ++i) {
               doors[i] = new Door();
               doors[i].init(Door.variants[mapId][i], i);
            }
            return;
         }

         doors = null;
      } catch (Exception e) {
         System.out.println("  initDoor ========= " + e);
         e.printStackTrace();
      }

   }

   /**
    * Draws the label for a town walker and then the task marker. Positions come from
    * sleepFrames[0], offset by the camera and a shared bounce; labels 9 to 13 are frames of
    * skillImages[4], and 20 shows only with askWorldMap.
    */
   public static void drawMapLabel(Graphics g, int label) {
      GameEngine.resetClip(g);
      int bob = GameEngine.bounce(8, 8);
      GameEngine.resetClip(g);
      switch(label) {
      case 9:
         GameEngine.drawImageFrame(g, ActorWalker.sleepFrames[0][1][1] - 17 - cameraX, ActorWalker.sleepFrames[0][0][3] - 110 - cameraY + bob, 55, 15, 0, skillImages[4]);
         break;
      case 10:
         GameEngine.drawImageFrame(g, ActorWalker.sleepFrames[0][0][1] - 17 - cameraX, ActorWalker.sleepFrames[0][0][3] - 100 - cameraY + bob, 55, 15, 4, skillImages[4]);
         break;
      case 11:
         GameEngine.drawImageFrame(g, ActorWalker.sleepFrames[0][2][1] - 17 - cameraX, ActorWalker.sleepFrames[0][2][3] - 58 - cameraY + bob, 55, 15, 2, skillImages[4]);
         break;
      case 12:
         GameEngine.drawImageFrame(g, ActorWalker.sleepFrames[0][3][1] - 17 - cameraX, ActorWalker.sleepFrames[0][0][3] - 110 - cameraY + bob, 55, 15, 3, skillImages[4]);
         break;
      case 13:
         GameEngine.drawImageFrame(g, ActorWalker.sleepFrames[0][4][1] - 17 - cameraX, ActorWalker.sleepFrames[0][0][3] - 110 - cameraY + bob, 55, 15, 1, skillImages[4]);
         break;
      case 20:
         if (askWorldMap) {
            GameEngine.drawImageFrame(g, ActorWalker.sleepFrames[0][5][1] - 32 - cameraX, ActorWalker.sleepFrames[0][5][3] - 8 - cameraY + bob, 73, 22, 0, skillImages[5]);
         }
         break;
      default:
         break;
      }

      byte marker = 0;
      // Marker: the target of the current unfinished task when it is below 5, none for later
      // tasks, and 9 when no task is current or it is finished.
      if (TaskManager.getCurrentTask() != -1 && TaskManager.taskStatus[TaskManager.getCurrentTask()] != 2) {
         if (TaskManager.getCurrentTask() < 5) {
            marker = TaskManager.taskTargets[TaskManager.getCurrentTask()][1];
         }
      } else {
         marker = 9;
      }

      GameEngine.fullClip(g);
      switch(marker) {
      case 9:
         g.drawImage(GameScreen.markerImage, ActorWalker.sleepFrames[0][1][1] - cameraX, ActorWalker.sleepFrames[0][0][3] - 110 - cameraY + bob - 23, 20);
         return;
      case 10:
         g.drawImage(GameScreen.markerImage, ActorWalker.sleepFrames[0][0][1] - cameraX, ActorWalker.sleepFrames[0][0][3] - 100 - cameraY + bob - 23, 20);
         break;
      case 11:
         g.drawImage(GameScreen.markerImage, ActorWalker.sleepFrames[0][2][1] - cameraX, ActorWalker.sleepFrames[0][2][3] - 58 - cameraY + bob - 23, 20);
         return;
      case 12:
         g.drawImage(GameScreen.markerImage, ActorWalker.sleepFrames[0][3][1] - cameraX, ActorWalker.sleepFrames[0][0][3] - 110 - cameraY + bob - 23, 20);
         return;
      case 13:
         g.drawImage(GameScreen.markerImage, ActorWalker.sleepFrames[0][4][1] - cameraX, ActorWalker.sleepFrames[0][0][3] - 110 - cameraY + bob - 23, 20);
         return;
      default:
         break;
      }

   }

   /**
    * Opens the dialog with the first newline-separated line; the rest waits in dialogText.
    */
   public static void showDialog(int unused, String text) {
      dialogShowing = true;
      dialogText = text;
      dialogLine = nextDialogLine();
   }

   // Each line starts with a side digit, a portrait letter and a digit before the text.
   private static String nextDialogLine() {
      for(int i = 0; i < dialogText.length(); ++i) {
         if (dialogText.charAt(0) <= '9') {
            if (dialogText.charAt(0) == '0') {
               dialogBottom = true;
            } else {
               dialogBottom = false;
            }
         }

         if (dialogText.charAt(1) >= 'a' && dialogText.charAt(1) <= 'n') {
            dialogPortrait = dialogText.charAt(1) - 97;
         }

         if (dialogText.charAt(2) <= '9' && dialogText.charAt(2) >= '0') {
            dialogText.charAt(2);
         }

         // A newline ends the line: the text after the header is returned and the rest kept.
         // '0a1Hi\n1b2Yo' sets the bottom side and portrait 0, returns 'Hi' and keeps '1b2Yo'.
         if (dialogText.charAt(i) == '\n') {
            String line = dialogText.substring(3, i);
            dialogText = dialogText.substring(i + 1);
            return line;
         }

         // The last line takes the rest after the header and empties dialogText, which run()
         // treats as the end of the dialog.
         if (i == dialogText.length() - 1) {
            String line = dialogText.substring(3);
            dialogText = "";
            return line;
         }
      }

      // An empty dialogText returns itself.
      return dialogText;
   }

   /**
    * Splits text into rows once per dialog line (while lineCount is 0) and then types it out two
    * rows per page. mode 1 shows the current row whole, mode 2 jumps to the page's last row, any
    * other mode adds one character per call.
    */
   public static final void drawWrappedText(Graphics g, String text, int x, int y, int spacing, int maxWidth, int align, int mode, int color) {
      linesPerPage = 2;
      if (lineCount == 0) {
         Font textFont = font;
         String rest = text;
         int guess = 1;

         try {
            while(!rest.equals("")) {
               int end;
               // A newline ends the row only when the text before it fits; otherwise width
               // decides.
               if ((end = rest.indexOf("\n")) > 0 && textFont.stringWidth(rest.substring(0, end - 1)) >= maxWidth) {
                  end = -1;
               }

               if (end == -1) {
                  if (guess > rest.length()) {
                     end = rest.length();
                  } else {
                     end = guess;
                     // Starts from the previous row's length and walks one character at a time,
                     // shorter while too wide, longer while it fits, until the prefix fits and one
                     // more character would not: with 12-pixel characters and maxWidth 200, 16
                     // fits (192) and 17 does not (204).
                     int direction = textFont.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
                     if (end < rest.length()) {
                        while((textFont.stringWidth(rest.substring(0, end)) > maxWidth || textFont.stringWidth(rest.substring(0, end + 1)) <= maxWidth) && (end += direction) != rest.length()) {
                        }
                     }
                  }
               }

               guess = end;
               ++lineCount;
               dialogLines[lineCount - 1] = rest.substring(0, end);
               if (end == rest.length()) {
                  rest = "";
                  continue;
               }

               // A newline right after the cut is dropped.
               if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
                  rest = rest.substring(1);
               }
            }
         } catch (Exception e) {
            System.out.println("getSubsection:" + e);
         }
      }

      if (mode != 1) {
         if (mode == 2) {
            if ((lineIndex = linesPerPage - 1 + pageIndex * linesPerPage) >= lineCount) {
               lineIndex = lineCount - 1;
            }

            charIndex = dialogLines[lineIndex].length();
         }
      } else {
         charIndex = dialogLines[lineIndex].length();
      }

      // A finished row moves typing to the next row of the page, or waits at the page's end; past
      // the last row it stays waiting.
      if (charIndex >= dialogLines[lineIndex].length()) {
         if (lineIndex < linesPerPage - 1 + pageIndex * linesPerPage) {
            ++lineIndex;
            charIndex = 0;
         } else {
            pageWaiting = true;
         }

         if (lineIndex >= lineCount) {
            lineIndex = lineCount - 1;
            charIndex = dialogLines[lineIndex].length();
            pageWaiting = true;
         }
      } else {
         ++charIndex;
      }

      // Earlier rows of the page are drawn whole, each with a black copy one pixel up and left as
      // a shadow.
      String visible = dialogLines[lineIndex].substring(0, charIndex);
      int row = lineIndex % linesPerPage;

      for(int i = 0; i < row; ++i) {
         g.setColor(0);
         g.drawString(dialogLines[i + pageIndex * linesPerPage], x - 1, y + i * font.getHeight() - 1, 20);
         g.setColor(16773120);
         g.drawString(dialogLines[i + pageIndex * linesPerPage], x, y + i * font.getHeight(), 20);
      }

      g.setColor(0);
      g.drawString(visible, x - 1, y + row * font.getHeight() - 1, 20);
      g.setColor(16773120);
      g.drawString(visible, x, y + row * font.getHeight(), 20);
   }

   /**
    * Called for every new dialog line and scene; the new array keeps room for 20 wrapped rows.
    */
   static void resetDialog() {
      linesPerPage = 0;
      pageIndex = 0;
      lineIndex = 0;
      charIndex = 0;
      pageWaiting = false;
      lineCount = 0;
      dialogLines = null;
      dialogLines = new String[20];
      System.gc();
   }

   /**
    * Vertical bar wipe. Opening moves the bars out from the centre 8 pixels a frame after two held
    * frames, ending at the centre: 15 steps on a 240-wide screen. Closing moves them in from the
    * edges and, once covered, completes the deferred screen change.
    */
   private void drawTransition(Graphics g, boolean opening, int height) {
      if (opening) {
         int center = screenWidth >> 1;
         GameEngine.resetClip(g);
         g.setColor(0);
         g.fillRect(center - 1 - 1 - this.transitionOffset, 0, 1, height);
         g.fillRect(center + 1 + this.transitionOffset, 0, 1, height);
         g.fillRect(center - 10 - 4 - this.transitionOffset, 0, 4, height);
         g.fillRect(center + 10 + this.transitionOffset, 0, 4, height);
         g.fillRect(center - 19 - 5 - this.transitionOffset, 0, 5, height);
         g.fillRect(center + 19 + this.transitionOffset, 0, 5, height);
         int sideWidth = center - 27 - this.transitionOffset;
         g.fillRect(0, 0, sideWidth, height);
         g.fillRect(center + 27 + this.transitionOffset, 0, sideWidth, height);
         if (this.transitionStep > 1) {
            this.transitionOffset += 8;
         } else {
            ++this.transitionStep;
         }

         if (this.transitionOffset >= center) {
            fadeIn = false;
            this.transitionStep = 0;
            this.transitionOffset = 0;
         }
      } else {
         int center = screenWidth >> 1;
         GameEngine.resetClip(g);
         g.setColor(0);
         // At offset 116 or more on a 240-wide screen one further frame passes, then the screen
         // fills black, transitioning clears and the field state held back by changeScene(0) is
         // entered; step -1 and offset -8 bring both back to 0 after the increments below.
         if (this.transitionOffset >= center - 4) {
            if (this.transitionStep > 0) {
               g.fillRect(0, 0, screenWidth, height);
               transitioning = false;
               setGameState(0);
               changeMainState(4);
               this.transitionStep = -1;
               this.transitionOffset = -8;
            }

            ++this.transitionStep;
         }

         g.fillRect(0 + this.transitionOffset, 0, 1, height);
         g.fillRect(screenWidth - this.transitionOffset, 0, 1, height);
         g.fillRect(-10 + this.transitionOffset, 0, 4, height);
         g.fillRect(screenWidth + 10 - this.transitionOffset, 0, 4, height);
         g.fillRect(-19 + this.transitionOffset, 0, 5, height);
         g.fillRect(screenWidth + 19 - this.transitionOffset, 0, 5, height);
         int sideWidth = -27 + this.transitionOffset;
         g.fillRect(0, 0, sideWidth, height);
         g.fillRect(screenWidth + 27 - this.transitionOffset, 0, sideWidth, height);
         this.transitionOffset += 8;
      }

   }

   /**
    * Game loop: key handling for the current screen, then updateState, repaint, and
    * serviceRepaints so paint finishes before the wait. Each tick lasts at least 80 ms: 30 ms of
    * work sleeps 50, and 80 or more sleeps 1. When running clears, the MIDlet quits.
    */
   public final void run() {
      while(running) {
         try {
            if (!this.updatePending && !this.inputReceived) {
               continue;
            }

            long frameStart = System.currentTimeMillis();
            switch(mainState) {
            case 1:
               sceneManager.handleSceneKeys();
               break;
            case 3:
               sceneManager.updateScene();
               break;
            case 4:
               switch(gameState) {
               case 0:
                  // Each ask flag opens its screen on fire. Before task 5 a shop opens only during
                  // its own task (armor 1, slots 3, weapons 0, items 2); otherwise state 27 shows.
                  if (askArmorShop) {
                     if (consumePressed(16)) {
                        if (TaskManager.getCurrentTask() < 5 && TaskManager.getCurrentTask() != 1) {
                           setGameState(27);
                           break;
                        }

                        setGameState(8);
                        armorShopOpen = true;
                        askArmorShop = false;
                        menuMode = 1;
                        GameScreen.needsScrollInit = true;
                     }
                  } else if (askTaskBoard) {
                     if (consumePressed(16)) {
                        taskBoardOpen = true;
                        askTaskBoard = false;
                        setGameState(15);
                     }
                  } else if (askSlotMachine) {
                     if (consumePressed(16)) {
                        if (TaskManager.getCurrentTask() < 5) {
                           if (TaskManager.getCurrentTask() != 3) {
                              setGameState(27);
                              break;
                           }

                           setGameState(10);
                        } else {
                           setGameState(10);
                        }
                     }
                  } else if (askWeaponShop) {
                     if (consumePressed(16)) {
                        if (TaskManager.getCurrentTask() < 5 && TaskManager.getCurrentTask() != 0) {
                           setGameState(27);
                           break;
                        }

                        setGameState(8);
                        weaponShopOpen = true;
                        menuMode = 0;
                        GameScreen.needsScrollInit = true;
                     }
                  } else if (askItemShop) {
                     if (consumePressed(16)) {
                        if (TaskManager.getCurrentTask() < 5 && TaskManager.getCurrentTask() != 2) {
                           setGameState(27);
                           break;
                        }

                        setGameState(8);
                        menuMode = 2;
                        GameScreen.needsScrollInit = true;
                     }
                  } else if (askWorldMap) {
                     // Leaving through the walker of type 20 needs task 5 or later; a current task
                     // whose status is not 1 shows state 20.
                     switch(players[0].walkerType) {
                     case 20:
                        if (consumePressed(16) && TaskManager.getCurrentTask() >= 5) {
                           if (TaskManager.taskStatus[TaskManager.getCurrentTask()] != 1) {
                              setGameState(20);
                              break;
                           }

                           pendingReturn = true;
                           changeScene(2);
                           mapId = 0;
                        }
                        break;
                     default:
                        break;
                     }
                  }

                  // Fire while a page waits turns the page and, on the last row, either closes the
                  // dialog or loads the next line; fire while typing completes the page.
                  if (dialogShowing) {
                     if (consumePressed(16) && dialogShowing) {
                        if (pageWaiting) {
                           if (lineCount != -1 && pageIndex < lineCount / linesPerPage) {
                              ++pageIndex;
                              pageWaiting = false;
                           }

                           if (lineIndex == lineCount - 1) {
                              if (dialogText.equals("")) {
                                 dialogShowing = false;
                              } else {
                                 dialogLine = nextDialogLine();
                              }

                              resetDialog();
                           }
                        } else {
                           if (lineCount <= linesPerPage * (pageIndex + 1)) {
                              lineIndex = lineCount - 1;
                           } else {
                              lineIndex = (pageIndex + 1) * linesPerPage - 1;
                           }

                           charIndex = dialogLines[lineIndex].length();
                        }
                     }
                  } else if (!demoMode) {
                     switch(mapId) {
                     case 2:
                        this.stage.handleCombatMapInput();
                        break;
                     default:
                        this.stage.handleInput();
                        break;
                     }
                  }

                  // 4096 pauses the field, except in demo mode or during the opening wipe.
                  if (!demoMode && !fadeIn && consumePressed(4096)) {
                     setGameState(2);
                     GameScreen.setPauseState(0);
                  }
                  break;
               // World map: directions pick the linked node, fire or 4096 enters worldNode, 8192
               // goes back to node 0.
               case 1:
                  updateWorldSelection();
                  if (introPending) {
                     setGameState(31);
                  }

                  if (pendingReturn) {
                     worldNode = 0;
                  }

                  if (!worldMapLocked) {
                     try {
                        // pressedKey is read and cleared by hand, so a direction with no link
                        // still uses up the press.
                        switch(pressedKey) {
                        case 1:
                           pendingReturn = false;
                           if (pendingWorldNodes[0] != -1) {
                              worldNode = pendingWorldNodes[0];
                              pressedKey = 0;
                              break;
                           }

                           pressedKey = 0;
                           break;
                        case 2:
                           pendingReturn = false;
                           if (pendingWorldNodes[1] != -1) {
                              worldNode = pendingWorldNodes[1];
                              pressedKey = 0;
                              break;
                           }

                           pressedKey = 0;
                           break;
                        case 4:
                           pendingReturn = false;
                           if (pendingWorldNodes[2] != -1) {
                              worldNode = pendingWorldNodes[2];
                              pressedKey = 0;
                              break;
                           }

                           pressedKey = 0;
                           break;
                        case 8:
                           pendingReturn = false;
                           if (pendingWorldNodes[3] != -1) {
                              worldNode = pendingWorldNodes[3];
                              pressedKey = 0;
                              break;
                           }

                           pressedKey = 0;
                           break;
                        case 16:
                        case 4096:
                           pendingReturn = false;
                           if (worldNode != 30) {
                              onWorldMap = false;
                              // The scene id passed is minus (taskAux[worldNode][0] + 1): 4 gives
                              // -5. Node 30 cannot be entered.
                              this.stage.dispatch(3, -(TaskManager.taskAux[worldNode][0] + 1), 0);
                              // Entering node 15 while task 15 is current starts its count.
                              if (TaskManager.getCurrentTask() == 15 && worldNode == TaskManager.getCurrentTask()) {
                                 TaskManager.startCounting(true);
                              }
                           }

                           pressedKey = 0;
                           break;
                        case 8192:
                           worldNode = 0;
                           pressedKey = 0;
                           break;
                        default:
                           break;
                        }

                        updateWorldSelection();
                     } catch (Exception e) {
                        System.out.println("   inputWorldMap error : ==== " + e);
                        e.printStackTrace();
                     }
                  }
                  break;
               // Pause menu; GameScreen.sceneId picks the page.
               case 2:
                  switch(GameScreen.sceneId) {
                  case 0:
                     if (consumePressed(8)) {
                        subState = stepIndex(subState, 0, 4, 8);
                        break;
                     }

                     if (consumePressed(4)) {
                        subState = stepIndex(subState, 0, 4, 4);
                        break;
                     }

                     if (consumePressed(8192)) {
                        resetDialog();
                        setGameState(0);
                        subState = 0;
                        break;
                     }

                     if (!consumePressed(4096) && !consumePressed(16)) {
                        break;
                     }

                     switch(subState) {
                     case 1:
                        GameScreen.setPauseState(10);
                        break;
                     case 2:
                        GameScreen.setPauseState(11);
                        break;
                     case 4:
                        GameScreen.setPauseState(8);
                        break;
                     default:
                        break;
                     }
                     break;
                  case 3:
                     sceneManager.handleMenuKeys(0);
                     break;
                  case 4:
                     if (consumePressed(1)) {
                        // The list scrolls within the textLines length minus the visible count.
                        sceneManager.listOffset = stepIndex(sceneManager.listOffset, 0, GameScreen.textLines.length - GameScreen.visibleLineCount, 1);
                        break;
                     }

                     if (consumePressed(2)) {
                        sceneManager.listOffset = stepIndex(sceneManager.listOffset, 0, GameScreen.textLines.length - GameScreen.visibleLineCount, 2);
                        break;
                     }

                     if (consumePressed(8192)) {
                        GameScreen.setPauseState(8);
                     }
                     break;
                  case 6:
                     if (consumeAnyKey()) {
                        GameScreen.setPauseState(8);
                     }
                     break;
                  case 8:
                     if (consumePressed(2)) {
                        ++submenuIndex;
                     } else if (consumePressed(1)) {
                        --submenuIndex;
                     }

                     // The cursor wraps: past 4 to 0, below 0 to 4.
                     if (submenuIndex > 4) {
                        submenuIndex = 0;
                     }

                     if (submenuIndex < 0) {
                        submenuIndex = 4;
                     }

                     if (!consumePressed(4096) && !consumePressed(16)) {
                        if (consumePressed(8192)) {
                           GameScreen.setPauseState(0);
                        }
                        break;
                     }

                     switch(submenuIndex) {
                     case 0:
                        resetDialog();
                        setGameState(0);
                        break;
                     case 1:
                        // Return-to-town goes to map 0 through the wipe, except on maps 1 and 2,
                        // where pause state 6 shows instead.
                        if (mapId != 1 && mapId != 2) {
                           mapId = 0;
                           spawnIndex = 0;
                           changeScene(0);
                           break;
                        }

                        GameScreen.setPauseState(6);
                        break;
                     case 2:
                        GameScreen.setPauseState(3);
                        break;
                     case 3:
                        GameScreen.setPauseState(4);
                        break;
                     case 4:
                        GameScreen.setPauseState(13);
                        break;
                     default:
                        break;
                     }
                     break;
                  case 9:
                     if (consumePressed(8192)) {
                        setGameState(0);
                     }
                     break;
                  case 10:
                     if (!consumePressed(4096) && !consumePressed(16)) {
                        if (consumePressed(8)) {
                           GameScreen.selectedSkill = stepIndex(GameScreen.selectedSkill, 0, 9, 8);
                           break;
                        }

                        if (consumePressed(4)) {
                           GameScreen.selectedSkill = stepIndex(GameScreen.selectedSkill, 0, 9, 4);
                           break;
                        }

                        if (consumePressed(8192)) {
                           GameScreen.setPauseState(0);
                        }
                        break;
                     }

                     // Only skills below (skillRank + 1) * 2 can be raised.
                     if (GameScreen.selectedSkill < (skillRank + 1) << 1) {
                        switch(GameScreen.selectedSkill) {
                        case 0:
                           useItem(11, 0);
                           break;
                        case 1:
                           useItem(12, 0);
                           break;
                        case 2:
                           useItem(4, 0);
                           break;
                        case 3:
                           useItem(11, 1);
                           break;
                        case 4:
                           useItem(5, 0);
                           break;
                        case 5:
                           useItem(4, 1);
                           break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                           if (players[0].counters[24] > 0 && GameScreen.skillLevels[GameScreen.selectedSkill] < 2) {
                              GameScreen.skillLevels[GameScreen.selectedSkill]++;
                              byte bonus = (byte)GameScreen.skillUpgradeValues[GameScreen.selectedSkill][GameScreen.skillLevels[GameScreen.selectedSkill]];
                              switch(GameScreen.selectedSkill) {
                              case 6:
                                 // Skill 6's bonus is stored in tenths: 25 becomes 2.
                                 FighterActor.bonusStats[0] = (byte)(bonus / 10);
                                 break;
                              case 7:
                                 FighterActor.bonusStats[1] = bonus;
                                 break;
                              case 8:
                                 FighterActor.bonusStats[2] = bonus;
                                 break;
                              case 9:
                                 FighterActor.bonusStats[3] = bonus;
                                 break;
                              default:
                                 break;
                              }

                              players[0].counters[24]--;
                              GameScreen.setPauseState(12);
                           }
                           break;
                        default:
                           break;
                        }
                     }
                     break;
                  case 11:
                     if (!consumePressed(4096) && !consumePressed(16)) {
                        if (consumePressed(2)) {
                           GameScreen.selectedItem = stepIndex(GameScreen.selectedItem, 0, 8, 2);
                        } else if (consumePressed(1)) {
                           GameScreen.selectedItem = stepIndex(GameScreen.selectedItem, 0, 8, 1);
                        } else if (consumePressed(8)) {
                           GameScreen.shopTab = stepIndex(GameScreen.shopTab, 0, 1, 8);
                           GameScreen.selectedItem = 0;
                        } else if (consumePressed(4)) {
                           GameScreen.shopTab = stepIndex(GameScreen.shopTab, 0, 1, 4);
                           GameScreen.selectedItem = 0;
                        } else if (consumePressed(8192)) {
                           GameScreen.setPauseState(0);
                        }
                     }
                     break;
                  case 12:
                     if (pressedKey != 0) {
                        GameScreen.setPauseState(10);
                        pressedKey = 0;
                     }
                     break;
                  case 13:
                     if (consumePressed(4096)) {
                        Collision.demoPointType = -1;
                        Collision.demoPointParam = -1;
                        // The menu plays track 0, as after the game-over quit (restoreScene), so
                        // its music switch reaches the music that plays.
                        if (GameData.musicPlaying[1]) {
                           GameData.stopMusic(1, true);
                           GameData.playMusic(0);
                        }
                        changeMainState(3);
                        sceneManager.changeScene(0);
                        subState = 0;
                        submenuIndex = 0;
                        break;
                     }

                     if (consumePressed(8192)) {
                        GameScreen.setPauseState(8);
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 3:
                  sceneManager.handleConfirm();
                  break;
               case 4:
                  if (consumePressed(1)) {
                     optionIndex = stepIndex(optionIndex, 0, 1, 1);
                     break;
                  }

                  if (consumePressed(2)) {
                     optionIndex = stepIndex(optionIndex, 0, 1, 2);
                     break;
                  }

                  if (!consumePressed(4096) && !consumePressed(16)) {
                     break;
                  }

                  // Retry: releases the menu images, then restarts the field or restores the
                  // scene.
                  GameEngine.loadUiGroup(4, false);
                  switch(optionIndex) {
                  case 0:
                     changeScene(1);
                     break;
                  case 1:
                     this.stage.restoreScene();
                     break;
                  default:
                     break;
                  }
                  break;
               case 6:
                  if (!consumePressed(16) && !consumePressed(4096) && !consumePressed(8192)) {
                     break;
                  }

                  setGameState(0);
                  break;
               case 7:
                  if (consumeAnyKey()) {
                     setGameState(0);
                     resetDialog();
                  }
                  break;
               case 8: {
                  // Shop keys: back closes the shop and the keeper, down and up move the tab's
                  // cursor within its slots, fire or 4096 buys.
                  int mode = menuMode;
                  if (consumePressed(8192)) {
                     npcs[selectedSlot].setActive(false);
                     armorShopOpen = false;
                     weaponShopOpen = false;
                     selectedSlot = -1;
                     setGameState(0);
                     break;
                  }

                  if (consumePressed(2)) {
                     switch(mode) {
                     case 0:
                        weaponTier = weaponTier < weaponSlots - 1 ? weaponTier + 1 : weaponSlots - 1;
                        break;
                     case 1:
                        armorTier = armorTier < armorSlots - 1 ? armorTier + 1 : armorSlots - 1;
                        break;
                     case 2:
                        skillTier = skillTier < skillSlots - 1 ? skillTier + 1 : skillSlots - 1;
                        break;
                     default:
                        break;
                     }
                     break;
                  }

                  if (consumePressed(1)) {
                     switch(mode) {
                     case 0:
                        weaponTier = weaponTier != 0 ? weaponTier - 1 : 0;
                        break;
                     case 1:
                        armorTier = armorTier != 0 ? armorTier - 1 : 0;
                        break;
                     case 2:
                        skillTier = skillTier > 0 ? skillTier - 1 : 0;
                        break;
                     default:
                        break;
                     }
                     break;
                  }

                  if (!consumePressed(16) && !consumePressed(4096)) {
                     break;
                  }

                  this.buyUpgrade(mode);
                  break;
               }
               case 9:
                  slotMachine.updateSpin();
                  break;
               case 10:
                  slotMachine.handleKeys();
                  break;
               case 11:
                  switch(GameScreen.subState) {
                  case 1:
                     // Each result page waits until idleCounter reaches 10 before fire counts. The
                     // second page returns the restored player to node 0 of the town, or shows the
                     // closing screen when task 29 is current.
                     if (GameScreen.idleCounter >= 10 && consumePressed(16)) {
                        GameScreen.introPhase = 0;
                        GameScreen.idleCounter = 0;
                        GameScreen.subState = 2;
                     }
                     break;
                  case 2:
                     if (GameScreen.idleCounter >= 10 && consumePressed(16)) {
                        mapId = 0;
                        worldNode = 0;
                        spawnIndex = 0;
                        players[0].restore(0);
                        if (TaskManager.getCurrentTask() != 29) {
                           changeScene(0);
                           playTicks = 0L;
                        } else {
                           setGameState(25);
                        }
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 12:
                  if (pressedKey != 0) {
                     setGameState(8);
                     pressedKey = 0;
                  }
                  break;
               case 13:
               case 24:
               case 30:
                  if (pressedKey != 0) {
                     setGameState(8);
                     pressedKey = 0;
                  }
                  break;
               case 14:
                  if (consumePressed(4096)) {
                     sceneManager.changeScene(0);
                     changeMainState(3);
                     setGameState(0);
                     subState = 0;
                     submenuIndex = 0;
                  }
                  break;
               case 15:
                  quests.moveCursor();
                  break;
               case 16:
                  quests.selectTask();
                  break;
               case 19:
                  if (pressedKey != 0) {
                     setGameState(0);
                     pressedKey = 0;
                  }
                  break;
               case 20:
                  if (pressedKey != 0) {
                     setGameState(0);
                     pressedKey = 0;
                  }
                  break;
               case 21:
                  if (pressedKey != 0) {
                     setGameState(15);
                     pressedKey = 0;
                  }
                  break;
               case 22:
                  if (pressedKey != 0) {
                     taskBoardOpen = false;
                     setGameState(0);
                     pressedKey = 0;
                  }
                  break;
               case 23:
                  if (pressedKey != 0) {
                     setGameState(0);
                     pressedKey = 0;
                  }
                  break;
               case 25:
                  if (pressedKey != 0) {
                     changeMainState(3);
                     sceneManager.changeScene(0);
                     pressedKey = 0;
                  }
                  break;
               case 26:
               case 27:
               case 28:
                  resumeAfterInput();
                  break;
               case 29:
                  resumeAfterInput();
                  break;
               case 34:
                  if (!consumePressed(4096) && !consumePressed(16)) {
                     break;
                  }

                  setGameState(0);
                  // Completing a task marks it 2 and spends the required items.
                  TaskManager.taskStatus[TaskManager.currentTask] = 2;
                  players[0].counters[TaskManager.requiredType] -= TaskManager.requiredAmount;
                  break;
               default:
                  break;
               }
               break;
            case 6:
               // Any key restores the saved state; music restarts only when that state is not 0:
               // track 1 unless it is 3, track 0 unless it is 4.
               if (consumeAnyKey() && (mainState = savedMainState) != 0) {
                  if (!GameData.musicPlaying[1] && mainState != 3 && !sceneManager.musicOff) {
                     GameData.playMusic(1);
                  }

                  if (!GameData.musicPlaying[0] && mainState != 4 && !sceneManager.musicOff) {
                     GameData.playMusic(0);
                  }
               }
               break;
            case 12:
               if (consumeAnyKey()) {
                  mainState = 0;
               }
               break;
            default:
               break;
            }

            this.updateState();
            this.repaint();
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - frameStart;
            Thread.yield();

            while(elapsed > System.currentTimeMillis()) {
            }

            if (elapsed < 80L) {
               Thread.sleep(80L - elapsed);
            } else {
               Thread.sleep(1L);
            }

            this.inputReceived = false;
         } catch (Exception e) {
            System.out.println("run   = " + e);
            e.printStackTrace();
         }
      }

      ((FightMIDlet)FightMIDlet.midlet).quit();
   }

   /**
    * At 8 or more, scrollSpeed wraps by maxScrollSpeed, so 9 becomes 1. The player's properties[5] first
    * moves back by the count before wrapping.
    */
   static void trimScrollSpeed() {
      if (scrollSpeed > maxScrollSpeed - 1) {
         players[0].properties[5] -= scrollSpeed;
         scrollSpeed -= maxScrollSpeed;
         scrollStep = 0;
      }

   }

   /**
    * Map 2 is the only combat map.
    */
   static boolean isCombatMap() {
      if (mapId == 2) {
         return true;
      }
      return false;
   }

   /**
    * Draws a 240 by 48 shade (11520 values) with alpha at y 265, then the banner image in the four
    * corners through MIDP mirror and rotate transforms.
    */
   static void drawBottomBand(Graphics g, int x, int y, int width, int height) {
      int[] shade = new int[11520];

      for(int i = 0; i < shade.length; ++i) {
         shade[i] = -1728053248;
      }

      g.drawRGB(shade, 0, 240, 0, 265, 240, 48, true);
      g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 0, 0, 258, 20);
      g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 1, 0, 306 + bannerImage.getHeight(), 20);
      g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 2, 0 + bannerImage.getWidth(), 258, 20);
      g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 3, 0 + bannerImage.getWidth(), 306 + bannerImage.getHeight(), 20);
   }

   /**
    * Message states: any key leaves 26 for the shop and 27 for the field; 28 and 29 need fire.
    */
   private static void resumeAfterInput() {
      if (pressedKey != 0) {
         if (gameState == 26) {
            setGameState(8);
         } else {
            if ((gameState == 28 || gameState == 29) && pressedKey != 16) {
               return;
            }

            setGameState(0);
         }

         pressedKey = 0;
      }

   }
}
