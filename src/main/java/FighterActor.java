import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fighter on the field: the heroine (GameState.players[0], type 0), her companion (players[1],
 * type 16) and every enemy (GameState.enemies). properties[2] is the action, [3] x, [4] height
 * (0 on the ground, negative in the air), [5] depth, [6] facing (2 left, 3 right) and [11] to
 * [13] the velocity on x, height and depth. The pictures come from data set [14] of GameData's
 * actor tables, one frame per draw.
 */
public final class FighterActor extends StaticObject {
    /**
     * [7] is the length of one enemy record in GameData.enemyData, read from enemyInfoSkip.
     */
    static short[] recordLengths = new short[8];
    /**
     * Drop types per enemy type, from goodsInfo.
     */
    static byte[][] sequenceTable;
    /**
     * Saved with the game; its length is part of the save. A slot-machine result 5 raises [2].
     */
    static byte[] timerTable = new byte[4];
    /**
     * Skill upgrades: [0] the heroine's chance of a double-damage hit in tenths, [1] to [3] the
     * damage bonus of the special 3/0 (key 7), the special 3/1 (key 9) and the companion's.
     */
    static byte[] bonusStats = new byte[4];
    /**
     * The cut-in banner of a special: GameState draws it while bannerOffset is at most 240, with
     * the text at step bannerIndex (1 to 11).
     */
    static boolean bannerShown;
    static int bannerIndex = 1;
    /**
     * When set, GameState draws the ground over the heroine. Nothing here sets it.
     */
    static boolean groundOverHeroine;
    /**
     * Enemies hold still while the heroine's special plays (set by her actions).
     */
    static boolean locked;
    /**
     * The companion's special is playing.
     */
    static boolean rushing;
    /**
     * The heroine's combo step, and a press of 5 waiting for the next step.
     */
    static int hitCount;
    static int comboQueued;
    /**
     * Actor pictures /res/actor/A<id>.png, filled by the field load.
     */
    static Image[] images = new Image[51];
    private static int followState = 1;
    private static final byte STAND = 0;
    private static final byte WALK = 1;
    private static final byte FLOAT = 2;
    private static final byte SPECIAL = 3;
    private static final byte HURT = 4;
    private static final byte JUMP = 5;
    private static final byte DASH = 6;
    private static final byte ATTACK1 = 7;
    private static final byte ATTACK2 = 8;
    private static final byte ENTRY = 9;
    private static final byte ATTACK3 = 10;
    private static final byte JUMP_ATTACK = 11;
    private static final byte DOWN = 12;
    private static final byte STANCE = 15;
    /**
     * [1] HP, [2] rage, [4] attack, [5] defence, [6] experience, [7] level, [8] gold; [i + 10] is
     * the limit of [i], and [16] the experience a level needs.
     */
    short[] stats = new short[21];
    /**
     * Item counts by id; [24] is the skill points.
     */
    byte[] counters = new byte[25];
    int[] killCounts = new int[50];
    /**
     * [0] the last move direction (2 left, 3 right, 0/1 depth), [4] the best combo since the last
     * result screen.
     */
    int[] params = new int[5];
    /**
     * [0] ticks of invulnerability after a hit, [1] ticks in the current action, [2] attack
     * cooldown, [9] ticks left in the combo window, [10] the combo count.
     */
    int[] timers = new int[11];
    /**
     * [0] hit this frame, [1] landed a hit, [2] on a trap, [3] the current swing has struck.
     */
    boolean[] flags = new boolean[5];
    /**
     * [0] 0 free to act, 1 busy, 2 dying, 3 dead; [1] the variant passed to changeAction.
     */
    int[] states = new int[2];
    /**
     * Type of the walker the heroine last touched, and her weapon and armour tiers.
     */
    byte walkerType;
    byte weapon;
    byte clothes;
    /**
     * Door the heroine came through (0 to 2) for Enemy's moving paths; -1 none.
     */
    int doorIndex = -1;
    /**
     * Forced drop type of an enemy; -1 draws one from sequenceTable.
     */
    byte mode = -1;
    /**
     * Experience an enemy gives.
     */
    int expReward;
    private int kind;
    private int aiMode;
    private int animSpeed = 1;
    private int animTick;

