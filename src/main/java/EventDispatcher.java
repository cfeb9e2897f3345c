/**
 * Runs a frame-driven event system. It keeps a fixed 30-slot queue of (type, id, value) events,
 * five tick timers, camera shake, a frame counter, scrolling and enemy generators, all in static
 * state shared by every instance. Each update() first applies per-frame effects, then drains the
 * queue through dispatch(), then advances the tick and queues a type-14 event for each timer that
 * is due, so timer events are handled on the following update. Events queued during the drain,
 * such as the type-6 event from initGenerator, are handled in that same drain. handleInput and
 * handleCombatMapInput turn held and pressed keys into action codes for player 0.
 */
public final class EventDispatcher {

    private GameState game;

    private GameScreen sceneView;

    // Ring buffer of pending events: type, id, value.
    private static short[][] eventQueue = new short[30][3];

    /**
     * Index of the next event that dispatch() reads. When it equals queueTail the queue reads as
     * empty, so 30 enqueues between drains would wrap the tail onto it and the queue would read as
     * empty.
     */
    private static byte queueHead = 0;

    /**
     * Slot the next enqueue writes to; update() sets both indices back to 0 after each drain.
     */
    private static byte queueTail = 0;

    /**
     * Timer clock; it advances by tickStep once per update while timersEnabled is set, and timers
     * fire by comparing against it.
     */
    private static int tick;

    private static int tickStep;

    // Per timer: remaining repeats, start tick, duration.
    private static int[][] timers = new int[5][3];

    /**
     * update() checks only the timers whose flag is set, and clears the flag once the repeat count
     * is 0.
     */
    private static boolean[] timerActive = new boolean[5];

    /**
     * Gates both the tick advance and the timer scan in update(); reset() sets it to true.
     */
    private static boolean timersEnabled;

    /**
     * Direction code passed to the player's action calls. It is only overwritten when a direction
     * or key 64/128 is seen, so an idle action or any other action reuses the last code.
     */
    private byte pendingCode = -1;

    /**
     * Set by event 13; nothing in this class clears it.
     */
    static boolean levelUp = false;

    static int levelUpTimer;

    /**
     * While true, update() queues one event 4 per frame, and each one moves the camera.
     */
    static boolean shaking = false;

    /**
     * Each event 4 flips its sign, so the camera alternates between two positions.
     */
    private static int shakeOffset;

    /**
     * Camera y taken when a shake starts; stopShake writes it back.
     */
    private static int savedCameraY;

    /**
     * While true, update() adds 1 to elapsed each frame; the timer-2 event clears it.
     */
    static boolean counting = false;

    static int elapsed;

    /**
     * Set to 2 by startCounting and back to 0 by the timer-2 event.
     */
    static byte mode;

    /**
     * Byte counter that update() bumps every frame, wrapping from 127 to -128. The timer-3 event
     * resets it to 0 about every 100 ticks, so it stays well under the wrap while tickStep is 1.
     */
    private static byte frameCount;

    /**
     * Holds only the low 8 bits of startCounting's value argument, so 300 is stored as 44.
     */
    static byte param;

    /**
     * While true, update() moves scrollPos one step per frame up to scrollLength.
     */
    static boolean scrolling = false;

    static int scrollStart;

    static int scrollLength;

    /**
     * Current scroll step. It is reset to 0 when a scroll ends, and startScroll does not reset it.
     */
    static int scrollPos;

    // Per generator: state (-1 free, 0 running), kind, remaining count, enemy index.
    static int[][] generators = new int[20][5];

    /**
     * One flag per enemy record. initGenerator sets a record's flag to 1, and the event-5
     * threshold scan then skips that record. The array is not allocated here; while it is null,
     * the scan throws as soon as a record passes its threshold, and the event-5 handler logs the
     * error.
     */
    static int[] generatorFlags;

    /**
     * Set when a boss dies in handleEnemyDeath.
     */
    static boolean stageClear = false;

    /**
     * Counted up by tickResultDelay.
     */
    static int resultDelay = 0;

    // Keeps the field camera's y where it is while set.
    static boolean cameraLocked = false;

    // Ticks since stageClear was set; GameState fires event 2 past 50 (70 on map 7).
    static int clearTimer;

