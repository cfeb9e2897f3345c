/*
 * Keeps the task board state: which of 30 tasks is current, each task's status, and how many slots
 * are unlocked. It loads per-task data from two bundled binary resources. The expected call order
 * is: reset loads the tables; moveCursor and selectTask handle key presses on the board and start
 * a task; updateProgress, called repeatedly, checks the current task's condition against shared
 * GameState data. When that condition is met, updateProgress unlocks the next slot, grants rewards
 * once through applyRewards and switches the game state. Most state is static and shared across
 * instances, except the kill-group counters.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TaskManager {
    /**
     * Index of the task being worked on; -1 means none, and updateProgress returns early in that
     * case.
     */
    static byte currentTask = -1;
    // Per task: 0 = not started, 1 = active, 2 = done, 4 = failed
    public static byte[] taskStatus = new byte[30];
    /**
     * Reward grade 0..2 chosen by applyRewards and used to index the three bonus arrays; -1 means
     * no grade was chosen, and then no reward is applied.
     */
    public static int tier;

    /**
     * Set by startCounting and cleared when a survival task finishes; survivalTicks only advances
     * while it is true.
     */
    private static boolean survivalCounting = false;
    private static int survivalTicks = 0;
    /**
     * Set whenever selectTask starts a task, so the kill-count branch of updateProgress rebuilds
     * typeRequirements on its next call; that branch clears it once every pair is loaded.
     */
    private static boolean needsStartTree = true;
    /**
     * One (enemy type, required kills) row per pair taken from the current task's params.
     */
    private static byte[][] typeRequirements = null;
    /**
     * Compared against params[1] by the progress type 2 check, and zeroed when that check
     * completes the task.
     */
    static byte wanbaoprogress = 0;

    /**
     * Count of kill groups already satisfied; completion requires it to equal
     * typeRequirements.length.
     */
    private int completedGroups = 0;
    /**
     * One flag per kill group, so a group whose count stays above target is counted only once.
     */
    private byte[] groupDone;

    /**
     * Snapshot of the required item count, taken when progress type 1 switches to game state 34.
     */
    static int heldCount = 0;
    static byte requiredType;
    static byte requiredAmount;
    /**
     * Stays true until the first task is started from a slot below 5; while it is true a fresh
     * task can start even if another is active. reset does nothing once it is false.
     */
    static boolean initialized = true;
    static boolean rewardGranted = false;

    /**
     * These three arrays are indexed by tier, so entries 0..2 match gradeLow, gradeMid and
     * gradeHigh.
     */
    private short[] baseBonus = {50, 100, 200};
    private short[] extraBonus = {50, 100, 200};
    private short[] comboBonus = {100, 300, 500};
    /**
     * Values from the last reward, written by applyRewards; entries a call does not write keep
     * their earlier values, except 6 and 7, which are set to -1 first when targets are picked.
     */
    public static short[] effects = new short[8];
    /**
     * Number of unlocked task slots, starting at 4; unlockSlot raises it by one, up to
     * taskStatus.length.
     */
    public static int activeCount = 4;
    /**
     * Cursor position on the task board, kept within 0..taskStatus.length-1 by moveCursor.
     */
    static byte selection=0;
    private static byte gradeHigh=2;
    private static byte gradeMid=1;
    private static byte gradeLow=0;
    static String[] taskDescriptions = null;
    static String[] taskTitles = null;
    static String[] extras = null;
    static String[] aliases = null;
    static String[] keyNames = null;
    private static String[] keyLabels = null;
    static String[] messages = null;
    static String[] symbols = null;
    static byte[] taskTypes = null;
    static byte[][] taskParams = null;
    static byte[][] taskTargets = null;
    static byte[][] taskAux = null;
    static byte[][] taskSubs = null;
    static byte[][] taskOptions = null;
    private static int[][][] taskEffectTable = null;
    static short[][] taskValues = null;
    static byte[][][] groupTable = null;
    static byte[][][] extraTable = null;

    public final void reset() {
        if (!initialized) {
            return;
        }

        // Clears the survival counter flag and restores four unlocked slots before the tables are
        // read again.
        survivalCounting = false;
        activeCount = 4;
        initialized = true;
        // Sets every task back to not started.
        for (int n = 0; n < taskStatus.length; n += 1) {
            taskStatus[n] = 0;
        }
        rewardGranted = false;
        selection = 0;
        taskDescriptions = null;
        taskTitles = null;
        extras = null;
        aliases = null;
        keyNames = null;
        symbols = null;
        keyLabels = null;
        messages = null;
        taskTypes = null;
        taskParams = null;
        taskTargets = null;
        taskEffectTable = null;
        taskValues = null;
        groupTable = null;
        extraTable = null;
        typeRequirements = null;
        wanbaoprogress = 0;

        // Asks the runtime to collect the dropped tables before the new arrays are allocated.
        System.gc();

        // The resource must hold exactly this many rows, in the field order read below.
        int rowCount = 30;
        taskTypes = new byte[rowCount];
        taskTitles = new String[rowCount];
        taskParams = new byte[rowCount][];
        taskDescriptions = new String[rowCount];
        taskEffectTable = new int[rowCount][][];
        taskValues = new short[rowCount][];
        taskTargets = new byte[rowCount][];
        taskAux = new byte[rowCount][];
        taskSubs = new byte[rowCount][];
        taskOptions = new byte[rowCount][];

        int i;
        int j;
        DataInputStream dis = null;

        try {
            // Any class can open the bundled resource; the String class is used here only to reach
            // getResourceAsStream with an absolute path.
            InputStream is = "".getClass().getResourceAsStream("/res/data/task");
            dis = new DataInputStream(is);

            for (i = 0; i < rowCount; i++) {
                taskTypes[i] = dis.readByte();
                taskTitles[i] = dis.readUTF();

                // Every variable-length array in the file is preceded by a short holding its
                // element count, which sizes the array before its elements are read.
                taskParams[i] = new byte[dis.readShort()];
                for (j = 0; j < taskParams[i].length; j++) {
                    taskParams[i][j] = dis.readByte();
                }

                taskDescriptions[i] = dis.readUTF();

                // Only the first five tasks carry a start effect table
                if (i < 5) {
                    // For rows 5 and later the file carries no effect table, so these entries stay
                    // null; applyTaskEffects checks currentTask < 5 before indexing them.
                    taskEffectTable[i] = new int[dis.readShort()][];
                    for (j = 0; j < taskEffectTable[i].length; j++) {
                        taskEffectTable[i][j] = new int[dis.readShort()];
                        for (int k = 0; k < taskEffectTable[i][j].length; k++) {
                            taskEffectTable[i][j][k] = dis.readInt();
                        }
                    }
                }

                // Reward values: applyRewards uses entry 0 for stats[8] and entry 1 for stat 6, so
                // each row needs at least two.
                taskValues[i] = new short[dis.readShort()];
                for (j = 0; j < taskValues[i].length; j++) {
                    taskValues[i][j] = dis.readShort();
                }
                // Candidate counter indices from which applyRewards draws random rewards.
                taskTargets[i] = new byte[dis.readShort()];
                for (j = 0; j < taskTargets[i].length; j++) {
                    taskTargets[i][j] = dis.readByte();
                }
                taskAux[i] = new byte[dis.readShort()];
                for (j = 0; j < taskAux[i].length; j++) {
                    taskAux[i][j] = dis.readByte();
                }
                taskSubs[i] = new byte[dis.readShort()];
                for (j = 0; j < taskSubs[i].length; j++) {
                    taskSubs[i][j] = dis.readByte();
                }
                taskOptions[i] = new byte[dis.readShort()];
                for (j = 0; j < taskOptions[i].length; j++) {
                    taskOptions[i][j] = dis.readByte();
                }
            }
        } catch (Exception ee) {
            // On a read failure the rows read so far are kept and the rest stay null.
            ee.printStackTrace();
            System.out.println("Read loadStringArray Error: " + ee);
        } finally {
            try {
                // Closing the stream also releases the resource before the second file is opened.
                dis.close();
                System.gc();
            } catch (IOException ee) {
                System.out.println("loadStringArray close err : " + ee);
            }
        }

        // keyNames, keyLabels, messages and symbols were nulled above, so loadExistData reads them again.
        loadExistData();
    }

    /**
     * Grants the completion reward for taskIndex, scaled by a grade. The grade comes from two
     * percentages: stats[1]*100/stats[11], so stats[11] must be nonzero, and params[4]. Example:
     * stats[1]=45 and stats[11]=50 give 90, which is >=80; with params[4]=70 the tier is
     * gradeMid=1. That means comboBonus[1]=300, baseBonus[1]=100, extraBonus[1]=100, and one
     * random target.
     */
    private void applyRewards(int taskIndex) {
        // Tier from the stats[1] / stats[11] percentage and attributes[4]
        if (GameState.players[0].stats[1] * 100 / GameState.players[0].stats[11] >= 80) {
            if (GameState.players[0].params[4] >= 80) {
                tier = gradeHigh;
            } else if (GameState.players[0].params[4] >= 60 && GameState.players[0].params[4] < 80) {
                tier = gradeMid;
            } else if (GameState.players[0].params[4] < 60) {
                tier = gradeMid;
            } else {
                tier = -1;
            }
        } else if (GameState.players[0].stats[1] * 100 / GameState.players[0].stats[11] >= 60 && GameState.players[0].stats[1] * 100 / GameState.players[0].stats[11] < 80) {
            if (GameState.players[0].params[4] >= 80) {
                tier = gradeMid;
            } else if (GameState.players[0].params[4] >= 60 && GameState.players[0].params[4] < 80) {
                tier = gradeMid;
            } else if (GameState.players[0].params[4] < 60) {
                tier = 0;
            } else {
                tier = -1;
            }
        } else if (GameState.players[0].stats[1] * 100 / GameState.players[0].stats[11] < 60) {
            if (GameState.players[0].params[4] >= 80) {
                tier = gradeMid;
            } else if (GameState.players[0].params[4] >= 60 && GameState.players[0].params[4] < 80) {
                tier = 0;
            } else if (GameState.players[0].params[4] < 60) {
                tier = 0;
            } else {
                tier = -1;
            }
        } else {
            tier = -1;
        }

        if (tier == -1) {
            return;
        }

        // Each task always adds its own base value to stats[8].
        effects[0] = taskValues[taskIndex][0];
        GameState.players[0].stats[8] += effects[0];

        // The combo bonus applies only to tasks from slot 5 onward.
        if (currentTask >= 5) {
            effects[1] = comboBonus[tier];
            GameState.players[0].stats[8] += effects[1];
        }
        // Stat 6 receives the task value plus the tier's base bonus, going through addStat rather
        // than direct array writes.
        effects[2] = taskValues[taskIndex][1];
        effects[3] = baseBonus[tier];
        GameState.players[0].addStat(6, (effects[2] + effects[3]));

        // Task types 10, 11 and 12 each add a fixed 50 plus the tier's extra bonus to coins, armor
        // points or skill points respectively; other types get nothing here.
        switch (taskTypes[taskIndex]) {
            case 10:
                effects[4] = 50;
                effects[5] = extraBonus[tier];
                GameState.coins += (50 + effects[5]);
                break;
            case 11:
                effects[4] = 50;
                effects[5] = extraBonus[tier];
                GameState.armorPoints += (50 + effects[5]);
                break;
            case 12:
                effects[4] = 50;
                effects[5] = extraBonus[tier];
                GameState.skillPoints += (50 + effects[5]);
                break;
            default:
                break;
        }
        // With only one candidate, the redraw loop below could never find a different index and
        // would spin forever, so at least two are required. The loop runs tier times: none for
        // tier 0, one pick for tier 1, two distinct picks for tier 2.
        if (taskTargets[taskIndex].length > 1) {
            effects[6] = -1;
            effects[7] = -1;
            int previous = -1;
            // Only the first pick goes to effects[6]; later picks overwrite effects[7].
            for (int i = 0; i < tier; i += 1) {
                int index;
                // Pick a random target different from the previous one
                for (index = GameEngine.randomInt(taskTargets[taskIndex].length); index == previous; index = GameEngine.randomInt(taskTargets[taskIndex].length)) {
                    ;
                }

                if (i == 0) {
                    effects[6] = taskTargets[taskIndex][index];
                } else {
                    effects[7] = taskTargets[taskIndex][index];
                }
                // Each picked target adds one to the player's counter at that index.
                GameState.players[0].counters[taskTargets[taskIndex][index]] += 1;
                System.out.println("GameScreen.actorFight[0].actorGoodsNum[" + taskTargets[taskIndex][index] + "] === " + GameState.players[0].counters[taskTargets[taskIndex][index]]);
                previous = index;
            }
        }
    }

    /**
     * Any call, with either value, turns on survivalCounting.
     */
    public static void startCounting(boolean start) {
        survivalCounting = true;
    }

    public static byte getCurrentTask() {
        return currentTask;
    }

    /**
     * Raises activeCount by one when every unlocked slot is done (status 2). Example: activeCount
     * 4 with slots 0..3 all at 2 becomes 5 and returns true; any other status in those slots
     * returns false. It also returns false when currentTask is not below activeCount.
     */
    private static boolean unlockSlot() {
        if (currentTask < activeCount) {
            if (activeCount <= taskStatus.length) {
                boolean allDone = false;
                for (int i = 0; i < activeCount; i += 1) {
                    if (taskStatus[i] == 2) {
                        allDone = true;
                    } else {
                        allDone = false;
                        break;
                    }

                }
                if (allDone) {
                    // The cap keeps activeCount within taskStatus.length, so loops over slots stay
                    // in bounds.
                    activeCount = activeCount < taskStatus.length ? activeCount + 1 : taskStatus.length;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Moves the board cursor for the pressed key, then decides the next screen without starting a
     * task. Once task 4 is done, slots up to 5 are skipped, so the cursor cannot rest below 5.
     */
    public final void moveCursor() {
        if (taskStatus[4] == 2 && selection <= 5) {
            selection = 5;
        }

        switch (GameState.pressedKey) {
            case 1:
                // Key code 1 steps back, first applying the same floor of 5 and then the floor of
                // 0.
                selection -= 1;
                if (taskStatus[4] == 2 && selection <= 5) {
                    selection = 5;
                }

                if (selection <= 0) {
                    selection = 0;
                }
                GameState.pressedKey = 0;
                break;

            case 2:
                // Key code 2 steps forward, but stays at 4 until task 4 is done; this blocks the
                // later slots until then.
                if (selection == 4) {
                    if (taskStatus[4] != 2) {
                        selection = 4;
                    } else {
                        selection += 1;
                    }
                } else {
                    selection += 1;
                }
                // Clamps the cursor to the last task index.
                if (selection >= (byte) taskStatus.length - 1) {
                    selection = (byte) (taskStatus.length - 1);
                }
                GameState.pressedKey = 0;
                break;

            // Key codes 16 and 4096 both confirm. The branching matches selectTask: state 16 when
            // the selected task could be started, state 21 otherwise.
            case 16:
            case 4096:
                if (selection < activeCount) {
                    if (selection < 5) {
                        if (taskStatus[selection] == 0) {
                            if (initialized) {
                                // Only the first start flags the screen to reinitialise its
                                // scrolling.
                                GameScreen.needsScrollInit = true;
                                GameState.setGameState(16);
                            } else if (noneActive()) {
                                GameState.setGameState(16);
                            } else {
                                GameState.setGameState(21);
                            }
                        } else {
                            GameState.setGameState(21);
                        }
                    } else if (noneActive()) {
                        GameState.setGameState(16);
                    } else {
                        GameState.setGameState(21);
                    }
                } else {
                    GameState.setGameState(21);
                }
                GameState.pressedKey = 0;
                break;

            // Key code 8192 closes the board and returns to state 0.
            case 8192:
                GameState.taskBoardOpen = false;
                GameState.setGameState(0);
                GameState.pressedKey = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Starts the task under the cursor when confirmed, using the same conditions as moveCursor. A
     * slot below 5 that is not started can begin freely while initialized is true, and otherwise
     * only when no unlocked task is active. Slots 5 and up need no active task and do not run
     * applyTaskEffects.
     */
    public final void selectTask() {
        switch (GameState.pressedKey) {
            case 16:
            case 4096:
                if (selection < activeCount) {
                    if (selection < 5) {
                        if (taskStatus[selection] == 0) {
                            if (initialized) {
                                currentTask = selection;
                                // Marking the task active also makes noneActive return false,
                                // which blocks starting a second task.
                                taskStatus[currentTask] = 1;
                                rewardGranted = false;
                                // Re-arms the kill-group setup in updateProgress and allows a
                                // fresh reward for this task.
                                needsStartTree = true;
                                GameState.setGameState(22);
                                applyTaskEffects();
                                // Cleared only after the first start, so later starts need
                                // noneActive.
                                initialized = false;
                            } else if (noneActive()) {
                                currentTask = selection;
                                taskStatus[currentTask] = 1;
                                rewardGranted = false;
                                needsStartTree = true;
                                GameState.setGameState(22);
                                applyTaskEffects();
                            } else {
                                GameState.setGameState(21);
                            }
                        } else {
                            GameState.setGameState(21);
                        }
                    } else if (noneActive()) {
                        currentTask = selection;
                        taskStatus[currentTask] = 1;
                        rewardGranted = false;
                        needsStartTree = true;
                        GameState.setGameState(22);
                    } else {
                        GameState.setGameState(21);
                    }
                } else {
                    GameState.setGameState(21);
                }
                GameState.pressedKey = 0;
                break;

            case 8192:
                // Cancel goes to state 15 and keeps the cursor where it is.
                GameState.setGameState(15);
                GameState.pressedKey = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Applies a starting task's one-off effect. Row 0, column 0 of its table is a counter index,
     * or -1 for none; row 1 holds the amount added to that counter and the amount added to
     * stats[8].
     */
    private static void applyTaskEffects() {
        if (currentTask < 5) {
            if (taskEffectTable[currentTask][0][0] != -1) {
                GameState.players[0].counters[taskEffectTable[currentTask][0][0]] += taskEffectTable[currentTask][1][0];
            }
            GameState.players[0].stats[8] += taskEffectTable[currentTask][1][1];
        }
    }

    /**
     * True when no slot below activeCount has status 1; slots beyond activeCount are not checked.
     */
    private static boolean noneActive() {
        for (int i = 0; i < activeCount; i += 1) {
            if (taskStatus[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the current task's condition, chosen by params[0], and on completion grants the
     * reward and changes screens. rewardGranted makes the reward path run only once per started
     * task; selectTask clears it again.
     */
    public final void updateProgress() {
        // This runs before the rewardGranted check, so the demo hint is re-armed on every call
        // while task 5 is unfinished in gameMode 0 at step -1.
        if ((GameState.mapId == 0) && (GameState.lastSelection == -1) && (currentTask == 5)) {
            if (taskStatus[5] != 2) {
                Collision.demoHit = true;
                Collision.demoPointType = 7;
                Collision.demoPointParam = -1;
            }
        }

        if (rewardGranted) {
            return;
        }

        try {
            if (currentTask == -1) {
                return;
            }

            byte[] params = taskParams[currentTask];
            TaskManager self = this;

            // params[0] is the progress type; the bytes after it are that type's arguments.
            switch (params[0]) {
                case 0:
                    // Type 0 requires walkerType to match params[1]; params[1] also picks the
                    // sub-check below.
                    if (GameState.players[0].walkerType == params[1]) {
                        switch (params[1]) {
                            case 10:
                                if (GameState.players[0].weapon == taskParams[currentTask][2]) {
                                    taskStatus[currentTask] = 2;
                                }
                                break;
                            case 11:
                                if (GameState.players[0].clothes == taskParams[currentTask][2]) {
                                    taskStatus[currentTask] = 2;
                                }
                                break;
                            case 12:
                                // Sub-check 12 consumes the required count (params[3]) of counter
                                // params[2] as it completes. Example: a counter at 7 with
                                // params[3]=5 is left at 2.
                                if (GameState.players[0].counters[params[2]] >= params[3]) {
                                    GameState.players[0].counters[params[2]] -= params[3];
                                    taskStatus[currentTask] = 2;
                                }
                                break;
                            case 13:
                                // Task 26 completes at once; other tasks under sub-check 13 wait
                                // for SlotMachine.betPressed.
                                if (currentTask == 26) {
                                    taskStatus[currentTask] = 2;
                                } else {
                                    if (SlotMachine.betPressed) {
                                        taskStatus[currentTask] = 2;
                                    }
                                }
                                break;
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                taskStatus[currentTask] = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 1:
                    // Type 1 never completes the task here. Off map 0, once counter params[1]
                    // reaches params[2], it records the type, amount and held count and switches
                    // to state 34.
                    if (GameState.mapId != 0 && GameState.players[0].counters[params[1]] >= params[2]) {
                        requiredType = params[1];
                        requiredAmount = params[2];
                        heldCount = GameState.players[0].counters[params[1]];
                        GameState.setGameState(34);
                    }
                    break;

                case 2:
                    if (wanbaoprogress >= params[1]) {
                        taskStatus[currentTask] = 2;
                        wanbaoprogress = 0;
                    }
                    break;

                case 8:
                    // Ticks count only while counting is on. If stat 1 drops to 0 or below, the
                    // task is marked failed and the ticks reset.
                    if (survivalCounting) {
                        survivalTicks += 1;
                        if (GameState.players[0].getStat(1) <= 0) {
                            survivalTicks = 0;
                            taskStatus[currentTask] = 4;
                        }
                    }
                    // Integer division makes this hold once survivalTicks reaches params[1] * 1000. For
                    // params[1] = 3 that is 3000 counted calls, and a value of 0 completes on the
                    // first check.
                    if (survivalTicks / 10 >= (params[1] * 100)) {
                        taskStatus[currentTask] = 2;
                        survivalTicks = 0;
                        survivalCounting = false;
                    }
                    break;

                case 10:
                    // Type 10 completes when either of the first two hidden-shop entries is
                    // positive.
                    if (GameData.unlockedHiddenShop[0] <= 0 && GameData.unlockedHiddenShop[1] <= 0) {
                    } else {
                        taskStatus[currentTask] = 2;
                    }
                    break;

                case 11:
                    try {
                        // Params hold (enemy type, required kills) pairs after the type byte
                        if (needsStartTree) {
                            // Pair count comes from the params length. Example: params {11, 3, 5,
                            // 7, 2} has length 5, giving (5-1)/2 = 2 pairs: type 3 needs 5 kills
                            // and type 7 needs 2.
                            typeRequirements = new byte[(taskParams[currentTask].length - 1) / 2][2];
                            self.groupDone = new byte[typeRequirements.length];
                            self.completedGroups = 0;
                        }

                        for (int i = 0; i < typeRequirements.length; i += 1) {
                            if (needsStartTree) {
                                self.groupDone[i] = 0;
                                typeRequirements[i][0] = params[1 + (i << 1)];
                                typeRequirements[i][1] = params[2 + (i << 1)];
                                // Each tracked type's kill count is zeroed at setup, so only kills
                                // made after the start count.
                                GameState.players[0].killCounts[typeRequirements[i][0]] = 0;
                                if (i == typeRequirements.length - 1) {
                                    needsStartTree = false;
                                }
                            }
                            if (GameState.players[0].killCounts[typeRequirements[i][0]] >= typeRequirements[i][1] && self.groupDone[i] == 0) {
                                self.groupDone[i] = 1;
                                self.completedGroups += 1;
                            }
                        }
                        // When every group is satisfied, all kill counts and group flags are
                        // cleared, so the next kill task starts from zero.
                        if (self.completedGroups == typeRequirements.length) {
                            taskStatus[currentTask] = 2;
                            self.completedGroups = 0;
                            for (int i = 0; i < typeRequirements.length; i += 1) {
                                self.groupDone[i] = 0;
                            }
                            for (int i = 0; i < GameState.players[0].killCounts.length; i += 1) {
                                GameState.players[0].killCounts[i] = 0;
                            }
                        }
                        break;
                    } catch (Exception ee) {
                        System.out.println("KILL_MANY_TYPE_ENEMY err: " + ee);
                        break;
                    }
                default:
                    break;
            }

            // Everything below runs only for a completed task; failed and active tasks stop here.
            if (taskStatus[currentTask] != 2) {
                return;
            }

            // Unlocking runs before the reward, so the new slot is available as soon as the reward
            // screen appears.
            unlockSlot();

            if (!rewardGranted) {
                self.applyRewards(currentTask);
                rewardGranted = true;
            }

            // Tasks from slot 5 onward copy stats[1] into the display value and go to state 11.
            // Earlier tasks go to state 28, but only when the game is in state 0.
            if (currentTask >= 5) {
                GameScreen.displayGold = GameState.players[0].stats[1];
                GameState.setGameState(11);
            } else if (GameState.gameState == 0) {
                GameState.setGameState(28);
            }

            // highestTask only ever grows; completing a lower task leaves it unchanged.
            if (GameScreen.highestTask >= currentTask) {
                return;
            }
            GameScreen.highestTask = currentTask;

        } catch (RuntimeException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Reads six string arrays and then two three-level byte tables from the second resource, in
     * this fixed order. Each string array has a short count followed by that many UTF strings.
     * Each table has a short count at each level followed by its bytes. An array is filled only if
     * it is still null; reset nulls all eight, so after a reset every section is read again in
     * order.
     */
    private static void loadExistData() {
        int i;
        int j;
        int k;
        DataInputStream dis = null;

        try {
            InputStream is = "".getClass().getResourceAsStream("/res/data/taskallexistdata");
            dis = new DataInputStream(is);

            if (keyNames == null) {
                k = dis.readShort();
                keyNames = new String[k];
                for (i = 0; i < keyNames.length; i++) {
                    keyNames[i] = dis.readUTF();
                }
            }

            if (keyLabels == null) {
                k = dis.readShort();
                keyLabels = new String[k];
                for (i = 0; i < keyLabels.length; i++) {
                    keyLabels[i] = dis.readUTF();
                }
            }
            if (messages == null) {
                k = dis.readShort();
                messages = new String[k];
                for (i = 0; i < messages.length; i++) {
                    messages[i] = dis.readUTF();
                }
            }
            if (symbols == null) {
                k = dis.readShort();
                symbols = new String[k];
                for (i = 0; i < symbols.length; i++) {
                    symbols[i] = dis.readUTF();
                }
            }
            if (extras == null) {
                k = dis.readShort();
                extras = new String[k];
                for (i = 0; i < extras.length; i++) {
                    extras[i] = dis.readUTF();
                }
            }
            if (aliases == null) {
                k = dis.readShort();
                aliases = new String[k];
                for (i = 0; i < aliases.length; i++) {
                    aliases[i] = dis.readUTF();
                }
            }

            if (groupTable == null) {
                // Each table level reads its own short length, so inner rows may differ in size.
                groupTable = new byte[dis.readShort()][][];
                for (i = 0; i < groupTable.length; i++) {
                    groupTable[i] = new byte[dis.readShort()][];
                    for (j = 0; j < groupTable[i].length; j++) {
                        groupTable[i][j] = new byte[dis.readShort()];
                        for (k = 0; k < groupTable[i][j].length; k++) {
                            groupTable[i][j][k] = dis.readByte();
                        }
                    }
                }
            }
            if (extraTable == null) {
                extraTable = new byte[dis.readShort()][][];
                for (i = 0; i < extraTable.length; i++) {
                    extraTable[i] = new byte[dis.readShort()][];
                    for (j = 0; j < extraTable[i].length; j++) {
                        extraTable[i][j] = new byte[dis.readShort()];
                        for (k = 0; k < extraTable[i][j].length; k++) {
                            extraTable[i][j][k] = dis.readByte();
                        }
                    }
                }
            }
        } catch (Exception ee) {
            // A read failure leaves the arrays read so far in place and the rest null.
            ee.printStackTrace();
            System.out.println("Read loadStringArray Error: " + ee);
        } finally {
            try {
                dis.close();
                System.gc();
            } catch (IOException ee) {
                System.out.println("loadAllExistData close err : " + ee);
            }
        }
    }

}