    /**
     * kind 0 is the player side, 1 an enemy. The object starts inactive, with a new heroine's
     * stats; spawnEnemy replaces them for an enemy.
     */
    public FighterActor(int kind) {
        this.kind = kind;
        properties[9] = (short) (kind == 0 ? 30 : 40);
        properties[10] = 70;
        stats[1] = stats[11] = 100;
        stats[12] = 100;
        stats[4] = 10;
        stats[5] = 5;
        stats[7] = 1;
        stats[16] = 30;
        stats[13] = stats[14] = stats[15] = 999;
        stats[17] = 99;
        stats[18] = 32000;
    }

    static void setFollowState(int state) {
        followState = state;
    }

    /**
     * data is {index, type, action, x, height, depth, facing, 0}. The map's depth band goes into
     * attributes[0] and [1] (the x limits [3] and [4] stay 0, none), and the fighter is moved into
     * the band: the lower city map, or the ground of a field.
     */
    public final void restoreState(short[] data) {
        init(data);
        attributes[0] = GameState.mapId == 0 ? 470 : 170;
        attributes[1] = GameState.mapId == 0 ? 700 : 310;
        if (properties[5] < attributes[0]) {
            properties[5] = (short) attributes[0];
        } else if (properties[5] > attributes[1]) {
            properties[5] = (short) attributes[1];
        }
        if (properties[1] == 16) {
            followState = 1;
        }
    }

    /**
     * data as restoreState, with the entry action 9. Stats grow with the level; types 12 and 15
     * are bosses, with five times the HP and experience and twice the attack.
     */
    public final void spawnEnemy(short[] data, byte entry, short aiMode, short level) {
        properties[1] = data[1];
        int boss = isBoss() ? 1 : 0;
        stats[1] = stats[11] = (short) ((30 + 20 * level) * (1 + boss * 4));
        stats[4] = (short) ((5 + 3 * level) * (1 + boss));
        stats[5] = (short) (2 * level);
        this.expReward = (10 + 5 * level) * (1 + boss * 4);
        properties[9] = (short) (40 + boss * 40);
        properties[10] = (short) (70 + boss * 30);
        this.aiMode = aiMode;
        this.mode = -1;
        init(data);
    }

    private void init(short[] data) {
        properties[0] = data[0];
        properties[14] = properties[1] = data[1];
        properties[3] = data[3];
        properties[4] = data[4];
        properties[5] = data[5];
        properties[6] = data[6];
        params[0] = data[6];
        properties[7] = 0;
        properties[12] = 0;
        for (int i = 0; i < timers.length; i++) {
            timers[i] = 0;
        }
        // Regions, frames and anims of the actor file, in setResources' order.
        setResources(GameData.actorPoses, GameData.actorFrames, GameData.actorSprites, images, 50);
        setAction(data[2]);
    }

    /**
     * Starts an action from frame 0. Stand, walk and the other resting actions loop and leave the
     * fighter free; the rest play once and hold their last frame.
     */
    private void setAction(int action) {
        properties[2] = (short) action;
        frameCounter = 0;
        timers[1] = 0;
        animSpeed = 1;
        flags[3] = false;
        boolean loop = action == STAND || action == WALK || action == FLOAT || action == DASH || action == STANCE;
        properties[17] = (short) (loop ? 0 : 1);
        states[0] = loop ? 0 : 1;
        // A jump attack keeps the jump's drift.
        if (action != JUMP_ATTACK) {
            properties[11] = 0;
            properties[13] = 0;
        }
        if (action == SPECIAL && kind == 0) {
            bannerShown = true;
            bannerIndex = 1;
            GameState.bannerOffset = 0;
        }
        if (kind == 0 && properties[1] == 0) {
            locked = action == SPECIAL;
        }
    }

    /**
     * The heroine rests in the stance on the city map and the scrolling map.
     */
    private void rest() {
        setAction(properties[1] == 0 && (GameState.mapId == 0 || GameState.isCombatMap()) ? STANCE : STAND);
    }