    // The elapsed count from which every counting frame is dark; -1 for none.
    static int flashEnd = -1;

    /**
     * reset() works on static fields, so creating any dispatcher also empties the shared queue and
     * re-arms timer 3 for every instance.
     */
    public EventDispatcher(GameState game, GameScreen sceneView) {
        this.game = game;
        this.sceneView = sceneView;
        reset();
    }

    /**
     * Timer 3 gets repeat count 0, so in update() it fires once with value 0 and is deactivated;
     * its type-14 event then re-arms it from the current tick. Starting from tick 0, it fires when
     * tick reaches 100, is re-armed at 100 during the next drain, and fires again at 200, zeroing
     * frameCount each time.
     */
    public static void reset() {
        timersEnabled = true;
        tickStep = 1;
        tick = 0;
        timerActive[3] = true;
        timers[3][0] = 0;
        timers[3][1] = tick;
        timers[3][2] = 100;
        queueTail = 0;
        queueHead = 0;
    }

    /**
     * Maps held direction keys and the single pressedKey to an action for player 0. The held
     * checks run in the order 8, 4, 1, 2, and each overwrites the previous one. For example, with
     * keys 8 and 1 held the result is action 51, code 0, button index 3.
     */
    final void handleInput() {
        int action = -1;
        int buttonIndex = 0;
        if (GameState.isHeld(8)) {
            action = 51;
            this.pendingCode = 3;
            buttonIndex = 1;
        }

        if (GameState.isHeld(4)) {
            action = 51;
            this.pendingCode = 2;
            buttonIndex = 2;
        }

        if (GameState.isHeld(1)) {
            action = 51;
            this.pendingCode = 0;
            buttonIndex = 3;
        }

        if (GameState.isHeld(2)) {
            action = 51;
            this.pendingCode = 1;
            buttonIndex = 4;
        }

        // When no direction is held, the action is idle 50 with button index 0, and pendingCode
        // keeps its earlier value.
        if (buttonIndex == 0) {
            action = 50;
        }

        // A pressed key replaces the movement action for this frame. Keys 32, 256 and 512 return
        // early on map 0, so nothing at all is performed that frame.
        switch(GameState.pressedKey) {
            // Falls through into default, which only breaks.
            case 16:
                action = 53;
            default:
                break;
            case 32:
                if (GameState.mapId == 0) {
                    return;
                }

                // Fires only when stat 2 has reached stat 12, and then spends it by zeroing stat
                // 2. Otherwise the no-magic notice is raised if states[0] is 0 and noMagicTimer is
                // 0. In both cases the movement action stays in place.
                if (GameState.players[0].stats[2] >= GameState.players[0].stats[12]) {
                    FighterActor.setFollowState(10);
                    GameState.players[0].stats[2] = 0;
                } else if (GameState.players[0].states[0] == 0 && GameState.noMagicTimer == 0) {
                    GameState.showNoMagic = true;
                }

                // Clearing pressedKey stops one press from repeating on later frames.
                GameState.pressedKey = 0;
                break;
            case 64:
            case 128:
                action = 52;
                // Key 64 gives code 2 and key 128 gives code 3.
                this.pendingCode = GameState.pressedKey == 64 ? (byte) 2 : (byte) 3;
                break;
            case 256:
                if (GameState.mapId == 0) {
                    return;
                }

                action = 54;
                break;
            case 512:
                if (GameState.mapId == 0) {
                    return;
                }

                // Uses the same gate as key 32, but stat 2 is spent only when states[0] is 0 and
                // the action change actually runs.
                if (GameState.players[0].stats[2] >= GameState.players[0].stats[12]) {
                    if (GameState.players[0].states[0] == 0) {
                        GameState.players[0].changeAction((byte)3, (byte)1);
                        GameState.players[0].stats[2] = 0;
                    }
                } else if (GameState.players[0].states[0] == 0 && GameState.noMagicTimer == 0) {
                    GameState.showNoMagic = true;
                }

                GameState.pressedKey = 0;
                break;
            case 4096:
                action = 100;
                break;
            case 8192:
                action = 101;
        }

        if (action != -1) {
            GameState.players[0].performAction((byte) action, this.pendingCode, buttonIndex);
        }

    }

