/*
 * MakeRes: writes every resource file the game opens under /res: the binary data tables of
 * res/data/, plain placeholder pictures and three silent MIDI files.
 *
 * Run it from the project root with a desktop JDK (11 or later runs a single source file):
 *
 *     java tools/MakeRes.java src/main/resources/res
 *
 * The argument is the res folder; it is created when missing and existing files are replaced.
 * Each data file is written in exactly the order and widths its loader reads (GameData,
 * TaskManager and StageScene); the comment above each writer names that loader. Texts are kept
 * as Unicode escapes, so the file compiles the same under any locale; a comment next to each
 * gives its meaning.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class MakeRes {

    static File root;

    public static void main(String[] args) throws IOException {
        root = new File(args.length > 0 ? args[0] : "src/main/resources/res");
        writeData();
        writeTexts();
        writeTasks();
        writeMusic();
        writePictures();
        System.out.println("resources written to " + root);
    }

    // ---------------------------------------------------------------------------------------
    // Writers. A count or value width is given in bytes: 1 writeByte, 2 writeShort, 4 writeInt.

    interface Body {
        void write(DataOutputStream o) throws IOException;
    }

    static void file(String path, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        body.write(o);
        o.flush();
        save(path, bytes.toByteArray());
    }

    static void save(String path, byte[] data) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    static void num(DataOutputStream o, int width, int v) throws IOException {
        if (width == 1) {
            o.writeByte(v);
        } else if (width == 2) {
            o.writeShort(v);
        } else {
            o.writeInt(v);
        }
    }

    /** One-level list: count, then the values. */
    static void list(DataOutputStream o, int cw, int vw, int[] t) throws IOException {
        num(o, cw, t.length);
        for (int v : t) {
            num(o, vw, v);
        }
    }

    /** Two-level table with no flags: row count, then each row as a list. */
    static void rows(DataOutputStream o, int cw, int lw, int vw, int[][] t) throws IOException {
        num(o, cw, t.length);
        for (int[] r : t) {
            list(o, lw, vw, r);
        }
    }

    /** Flagged two-level table (F2): row count, one flag byte per row (1 = null row), then rows. */
    static void flagged(DataOutputStream o, int cw, int lw, int vw, int[][] t) throws IOException {
        num(o, cw, t.length);
        for (int[] r : t) {
            o.writeByte(r == null ? 1 : 0);
        }
        for (int[] r : t) {
            if (r != null) {
                list(o, lw, vw, r);
            }
        }
    }

    /** Three-level table (L3): every count has width cw. */
    static void l3(DataOutputStream o, int cw, int vw, int[][][] t) throws IOException {
        num(o, cw, t.length);
        for (int[][] r : t) {
            rows(o, cw, cw, vw, r);
        }
    }

    /** Four-level table: every count has width cw. */
    static void l4(DataOutputStream o, int cw, int vw, int[][][][] t) throws IOException {
        num(o, cw, t.length);
        for (int[][][] r : t) {
            l3(o, cw, vw, r);
        }
    }

    /** String table: row count, then each row as a short count and that many UTF strings. */
    static void strings(DataOutputStream o, String[][] t) throws IOException {
        o.writeShort(t.length);
        for (String[] r : t) {
            words(o, r);
        }
    }

    static void words(DataOutputStream o, String[] r) throws IOException {
        o.writeShort(r.length);
        for (String s : r) {
            o.writeUTF(s);
        }
    }

    // Small table builders.

    static int[][] repeat(int n, int[] row) {
        int[][] t = new int[n][];
        for (int i = 0; i < n; i++) {
            t[i] = row.clone();
        }
        return t;
    }

    static int[][][] repeat(int n, int[][] rows) {
        int[][][] t = new int[n][][];
        for (int i = 0; i < n; i++) {
            t[i] = new int[rows.length][];
            for (int j = 0; j < rows.length; j++) {
                t[i][j] = rows[j].clone();
            }
        }
        return t;
    }

    static int[] zeros(int n) {
        return new int[n];
    }

    static int[] join(int[]... parts) {
        int n = 0;
        for (int[] p : parts) {
            n += p.length;
        }
        int[] r = new int[n];
        n = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    // ---------------------------------------------------------------------------------------
    // Sprite sets (resources.md section 3): the order in every file is regions, frames, anims.
    // A region is {x, y, w, h} in image 0; a frame is {imageId 0, region 1, dx, dy}; an anim is a
    // list of frame indexes per action. Every anim here repeats frame 0, so an action lasts a few
    // ticks before it counts as finished.

    /** Small sprite: a 16x16 square in the top-left corner of image 0, standing on its point. */
    static final int[] SMALL = {0, 0, 16, 16};
    static final int[] SMALL_AT = {-8, -16};
    /** Figure: a 24x40 block of image 0 (blocks start at x 0, 32 and 64), feet on the point. */
    static final int[] FIGURE_AT = {-12, -40};

    static int[] figure(int block) {
        return new int[] {block * 32 + 4, 4, 24, 40};
    }

    static int[][][] regions(int[][] perSet) {
        int[][][] t = new int[perSet.length][][];
        for (int i = 0; i < perSet.length; i++) {
            t[i] = new int[][] {perSet[i]};
        }
        return t;
    }

    static int[][][] frames(int sets, int[] at) {
        return repeat(sets, new int[][] {{0, 1, at[0], at[1]}});
    }

    static int[][][] anims(int sets, int actions, int length) {
        return repeat(sets, repeat(actions, zeros(length)));
    }

    // ---------------------------------------------------------------------------------------
    // Maps. Scene = map id (SceneMap.sceneModes has 16 entries). Map 0 is the city, map 1 the
    // start map, map 2 the self-scrolling map, map 3 the field every world node leads to; maps
    // 4 to 15 repeat map 3 so that any of them loads.

    static final int SCENES = 16;
    static final int MAP_W = 960;
    /** Per-map rows indexed by map id or world node + 3 (Door.variants, roleKeyTable). */
    static final int ROWS = 33;
    /** The field map of every world node from 5 up. */
    static final int FIELD = 3;

    /** Door record {type 0, x, height, z, w, h, target map (-1 = world map), spawn}. */
    static int[] exitTo(int map) {
        return new int[] {0, 930, 0, 400, 60, 400, map, 0};
    }

    // ---------------------------------------------------------------------------------------
    // Enemies. A record is 12 shorts (enemyInfoSkip's stride): {type, kind (1 = placed at x),
    // generator (1 = count spawns, 2 = endless), count, x, height, z, ai, 0, threshold (spawns
    // once the right screen edge passes it), level, 0}. Type 1 is a bandit, type 2 a wolf.

    static final int STRIDE = 12;

    static int[] foe(int type, int gen, int count, int x, int z, int level) {
        return new int[] {type, 1, gen, count, x, 0, z, 0, 0, x - 240, level, 0};
    }

    /** enemyInfo blocks, picked by a task's subs value. */
    static final int[][][] BLOCKS = {
        // 0: two bandits
        {foe(1, 1, 1, 360, 200, 1), foe(1, 1, 1, 520, 220, 1)},
        // 1: bandits and a wolf that keep coming back (for collecting drops)
        {foe(1, 2, 0, 360, 200, 1), foe(2, 2, 0, 560, 220, 1)},
        // 2: two bandits and a wolf
        {foe(1, 1, 1, 360, 200, 1), foe(2, 1, 1, 520, 220, 1), foe(1, 1, 1, 680, 205, 1)},
        // 3: two bandits and two wolves
        {foe(1, 1, 1, 360, 200, 2), foe(1, 1, 1, 480, 225, 2), foe(2, 1, 1, 600, 210, 2),
            foe(2, 1, 1, 720, 220, 2)},
        // 4: endless bandits and wolves (for the hold-out task)
        {foe(1, 2, 0, 360, 200, 2), foe(2, 2, 0, 560, 220, 2)},
    };

    /** Map 1's enemies, the records of demo 0: placed by the demo, never respawned. */
    static final int[][] START_FOES = {foe(1, 1, 0, 250, 200, 1), foe(1, 1, 0, 290, 220, 1)};

    /** Drops per enemy type: goods types 25/26 gold, 27/28 health, 0-10 materials, -1 none. */
    static final int[] BANDIT_DROPS = {25, 27, 0, 0, 5, 8, 1};
    static final int[] WOLF_DROPS = {26, 28, 2, 2, 1, 9, 10};

    // ---------------------------------------------------------------------------------------
    // City walkers (ActorWalker placement {type, x, height, z, vx, vy, vz, threshold, draw 3}).
    // GameState.drawMapLabel reads records 0 to 5 in this order: 10 blacksmith, 9 task board,
    // 11 tailor, 12 merchant, 13 slot machine, 20 teleporter.

    static int[] walker(int type, int x, int z, int threshold) {
        return new int[] {type, x, 0, z, 0, 0, 0, threshold, 3};
    }

    static final int[][] CITY_WALKERS = {
        walker(10, 180, 560, 0), walker(9, 330, 560, 0), walker(11, 480, 560, 0),
        walker(12, 630, 560, 0), walker(13, 780, 560, 0), walker(20, 900, 560, 0),
    };

    /** The goal post of a "reach the end" task: type 15 turns the task on at x >= 860. */
    static final int[] GOAL_POST = walker(15, 900, 209, 860);

    // ---------------------------------------------------------------------------------------
    // /res/data/*

    static void writeData() throws IOException {
        // GameData.loadCoreData: otherTables, extraTables, stageTables, byteTables, flagTables,
        // offsets, kindTables, countTables (all int counts).
        final int[][][] doors = new int[ROWS][][];
        for (int i = 0; i < ROWS; i++) {
            doors[i] = new int[0][];
        }
        doors[1] = new int[][] {exitTo(2)};          // map 1: exit to map 2
        doors[2] = new int[][] {exitTo(0)};          // map 2: exit to the city (a new game's
                                                     // way there: maps 1 and 2 refuse teleport)
        for (int node = 5; node < 30; node++) {
            doors[node + 3] = new int[][] {exitTo(-1)}; // world node maps: exit to the world map
        }
        file("data/otherData", o -> {
            l3(o, 4, 4, new int[0][][]);                     // no reach tables: every swing
                                                             // reaches 30 past the body
            l3(o, 4, 4, doors);                              // door variants [map 1, 2 | node
            l3(o, 4, 4, doors);                              // + 3], the same in both tables
            rows(o, 4, 4, 1, new int[0][]);           // byte, flag, offset, kind and count
            rows(o, 4, 4, 4, new int[0][]);           // tables: no reader, left empty
            list(o, 4, 4, zeros(0));
            rows(o, 4, 4, 4, new int[0][]);
            rows(o, 4, 4, 4, new int[0][]);
        });

        // GameData.loadMapData, read on every SceneMap.loadScene.
        final int[][] tiles = new int[SCENES][];
        final int[][] palette = new int[SCENES][];
        final int[][] ground = new int[SCENES][];
        final int[] size = new int[SCENES * 2];
        final int[][] props = new int[SCENES][];
        final int[][] scenery = new int[SCENES][];
        for (int s = 0; s < SCENES; s++) {
            if (s == 0) {
                tiles[s] = new int[] {2};            // /res/map/ground2.png, drawn centred
                palette[s] = new int[] {2, 0};       // /res/map/back2.png, roll row 0
                ground[s] = new int[] {2, 0, 500};
                size[0] = MAP_W;
                size[1] = 720;
            } else {
                tiles[s] = new int[] {1};            // /res/map/ground1.png, tiled
                palette[s] = new int[] {1, 0};       // /res/map/back1.png, roll row 0
                ground[s] = new int[] {1, 0, 160, 1, 240, 160, 1, 480, 160, 1, 720, 160};
                size[s * 2] = MAP_W;
                size[s * 2 + 1] = s == 1 ? 368 : 320;
                props[s] = new int[] {1};            // picture 1: /res/city/1.png on map 1,
                scenery[s] = new int[] {1, 480, 200, 0, 0, -1}; // /res/map/1.png elsewhere
            }
        }
        final int[][] noRow = new int[SCENES][];
        final int[][][] empty = new int[SCENES][0][];
        file("data/mapbase", o -> {
            flagged(o, 4, 2, 2, tiles);
            rows(o, 4, 2, 2, palette);
            flagged(o, 4, 2, 2, ground);
            list(o, 4, 2, zeros(0));
            list(o, 4, 2, size);
            rows(o, 4, 2, 2, repeat(SCENES, new int[] {0, MAP_W}));  // section edges
            flagged(o, 4, 2, 2, props);
            flagged(o, 4, 2, 2, noRow);              // no animated scenery
            flagged(o, 4, 2, 2, scenery);
            l3(o, 2, 4, empty);                      // hotspot, sprite, light, layer tables
            l3(o, 2, 4, empty);
            l3(o, 2, 4, empty);
            l3(o, 2, 4, empty);
            // One roll row: y 0..4, speed 5..9, x 10..14, layer flag 15..19, scroll flag 20..24.
            flagged(o, 4, 2, 2, new int[][] {join(zeros(5), new int[] {1, 1, 1, 1, 1}, zeros(15))});
        });

        // GameData.loadEnemySkip: stride, then the byte offset of each block in enemyInfo.
        final int[] offsets = new int[BLOCKS.length];
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        DataOutputStream io = new DataOutputStream(info);
        for (int b = 0; b < BLOCKS.length; b++) {
            offsets[b] = io.size();
            list(io, 4, 2, join(BLOCKS[b]));
        }
        file("data/enemyInfoSkip", o -> {
            o.writeShort(STRIDE);
            list(o, 4, 4, offsets);
        });
        save("data/enemyInfo", info.toByteArray());

        // GameData.loadActorData: 49 sets; player 0 and companion 16 get their own colour.
        final int[][] actorRegions = repeat(49, figure(2));
        actorRegions[0] = figure(0);
        actorRegions[16] = figure(1);
        file("data/actor", o -> {
            l3(o, 4, 2, regions(actorRegions));
            l3(o, 4, 2, frames(49, FIGURE_AT));
            l3(o, 4, 2, anims(49, 32, 4));      // actions 0-15 are used
        });

        // GameData.loadWeaponData: 10 sets, then an empty weaponCounts (byte count 0).
        file("data/weaponBase", o -> {
            l3(o, 2, 2, regions(repeat(10, SMALL)));
            l3(o, 2, 2, frames(10, SMALL_AT));
            l3(o, 2, 2, anims(10, 32, 4));
            rows(o, 1, 1, 4, new int[0][]);
        });

        // GameData.loadNpcData: 21 sets (walker type = set), then placements per map 0 / node.
        final int[][] npcRegions = repeat(21, figure(0));
        npcRegions[20] = figure(1);
        for (int t = 15; t <= 19; t++) {
            npcRegions[t] = figure(2);
        }
        final int[][][] placements = new int[ROWS][0][];
        placements[0] = CITY_WALKERS;
        for (int n = 5; n < 30; n++) {
            if (TASKS[n].kind == REACH) {
                placements[n] = new int[][] {GOAL_POST};
            }
        }
        file("data/npcBase", o -> {
            l3(o, 2, 2, regions(npcRegions));
            l3(o, 2, 2, frames(21, FIGURE_AT));
            l3(o, 2, 2, anims(21, 4, 1));
            l3(o, 2, 2, placements);
        });

        // GameData.loadTrapData: 23 trap sets, then the trap layouts per map: none.
        file("data/trapBase", o -> {
            l3(o, 2, 2, regions(repeat(23, SMALL)));
            l3(o, 2, 2, frames(23, SMALL_AT));
            l3(o, 2, 2, anims(23, 8, 4));
            l3(o, 2, 2, new int[ROWS][0][]);
        });

        // GameData.loadBulletData: 23 sets (25 actions: Actor.init takes an anim index < 25),
        // then per type a hit box {dx, dy, w, h} (shorts), hit info {power, kind, 0, 0} and a
        // start offset {dx, dy} (bytes).
        file("data/bulletBase", o -> {
            l3(o, 2, 2, regions(repeat(23, SMALL)));
            l3(o, 2, 2, frames(23, SMALL_AT));
            l3(o, 2, 2, anims(23, 25, 4));
            rows(o, 1, 1, 2, repeat(23, new int[] {-8, -16, 16, 16}));
            rows(o, 1, 1, 1, repeat(23, new int[] {8, 1, 0, 0}));
            rows(o, 1, 1, 1, repeat(23, new int[] {0, 0}));
        });

        // GameData.loadGoodsData: drops per enemy type (byte table), then one scenery animation
        // set (regions, frames, frame sequence) that no map uses.
        final int[][] drops = repeat(50, new int[] {25, 27});
        drops[1] = BANDIT_DROPS;
        drops[2] = WOLF_DROPS;
        file("data/goodsInfo", o -> {
            rows(o, 1, 1, 1, drops);
            l3(o, 2, 2, regions(repeat(1, SMALL)));
            l3(o, 2, 2, frames(1, SMALL_AT));
            rows(o, 1, 1, 1, new int[][] {{0}});
        });

        // GameData.loadEffectData: 25 sets, int counts.
        file("data/effect", o -> {
            l3(o, 4, 2, regions(repeat(25, SMALL)));
            l3(o, 4, 2, frames(25, SMALL_AT));
            l3(o, 4, 2, anims(25, 8, 4));
        });

        // StageScene.run: four empty picture blocks, then the frame lists (monsterAttri: one action
        // showing frame 0 in each of the 18 sets) and the spawn list (makeInfo, one group per set:
        // {slot, x, y, depth, draw mode, lifetime, action, tick}). A figure of set 0 slides in from
        // the right at tick 6 and leaves after tick 26; one of set 14 walks in from the left at
        // tick 95 and leaps off to the upper right after tick 124.
        final int[][][] spawns = new int[15][0][];
        spawns[0] = new int[][] {{0, 300, 200, 0, 3, 0, 0, 6}};
        spawns[14] = new int[][] {{0, -40, 220, 0, 3, 0, 0, 95}};
        file("data/cg", o -> {
            for (int i = 0; i < 4; i++) {
                o.writeInt(0);
            }
            l3(o, 4, 2, repeat(18, new int[][] {{0}}));
            l3(o, 4, 2, spawns);
        });

        writeDemos();
    }

    // ---------------------------------------------------------------------------------------
    // GameData.loadDemoData. 46 demos. Demo 0 plays once per visit to map 1 (initScene clears its
    // flag on entry) when the heroine reaches x 120: the heroine stops, the companion walks up to
    // x 100 and stops, the two-part dialog 0 (its second part two pages long), a pause, then the
    // fade-out; it also places map 1's two bandits. Demo 7 (started by TaskManager while task 5
    // runs in the city) shows dialog 7. The rest end at once. Script steps are {opcode, param, x
    // or facing, y, direction, ticks}: 101 waits the last value in ticks, 0 stands facing, 1
    // walks until x passes in the direction (3 is +x), -n shows dialog n-1, 104 waits for ever
    // (the companion's script); a step 0 only waits, and the heroine's last step starts the
    // fade-out.

    static final int DEMOS = 46;

    static int[] pause(int ticks) {
        return new int[] {101, 0, 0, 0, 0, ticks};
    }

    static int[] stand(int facing) {
        return new int[] {0, 0, facing, 0, 0};
    }

    static int[] dialog(int n) {
        return new int[] {-(n + 1), 0, 0, 0, 0};
    }

    static void writeDemos() throws IOException {
        final int[][] points = new int[ROWS][0];
        points[1] = new int[] {120, 0, 0};           // map 1: demo 0 at x 120..169

        final int[][][][] roles = new int[2][DEMOS][][];
        final int[][][][] foes = new int[DEMOS][0][][];
        final int[][] foeData = new int[DEMOS][0];
        for (int d = 0; d < DEMOS; d++) {
            roles[0][d] = new int[][] {pause(1)};
            roles[1][d] = new int[][] {{104, 0, 0, 0, 0}};
        }
        roles[0][0] = new int[][] {pause(1), stand(3), pause(12), dialog(0), pause(4), pause(2)};
        roles[1][0] = new int[][] {pause(1), {1, 0, 100, 0, 3}, stand(3), {104, 0, 0, 0, 0}};
        roles[0][7] = new int[][] {pause(2), dialog(7), pause(2)};
        foeData[0] = join(START_FOES);
        // Each demo enemy waits on a step that never ends (direction 9 is none).
        foes[0] = repeat(START_FOES.length, new int[][] {{1, 0, 0, 0, 9}});

        file("data/demoBase", o -> {
            rows(o, 1, 1, 2, points);                        // demo points per map
            rows(o, 1, 1, 2, repeat(DEMOS, new int[] {-1}));  // keep the companion in place
            l4(o, 2, 4, roles);                              // heroine, companion scripts
            flagged(o, 1, 1, 2, foeData);                    // enemy records per demo
            l4(o, 2, 4, foes);                               // enemy scripts
            l4(o, 2, 4, new int[DEMOS][0][][]);              // no demo walkers
            l3(o, 2, 2, new int[DEMOS][0][]);                // no demo walker placements
        });
    }

    // ---------------------------------------------------------------------------------------
    // Texts: GameData.loadStringData (StringData) and loadLoadData (loadData).

    static void writeTexts() throws IOException {
        final String[][] table = new String[17][];
        // menu caption: its width places the carousel arrows
        table[0] = new String[] {"\u5de6\u53f3\u952e\u9009\u83dc\u5355"};
        table[1] = new String[] {HELP};
        table[2] = new String[] {
            "2/8\u952e \u4e0a\u4e0b\u79fb\u52a8",  // 2/8: move up/down
            "4/6\u952e \u5de6\u53f3\u79fb\u52a8",  // 4/6: move left/right
            "1/3\u952e \u5411\u5de6/\u5411\u53f3\u8df3",  // 1/3: jump left/right
            "5\u952e \u653b\u51fb",  // 5: attack
            "9\u952e \u6012\u6c14\u6ee1\u65f6\u653e\u5927\u62db",  // 9: special when rage is full
            "0\u952e \u6012\u6c14\u6ee1\u65f6\u540c\u4f34\u7edd\u62db",  // 0: partner special
            "\u5de6\u8f6f\u952e \u6253\u5f00\u83dc\u5355",  // left soft key: menu
            "\u53f3\u8f6f\u952e \u8fd4\u56de",  // right soft key: back
        };
        table[3] = new String[] {
            "\u6bcf\u6b21\u82b1\u8d39200\u91d1\u5e01",  // each spin costs 200 gold
            "\u63095\u952e\u8f6c\u52a8\u8f6c\u8f6e",  // 5 spins the reels
            "\u518d\u63095\u952e\u4f9d\u6b21\u505c\u4e0b",  // 5 again stops them one by one
            "\u4e09\u4e2a\u56fe\u6848\u76f8\u540c\u5373\u4e2d\u5956",  // three alike wins
            "\u4e0d\u4e2d\u5956\u9000\u8fd830\u91d1\u5e01",  // a loss refunds 30 gold
            "\u53f3\u8f6f\u952e\u79bb\u5f00",  // right soft key leaves
        };
        for (int i = 4; i < 15; i++) {
            table[i] = new String[] {""};
        }
        table[15] = LABELS;
        table[16] = new String[DEMOS];
        for (int d = 0; d < DEMOS; d++) {
            table[16][d] = "0a0\u7ee7\u7eed\u524d\u8fdb\u5427\u3002\n";  // Let's keep going.
        }
        // Dialog segments: side digit, portrait letter, digit, text, newline. Demo 0: "This is
        // outside the city; someone seems to block the road." / "Careful, bandits! They block the
        // road out of the city, and the merchants dare not pass here any more. Let's drive them
        // off together, then look further on." Demo 7: "The teleporter in the city can take us to
        // the task places." Dialog 31: "Let's clear the enemies around here first."
        table[16][0] = "0a0\u8fd9\u91cc\u5c31\u662f\u57ce\u5916\u4e86\uff0c\u524d\u9762\u597d\u50cf\u6709\u4eba\u62e6\u8def\u3002\n"
                     + "1b0\u5c0f\u5fc3\uff0c\u662f\u5c71\u8d3c\uff01\u4ed6\u4eec\u62e6\u4f4f\u4e86\u51fa\u57ce\u7684\u5927\u8def\uff0c\u5546\u4eba\u4eec\u90fd\u4e0d\u6562\u4ece\u8fd9\u91cc\u8d70\u4e86\u3002\u6211\u4eec\u4e00\u8d77\u628a\u4ed6\u4eec\u6253\u8dd1\uff0c\u518d\u53bb\u524d\u9762\u770b\u770b\u5427\u3002\n";
        table[16][7] = "0a0\u57ce\u91cc\u7684\u4f20\u9001\u5e08\u80fd\u9001\u6211\u4eec\u53bb\u4efb\u52a1\u5730\u70b9\u3002\n";
        table[16][31] = "0a0\u5148\u628a\u8fd9\u4e00\u5e26\u7684\u654c\u4eba\u6e05\u7406\u5e72\u51c0\u5427\u3002\n";
        file("data/StringData", o -> strings(o, table));

        final String[][] steps = new String[LOADING.length][];
        for (int i = 0; i < LOADING.length; i++) {
            steps[i] = new String[] {LOADING[i]};
        }
        file("data/loadData", o -> strings(o, steps));
    }

    /**
     * Help screen text, wrapped at 220 pixels; a newline ends a line. Controls: 2/8 up and down,
     * 4/6 left and right, 1/3 jump left and right, 5 attack (press again for a combo, in the air
     * for a jump attack), 9 the special and 0 the partner's special at full rage, left soft key
     * the menu. How to play: talk to the people of the city to take tasks and buy weapons, armour
     * and items; tasks give gold, experience and materials, and after a level-up skills can be
     * raised in the menu; with a task taken, the teleporter leads to its place.
     */
    static final String HELP =
        "\u3010\u64cd\u4f5c\u3011\n"
        + "2\u952e\u30018\u952e\uff1a\u4e0a\u4e0b\u79fb\u52a8\n"
        + "4\u952e\u30016\u952e\uff1a\u5de6\u53f3\u79fb\u52a8\n"
        + "1\u952e\u30013\u952e\uff1a\u5411\u5de6\u3001\u5411\u53f3\u8df3\u8dc3\n"
        + "5\u952e\uff1a\u653b\u51fb\uff0c\u8fde\u6309\u53ef\u8fde\u51fb\uff0c\u7a7a\u4e2d\u63095\u952e\u8df3\u8dc3\u653b\u51fb\n"
        + "9\u952e\uff1a\u6012\u6c14\u6ee1\u65f6\u53d1\u52a8\u5927\u62db\n"
        + "0\u952e\uff1a\u6012\u6c14\u6ee1\u65f6\u540c\u4f34\u53d1\u52a8\u7edd\u62db\n"
        + "\u5de6\u8f6f\u952e\uff1a\u6253\u5f00\u83dc\u5355\n"
        + "\u3010\u73a9\u6cd5\u3011\n"
        + "\u5728\u51e4\u9e23\u57ce\u548c\u5c45\u6c11\u4ea4\u8c08\uff0c\u53ef\u4ee5\u63a5\u53d7\u4efb\u52a1\u3001\u8d2d\u4e70\u6b66\u5668\u3001\u62a4\u7532\u548c\u9053\u5177\u3002\n"
        + "\u5b8c\u6210\u4efb\u52a1\u80fd\u5f97\u5230\u91d1\u5e01\u3001\u7ecf\u9a8c\u548c\u6750\u6599\uff0c\u5347\u7ea7\u540e\u53ef\u4ee5\u5728\u83dc\u5355\u4e2d\u63d0\u5347\u6280\u80fd\u3002\n"
        + "\u63a5\u53d7\u4efb\u52a1\u540e\u627e\u4f20\u9001\u5e08\uff0c\u5c31\u80fd\u524d\u5f80\u4efb\u52a1\u5730\u70b9\u3002";

    /** stringTable[15], read by GameScreen.getText. */
    static final String[] LABELS = {
        "\u65b0\u6e38\u620f",  // 0 new game
        "\u7ee7\u7eed\u6e38\u620f",  // 1 continue
        "\u9000\u51fa\u6e38\u620f",  // 2 quit game
        "\u6e38\u620f\u8bbe\u7f6e",  // 3 settings
        "\u6e38\u620f\u8bbe\u7f6e",  // 4 settings screen title
        "\u80cc\u666f\u97f3\u4e50",  // 5 background music
        "\u5f00\u542f",  // 6 on
        "\u5173\u95ed",  // 7 off
        "\u786e\u5b9a",  // 8 OK
        "\u8fd4\u56de",  // 9 back (right soft key)
        "\u6e38\u620f\u5e2e\u52a9",  // 10 help screen title
        "\u5173\u4e8e\u6e38\u620f",  // 11 about screen title
        "\u662f",  // 12 yes
        "\u5426",  // 13 no
        "\u63d0\u793a",  // 14 notice page title
        "\u63095\u952e\u7ee7\u7eed",  // 15 press 5 to continue
        "\u6309\u53f3\u8f6f\u952e",  // 16 press the right soft key
        "\u8fd4\u56de\u4e3b\u83dc\u5355",  // 17 to return to the main menu
        "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f",  // 18 quit the game?
        "\u65b0\u6e38\u620f\u5c06\u8986\u76d6\u8bb0\u5f55",  // 19 a new game overwrites the save
        "\u8f7d\u5165\u4e2d\u2026\u2026",  // 20 loading
        "\u91d1\u5e01\u4e0d\u8db3",  // 21 not enough gold
        "\u6750\u6599\u4e0d\u8db3",  // 22 not enough materials
        "\u8d2d\u4e70\u6210\u529f",  // 23 bought
        "\u4efb\u52a1\u5b8c\u6210",  // 24 task complete
        "\u63a5\u53d7\u4efb\u52a1",  // 25 accept task
        "\u4eba\u7269\u7b49\u7ea7\u63d0\u5347",  // 26 level up
        "\u6280\u80fd\u7b49\u7ea7\u63d0\u5347",  // 27 skill level up
        "\u6b64\u529f\u80fd\u5c1a\u672a\u5f00\u542f",  // 28 not available yet
        "\u6e38\u620f\u6682\u505c",  // 29 paused
        "\u7ee7\u7eed",  // 30 resume
        "\u72b6\u6001",  // 31 status
        "\u6280\u80fd",  // 32 skills
        "\u88c5\u5907",  // 33 equipment
        "\u4efb\u52a1",  // 34 tasks
        // 35 press any key to go on (after an interruption)
        "\u6309\u4efb\u610f\u952e\u7ee7\u7eed\u6e38\u620f",
        "\u7cfb\u7edf",  // 36 system
        "\u6ca1\u6709\u6e38\u620f\u8bb0\u5f55",  // 37 no saved game
    };

    /** loadData rows: one label per loading step. */
    static final String[] LOADING = {
        "\u8f7d\u5165\u5730\u56fe",  // loading the map
        "\u8f7d\u5165\u4eba\u7269",  // the characters
        "\u8f7d\u5165\u6b66\u5668",  // the weapons
        "\u8f7d\u5165\u654c\u4eba",  // the enemies
        "\u8f7d\u5165\u5c45\u6c11",  // the townsfolk
        "\u8f7d\u5165\u5267\u60c5",  // the story
        "\u8f7d\u5165\u673a\u5173",  // the traps
        "\u8f7d\u5165\u7269\u54c1",  // the items
        "\u8f7d\u5165\u7279\u6548",  // the effects
        "\u8f7d\u5165\u5b50\u5f39",  // the shots
        "\u8f7d\u5165\u573a\u666f\u56fe\u7247",  // the scene pictures
        "\u8f7d\u5165\u4eba\u7269\u56fe\u7247",  // the character pictures
        "\u8f7d\u5165\u754c\u9762\u56fe\u7247",  // the screen pictures
        "\u51c6\u5907\u5b8c\u6bd5",  // ready
    };

    // ---------------------------------------------------------------------------------------
    // Tasks: TaskManager.reset (task) and loadExistData (taskallexistdata). Task n belongs to
    // world node n. Tasks 0 to 4 are the city tutorial; the giver type (9 task board, 10
    // blacksmith, 11 tailor, 12 merchant, 13 slot machine) picks the list label, and the second
    // target is the walker the city marker points at. Tasks 5 to 29 send the player through the
    // teleporter to map 3.

    static final int VISIT = 0, KILL1 = 1, REACH = 2, COLLECT = 3, KILL2 = 4, BOTH = 5, HOLD = 6;

    static class Task {
        int giver, kind;
        String name, goal, story;
        int[] params, targets;
        int block;

        Task(int giver, int kind, String name, String goal, String story, int[] params, int[] targets) {
            this.giver = giver;
            this.kind = kind;
            this.name = name;
            this.goal = goal;
            this.story = story;
            this.params = params;
            this.targets = targets;
        }
    }

    static Task city(int giver, String name, String goal, String story, int[] params, int[] targets) {
        return new Task(giver, VISIT, name, goal, story, params, targets);
    }

    /** A field task of the given kind; item is the material of a collect task. */
    static Task field(int kind, int item, String name, String story) {
        int[] params;
        String goal;
        int[] targets;
        int block;
        switch (kind) {
            case KILL1:
                params = new int[] {11, 1, 2};
                goal = "\u51fb\u8d252\u540d\u5c71\u8d3c";  // defeat 2 bandits
                targets = new int[] {0, 5, 8};
                block = 0;
                break;
            case REACH:
                params = new int[] {0, 15};
                goal = "\u8d70\u5230\u8fd9\u7247\u533a\u57df\u7684\u5c3d\u5934";  // reach the far end
                targets = new int[] {1, 9, 10};
                block = 0;
                break;
            case COLLECT:
                params = new int[] {1, item, 2};
                goal = "\u6536\u96c62\u4e2a" + ITEMS[item];  // collect 2 of the item
                targets = new int[] {0, 1, 2};
                block = 1;
                break;
            case KILL2:
                params = new int[] {11, 2, 1};
                goal = "\u51fb\u8d251\u53ea\u5996\u72fc";  // defeat 1 wolf
                targets = new int[] {2, 1, 9};
                block = 2;
                break;
            case BOTH:
                params = new int[] {11, 1, 2, 2, 2};
                // defeat 2 bandits and 2 wolves
                goal = "\u51fb\u8d252\u540d\u5c71\u8d3c\u548c2\u53ea\u5996\u72fc";
                targets = new int[] {8, 9, 10};
                block = 3;
                break;
            default:
                params = new int[] {8, 1};
                // hold out for a while
                goal = "\u5728\u654c\u4eba\u7684\u56f4\u653b\u4e0b\u575a\u6301\u4e00\u6bb5\u65f6\u95f4";
                targets = new int[] {8, 10, 2};
                block = 4;
                break;
        }
        Task t = new Task(0, kind, name, goal, story, params, targets);
        t.block = block;
        return t;
    }

    /** Item names (messages): 0-23 materials (also the item shop), 24 skill point, 25-28 goods. */
    static final String[] ITEMS = {
        // copper, dirty wool, wolf fang, iron, leather, linen, wood, silver
        "\u94dc", "\u810f\u7f8a\u6bdb", "\u72fc\u7259", "\u94c1", "\u76ae\u9769", "\u4e9a\u9ebb\u5e03", "\u6728\u6750", "\u94f6",
        // gold, silk, diamond, jade, crystal, bone, rope, cotton
        "\u91d1", "\u7ee2", "\u94bb\u77f3", "\u7389\u77f3", "\u6c34\u6676", "\u517d\u9aa8", "\u9ebb\u7ef3", "\u68c9\u82b1",
        // thread, sulphur, herb, obsidian, amber, pearl, agate, fine iron
        "\u4e1d\u7ebf", "\u786b\u78fa", "\u836f\u8349", "\u9ed1\u66dc\u77f3", "\u7425\u73c0", "\u73cd\u73e0", "\u739b\u7459", "\u7cbe\u94c1",
        // skill point, coins, purse, small and large potion
        "\u6280\u80fd\u70b9", "\u91d1\u5e01", "\u94b1\u888b", "\u5c0f\u836f\u74f6", "\u5927\u836f\u74f6",
    };

    static final Task[] TASKS = {
        // Visit the blacksmith / Go and see his weapons / The smith forged new weapons; go and
        // pick one that suits you.
        city(10, "\u62dc\u8bbf\u94c1\u5320", "\u53bb\u94c1\u5320\u94fa\u770b\u770b\u5175\u5668",
            "\u94c1\u5320\u65b0\u6253\u4e86\u4e00\u6279\u5175\u5668\uff0c\u53bb\u4ed6\u90a3\u91cc\u6311\u4e00\u628a\u8d81\u624b\u7684\u5427\u3002",
            new int[] {0, 10, 0}, new int[] {0, 10, 1}),
        // Visit the tailor / Go and see his armour / Better wear sturdy armour before you leave.
        city(11, "\u62dc\u8bbf\u88c1\u7f1d", "\u53bb\u88c1\u7f1d\u94fa\u770b\u770b\u62a4\u7532",
            "\u51fa\u57ce\u4e4b\u524d\u6700\u597d\u7a7f\u4e0a\u4e00\u4ef6\u7ed3\u5b9e\u7684\u62a4\u7532\u3002",
            new int[] {0, 11, 0}, new int[] {1, 11, 5}),
        // The general store / Buy a piece of copper and give it to the merchant / The merchant
        // wants copper: buy a piece in his shop and hand it to him.
        city(12, "\u6742\u8d27\u94fa", "\u4e70\u4e00\u5757\u94dc\u4ea4\u7ed9\u6742\u8d27\u5546",
            "\u6742\u8d27\u5546\u60f3\u8981\u4e00\u5757\u94dc\uff0c\u53bb\u4ed6\u5e97\u91cc\u4e70\u4e00\u5757\u518d\u4ea4\u7ed9\u4ed6\u3002",
            new int[] {0, 12, 0, 1}, new int[] {0, 12, 2}),
        // Try your luck / Play the slot machine once / Tired? Relax at the slot machine; there
        // may be a surprise.
        city(13, "\u8bd5\u8bd5\u624b\u6c14", "\u5728\u8001\u864e\u673a\u4e0a\u73a9\u4e00\u6b21",
            "\u7d2f\u4e86\u5c31\u53bb\u8001\u864e\u673a\u90a3\u91cc\u653e\u677e\u4e00\u4e0b\uff0c\u8bf4\u4e0d\u5b9a\u6709\u60ca\u559c\u3002",
            new int[] {0, 13}, new int[] {8, 13, 9}),
        // Ready to set out / Say goodbye to the blacksmith / When ready, say goodbye to the
        // smith and go out into the world.
        city(9, "\u6574\u88c5\u5f85\u53d1", "\u53bb\u5411\u94c1\u5320\u9053\u522b",
            "\u51c6\u5907\u597d\u4e86\u5c31\u53bb\u5411\u94c1\u5320\u9053\u522b\uff0c\u7136\u540e\u51fa\u57ce\u5386\u7ec3\u5427\u3002",
            new int[] {0, 10, 0}, new int[] {5, 10, 2}),
        // Bandits outside the city: a gang on the high road scares the merchants away.
        field(KILL1, 0, "\u57ce\u5916\u5c71\u8d3c", "\u57ce\u5916\u5927\u8def\u4e0a\u6765\u4e86\u4e00\u4f19\u5c71\u8d3c\uff0c\u5546\u4eba\u4eec\u90fd\u4e0d\u6562\u8d70\u4e86\u3002"),
        // Explore the mountain path: nobody has walked it for a long time; go and look.
        field(REACH, 0, "\u63a2\u7d22\u5c71\u8def", "\u5c71\u8def\u90a3\u8fb9\u5f88\u4e45\u6ca1\u4eba\u8d70\u8fc7\u4e86\uff0c\u53bb\u770b\u770b\u6709\u4ec0\u4e48\u60c5\u51b5\u3002"),
        // Collect copper: the smith ran out; bandits often carry some.
        field(COLLECT, 0, "\u6536\u96c6\u94dc\u5757", "\u94c1\u5320\u7684\u94dc\u7528\u5b8c\u4e86\uff0c\u5c71\u8d3c\u8eab\u4e0a\u5e38\u5e26\u7740\u94dc\u5757\u3002"),
        // Wolves about: a demon wolf was seen at the edge of the wood; drive it off.
        field(KILL2, 0, "\u5996\u72fc\u51fa\u6ca1", "\u6709\u4eba\u5728\u6797\u5b50\u8fb9\u770b\u5230\u4e86\u5996\u72fc\uff0c\u5feb\u53bb\u628a\u5b83\u8d76\u8d70\u3002"),
        // Clear the bandit camp: they camped outside the city; round them all up.
        field(BOTH, 0, "\u6e05\u527f\u5c71\u5be8", "\u5c71\u8d3c\u5728\u57ce\u5916\u624e\u4e86\u8425\uff0c\u662f\u65f6\u5019\u628a\u4ed6\u4eec\u4e00\u7f51\u6253\u5c3d\u4e86\u3002"),
        // Patrol the fields: bandits roam there; make a round.
        field(KILL1, 0, "\u5de1\u89c6\u7530\u91ce", "\u7530\u91ce\u91cc\u5e38\u6709\u5c71\u8d3c\u51fa\u6ca1\uff0c\u53bb\u5de1\u89c6\u4e00\u5708\u5427\u3002"),
        // Collect wool: the tailor needs wool for new clothes.
        field(COLLECT, 1, "\u6536\u96c6\u7f8a\u6bdb", "\u88c1\u7f1d\u9700\u8981\u4e00\u4e9b\u7f8a\u6bdb\u6765\u505a\u65b0\u8863\u670d\u3002"),
        // Cross the forest: beyond it lies the road to the next village.
        field(REACH, 0, "\u7a7f\u8d8a\u5bc6\u6797", "\u7a7f\u8fc7\u90a3\u7247\u5bc6\u6797\uff0c\u5c31\u80fd\u627e\u5230\u901a\u5f80\u4e0b\u4e00\u4e2a\u6751\u5b50\u7684\u8def\u3002"),
        // Hunt the wolf: it hurt several sheep; the villagers ask you to kill it.
        field(KILL2, 0, "\u730e\u6740\u5996\u72fc", "\u5996\u72fc\u54ac\u4f24\u4e86\u597d\u51e0\u53ea\u7f8a\uff0c\u6751\u6c11\u8bf7\u4f60\u53bb\u9664\u6389\u5b83\u3002"),
        // Defend the village: it is under attack; help drive the enemy back.
        field(BOTH, 0, "\u4fdd\u536b\u6751\u5e84", "\u6751\u5e84\u906d\u5230\u88ad\u51fb\uff0c\u5feb\u53bb\u5e2e\u6751\u6c11\u6253\u9000\u654c\u4eba\u3002"),
        // Hold the position: help is on the way; hold out here.
        field(HOLD, 0, "\u575a\u5b88\u9635\u5730", "\u63f4\u519b\u8fd8\u5728\u8def\u4e0a\uff0c\u4f60\u8981\u5728\u8fd9\u91cc\u575a\u6301\u4f4f\u3002"),
        // Drive out the bandits: they are back; chase them off for good.
        field(KILL1, 0, "\u9a71\u9010\u5c71\u8d3c", "\u5c71\u8d3c\u53c8\u56de\u6765\u4e86\uff0c\u8fd9\u6b21\u8981\u5f7b\u5e95\u8d76\u8d70\u4ed6\u4eec\u3002"),
        // Find wolf fangs: the apothecary wants some for medicine.
        field(COLLECT, 2, "\u5bfb\u627e\u72fc\u7259", "\u836f\u94fa\u60f3\u8981\u51e0\u9897\u72fc\u7259\u5165\u836f\u3002"),
        // Scout the old road: treasure is said to be hidden there.
        field(REACH, 0, "\u63a2\u67e5\u53e4\u9053", "\u542c\u8bf4\u53e4\u9053\u4e0a\u85cf\u7740\u5b9d\u7269\uff0c\u53bb\u63a2\u67e5\u4e00\u4e0b\u5427\u3002"),
        // The pack attacks: wolves run toward the fields outside the city.
        field(KILL2, 0, "\u72fc\u7fa4\u6765\u88ad", "\u4e00\u7fa4\u5996\u72fc\u6b63\u671d\u57ce\u5916\u7684\u519c\u7530\u5954\u6765\u3002"),
        // Night raid: strike the bandit camp under cover of night.
        field(BOTH, 0, "\u591c\u88ad\u8425\u5730", "\u8d81\u7740\u591c\u8272\u53bb\u7a81\u88ad\u5c71\u8d3c\u7684\u8425\u5730\u3002"),
        // Ambush on the mountain road: bandits lie in wait; take care.
        field(KILL1, 0, "\u5c71\u9053\u4f0f\u51fb", "\u5c71\u8d3c\u5728\u5c71\u9053\u4e0a\u8bbe\u4e86\u57cb\u4f0f\uff0c\u5c0f\u5fc3\u5e94\u5bf9\u3002"),
        // Collect linen: the tailor is short of linen.
        field(COLLECT, 5, "\u6536\u96c6\u4e9a\u9ebb", "\u88c1\u7f1d\u7684\u4e9a\u9ebb\u5e03\u4e0d\u591f\u7528\u4e86\uff0c\u5e2e\u4ed6\u6536\u96c6\u4e00\u4e9b\u3002"),
        // Into the canyon: strange sounds come from deep inside.
        field(REACH, 0, "\u6df1\u5165\u5ce1\u8c37", "\u5ce1\u8c37\u6df1\u5904\u4f20\u6765\u5947\u602a\u7684\u58f0\u97f3\uff0c\u53bb\u770b\u4e2a\u7a76\u7adf\u3002"),
        // The wolf leader: kill it and the pack scatters.
        field(KILL2, 0, "\u5996\u72fc\u9996\u9886", "\u5996\u72fc\u7684\u9996\u9886\u51fa\u73b0\u4e86\uff0c\u9664\u6389\u5b83\u72fc\u7fa4\u5c31\u4f1a\u6563\u53bb\u3002"),
        // The last camp: the bandits' last stronghold; take it!
        field(BOTH, 0, "\u6700\u540e\u7684\u5c71\u5be8", "\u8fd9\u662f\u5c71\u8d3c\u6700\u540e\u7684\u636e\u70b9\uff0c\u62ff\u4e0b\u5b83\uff01"),
        // Escort the caravan across the dangerous mountain road.
        field(REACH, 0, "\u62a4\u9001\u5546\u961f", "\u5546\u961f\u8981\u7a7f\u8fc7\u5371\u9669\u7684\u5c71\u8def\uff0c\u62a4\u9001\u4ed6\u4eec\u5230\u8fbe\u7ec8\u70b9\u3002"),
        // Collect gold: the smith needs gold for a fine sword.
        field(COLLECT, 8, "\u6536\u96c6\u91d1\u5757", "\u94c1\u5320\u8981\u6253\u9020\u4e00\u628a\u597d\u5251\uff0c\u9700\u8981\u4e00\u4e9b\u91d1\u5757\u3002"),
        // Cross the wasteland: the border lies beyond it.
        field(REACH, 0, "\u7a7f\u8fc7\u8352\u539f", "\u8352\u539f\u7684\u53e6\u4e00\u5934\u5c31\u662f\u8fb9\u5883\uff0c\u53bb\u90a3\u91cc\u770b\u770b\u3002"),
        // The final battle: every enemy has gathered here.
        field(BOTH, 0, "\u51b3\u6218", "\u6240\u6709\u7684\u654c\u4eba\u90fd\u805a\u96c6\u5728\u8fd9\u91cc\uff0c\u51b3\u6218\u7684\u65f6\u523b\u5230\u4e86\uff01"),
    };

    /** Item shop descriptions (symbols) for items 0 to 23, wrapped at 12 characters. */
    static final String[] ITEM_NOTES = {
        // a common metal for weapons
        "\u5e38\u89c1\u7684\u91d1\u5c5e\uff0c\u53ef\u4ee5\u7528\u6765\u6253\u9020\u6b66\u5668\u3002",
        // unwashed wool for armour
        "\u6ca1\u6d17\u8fc7\u7684\u7f8a\u6bdb\uff0c\u53ef\u4ee5\u7f1d\u5236\u62a4\u7532\u3002",
        // a wolf's tooth
        "\u5996\u72fc\u7684\u7259\u9f7f\uff0c\u53c8\u5c16\u53c8\u786c\u3002",
        // good weapon material
        "\u6253\u9020\u6b66\u5668\u7684\u597d\u6750\u6599\u3002",
        // tough hide for armour
        "\u7ed3\u5b9e\u7684\u517d\u76ae\uff0c\u53ef\u4ee5\u505a\u62a4\u7532\u3002",
        // light cloth for armour
        "\u8f7b\u4fbf\u7684\u5e03\u6599\uff0c\u53ef\u4ee5\u505a\u62a4\u7532\u3002",
        // wood for hilts
        "\u505a\u5175\u5668\u624b\u67c4\u7528\u7684\u6728\u5934\u3002",
        // a shiny, valuable metal
        "\u95ea\u4eae\u7684\u91d1\u5c5e\uff0c\u4ef7\u503c\u4e0d\u83f2\u3002",
        // a precious metal
        "\u8d35\u91cd\u7684\u91d1\u5c5e\uff0c\u80fd\u6253\u9020\u597d\u5175\u5668\u3002",
        // fine silk
        "\u4e0a\u7b49\u7684\u4e1d\u7ec7\u54c1\u3002",
        // a very hard gem
        "\u6781\u5176\u575a\u786c\u7684\u5b9d\u77f3\u3002",
        // smooth jade
        "\u6e29\u6da6\u7684\u7389\u77f3\u3002",
        // clear crystal
        "\u900f\u660e\u7684\u6c34\u6676\u3002",
        // hard bone
        "\u575a\u786c\u7684\u517d\u9aa8\u3002",
        // strong rope
        "\u7ed3\u5b9e\u7684\u9ebb\u7ef3\u3002",
        // soft cotton
        "\u67d4\u8f6f\u7684\u68c9\u82b1\u3002",
        // thin strong thread
        "\u7ec6\u800c\u7ed3\u5b9e\u7684\u4e1d\u7ebf\u3002",
        // a pungent mineral
        "\u6c14\u5473\u523a\u9f3b\u7684\u77ff\u77f3\u3002",
        // a common herb
        "\u5e38\u89c1\u7684\u8349\u836f\u3002",
        // black volcanic glass
        "\u9ed1\u8272\u7684\u706b\u5c71\u77f3\u3002",
        // amber with an insect inside
        "\u5c01\u7740\u5c0f\u866b\u7684\u7425\u73c0\u3002",
        // a round pearl
        "\u5706\u6da6\u7684\u73cd\u73e0\u3002",
        // a banded agate
        "\u82b1\u7eb9\u7f8e\u4e3d\u7684\u739b\u7459\u3002",
        // well-forged iron
        "\u53cd\u590d\u953b\u6253\u8fc7\u7684\u597d\u94c1\u3002",
    };

    /** Weapon names (extras): wooden to phoenix-song sword, one per weapon tier. */
    static final String[] WEAPONS = {
        "\u6728\u5251", "\u94dc\u5251", "\u94c1\u5251",
        "\u94a2\u5251", "\u94f6\u5251", "\u91d1\u5251",
        "\u7389\u5251", "\u9f99\u7eb9\u5251", "\u51e4\u9e23\u5251",
    };
    /** Armour names (aliases): cloth to phoenix-feather armour, one per armour tier. */
    static final String[] ARMOURS = {
        "\u5e03\u8863", "\u76ae\u7532", "\u9ebb\u7532",
        "\u94dc\u7532", "\u94c1\u7532", "\u94f6\u7532",
        "\u91d1\u7532", "\u7389\u7532", "\u51e4\u7fbd\u7532",
    };
    /** keyLabels (no reader): elder, blacksmith, tailor, merchant, slot machine. */
    static final String[] GIVERS = {"\u6751\u957f", "\u94c1\u5320", "\u88c1\u7f1d", "\u6742\u8d27\u5546", "\u8001\u864e\u673a"};

    /** Materials per shop tier: {{item ids}, {counts}}; tier 0 needs none. */
    static final int[][][] WEAPON_PARTS = {
        {{}, {}}, {{0}, {2}}, {{0, 2}, {3, 1}}, {{0, 2}, {4, 2}}, {{2, 8}, {2, 1}},
        {{8}, {2}}, {{8, 9}, {2, 2}}, {{8, 10}, {3, 1}}, {{8, 10}, {4, 2}},
    };
    static final int[][][] ARMOUR_PARTS = {
        {{}, {}}, {{1}, {2}}, {{1, 5}, {2, 1}}, {{1, 5}, {3, 2}}, {{5, 9}, {2, 1}},
        {{9}, {2}}, {{9, 2}, {2, 2}}, {{9, 10}, {3, 1}}, {{9, 10}, {4, 2}},
    };

    /** Start gift of tasks 0 to 4: {{item or -1}, {count, gold}}. */
    static final int[][][] START_GIFTS = {
        {{-1}, {0, 1200}}, {{-1}, {0, 1000}}, {{-1}, {0, 300}}, {{-1}, {0, 400}}, {{-1}, {0, 500}},
    };

    static void writeTasks() throws IOException {
        file("data/task", o -> {
            for (int n = 0; n < TASKS.length; n++) {
                Task t = TASKS[n];
                boolean inCity = n < 5;
                o.writeByte(inCity ? t.giver : 9 + n % 5);
                o.writeUTF(t.goal);                              // shown as the task goal
                list(o, 2, 1, t.params);
                o.writeUTF(t.story);                             // shown as the description
                if (inCity) {
                    rows(o, 2, 2, 4, START_GIFTS[n]);
                }
                list(o, 2, 2, inCity ? new int[] {100, 50} : new int[] {150 + 10 * n, 80 + 10 * n});
                list(o, 2, 1, t.targets);
                list(o, 2, 1, new int[] {inCity ? 0 : FIELD});          // aux: the node's map
                list(o, 2, 1, new int[] {inCity ? -1 : t.block});       // subs: enemy block
                list(o, 2, 1, new int[] {inCity ? 0 : FIELD});          // options: scene
            }
        });

        final String[] names = new String[TASKS.length + 1];
        for (int n = 0; n < TASKS.length; n++) {
            names[n] = TASKS[n].name;
        }
        names[TASKS.length] = "\u51e4\u9e23\u57ce";  // the city
        file("data/taskallexistdata", o -> {
            words(o, names);
            words(o, GIVERS);
            words(o, ITEMS);
            words(o, ITEM_NOTES);
            words(o, WEAPONS);
            words(o, ARMOURS);
            l3(o, 2, 1, WEAPON_PARTS);
            l3(o, 2, 1, ARMOUR_PARTS);
        });
    }

    // ---------------------------------------------------------------------------------------
    // Music: a format-0 MIDI file whose one track holds only an end-of-track event, 480 ticks
    // (2.5 s at the default tempo) after the start, so a looping player does not spin.

    static void writeMusic() throws IOException {
        byte[] silent = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x83, 0x60, (byte) 0xFF, 0x2F, 0,
        };
        save("game1.mid", silent);
        save("game2.mid", silent);
        save("sound.mid", silent);
    }

    // ---------------------------------------------------------------------------------------
    // Pictures: plain placeholders. Each is a flat colour with a darker border; sprite sheets
    // hold three coloured figures (blocks at x 0, 32 and 64), cell strips get a border per cell
    // and digit strips get a simple seven-segment digit per cell.

    static void writePictures() throws IOException {
        // Maps.
        Pic sky = new Pic(240, 200, 0x8CB8E0);
        sky.rect(0, 150, 240, 50, 0x6C9A5C);             // far hills
        sky.save("map/back1.png");
        Pic wall = new Pic(240, 320, 0x9C8C74);
        wall.rect(0, 0, 240, 110, 0x8CB8E0);             // sky above the city wall
        wall.save("map/back2.png");
        Pic field = new Pic(240, 208, 0x8C7048);
        field.rect(0, 0, 240, 6, 0x5C8C3C);              // grass edge
        field.rect(0, 0, 2, 208, 0x6C5434);              // tile seam, shows the scrolling
        field.save("map/ground1.png");
        Pic street = new Pic(MAP_W, 180, 0xB0A088);
        for (int x = 0; x < MAP_W; x += 60) {
            street.rect(x, 0, 2, 180, 0x968670);
        }
        street.save("map/ground2.png");
        new Pic(32, 48, 0x6C4C2C).border(0x3C2C1C).save("map/1.png");    // signpost
        new Pic(32, 48, 0x6C4C2C).border(0x3C2C1C).save("city/1.png");

        for (String[] p : PICTURES) {
            draw(p).save(p[0]);
        }
        for (int id : CG_ACTORS) {
            draw(PICTURES[PICTURES.length - 1]).save("actor/A" + id + ".png");
        }
    }

    /**
     * Every other picture: {path, width, height, style, colours}. Styles: "flat" (a border);
     * "sheet" (three sprite figures in colours "a/b/c"); "cellsN" (N cells side by side);
     * "rowsN" (N cells stacked); "gridN" (cells of N pixels); a trailing "n" numbers the cells
     * 0, 1, 2...; "digits" (ten cells with the digits 0-9 in colour b on colour a). Sizes follow
     * what the code cuts from or assumes of each picture; where any size works, one that fits
     * the screen is used.
     */
    static final String[][] PICTURES = {
        // Logo, splash and roll (GameEngine.loadGroup 0 and 1).
        {"logo/0.png", "200", "60", "flat", "C08030"},
        {"logo/1.png", "240", "120", "flat", "806040"},
        {"logo/2.png", "200", "40", "flat", "C08030"},
        {"logo/3.png", "240", "320", "flat", "203050"},
        {"logo/r0.png", "51", "60", "flat", "A04040"},
        {"logo/r1.png", "49", "29", "flat", "A06040"},
        {"logo/r2.png", "48", "29", "flat", "A08040"},
        {"logo/r3.png", "48", "46", "flat", "80A040"},
        {"logo/r4.png", "46", "46", "flat", "40A060"},
        {"logo/r5.png", "47", "30", "flat", "40A0A0"},
        {"logo/r6.png", "48", "72", "flat", "4060A0"},
        {"logo/r7.png", "51", "60", "flat", "6040A0"},
        // Main menu and loading screen (loadGroup 3 and 7).
        {"menu/0.png", "200", "100", "flat", "C08030"},
        {"menu/1.png", "120", "320", "flat", "203050"},
        {"menu/2.png", "40", "40", "flat", "A08050"},
        {"menu/3.png", "168", "120", "flat", "405070"},
        {"menu/5.png", "511", "20", "cells7n", "705030"},       // entries 0-6 of the carousel
        {"menu/box.png", "200", "80", "flat", "304060"},
        {"menu/header.png", "240", "16", "flat", "304060"},
        {"loading/0.png", "200", "40", "flat", "C08030"},
        {"loading/1.png", "111", "8", "flat", "E0C040"},
        {"loading/2.png", "150", "50", "flat", "A08050"},
        {"loading/3.png", "160", "30", "flat", "405070"},
        {"mainmenu/M5.png", "120", "40", "flat", "705030"},
        // World map, game over, slot machine, result page (loadUiGroup 1, 4, 9, 11).
        {"worldmap/0.png", "240", "320", "flat", "607850"},
        {"worldmap/1.png", "12", "12", "flat", "E04040"},
        {"worldmap/2.png", "10", "10", "flat", "E0C040"},
        {"worldmap/3.png", "16", "16", "flat", "FFFFFF"},
        {"worldmap/4.png", "40", "10", "cells4", "FFFFFF"},
        {"gameover/0.png", "160", "40", "flat", "A04040"},
        {"gameover/1.png", "120", "28", "flat", "E0C040"},
        {"slot/0.png", "168", "32", "cells6n", "E0D0A0"},       // six reel symbols 0-5
        {"slot/1.png", "100", "30", "flat", "A04040"},
        {"slot/2.png", "140", "32", "cells5", "E0C040"},
        {"slot/3.png", "216", "24", "cells6", "40A060"},
        {"slot/4.png", "120", "40", "flat", "405070"},
        {"slot/5.png", "160", "60", "flat", "304060"},
        {"slot/6.png", "120", "25", "flat", "E0C040"},
        {"result/0.png", "200", "40", "flat", "C08030"},
        {"result/1.png", "120", "60", "rows3", "405070"},
        {"result/2.png", "160", "30", "flat", "405070"},
        {"result/3.png", "90", "30", "cells3", "E0C040"},
        {"result/4.png", "40", "100", "flat", "405070"},
        {"result/5.png", "95", "108", "flat", "304060"},
        {"result/6.png", "70", "10", "digits", "203050/FFFFFF"},
        {"result/7.png", "30", "20", "flat", "E0C040"},
        {"result/8.png", "90", "30", "cells3n", "A08050"},
        {"result/9.png", "100", "20", "flat", "405070"},
        {"result/10.png", "64", "10", "flat", "304060"},
        {"result/11.png", "60", "6", "flat", "40C060"},
        // Field HUD, banners, labels and portraits (field load).
        {"hud/0.png", "120", "64", "flat", "304060"},
        {"hud/1.png", "80", "6", "flat", "E04040"},            // HP bar
        {"hud/2.png", "80", "6", "flat", "4060E0"},            // rage bar
        {"hud/3.png", "80", "4", "flat", "E0C040"},            // exp bar
        {"hud/4.png", "80", "12", "digits", "203050/FFFFFF"},
        {"hud/5.png", "40", "24", "flat", "E0E0E0"},
        {"hud/6.png", "24", "24", "flat", "E0C040"},           // exit arrow
        {"hud/7.png", "60", "8", "digits", "203050/FFFFFF"},
        {"hud/8.png", "60", "16", "flat", "405070"},
        {"hud/10.png", "60", "8", "digits", "203050/FFFFFF"},
        {"hud/18.png", "56", "32", "flat", "E0E0E0"},
        {"hud/19.png", "75", "13", "cells3", "304060"},
        {"hud/20.png", "240", "16", "flat", "304060"},
        {"hud/21.png", "108", "13", "cells9", "E0C040"},
        {"hud/22.png", "12", "12", "flat", "E0C040"},          // coin
        {"hud/23.png", "120", "14", "flat", "304060"},
        {"hud/24.png", "110", "8", "flat", "E04040"},
        {"hud/25.png", "86", "13", "flat", "A04040"},
        {"stage/25.png", "240", "20", "flat", "A04040"},
        {"stage/26.png", "160", "20", "flat", "E0C040"},
        {"stage/27.png", "40", "40", "flat", "202020"},
        {"stage/28.png", "40", "40", "flat", "202020"},
        {"skill/0.png", "88", "60", "cells2", "FFFFFF"},
        {"skill/4.png", "55", "75", "rows5n", "705030"},        // NPC labels 0-4
        {"skill/5.png", "73", "22", "flat", "9040C0"},
        {"skill/6.png", "20", "20", "flat", "E0C040"},
        {"dialog/0.png", "60", "80", "flat", "3060D0"},         // heroine
        {"dialog/1.png", "60", "80", "flat", "30A040"},         // companion
        {"dialog/2.png", "60", "80", "flat", "D0B030"},
        {"dialog/3.png", "60", "80", "flat", "C03030"},
        {"dialog/banner.png", "40", "40", "flat", "A08050"},
        {"task/marker.png", "16", "16", "flat", "E04040"},
        // Sprite pictures: image 0 of each frame table, and the fixed ones.
        {"actor/A0.png", "96", "48", "sheet", "3060D0/30A040/C03030"},
        {"npc/0.png", "96", "48", "sheet", "D0B030/9040C0/30B0C0"},
        {"npc/8.png", "16", "16", "flat", "D0B030"},
        {"trap/0.png", "32", "32", "flat", "808080"},
        {"effects/0.png", "32", "32", "flat", "F0F0A0"},
        {"bullet/B0.png", "32", "32", "flat", "F0A040"},
        {"goods/0.png", "42", "12", "flat", "E0C040"},
        {"goods/1.png", "42", "42", "flat", "C0A030"},
        {"goods/2.png", "15", "13", "flat", "E04040"},
        {"goods/3.png", "25", "24", "flat", "E04040"},
        {"goods/6.png", "79", "47", "flat", "A0A0A0"},
        {"icon/7.png", "24", "24", "flat", "FFFFFF"},
        {"door/0.png", "178", "208", "flat", "6C4C2C"},
        // Pause, task and shop pages.
        {"pause/0.png", "220", "220", "flat", "304060"},
        {"pause/1.png", "60", "80", "flat", "3060D0"},
        {"pause/2.png", "200", "30", "flat", "405070"},
        {"pause/3.png", "200", "30", "flat", "405070"},
        {"pause/4.png", "56", "120", "flat", "405070"},
        {"pause/5.png", "200", "24", "flat", "705030"},
        {"pause/6.png", "12", "12", "flat", "E0C040"},
        {"pause/7.png", "40", "20", "flat", "705030"},
        {"pause/8.png", "200", "24", "flat", "705030"},
        {"pause/10.png", "200", "6", "flat", "A08050"},
        {"pause/11.png", "32", "320", "rows10n", "405070"},    // ten skill icons
        {"pause/12.png", "123", "15", "cells3n", "705030"},    // level 0-2
        {"pause/13.png", "60", "20", "flat", "705030"},
        {"pause/14.png", "32", "288", "rows9n", "405070"},     // equipment tiers
        {"pause/15.png", "32", "288", "rows9n", "E0C040"},
        {"pause/16.png", "32", "288", "rows9n", "405070"},
        {"pause/17.png", "32", "288", "rows9n", "E0C040"},
        {"pause/18.png", "75", "13", "cells3", "304060"},
        {"pause/19.png", "12", "14", "flat", "808080"},
        {"pause/20.png", "100", "30", "flat", "405070"},
        {"pause/21.png", "288", "32", "cells9n", "405070"},
        {"pause/22.png", "288", "32", "cells9n", "405070"},
        {"pause/23.png", "100", "20", "flat", "405070"},
        {"pause/24.png", "200", "24", "flat", "705030"},
        {"pause/25.png", "60", "20", "flat", "E0C040"},
        {"pause/26.png", "80", "96", "grid16", "A0A0A0"},      // material icons by item id
        {"pause/27.png", "40", "14", "flat", "705030"},
        {"pause/28.png", "18", "15", "flat", "E0C040"},
        {"pause/29.png", "160", "60", "flat", "304060"},
        {"pause/30.png", "100", "30", "flat", "405070"},
        {"pause/31.png", "160", "60", "flat", "304060"},
        {"task/0.png", "230", "4", "flat", "A08050"},
        {"task/1.png", "16", "12", "flat", "40C060"},
        {"task/2.png", "12", "12", "flat", "E0C040"},
        {"task/3.png", "95", "114", "grid19", "A08050"},       // task icons, 5 columns
        {"task/4.png", "60", "100", "flat", "405070"},
        {"task/5.png", "60", "50", "flat", "405070"},
        {"task/6.png", "200", "22", "flat", "304060"},
        {"task/7.png", "200", "22", "flat", "705030"},
        {"task/8.png", "80", "16", "flat", "705030"},
        {"shop/0.png", "279", "31", "cells9n", "405070"},       // weapons 0-8
        {"shop/1.png", "288", "32", "cells9n", "405070"},       // armour 0-8
        {"shop/2.png", "80", "96", "grid16", "A0A0A0"},         // items by id
        {"shop/3.png", "160", "60", "rows3n", "705030"},        // weapon, armour, item banner
        // The opening cut-scene (StageScene.run), which nothing starts yet.
        {"cg/0.png", "240", "320", "flat", "203050"},
        {"cg/1.png", "240", "320", "flat", "302040"},
        {"cg/2.png", "48", "24", "flat", "F0F0A0"},
        {"cg/3.png", "32", "32", "flat", "F0A040"},
        {"effects/14.png", "96", "16", "cells6", "F0F0A0"},
        {"effects/18.png", "32", "32", "flat", "F0F0A0"},
        {"map/103.png", "16", "112", "rows7", "F0F0A0"},
        {"weapon/0.png", "32", "32", "flat", "C0C0C0"},
        {"bullet/B5.png", "32", "32", "flat", "F0A040"},
        {"bullet/B6.png", "32", "32", "flat", "F0A040"},
        {"bullet/B7.png", "32", "32", "flat", "F0A040"},
        {"bullet/B10.png", "32", "32", "flat", "F0A040"},
        {"bullet/B13.png", "32", "32", "flat", "F0A040"},
        {"bullet/B14.png", "32", "32", "flat", "F0A040"},
        {"actor/A1.png", "96", "48", "sheet", "3060D0/30A040/C03030"},
    };

    /** The other actor pictures StageScene loads: copies of A1. */
    static final int[] CG_ACTORS = {2, 3, 4, 5, 6, 7, 8, 9, 13, 14, 15, 17, 19, 41, 42, 44, 45, 47, 48};

    static Pic draw(String[] p) {
        int w = Integer.parseInt(p[1]);
        int h = Integer.parseInt(p[2]);
        String style = p[3];
        String[] colours = p[4].split("/");
        int colour = Integer.parseInt(colours[0], 16);
        int edge = darker(colour);
        int ink = colours.length > 1 ? Integer.parseInt(colours[1], 16) : contrast(colour);
        Pic pic = new Pic(w, h, colour);
        boolean numbered = style.endsWith("n") && !style.equals("digits");
        String kind = style.replaceAll("[0-9n]+$", "");
        String count = style.substring(kind.length()).replace("n", "");
        int n = count.isEmpty() ? 1 : Integer.parseInt(count);
        if (kind.equals("sheet")) {
            pic = new Pic(w, h, 0xFFFFFF);
            for (int b = 0; b < 3; b++) {
                pic.rect(b * 32 + 4, 4, 24, 40, Integer.parseInt(colours[b % colours.length], 16));
                pic.rect(b * 32 + 20, 10, 6, 6, 0xFFFFFF);   // eye: shows the facing
            }
        } else if (kind.equals("cells") || kind.equals("rows") || kind.equals("grid")) {
            int cw = kind.equals("cells") ? w / n : kind.equals("rows") ? w : n;
            int ch = kind.equals("rows") ? h / n : kind.equals("cells") ? h : n;
            int i = 0;
            for (int y = 0; y + ch <= h; y += ch) {
                for (int x = 0; x + cw <= w; x += cw, i++) {
                    pic.frame(x, y, cw, ch, edge);
                    if (numbered) {
                        int dh = Math.min(ch - 4, 2 * (cw - 4));
                        int dw = Math.max(3, dh / 2);
                        pic.digit(i % 10, x + (cw - dw) / 2, y + (ch - dh) / 2, dw, dh, ink);
                    }
                }
            }
        } else if (kind.equals("digits")) {
            for (int i = 0; i < 10; i++) {
                pic.digit(i, i * w / 10, 0, w / 10, h, ink);
            }
        } else {
            pic.border(edge);
        }
        return pic;
    }

    /** Light ink on a dark colour, dark ink on a light one. */
    static int contrast(int rgb) {
        int luma = ((rgb >> 16) & 0xFF) * 3 + ((rgb >> 8) & 0xFF) * 6 + (rgb & 0xFF);
        return luma < 1280 ? 0xF0F0F0 : 0x202020;
    }

    static int darker(int rgb) {
        return ((rgb >> 17) & 0x7F) << 16 | ((rgb >> 9) & 0x7F) << 8 | ((rgb >> 1) & 0x7F);
    }

    /** A small opaque RGB picture. */
    static class Pic {
        final BufferedImage img;

        Pic(int w, int h, int rgb) {
            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            rect(0, 0, w, h, rgb);
        }

        Pic rect(int x, int y, int w, int h, int rgb) {
            for (int j = Math.max(0, y); j < Math.min(img.getHeight(), y + h); j++) {
                for (int i = Math.max(0, x); i < Math.min(img.getWidth(), x + w); i++) {
                    img.setRGB(i, j, rgb);
                }
            }
            return this;
        }

        Pic frame(int x, int y, int w, int h, int rgb) {
            rect(x, y, w, 1, rgb);
            rect(x, y + h - 1, w, 1, rgb);
            rect(x, y, 1, h, rgb);
            rect(x + w - 1, y, 1, h, rgb);
            return this;
        }

        Pic border(int rgb) {
            return frame(0, 0, img.getWidth(), img.getHeight(), rgb);
        }

        /** Seven-segment digit d in the cell at (x, y) of size w x h. */
        Pic digit(int d, int x, int y, int w, int h, int rgb) {
            // Segments a b c d e f g as bits 0-6: top, top right, bottom right, bottom, bottom
            // left, top left, middle.
            int[] bits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
            int s = bits[d];
            int l = x + 1, r = x + w - 2, t = y + 1, m = y + h / 2, b = y + h - 2;
            if ((s & 1) != 0) rect(l, t, r - l + 1, 1, rgb);
            if ((s & 2) != 0) rect(r, t, 1, m - t + 1, rgb);
            if ((s & 4) != 0) rect(r, m, 1, b - m + 1, rgb);
            if ((s & 8) != 0) rect(l, b, r - l + 1, 1, rgb);
            if ((s & 16) != 0) rect(l, m, 1, b - m + 1, rgb);
            if ((s & 32) != 0) rect(l, t, 1, m - t + 1, rgb);
            if ((s & 64) != 0) rect(l, m, r - l + 1, 1, rgb);
            return this;
        }

        void save(String path) throws IOException {
            File f = new File(root, path);
            f.getParentFile().mkdirs();
            ImageIO.write(img, "png", f);
        }
    }
}