    /**
     * Sets an action with its variant p (for action 3: 0 and 1 the heroine's two specials, 2 the
     * companion's). Asking again for the current action with p -1 changes nothing, so a caller
     * may repeat it every tick.
     */
    public final void changeAction(byte action, byte p) {
        if (action == properties[2] && p == -1) {
            return;
        }
        setAction(action);
        states[1] = p;
    }

    public final void update() {
        if (timers[0] > 0) {
            timers[0]--;
        }
        if (timers[2] > 0) {
            timers[2]--;
        }
        // The combo ends once no hit lands for the length of the window.
        if (timers[9] > 0 && --timers[9] == 0) {
            timers[10] = 0;
        }
        if (kind == 0 && properties[1] == 0 && bannerShown) {
            if (bannerIndex < 11) {
                bannerIndex++;
            }
            if (GameState.bannerOffset > 240) {
                bannerShown = false;
            }
        }
        // Follow state 10 plays the companion's special once, in a demo too. Otherwise a demo's
        // script moves every fighter; outside one, enemies chase the heroine and the companion
        // helps her. The heroine acts on performAction.
        if (properties[1] == 16 && kind == 0 && followState == 10 && states[0] == 0) {
            rushing = true;
            changeAction(SPECIAL, (byte) 2);
        } else if (!GameState.demoMode) {
            if (kind == 1) {
                if (!locked) {
                    chase();
                }
            } else if (properties[1] == 16) {
                assist();
            }
        }
        act();
    }