    /**
     * Input for maps 2 and 6. On other maps only pressedKey can set an action, and if it sets
     * none, nothing is performed. Unlike handleInput, key 512 gives action 55 here and pressedKey
     * is not cleared.
     */
    final void handleCombatMapInput() {
        int action = -1;
        switch(GameState.mapId) {
            case 2:
                // Diagonal pairs are tested before single keys, so holding 8 and 2 gives code 8
                // rather than 1 or 3. The codes are: 8+2 gives 8, 8+1 gives 7, 4+2 gives 6, 4+1
                // gives 5, then 1 gives 0, 2 gives 1, 4 gives 2 and 8 gives 3.
                if (GameState.isHeld(8) && GameState.isHeld(2)) {
                    action = 51;
                    this.pendingCode = 8;
                } else if (GameState.isHeld(8) && GameState.isHeld(1)) {
                    action = 51;
                    this.pendingCode = 7;
                } else if (GameState.isHeld(4) && GameState.isHeld(2)) {
                    action = 51;
                    this.pendingCode = 6;
                } else if (GameState.isHeld(4) && GameState.isHeld(1)) {
                    action = 51;
                    this.pendingCode = 5;
                } else if (GameState.isHeld(1)) {
                    action = 51;
                    this.pendingCode = 0;
                } else if (GameState.isHeld(2)) {
                    action = 51;
                    this.pendingCode = 1;
                } else if (GameState.isHeld(4)) {
                    action = 51;
                    this.pendingCode = 2;
                } else if (GameState.isHeld(8)) {
                    action = 51;
                    this.pendingCode = 3;
                } else {
                    action = 50;
                }
                break;
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 6:
                if (GameState.isHeld(8) && GameState.isHeld(2)) {
                    action = 51;
                    this.pendingCode = 8;
                } else if (GameState.isHeld(8) && GameState.consumeHeld(1)) {
                    GameState.clearKeys();
                    action = 51;
                    this.pendingCode = 7;
                } else if (GameState.isHeld(4) && GameState.isHeld(2)) {
                    action = 51;
                    this.pendingCode = 6;
                } else if (GameState.isHeld(4) && GameState.consumeHeld(1)) {
                    GameState.clearKeys();
                    action = 51;
                    this.pendingCode = 5;
                } else if (GameState.consumeHeld(1)) {
                    GameState.clearKeys();
                    action = 51;
                    this.pendingCode = 0;
                } else if (GameState.isHeld(2)) {
                    action = 51;
                    this.pendingCode = 1;
                } else if (GameState.isHeld(4)) {
                    action = 51;
                    this.pendingCode = 2;
                } else if (GameState.isHeld(8)) {
                    action = 51;
                    this.pendingCode = 3;
                } else {
                    action = 50;
                }
        }

        switch(GameState.pressedKey) {
            case 16:
                action = 53;
                break;
            case 64:
            case 128:
                action = 52;
                this.pendingCode = GameState.pressedKey == 64 ? (byte) 2 : (byte) 3;
                break;
            case 256:
                action = 54;
                break;
            case 512:
                action = 55;
                break;
            case 4096:
                action = 100;
                break;
            case 8192:
                action = 101;
        }

        if (action != -1) {
            GameState.players[0].performCombatMapAction((byte) action, this.pendingCode);
        }

    }

    public final void update() {
        // A shake queues its step before the drain below, so the step is applied in this same
        // frame.
        if (shaking) {
            enqueue(4, 0, 0);
        }

        if (counting) {
            ++elapsed;
        }

        ++frameCount;
        // With scrollLength 3, scrollPos goes 1, 2, 3 over three frames, and the fourth frame ends
        // the scroll and resets scrollPos to 0.
        if (scrolling) {
            if (scrollPos < scrollLength) {
                ++scrollPos;
            } else {
                scrolling = false;
                scrollPos = 0;
            }
        }

        // Events that dispatch itself queues land at the tail and are drained in this same loop.
        while(queueTail != queueHead) {
            this.dispatch(eventQueue[queueHead][0], eventQueue[queueHead][1], eventQueue[queueHead][2]);
            queueHead = (byte)(++queueHead % 30);
        }

        // The queue is empty here, so both indices restart at 0 for the next frame.
        queueTail = 0;
        queueHead = 0;
        if (timersEnabled) {
            tick += tickStep;
        }

        if (timersEnabled) {
            // A timer is due once tick reaches start + duration. Its start is not moved on firing,
            // so a timer with a count above 1 fires on every later update until the count reaches
            // 0. The queued value is the count before the decrement, and the type-14 event is
            // handled on the next update.
            for(byte timerIndex = 0; timerIndex < 5; ++timerIndex) {
                if (timerActive[timerIndex] && tick >= timers[timerIndex][1] + timers[timerIndex][2]) {
                    enqueue(14, timerIndex, timers[timerIndex][0]);
                    if (timers[timerIndex][0] > 0) {
                        --timers[timerIndex][0];
                    }

                    if (timers[timerIndex][0] == 0) {
                        timerActive[timerIndex] = false;
                    }
                }
            }

        }
    }