    /**
     * Moves the fighter and ends finished actions.
     */
    private void act() {
        int action = properties[2];
        timers[1]++;
        if (GameState.demoMode) {
            properties[3] += properties[11];
            properties[5] += properties[13];
            if (action == FLOAT) {
                properties[4] += properties[12];
            }
        } else if (action == WALK || action == STANCE || action == JUMP || action == JUMP_ATTACK || action == HURT || action == DOWN) {
            moveStep(properties[11], properties[13]);
            if (action == HURT || action == DOWN) {
                properties[11] = (short) (properties[11] * 3 / 4);
            }
        }
        if (properties[1] == 0 && GameState.isCombatMap()) {
            clampToField();
        }
        // A jump leaves the ground on its first tick at 12 up; gravity is 2 a tick. Outside a demo
        // anything above the ground falls.
        if (action == JUMP && timers[1] == 1) {
            properties[12] = -12;
        }
        if (action == JUMP || action == JUMP_ATTACK || (action != FLOAT && !GameState.demoMode && (properties[4] < 0 || properties[12] < 0))) {
            properties[4] += properties[12];
            properties[12] += 2;
            if (properties[4] >= 0) {
                properties[4] = 0;
                properties[12] = 0;
                if (action == JUMP || action == JUMP_ATTACK) {
                    rest();
                    return;
                }
            }
        }
        if (GameState.demoMode && action != SPECIAL) {
            return;
        }
        switch (action) {
            case ATTACK1:
            case ATTACK2:
            case ATTACK3:
                if (properties[1] == 16) {
                    strike();
                }
                if (done(4)) {
                    // A press during the swing chains the next step of the heroine's combo.
                    if (kind == 0 && properties[1] == 0 && comboQueued > 0 && action != ATTACK3) {
                        comboQueued = 0;
                        hitCount++;
                        setAction(action == ATTACK1 ? ATTACK2 : ATTACK3);
                    } else {
                        rest();
                    }
                }
                break;
            case JUMP_ATTACK:
                if (properties[1] == 16) {
                    strike();
                }
                break;
            case SPECIAL:
                if (timers[1] == 6) {
                    special();
                }
                if (done(16)) {
                    if (properties[1] == 16) {
                        followState = 1;
                        rushing = false;
                    }
                    rest();
                }
                break;
            case HURT:
                if (done(6)) {
                    rest();
                }
                break;
            case DOWN:
                if (properties[4] < 0) {
                    break;
                }
                properties[11] = 0;
                if (states[0] >= 2) {
                    // The end of a death: an enemy leaves and event 7 gives its experience and
                    // drop and respawns it; the heroine's opens the game over screen.
                    if (states[0] == 2 && done(12)) {
                        states[0] = 3;
                        if (kind == 1) {
                            properties[7] = -1;
                            EventDispatcher.enqueue(7, properties[0], 0);
                        } else if (properties[1] == 0) {
                            GameState.setGameState(4);
                        }
                    }
                } else if (done(16)) {
                    rest();
                }
                break;
            case ENTRY:
                if (done(4) && properties[4] >= 0) {
                    rest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The animation has ended and the action has lasted at least ticks.
     */
    private boolean done(int ticks) {
        return isFrameEnd() && timers[1] >= ticks;
    }

    /**
     * Moves within the camera section, the x limits and the depth band (GameState.canMoveBy and
     * isZInRange).
     */
    private void moveStep(int dx, int dz) {
        if (dx != 0 && GameState.canMoveBy(properties[3], dx)) {
            properties[3] += dx;
        }
        if (dz != 0 && GameState.isZInRange(properties[5] + dz)) {
            properties[5] += dz;
        }
    }

    /**
     * An enemy walks at the heroine and strikes once she is in reach; AI mode 1 waits until she
     * is within 120.
     */
    private void chase() {
        FighterActor hero = GameState.players[0];
        if (states[0] != 0) {
            return;
        }
        if (hero.states[0] >= 2 || (aiMode == 1 && Math.abs(hero.properties[3] - properties[3]) > 120)) {
            if (properties[2] == WALK) {
                rest();
            }
            return;
        }
        approach(hero.properties[3], hero.properties[5], true, isBoss() ? 2 : 3);
    }

    /**
     * Follow state 1: the companion fights the enemy nearest it within 160 of the heroine, or
     * keeps 40 behind her.
     */
    private void assist() {
        FighterActor hero = GameState.players[0];
        if (states[0] != 0) {
            return;
        }
        FighterActor target = null;
        for (int i = 0; i < GameState.enemies.length; i++) {
            FighterActor enemy = GameState.enemies[i];
            if (enemy.isReady() && Math.abs(enemy.properties[3] - hero.properties[3]) < 160
                    && (target == null || Math.abs(enemy.properties[3] - properties[3]) < Math.abs(target.properties[3] - properties[3]))) {
                target = enemy;
            }
        }
        if (target != null) {
            approach(target.properties[3], target.properties[5], true, 5);
        } else {
            approach(hero.properties[3] + (hero.properties[6] == 3 ? -40 : 40), hero.properties[5], false, 5);
        }
    }

    /**
     * Walks toward (x, z). In range, a fighter attacks when its cooldown allows; a follower
     * stops and faces the way the heroine faces.
     */
    private void approach(int x, int z, boolean fight, int speed) {
        int dx = x - properties[3];
        int dz = z - properties[5];
        int range = fight ? (properties[9] >> 1) + 20 : 24;
        if (Math.abs(dx) <= range && Math.abs(dz) <= 6) {
            if (properties[2] == WALK) {
                rest();
            }
            if (!fight) {
                properties[6] = GameState.players[0].properties[6];
            } else if (timers[2] <= 0) {
                properties[6] = (short) (dx < 0 ? 2 : 3);
                setAction(ATTACK1);
                timers[2] = 16 + GameEngine.randomInt(16);
            }
            return;
        }
        if (properties[2] != WALK) {
            setAction(WALK);
        }
        properties[11] = (short) (Math.abs(dx) <= range ? 0 : dx < 0 ? -speed : speed);
        properties[13] = (short) (dz == 0 ? 0 : dz < 0 ? -Math.min(2, -dz) : Math.min(2, dz));
        if (dx != 0) {
            properties[6] = (short) (dx < 0 ? 2 : 3);
        }
        params[0] = properties[6];
    }

    /**
     * The companion's melee: Collision only tests the heroine's attacks, so it strikes enemies
     * itself, once per swing.
     */
    private void strike() {
        int[] box = getAttackRect();
        if (box == null) {
            return;
        }
        for (int i = 0; i < GameState.enemies.length; i++) {
            FighterActor enemy = GameState.enemies[i];
            if (enemy.isActive() && enemy.isReady()) {
                int[] body = enemy.getBodyBox(false);
                if (Collision.overlaps(box, body) && Math.abs(box[4] - body[4]) <= 10) {
                    enemy.addDamage(getAttackInfo());
                    enemy.setHit(true);
                    clearHit();
                }
            }
        }
    }

    /**
     * A special strikes every enemy on screen once.
     */
    private void special() {
        int[] info = getAttackInfo();
        for (int i = 0; i < GameState.enemies.length; i++) {
            FighterActor enemy = GameState.enemies[i];
            if (enemy.isActive() && enemy.isReady() && GameState.isNearView(enemy.getBodyBox(false))) {
                enemy.addDamage(info);
                enemy.setHit(true);
            }
        }
    }

    public final void draw(Graphics graphics) {
        drawShadow(graphics, properties[9], 0);
        updateAndDraw(graphics);
        // updateAndDraw steps one frame per draw; a slower speed takes the step back.
        if (++animTick % animSpeed != 0) {
            frameCounter--;
        }
    }

    public final boolean isAttacking() {
        int action = properties[2];
        return action == ATTACK1 || action == ATTACK2 || action == ATTACK3 || action == JUMP_ATTACK || action == SPECIAL;
    }

    /**
     * {x, y, width, height, depth} of the swing in front of the fighter, or null when the frame
     * does not strike, the swing has already struck, or the action is a special (which strikes
     * by itself).
     */
    public final int[] getAttackRect() {
        if (!isAttacking() || properties[2] == SPECIAL) {
            return null;
        }
        int reach = getReach();
        if (reach <= 0) {
            // A gap between striking frames starts a new swing.
            flags[3] = false;
            return null;
        }
        if (flags[3]) {
            return null;
        }
        int[] rect = new int[5];
        rect[0] = properties[6] == 2 ? properties[3] - reach : properties[3];
        rect[1] = properties[5] + properties[4] - properties[10];
        rect[2] = reach;
        rect[3] = properties[10];
        rect[4] = properties[5];
        return rect;
    }

    /**
     * GameData.otherTables[set][action][frame] is the reach of that frame, 0 for a frame that
     * does not strike. Without a row for the action the whole swing reaches 30 past the body.
     */
    private int getReach() {
        int[][][] tables = GameData.otherTables;
        if (tables == null || properties[14] >= tables.length || properties[2] >= tables[properties[14]].length) {
            return (properties[9] >> 1) + 30;
        }
        if (frameCounter >= tables[properties[14]][properties[2]].length) {
            return 0;
        }
        return getAttackFrameIndex(properties[2]);
    }

    /**
     * {x, height, depth, facing, power, hit kind, 0, 0}. The combo's third step and the specials
     * knock down (kind 2). A special hits at three times the attack plus a tenth per point of its
     * bonusStats entry.
     */
    public final int[] getAttackInfo() {
        int action = properties[2];
        int power;
        if (action == SPECIAL) {
            int skill = states[1] < 0 || states[1] > 2 ? 0 : states[1];
            power = stats[4] * (30 + bonusStats[1 + skill]) / 10;
        } else {
            power = stats[4] * (action == ATTACK3 ? 16 : action == JUMP_ATTACK ? 14 : action == ATTACK2 ? 12 : 10) / 10;
        }
        if (properties[1] == 0 && GameEngine.randomInt(10) < bonusStats[0]) {
            power <<= 1;
        }
        return new int[]{properties[3], properties[4], properties[5], properties[6], power, action == ATTACK3 || action == SPECIAL ? 2 : 1, 0, 0};
    }

    /**
     * Takes info[4] less defence: power * 100 / (100 + defence), at least 1. The fighter turns to
     * the attacker and is pushed the way it faces (info[3]); kind 2 or more knocks down. After a
     * hit the heroine is safe for 15 ticks and an enemy for 3. At 0 HP it dies: an enemy counts
     * in the heroine's killCounts.
     */
    public final void addDamage(int[] info) {
        if (states[0] >= 2 || (stats[1] > 0 && timers[0] > 0)) {
            return;
        }
        stats[1] = (short) Math.max(0, stats[1] - Math.max(1, info[4] * 100 / (100 + stats[5])));
        int push = info[3] == 3 ? 4 : -4;
        properties[6] = (short) (info[3] == 3 ? 2 : 3);
        if (stats[1] <= 0 || info[5] >= 2) {
            setAction(DOWN);
            properties[11] = (short) (push << 1);
            properties[12] = -8;
        } else {
            setAction(HURT);
            properties[11] = (short) push;
        }
        timers[0] = kind == 0 ? 15 : 3;
        if (stats[1] <= 0) {
            states[0] = 2;
            if (kind == 1 && properties[1] < GameState.players[0].killCounts.length) {
                GameState.players[0].killCounts[properties[1]]++;
            }
        }
    }

    public final void setHit(boolean hit) {
        flags[0] = hit;
    }

    /**
     * A hit the heroine lands raises the combo, keeps it for 40 ticks and builds rage.
     */
    public final void setAttackHit(boolean hit) {
        flags[1] = hit;
        if (hit && kind == 0) {
            timers[10]++;
            timers[9] = 40;
            if (timers[10] > params[4]) {
                params[4] = timers[10];
            }
            addStat(2, 4);
        }
    }

    /**
     * The swing has struck; it strikes no more.
     */
    public final void clearHit() {
        flags[3] = true;
    }

    /**
     * Open to enemy attacks, traps and bullets.
     */
    public final boolean canCollide() {
        return isActive() && states[0] < 2 && timers[0] <= 0 && properties[2] != SPECIAL && properties[2] != DOWN && !GameState.demoMode;
    }

    /**
     * Can be struck: spawned, past its entry and not dying.
     */
    public final boolean isReady() {
        return isActive() && states[0] < 2 && properties[2] != ENTRY;
    }

    public final void setOnTrap(boolean onTrap) {
        flags[2] = onTrap;
    }

    /**
     * stats[i] += d, at least 0 and at most its limit stats[i + 10]. Experience fills levels: each
     * full bar raises the level, the limits and the attack and defence, gives a skill point and
     * queues event 13, which refills HP and shows the level-up notice.
     */
    public final void addStat(int i, int d) {
        int value = stats[i] + d;
        if (i == 6) {
            while (value >= stats[16] && stats[7] < stats[17]) {
                value -= stats[16];
                stats[7]++;
                stats[16] = (short) (stats[7] * 30);
                stats[11] += 10;
                stats[4] += 2;
                stats[5] += 1;
                counters[24]++;
                EventDispatcher.enqueue(13, 0, 0);
            }
        } else if (i > 0 && i < 9 && value > stats[i + 10]) {
            value = stats[i + 10];
        }
        stats[i] = (short) Math.max(0, value);
    }

    public final short getStat(int i) {
        return stats[i];
    }

    public final void setValue(int i, int value) {
        stats[i] = (short) value;
    }

    public final void setHp(int hp) {
        stats[1] = (short) hp;
    }

    /**
     * Changes the gold; callers check the price first.
     */
    public final void addGold(int d) {
        stats[8] = (short) (stats[8] + d);
    }

    public final void setCounter(byte value, int i) {
        counters[i] = value;
    }

    /**
     * Back in town after a result: full HP, action a, and the best combo starts again.
     */
    public final void restore(int action) {
        stats[1] = stats[11];
        params[4] = 0;
        setAction(action);
    }

    /**
     * Raises stat by value (event 13: HP by its maximum, a full heal).
     */
    public final void beginEffect(int stat, int value) {
        addStat(stat, value);
    }

    /**
     * dir 0 -z, 1 +z, 2 left, 3 right; only 2 and 3 turn the fighter. record keeps dir as the
     * move direction the camera follows.
     */
    public final void setFacing(int dir, boolean record) {
        if (dir >= 2) {
            properties[6] = (short) dir;
        }
        if (record) {
            params[0] = dir;
        }
    }

    public final void setVelocity(int vx, int vy, int vz) {
        properties[11] = (short) vx;
        properties[12] = (short) vy;
        properties[13] = (short) vz;
    }

    /**
     * Draws per animation frame until the next action.
     */
    public final void setAnimSpeed(int speed) {
        animSpeed = speed;
    }

    public final boolean isActionDone() {
        return isFrameEnd();
    }

    public final boolean isStill() {
        return properties[11] == 0 && properties[13] == 0;
    }

    /**
     * Keeps the fighter on screen; true when the screen edge pushed it.
     */
    public final boolean clampToField() {
        int min = GameState.cameraX + (properties[9] >> 1);
        int max = GameState.cameraX + GameState.screenWidth - (properties[9] >> 1);
        if (properties[3] < min) {
            properties[3] = (short) min;
            return true;
        }
        if (properties[3] > max) {
            properties[3] = (short) max;
            return true;
        }
        return false;
    }

    /**
     * Carried along by the scrolling camera.
     */
    public final void moveByMode() {
        properties[3] += GameState.scrollX;
    }

    /**
     * Carried by a platform: lane 0 moves the height, others the depth.
     */
    public final void moveBy(int dx, int d, int lane) {
        properties[3] += dx;
        if (lane == 0) {
            properties[4] += d;
        } else {
            properties[5] += d;
        }
    }

    /**
     * The heroine's input. 51 walks (dir 0 -z, 1 +z, 2 left, 3 right), 52 jumps left or right,
     * 53 attacks (a press during a swing chains the combo; in the air a jump attack), 54 (key 7)
     * plays the special 3/0 for half a full gauge. 50 and the soft keys stop a walk.
     */
    public final void performAction(byte command, byte dir, int button) {
        if (states[0] >= 2) {
            return;
        }
        int current = properties[2];
        switch (command) {
            case 51:
                if (states[0] == 0) {
                    walk(dir == 2 ? -6 : dir == 3 ? 6 : 0, dir == 0 ? -4 : dir == 1 ? 4 : 0, dir, false);
                }
                break;
            case 52:
                if (states[0] == 0) {
                    setAction(JUMP);
                    setFacing(dir, true);
                    properties[11] = (short) (dir == 2 ? -5 : 5);
                }
                break;
            case 53:
                if (current == JUMP) {
                    setAction(JUMP_ATTACK);
                } else if (states[0] == 0) {
                    hitCount = 0;
                    comboQueued = 0;
                    setAction(ATTACK1);
                } else if (current == ATTACK1 || current == ATTACK2) {
                    comboQueued = 1;
                }
                break;
            case 54:
                if (states[0] == 0 && stats[2] >= stats[12] >> 1) {
                    stats[2] -= stats[12] >> 1;
                    changeAction(SPECIAL, (byte) 0);
                }
                break;
            default:
                if (states[0] == 0) {
                    properties[11] = 0;
                    properties[13] = 0;
                    if (current == WALK) {
                        rest();
                    }
                }
                break;
        }
    }

    /**
     * Input on map 2: 51 walks in eight directions (5 left-up, 6 left-down, 7 right-up, 8
     * right-down) and keeps the stance; 55 (key 9) plays the special 3/1 on a full gauge. The
     * rest is as performAction.
     */
    public final void performCombatMapAction(byte command, byte dir) {
        if (command == 51) {
            if (states[0] == 0) {
                int dx = dir == 3 || dir == 7 || dir == 8 ? 6 : dir == 2 || dir == 5 || dir == 6 ? -6 : 0;
                walk(dx, dir == 1 || dir == 6 || dir == 8 ? 4 : dir == 0 || dir == 5 || dir == 7 ? -4 : 0, dx > 0 ? 3 : dx < 0 ? 2 : dir, true);
            }
        } else if (command == 55) {
            if (states[0] == 0 && stats[2] >= stats[12]) {
                stats[2] = 0;
                changeAction(SPECIAL, (byte) 1);
            }
        } else {
            performAction(command, dir, 0);
        }
    }

    private void walk(int dx, int dz, int dir, boolean keepStance) {
        if (properties[2] != WALK && !(keepStance && properties[2] == STANCE)) {
            setAction(WALK);
        }
        setFacing(dir, true);
        properties[11] = (short) dx;
        properties[13] = (short) dz;
    }

    /**
     * Bosses (types 12 and 15, which get the HUD bar): their death ends the stage.
     */
    public final boolean isBoss() {
        return properties[1] == 12 || properties[1] == 15;
    }

    /**
     * Spawned and not yet gone. A dying enemy still counts, so its generator waits for the death
     * event before respawning it.
     */
    public final boolean isAlive() {
        return isActive();
    }
}