    /**
     * Writes without checking for free space; type, id and value are narrowed to short.
     */
    public static void enqueue(int type, int id, int value) {
        eventQueue[queueTail][0] = (short)type;
        eventQueue[queueTail][1] = (short)id;
        eventQueue[queueTail][2] = (short)value;
        queueTail = (byte)(++queueTail % 30);
    }

    /**
     * Runs one event according to its type. Any exception that escapes a case is caught below and
     * logged with the type and id, and the drain continues.
     */
    public final void dispatch(int type, int id, int value) {
        try {
            event_sw:
            switch(type) {
                case 1:
                    GameState.setGameState(3);
                    return;
                case 2:
                    tickResultDelay();
                    return;
                case 3: {
                    // A negative id names a map directly, at spawn 0, without touching any door:
                    // id -1 goes to map 0 and id -3 to map 2.
                    int sceneIndex = id;
                    try {
                        if (sceneIndex < 0) {
                            GameState.mapId = Math.abs(sceneIndex) - 1;
                            GameState.spawnIndex = 0;
                            GameState.changeScene(0);
                            break;
                        }

                        // Otherwise the id indexes doors; an id out of range throws, and the catch
                        // below logs it.
                        GameState.mapId = GameState.doors[sceneIndex].targetMap;
                        GameState.spawnIndex = GameState.doors[sceneIndex].targetSpawn;
                        switch(GameState.mapId) {
                            // Target map -1 loads scene 2 with map 0, sets pendingReturn and saves
                            // viewLimit into savedLimit.
                            case -1:
                                GameState.changeScene(2);
                                GameState.mapId = 0;
                                GameState.pendingReturn = true;
                                GameState.savedLimit = GameState.viewLimit;
                                break;
                            default:
                                GameState.changeScene(0);
                                break;
                        }

                        GameState.doors[sceneIndex].activate();
                        break;
                    } catch (Exception ex) {
                        System.out.println(" enterNextScene ======== " + ex);
                        return;
                    }
                }
                case 4:
                    // On map 1 the base y is first snapped to 52 or -107, chosen as in startShake,
                    // so the camera alternates between base + offset and base - offset. On other
                    // maps the offset accumulates: with offset 3, y goes base+3, base, base+3.
                    if (GameState.mapId == 1) {
                        int offset;
                        int selection;
                        if ((offset = GameState.players[0].properties[5] + GameState.players[0].properties[4] - 180) > 0) {
                            selection = 52;
                        } else {
                            selection = -107;
                        }

                        GameState.cameraY = selection;
                    }

                    GameState.cameraY += shakeOffset;
                    shakeOffset = -shakeOffset;
                    return;
                case 5: {
                    int generatorType = id;
                    try {
                        // Only generator type 3 runs the threshold scan; every type then updates
                        // all running slots.
                        switch(generatorType) {
                            case 3:
                                // Enemy records are recordLengths[7] shorts long. Field 9 is the
                                // threshold, field 2 the generator kind and field 3 the count.
                                // With a stride of 12, enemy 2's threshold sits at index 33.
                                for(int enemy = 0; enemy < GameData.enemyData.length / FighterActor.recordLengths[7]; ++enemy) {
                                    short threshold = GameData.enemyData[enemy * FighterActor.recordLengths[7] + 9];
                                    // A record starts a generator once edge 4 reaches its
                                    // threshold, as long as the record has no flag yet.
                                    if (GameState.getEdge((byte)4) >= threshold && generatorFlags[enemy] == 0) {
                                        initGenerator(enemy);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        for(int slot = 0; slot < generators.length; ++slot) {
                            if (generators[slot][0] == 0) {
                                updateGenerator(slot);
                            }
                        }
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("handleGenerator error = " + ex);
                        return;
                    }
                }
                case 6: {
                    int slot = id;
                    // Acts only on a slot in state -1. Kind 1 spawns and decrements its count
                    // while the count lasts, kind 2 spawns on every event, and kind 0 does
                    // nothing.
                    if (generators[slot][0] == -1) {
                        switch(generators[slot][1]) {
                            case 0:
                                break event_sw;
                            case 1:
                                if (generators[slot][2] > 0) {
                                    GameState.createEnemy(generators[slot][3], generators[slot][3]);
                                    --generators[slot][2];
                                    break event_sw;
                                }
                                generators[slot][0] = -1;
                                break event_sw;
                            case 2:
                                GameState.createEnemy(generators[slot][3], generators[slot][3]);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                case 7:
                    handleEnemyDeath(id);
                    return;
                case 8:
                    return;
                case 10:
                case 11:
                    return;
                case 12: {
                    int entity = id;
                    try {
                        // A demo plays only once per entity: the flag is set to 1 before initDemo,
                        // so later events for that entity fall through to the return.
                        if (DemoPlayer.demoFlags[entity] != 1) {
                            GameState.lastSelection = entity;
                            GameState.demoMode = true;
                            DemoPlayer.demoFlags[entity] = 1;
                            DemoPlayer.initDemo();
                            break;
                        }
                    } catch (Exception ex) {
                        System.out.println("activationDemo  " + ex);
                    }
                    return;
                }
                case 13:
                    levelUp = true;
                    // Starts effect 1 on player 0 with stat 11 as its argument.
                    GameState.players[0].beginEffect(1, GameState.players[0].stats[11]);
                    return;
                case 14:
                    // Timer events by slot: 0 moves to game state 7, 1 ends a shake, 2 ends
                    // counting, 3 re-arms the 100-tick timer and zeroes frameCount, and 4 calls
                    // restoreScene.
                    switch(id) {
                        case 0:
                            GameState.setGameState(7);
                            break;
                        case 1:
                            stopShake();
                            break;
                        case 2:
                            elapsed = 0;
                            mode = 0;
                            counting = false;
                            break;
                        case 3:
                            timerActive[3] = true;
                            // tick has not yet advanced during the drain, so the new start is the
                            // tick on which the timer fired.
                            timers[3][1] = tick;
                            frameCount = 0;
                            break;
                        case 4:
                            this.restoreScene();
                            break;
                        default:
                            break;
                    }
                    return;
                case 15:
                    GameState.setGameState(4);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println("checkEvent error ex   " + ex + ", type " + type + "   id  == " + id);
        }

    }

    /**
     * Arms a slot to fire once, duration ticks after the current tick. For example, at tick 40
     * with duration 25 it fires on the update that brings tick to 65, queuing event 14 with value
     * 1.
     */
    private static void startTimer(byte slot, int duration, int intervals) {
        timerActive[slot] = true;
        timers[slot][0] = 1;
        timers[slot][1] = tick;
        timers[slot][2] = duration;
    }

    /**
     * Does nothing on map 0. A new shake needs shaking to be false; it then sets the offset, arms
     * timer 1 for duration ticks and turns on the per-frame event 4.
     */
    public static final void startShake(int offset, int duration) {
        if (GameState.mapId == 0) {
            return;
        }

        savedCameraY = 0;
        if (!shaking) {
            stopShake();
            shakeOffset = offset;
            // Timer 1's firing reaches stopShake through type 14 id 1, which restores
            // savedCameraY.
            startTimer((byte) 1, duration, 1);
            shaking = true;
            if (GameState.mapId == 1) {
                int position;
                int selection;
                // If player properties 5 and 4 sum to more than 180, y 52 is picked; otherwise y
                // is -107.
                if ((position = GameState.players[0].properties[5] + GameState.players[0].properties[4] - 180) > 0) {
                    selection = 52;
                } else {
                    selection = -107;
                }

                GameState.cameraY = selection;
            }

            // Taken after the map-1 snap, so the shake ends back at the snapped y.
            savedCameraY = GameState.cameraY;
        }
    }

    /**
     * Clearing shaking stops update() from queuing further event 4s.
     */
    private static void stopShake() {
        shaking = false;
        GameState.cameraY = savedCameraY;
    }

    /**
     * Starts an elapsed-frame counter in mode 2 and arms timer 2 for duration ticks. When the
     * timer fires, event 14 id 2 sets elapsed, mode and counting back.
     */
    public static void startCounting(int end, int duration, int value, boolean flag) {
        counting = true;
        flashEnd = end;
        mode = 2;
        elapsed = 0;
        param = (byte)value;
        startTimer((byte)2, duration, 1);
    }

    /**
     * Only scrolling, scrollStart and scrollLength are set; scrollPos continues from its current
     * value.
     */
    public static void startScroll(int start, int unused, int length) {
        scrolling = true;
        scrollStart = start;
        scrollLength = length;
    }

    public final void restoreScene() {
        GameState.clearKeys();
        // Track 0 starts only if it is not already playing and musicOff is false.
        if (!GameData.musicPlaying[0] && !this.sceneView.musicOff) {
            GameData.playMusic(0);
        }

        // Track 1 is stopped if it is playing, and then scene 0 is shown and main state 3 is set.
        if (GameData.musicPlaying[1]) {
            GameData.stopMusic(1, true);
        }

        this.sceneView.changeScene(0);
        GameState.changeMainState(3);
    }

    /**
     * Handles event 7 for the enemy at index entity. A runtime exception from any step is caught
     * and printed, and that also skips the experience award.
     */
    private static void handleEnemyDeath(int entity) {
        try {
            if (GameState.enemies[entity].isBoss()) {
                // When the activated actor is a boss, every living actor whose attrs[1] is not 4
                // or 5 gets its status, params and action reset from the player. Every generator
                // is then stopped.
                stageClear = true;

                for(int other = 0; other < GameState.enemies.length; ++other) {
                    if (GameState.enemies[other].isAlive() && GameState.enemies[other].properties[1] != 4 && GameState.enemies[other].properties[1] != 5) {
                        GameState.enemies[other].setHp(0);
                        // The damage params are player properties 3 to 6, then player stat 4, then
                        // 1, 0, 0.
                        int[] params = new int[]{GameState.players[0].properties[3], GameState.players[0].properties[4], GameState.players[0].properties[5], GameState.players[0].properties[6], GameState.players[0].getStat(4), 1, 0, 0};
                        GameState.enemies[other].addDamage(params);
                        GameState.enemies[other].setHit(true);
                        GameState.enemies[other].changeAction((byte) 12, (byte)-1);
                    }
                }

                // Any slot in state 0 or above is set to -1, so no generator respawns after a boss
                // dies.
                for(int slot = 0; slot < generators.length; ++slot) {
                    if (generators[slot][0] >= 0) {
                        generators[slot][0] = -1;
                    }
                }

                // The effects spawn at the boss's properties 3, 4 and 5.
                GoodsDrop.spawnEffects(GameState.enemies[entity].properties[3], GameState.enemies[entity].properties[4], GameState.enemies[entity].properties[5]);
            } else {
                int freeSlot;
                // A drop needs the drops array, a free sprite slot and demo mode off.
                if (GameState.drops != null && (freeSlot = GameState.findFreeSprite(GameState.drops)) != -1 && !GameState.demoMode) {
                    short sequence;
                    // The enemy's own mode is used as the drop sequence unless it is -1. In that
                    // case one is drawn at random from the sequenceTable row for properties[1]. A
                    // sequence of -1 gives no drop.
                    if (GameState.enemies[entity].mode != -1) {
                        sequence = GameState.enemies[entity].mode;
                    } else {
                        sequence = FighterActor.sequenceTable[GameState.enemies[entity].properties[1]][GameEngine.nextRandom(FighterActor.sequenceTable[GameState.enemies[entity].properties[1]].length - 1)];
                    }

                    if (GameState.mapId == 1) {
                        // On map 1, an enemy whose properties[14] equals 3 gives a bonus instead
                        // of a normal drop.
                        if (GameState.enemies[entity].properties[14] == 3) {
                            GoodsDrop.spawnBonus(GameState.enemies[entity].properties[3], GameState.enemies[entity].properties[4], GameState.enemies[entity].properties[5]);
                        } else if (sequence != -1) {
                            GameState.drops[freeSlot].reset(freeSlot, sequence, GameState.enemies[entity].properties[3], GameState.enemies[entity].properties[4], GameState.enemies[entity].properties[5]);
                        }
                    } else if (sequence != -1) {
                        GameState.drops[freeSlot].reset(freeSlot, sequence, GameState.enemies[entity].properties[3], GameState.enemies[entity].properties[4], GameState.enemies[entity].properties[5]);
                    }
                }

                // Because of the break after the switch, only the first running slot tied to this
                // enemy is handled. Kind 1 respawns while its count is above 0 and frees the slot
                // at 0; kind 2 respawns every time.
                for(int slot = 0; slot < generators.length; ++slot) {
                    if (generators[slot][0] == 0 && entity == generators[slot][3]) {
                        switch (generators[slot][1]) {
                            case 1:
                                if (generators[slot][2] > 0) {
                                    GameState.createEnemy(entity, generators[slot][3]);
                                    --generators[slot][2];
                                } else {
                                    generators[slot][0] = -1;
                                }
                                break;
                            case 2:
                                GameState.createEnemy(entity, generators[slot][3]);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
            }

            // Runs in both branches, so every activation adds the enemy's expReward to player stat 6.
            GameState.players[0].addStat(6, GameState.enemies[entity].expReward);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns true when any slot is in state 0, meaning running.
     */
    static boolean hasActiveGenerator() {
        for(int slot = 0; slot < generators.length; ++slot) {
            if (generators[slot][0] == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the first free slot (state -1) whose stored enemy index differs from index. It copies
     * the kind from record field 2 and the count from field 3, and marks the slot running. It
     * returns the slot, or -1 when no slot fits or an exception is logged.
     */
    private static int initGenerator(int index) {
        try {
            for(int genIndex = 0; genIndex < generators.length; ++genIndex) {
                if (generators[genIndex][0] == -1 && generators[genIndex][3] != index) {
                    generatorFlags[index] = 1;
                    generators[genIndex][3] = index;
                    generators[genIndex][1] = GameData.enemyData[index * FighterActor.recordLengths[7] + 2];
                    generators[genIndex][2] = GameData.enemyData[index * FighterActor.recordLengths[7] + 3];
                    generators[genIndex][0] = 0;
                    // Queues event 6 for the new slot; when this runs during a drain, that event
                    // is handled in the same pass.
                    enqueue(6, genIndex, 0);
                    return genIndex;
                }
            }
            return -1;
        } catch (Exception ex) {
            System.out.println("generatorInit error " + ex);
        }

        return -1;
    }

    /**
     * Respawns the slot's enemy only when it is not alive. For kind 1 with count 2, one death
     * spawns and leaves 1, a second leaves 0, and the next call frees the slot. Kind 2 respawns
     * without limit, and kind 0 never spawns.
     */
    private static void updateGenerator(int slot) {
        try {
            switch (generators[slot][1]) {
                case 0:
                    break;
                case 1:
                    if (generators[slot][2] > 0) {
                        if (!GameState.enemies[generators[slot][3]].isAlive()) {
                            GameState.createEnemy(generators[slot][3], generators[slot][3]);
                            --generators[slot][2];
                        }
                    } else {
                        generators[slot][0] = -1;
                    }
                    break;
                case 2:
                    if (!GameState.enemies[generators[slot][3]].isAlive()) {
                        GameState.createEnemy(generators[slot][3], generators[slot][3]);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println("generatorUpdate error " + ex);
        }

    }

    /**
     * Handles event 2, counting only while the current map is listed in resultMapIds.
     */
    private static void tickResultDelay() {
        for(int index = 0; index < GameState.resultMapIds.length; ++index) {
            if (GameState.mapId == GameState.resultMapIds[index]) {
                // The post-increment means the first event is queued on the 152nd matching call.
                // After that one is queued on every matching call, because the counter is not
                // reset here. A map listed twice in resultMapIds counts twice per call.
                if (resultDelay++ > 150) {
                    GameState.setGameState(11);
                }
            }
        }

    }
}
