/*
 * Runs one pooled hazard or enemy object whose kind is the type stored in properties[1]. initState
 * loads a spawn record, update advances that type's behaviour each tick, and paint draws it
 * together with its own particle effect. Position and motion live in the inherited properties
 * array: x at 3, height offset at 4, depth at 5, and per-tick velocities at 11 to 13. The per-type
 * tables below are indexed by that type. Some types put shots or drops into shared GameState
 * pools. Path types 6, 7 and 10 walk the waypoints in pathPoints and drag attached FighterActors
 * along. Type 21 moves a range of GameState.obstacles with it. initState must run before update or
 * paint, since it sets the type, size and active flag they read.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
  extends StaticObject
{
  /**
   * Effect object owned by this enemy. update loads it when a type 0 enemy finishes its last
   * state, and paint keeps drawing it while it is active, even after the enemy is deactivated.
   */
  private StaticObject particles = new StaticObject();
  private FighterActor front;
  private FighterActor back;
  /**
   * Heading as an index into GameEngine.angleTable, in 40 steps as the % 40 and the quadrant tests
   * in update use it. The second movement component is read at (angle + 10) % 40.
   */
  private short angle = 0;
  /**
   * Indices of the waypoint pairs that start and end the current segment, counted in pairs within
   * the flattened pathPoints row.
   */
  private short prevPoint;
  private short pointIdx;
  /**
   * Start and end of the current segment as x and the lane coordinate. Position is rebuilt from
   * prevPos each tick.
   */
  private int[] prevPos = new int[2];
  private int[] targetPos = new int[2];
  /**
   * Counts overshoots of the current target. Only the tenth one advances to the next segment.
   */
  private int bounceCount = 0;
  private int speed;
  /**
   * Distance along the current segment. It grows by speed each tick and is reset to 0 at each new
   * segment.
   */
  private int travelled;
  /**
   * Path types move only while this is true. initState sets it from the spawn record, and map 0
   * toggles it at waypoints.
   */
  boolean reverse;
  /**
   * Set when a map 0 path object stops at depth 530 (lower) or 214 (upper). Nothing in this class
   * clears them.
   */
  static boolean hitLowerGoal;
  static boolean hitUpperGoal;
  private int shotTimer = 0;
  private int waitTimer = 0;
  /**
   * Waypoints per path id, flattened as x, second value, x, second value. The second value drives
   * height or depth depending on lane. Each row holds two points, so a path shuttles between them.
   */
  private static short[][] pathPoints = { { 250, 510, 250, 234 }, { 432, 320, 432, 60 }, { 1260, -128, 1260, -128 }, { 112, -16, 112, -16 }, { 128, 112, 128, 30 }, { 714, 290, 1000, 290 } };
  /**
   * Chooses the coordinate the path's second value drives: 0 means height (properties[4]),
   * anything else means depth (properties[5]). getCoord returns -1 for lanes other than 0 and 1.
   */
  public int lane;
  private int pathId;
  private static int lastShotType;
  /**
   * Type 21 only. triggerDist is the scroll distance that starts movement. limitLeft and
   * limitRight are x limits where the direction flips, and -1 disables each. groupStart to
   * groupEnd is a half-open range of GameState.obstacles moved with it, and groupStart -1 disables
   * it.
   */
  private int triggerDist;
  private int limitLeft;
  private int limitRight;
  private int groupStart;
  private int groupEnd;
  static short[][][] animFramesA;
  static short[][][] animFramesB;
  static short[][][] animFramesC;
  static short[][][] animFramesD;
  /**
   * Ticks counted by odd-id type 5 objects on combat maps. Until it passes 9, their height is
   * reset from animFramesD every tick.
   */
  private int flapCount = 0;
  private boolean moving;
  private int velocityX;
  private boolean movingRight;
  private boolean movingLeft;
  /**
   * Four extra values per type, copied into getSpriteData. Null rows make that method return null.
   */
  private static int[][] stateParams = { { 35, 2, 0, 0 }, { 35, 1, 0, 0 }, { 30, 0, 0, 0 }, { 10, 0, 0, 0 }, { 10, 0, 0, 0 }, { 20, 2, 0, 0 }, null, null, null, null, null, null, { 20, 0, 0, 0 }, { 20, 0, 0, 0 }, { 20, 0, 0, 0 }, { 20, 0, 0, 0 }, { 30, 1, 0, 0 }, { 20, 1, 0, 0 }, { 30, 0, 0, 0 }, { 30, 0, 0, 0 }, { 30, 0, 0, 0 }, null, null };
  /**
   * Per type, the image index that isReady compares against. Type 3 uses its entry, 8, as the top
   * of a range that starts at 3.
   */
  static int[] stateLimits = { 5, 1, -1, 8, -1, 0, -1, -1, -1, -1, -1, -1, 3, 3, 4, 4, 5, 5, 0, 0, 0, 0, -1 };
  private byte[] depthRanges;
  /**
   * Per-type hit box as dx, dy, width and height, relative to x and to depth plus height. Null
   * rows make getBounds return null.
   */
  private static int[][] boundsTable = { { -32, -27, 64, 27 }, { -24, -32, 48, 32 }, { -13, -20, 20, 20 }, { -10, -70, 24, 70 }, { -24, -87, 48, 87 }, { -32, -27, 64, 27 }, null, null, null, null, null, null, { -13, -48, 26, 48 }, { -54, -72, 108, 72 }, { -103, -120, 206, 120 }, { -103, -120, 206, 120 }, { -57, -24, 114, 24 }, { -57, -24, 114, 24 }, { -12, -16, 24, 16 }, { -12, -16, 24, 16 }, { -10, -70, 24, 70 }, null, null };
  /**
   * Width and height pairs per type, read at type * 2 and type * 2 + 1. For example, type 5 reads
   * indices 10 and 11, giving 46 wide and 96 high.
   */
  private static short[] dimensions = { 30, 30, 30, 30, 30, 30, 60, 60, 60, 60, 46, 96, 125, 40, 81, 36, 96, 35, 76, 35, 464, 96, 36, 42, 13, 48, 54, 72, 103, 120, 103, 120, 144, 24, 144, 24, 24, 16, 24, 16, 60, 60, 662, 222, 32, 26 };
  
  /**
   * Builds the per-type depth table, then starts inactive so the object stays idle until initState
   * sets properties[8] again.
   */
  public Enemy()
  {
    // Entries past 13 stay 0, so getDepthRange returns 0 for types 14 to 22.
    byte[] ids = new byte[23];
    ids[0] = 10;
    ids[1] = 5;
    ids[2] = 5;
    ids[3] = 5;
    ids[4] = 5;
    ids[5] = 10;
    ids[6] = 5;
    ids[7] = 5;
    ids[8] = 10;
    ids[9] = 10;
    ids[10] = 10;
    ids[11] = 10;
    ids[12] = 5;
    ids[13] = 5;
    this.depthRanges = ids;
    deactivate();
  }
  
  /**
   * Loads a spawn record. data[0..2] give x, height and depth, data[3] gives the type, and data[4]
   * onward are type specific. Type 21 reads ten entries, types 6, 7 and 10 read eight, and others
   * read five. An exception from a short record is printed, not thrown, so later fields can stay
   * unset.
   */
  public final void initState(short[] data, short state)
  {
    try
    {
      this.properties[0] = state;
      this.properties[3] = data[0];
      this.properties[4] = data[1];
      this.properties[5] = data[2];
      // The type is stored in both slot 1 and slot 14.
      this.properties[14] = (this.properties[1] = data[3]);
      if (this.properties[1] == 21)
      {
        this.properties[11] = data[4];
        this.triggerDist = data[5];
        this.limitLeft = data[6];
        this.limitRight = data[7];
        this.groupStart = data[8];
        this.groupEnd = data[9];
      }
      else
      {
        // For every other type, data[4] becomes properties[12], the height velocity used by move
        // and by the falling types 1 and 2. Types 6, 7 and 10 also reuse this value as lane below.
        this.properties[12] = data[4];
      }
      if (this.properties[1] == 8)
      {
        // For type 8, the shot type picks properties[6], which update passes to its bullet: 0
        // gives 3, 1 gives 2, and any other value leaves the slot unchanged.
        lastShotType = data[4];
        switch (lastShotType)
        {
        case 0: 
          this.properties[6] = 3;
          break;
        case 1: 
          this.properties[6] = 2;
        }
      }
      else
      {
        this.properties[6] = 3;
      }
      // Size from the dimensions table. paint, getAttackBox and isNearView read it.
      this.properties[9] = dimensions[(this.properties[1] << 1)];
      this.properties[10] = dimensions[((this.properties[1] << 1) + 1)];
      // properties[8] = 1 lets update and paint run. properties[7] = 0 clears the spent mark that
      // spawnDebris sets to -1.
      this.properties[8] = 1;
      this.properties[7] = 0;
      setResources(animFramesB, animFramesA, animFramesC, GameState.enemyImages, 30);
      // Both this sprite and its particle object get their frame data here, so paint depends on
      // initState having run.
      this.particles.setResources(GameData.effectLayers, GameData.effectFrames, GameData.effectAnims, GameState.particleImages, 40);
      try
      {
        switch (this.properties[1])
        {
        case 6: 
        case 7: 
        case 10: 
          this.lane = data[4];
          this.pathId = data[5];
          this.speed = data[6];
          this.prevPoint = 0;
          this.pointIdx = ((short)(this.prevPoint + 1));
          // Heading of the first segment, from point 0 to point 1. For path 1 that runs from (432,
          // 320) to (432, 60), a change only in the second coordinate.
          this.angle = ((short)GameEngine.angleIndex(pathPoints[this.pathId][(this.pointIdx << 1)] - pathPoints[this.pathId][(this.prevPoint << 1)], pathPoints[this.pathId][((this.pointIdx << 1) + 1)] - pathPoints[this.pathId][((this.prevPoint << 1) + 1)]));
          this.prevPos[0] = pathPoints[this.pathId][(this.prevPoint << 1)];
          this.prevPos[1] = pathPoints[this.pathId][((this.prevPoint << 1) + 1)];
          this.targetPos[0] = pathPoints[this.pathId][(this.pointIdx << 1)];
          this.targetPos[1] = pathPoints[this.pathId][((this.pointIdx << 1) + 1)];
          this.travelled = 0;
          // A data[7] of -1 creates the object stopped. Any other value lets it move at once.
          this.reverse = (data[7] != -1);
        }
      }
      catch (Exception e)
      {
        System.out.println("  initObject_Share_Tran ================= " + e + "  lazerIndex ========= " + this.lane);
      }
      // Starts every type in state 0 with frameCounter reset.
      setState((short)0);
      this.velocityX = 0;
      this.moving = false;
    }
    catch (Exception e)
    {
      System.out.println("init trap  ex  " + e);
    }
  }
  
  /**
   * Returns the coordinate a path lane drives: lane 0 gives height, lane 1 gives depth, and any
   * other lane gives -1.
   */
  private int getCoord(int index)
  {
    switch (index)
    {
    case 0: 
      return this.properties[4];
    case 1: 
      return this.properties[5];
    }
    return -1;
  }
  
  /**
   * Resets frameCounter before switching, so frame-timed shots in update, such as on frameCounter
   * 3 or 10, count from the start of the new state.
   */
  public final void setState(short state)
  {
    this.frameCounter = 0;
    this.properties[2] = state;
    switch (this.properties[1])
    {
    case 2: 
      // A type 2 object already marked spent by spawnDebris drops one pickup each time it enters a
      // state.
      if ((this.properties[7] == -1) && (GameState.drops != null))
      {
        // Pool of four spawn ids {0, 1, 0, 4}, so two of the four entries are 0. A random index
        // picks one.
        int[] spawnTypes = new int[4];
        spawnTypes[1] = 1;
        spawnTypes[3] = 4;
        int idx = GameState.findFreeSprite(GameState.drops);
        // No drop is made when findFreeSprite finds no free slot and returns -1.
        if (idx != -1) {
          GameState.drops[idx].reset(idx, spawnTypes[GameEngine.randomInt(spawnTypes.length)], this.properties[3], this.properties[4], this.properties[5]);
        }
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Adds the velocities in properties[11..13] to x, height and depth. The short casts wrap on
   * overflow.
   */
  private void move()
  {
    this.properties[4] = ((short)(this.properties[4] + this.properties[12]));
    this.properties[3] = ((short)(this.properties[3] + this.properties[11]));
    this.properties[5] = ((short)(this.properties[5] + this.properties[13]));
  }
  
  /**
   * Runs one tick of per-type behaviour. It does nothing once properties[8] is 0, and any
   * exception is printed rather than thrown.
   */
  public final void update()
  {
    try
    {
      if (this.properties[8] == 0) {
        return;
      }
      // Position before this tick, so attached FighterActors can be shifted by the same delta at
      // the end of the path case.
      short oldX = this.properties[3];
      int oldY = getCoord(this.lane);
      switch (this.properties[1])
      {
      case 3: 
        break;
      case 0: 
      case 4: 
        switch (this.properties[2])
        {
        case 0: 
          // Wakes once the player's x is more than the enemy's x minus 150.
          if (GameState.players[0].properties[3] > this.properties[3] - 150) {
            setState((short)1);
          }
          break;
        case 1: 
          short playerX = GameState.players[0].properties[3];
          short playerZ = GameState.players[0].properties[5];
          // Moves 15 units left per tick while closing in on the player's depth.
          this.properties[3] = ((short)(this.properties[3] - 15));
          // The depth gap is shrunk by one toward zero and used as this tick's step. For example,
          // at depth 105 with the player at 100, the gap 5 gives a step of 4, reaching 101. Next
          // tick the gap 1 gives step 0, and the snap below sets depth 100.
          int pLy = this.properties[5] - playerZ;
          int pSpeed;
          if (pLy > 0)
          {
            if (pLy != 0) {
              pLy--;
            }
            pSpeed = pLy;
          }
          else
          {
            if (pLy != 0) {
              pLy++;
            }
            pSpeed = pLy;
          }
          // Only type 0 steps its depth. Both types snap to the player's depth when the step is 0,
          // which for type 4 happens only within one unit.
          if (this.properties[1] == 0) {
            this.properties[5] = ((short)(this.properties[5] - pSpeed));
          }
          if (pSpeed == 0) {
            this.properties[5] = GameState.players[0].properties[5];
          }
          // Reaching or passing the player's x ends the charge.
          if (playerX >= this.properties[3]) {
            setState((short)2);
          }
          break;
        case 2: 
          if (this.properties[1] == 0)
          {
            if (isFrameEnd())
            {
              // Loads a particle effect at the enemy's position before deactivating, so paint
              // keeps showing the effect after the enemy stops drawing.
              short[] spawnData = { 6, this.properties[3], this.properties[4], this.properties[5], 3, 1 };
              if (this.particles != null) {
                this.particles.load(0, spawnData);
              }
              deactivate();
            }
          }
          else
          {
            // Type 4 fires two shots, on frames 3 and 8, each only if a bullet slot is free.
            if ((this.frameCounter == 3) || (this.frameCounter == 8))
            {
              int slot = GameState.findFreeSprite(GameState.bullets);
              if (slot >= 0)
                GameState.bullets[slot].init(slot, 19, this.properties[3], 50, this.properties[5], 5, 4, 0, 3, 0, 0, 2, false);
            }
            if (isFrameEnd()) {
              deactivate();
            }
          }
          break;
        }
        break;
      case 5: 
        // Type 5 drifts within heights -120 to -28. Outside that band, its height velocity is
        // nudged by one per tick back toward it, then move applies it.
        if (GameState.isCombatMap())
        {
          if (this.properties[0] % 2 == 0)
          {
            if (this.properties[4] >= -28) {
              this.properties[12] = ((short)(this.properties[12] - 1));
            } else if (this.properties[4] < -120) {
              this.properties[12] = ((short)(this.properties[12] + 1));
            }
          }
          else if (this.flapCount++ > 9)
          {
            if (this.properties[4] >= -28) {
              this.properties[12] = ((short)(this.properties[12] - 1));
            } else if (this.properties[4] < -120) {
              this.properties[12] = ((short)(this.properties[12] + 1));
            }
          }
          else {
            this.properties[4] = animFramesD[GameState.mapId][this.properties[0]][1];
          }
        }
        else if (this.properties[4] >= -28) {
          this.properties[12] = ((short)(this.properties[12] - 1));
        } else if (this.properties[4] < -120) {
          this.properties[12] = ((short)(this.properties[12] + 1));
        }
        move();
        break;
      case 6: 
      case 7: 
      case 10: 
        // Path objects stand still while reverse is false.
        if (!this.reverse) {
          break;
        }
        this.travelled += this.speed;
        // Position is rebuilt from the segment start as travelled times the table value, shifted
        // right by 6 (divided by 64). Nothing accumulates tick to tick, so rounding does not build
        // up.
        this.properties[3] = ((short)(this.prevPos[0] + (this.travelled * GameEngine.angleTable[this.angle] >> 6)));
        if (this.lane == 0) {
          this.properties[4] = ((short)(this.prevPos[1] + (this.travelled * GameEngine.angleTable[((this.angle + 10) % 40)] >> 6)));
        } else {
          this.properties[5] = ((short)(this.prevPos[1] + (this.travelled * GameEngine.angleTable[((this.angle + 10) % 40)] >> 6)));
        }
        // whether the target point was passed, judged by the quadrant of the heading
        boolean passed = false;
        short aAngle = this.angle;Enemy self = this;
        // A heading outside 0 to 39 never sets passed.
        if ((aAngle >= 0) && (aAngle < 10))
        {
          if ((self.properties[3] > self.targetPos[0]) || (self.getCoord(self.lane) < self.targetPos[1])) {
            passed = true;
          }
        }
        else if ((aAngle >= 10) && (aAngle < 20))
        {
          if ((self.properties[3] < self.targetPos[0]) || (self.getCoord(self.lane) < self.targetPos[1])) {
            passed = true;
          }
        }
        else if ((aAngle >= 20) && (aAngle < 30))
        {
          if ((self.properties[3] < self.targetPos[0]) || (self.getCoord(self.lane) > self.targetPos[1])) {
            passed = true;
          }
        }
        else if (((aAngle >= 30) && (aAngle < 40)) && ((self.properties[3] > self.targetPos[0]) || (self.getCoord(self.lane) > self.targetPos[1]))) {
          passed = true;
        }
        if (passed)
        {
          // Overshoots 1 to 9 only snap back onto the target. Because travelled keeps growing, the
          // object overshoots again each tick, so it waits at the target for nine ticks before the
          // tenth changes segment.
          this.bounceCount += 1;
          if (this.bounceCount < 10)
          {
            this.properties[3] = ((short)this.targetPos[0]);
            if (this.lane == 0)
            {
              this.properties[4] = ((short)this.targetPos[1]);
              // These breaks leave the whole case early, so on waiting ticks the map 1 target
              // override and the FighterActor moves are skipped.
              break;
            }
            this.properties[5] = ((short)this.targetPos[1]);
            break;
          }
          this.bounceCount = 0;
          // bounceCount was just zeroed, so on map 0 this always toggles reverse. Switching it off
          // stops the object, and at depth 530 or 214 it raises the matching goal flag.
          if ((GameState.mapId == 0) && (this.bounceCount == 0))
          {
            this.reverse = (!this.reverse);
            if (!this.reverse) {
              if (this.properties[5] == 530) {
                hitLowerGoal = true;
              } else if (this.properties[5] == 214) {
                hitUpperGoal = true;
              }
            }
          }
          this.properties[3] = ((short)this.targetPos[0]);
          if (this.lane == 0) {
            this.properties[4] = ((short)this.targetPos[1]);
          } else {
            this.properties[5] = ((short)this.targetPos[1]);
          }
          this.prevPoint = this.pointIdx;
          // The next waypoint wraps to 0 after the last pair. With two-point rows, the object
          // alternates between them.
          this.pointIdx = ((short)((this.pointIdx >= pathPoints[this.pathId].length / 2 - 1) ? 0 : this.pointIdx + 1));
          this.angle = ((short)GameEngine.angleIndex(pathPoints[this.pathId][(this.pointIdx << 1)] - pathPoints[this.pathId][(this.prevPoint << 1)], pathPoints[this.pathId][((this.pointIdx << 1) + 1)] - pathPoints[this.pathId][((this.prevPoint << 1) + 1)]));
          this.prevPos[0] = this.targetPos[0];
          this.prevPos[1] = this.targetPos[1];
          this.targetPos[0] = pathPoints[this.pathId][(this.pointIdx << 1)];
          this.targetPos[1] = pathPoints[this.pathId][((this.pointIdx << 1) + 1)];
          this.travelled = 0;
        }
        // On map 1 path 1, the target's second coordinate follows the player's doorIndex: 0 or 1
        // gives 320, 2 gives 60, and others give the stored waypoint. It replaces the target every
        // moving tick, so the overshoot test uses it from the next tick.
        if ((GameState.mapId == 1) && (this.pathId == 1))
        {
          if ((GameState.players[0].doorIndex == 0) || (GameState.players[0].doorIndex == 1))
          {
            this.targetPos[0] = pathPoints[this.pathId][(this.pointIdx << 1)];
            this.targetPos[1] = 320;
          }
          else if (GameState.players[0].doorIndex == 2)
          {
            this.targetPos[0] = pathPoints[this.pathId][(this.pointIdx << 1)];
            this.targetPos[1] = 60;
          }
          else
          {
            this.targetPos[0] = pathPoints[this.pathId][(this.pointIdx << 1)];
            this.targetPos[1] = pathPoints[this.pathId][((this.pointIdx << 1) + 1)];
          }
        }
        // Attached actors get this tick's delta. Lane 0 measures it on height and lane 1 on depth,
        // matching oldY from getCoord.
        if (this.front != null) {
          if (this.lane == 0) {
            this.front.moveBy(this.properties[3] - oldX, this.properties[4] - oldY, this.lane);
          } else {
            this.front.moveBy(this.properties[3] - oldX, this.properties[5] - oldY, this.lane);
          }
        }
        if (this.back != null) {
          if (this.lane == 0) {
            this.back.moveBy(this.properties[3] - oldX, this.properties[4] - oldY, this.lane);
          } else {
            this.back.moveBy(this.properties[3] - oldX, this.properties[5] - oldY, this.lane);
          }
        }
        break;
      case 8: 
      case 9: 
        // State 1 plays the attack (type 8 fires on frame 2) and moves to state 2. State 2 waits
        // 30 ticks, then returns to 0. update itself never leaves state 0 for these types.
        if (this.properties[2] == 1)
        {
          if ((this.properties[1] == 8) && (this.frameCounter == 2))
          {
            int slot = GameState.findFreeSprite(GameState.bullets);
            if (slot >= 0)
              GameState.bullets[slot].init(slot, 10, this.properties[3], this.properties[4] - 30, this.properties[5], 5, 4, 0, this.properties[6], 0, 0, 2, true);
          }
          if (isFrameEnd()) {
            setState((short)2);
          }
        }
        if (this.properties[2] == 2)
        {
          this.shotTimer += 1;
          if (this.shotTimer >= 30)
          {
            this.shotTimer = 0;
            setState((short)0);
          }
        }
        break;
      case 2: 
      case 1: 
        // Types 1 and 2 wait until the player is within 50 on x and 30 on depth, then fall.
        switch (this.properties[2])
        {
        case 0: 
          if (Math.abs(GameState.players[0].properties[3] - this.properties[3]) <= 50)
          {
            if (Math.abs(GameState.players[0].properties[5] - this.properties[5]) <= 30) {
              setState((short)1);
            }
          }
          break;
        case 1: 
          // Height gets properties[12] twice per tick, once here and once inside move.
          this.properties[4] = ((short)(this.properties[4] + this.properties[12]));
          move();
          // Landing at height 0 clamps, switches to state 2 and calls EventDispatcher.startShake.
          // State 2 deactivates once the animation ends.
          if (this.properties[4] >= 0)
          {
            this.properties[4] = 0;
            setState((short)2);
            EventDispatcher.startShake(2, 6);
          }
          break;
        case 2: 
          if (isFrameEnd()) {
            deactivate();
          }
          break;
        }
        break;
      case 11: 
        // Type 11 moves only when the moving flag is set, which type 21 sets for obstacles in its
        // group.
        if (this.moving) {
          this.properties[3] = ((short)(this.properties[3] + this.velocityX));
        }
        switch (this.properties[2])
        {
        case 0: 
          short playerX = GameState.players[0].properties[3];
          short ownX = this.properties[3];
          // The player's x must lie strictly between 150 left and 100 right of the turret.
          if ((playerX > ownX - 150) && (playerX < ownX + 100)) {
            setState((short)1);
          }
          break;
        case 1: 
          if (this.frameCounter == 1)
          {
            int shotSlot = GameState.findFreeSprite(GameState.bullets);
            // The shot side follows the player. At or right of the turret it spawns 40 to the
            // right; otherwise it spawns 92 to the left. Both spawn 58 above the turret's height.
            if (shotSlot >= 0 && GameState.players[0].properties[3] >= this.properties[3])
            {
              Actor.mode = 3;
              GameState.bullets[shotSlot].init(shotSlot, 9, this.properties[3] + 40, this.properties[4] - 58, this.properties[5], 3, 4, 0, 2, 1, 0, 2, true);
            }
            else if (shotSlot >= 0)
            {
              Actor.mode = 2;
              GameState.bullets[shotSlot].init(shotSlot, 9, this.properties[3] - 92, this.properties[4] - 58, this.properties[5], 3, 4, 0, 3, 1, 0, 2, true);
            }
          }
          if (isFrameEnd()) {
            setState((short)2);
          }
          break;
        case 2: 
          // Rests 20 ticks after each shot before watching for the player again.
          this.waitTimer += 1;
          if (this.waitTimer >= 20)
          {
            this.waitTimer = 0;
            setState((short)0);
          }
        }
        break;
      case 18: 
        // Types 18 and 19 fire when frameCounter is 10, only if GameState.isNearView accepts their
        // position and size. They differ in shot kind and in one argument, 3 versus 2.
        if (this.frameCounter == 10) {
          if (GameState.isNearView(this.properties[3], this.properties[4], this.properties[9], this.properties[5], this.properties[10]))
          {
            int slot = GameState.findFreeSprite(GameState.bullets);
            if (slot >= 0)
              GameState.bullets[slot].init(slot, 12, this.properties[3], this.properties[4], this.properties[5], 8, 0, 0, 3, 1, 0, 2, true);
          }
        }
        break;
      case 19: 
        if (this.frameCounter == 10) {
          if (GameState.isNearView(this.properties[3], this.properties[4], this.properties[9], this.properties[5], this.properties[10]))
          {
            int slot = GameState.findFreeSprite(GameState.bullets);
            if (slot >= 0)
              GameState.bullets[slot].init(slot, 13, this.properties[3], this.properties[4], this.properties[5], 8, 0, 0, 2, 1, 0, 2, true);
          }
        }
        break;
      case 21: 
        // Starts once cameraX + scrollX reaches triggerDist. It copies properties[11] as the
        // velocity for itself and its obstacle group.
        if ((!this.moving) && (GameState.cameraX + GameState.scrollX >= this.triggerDist))
        {
          this.moving = true;
          this.movingRight = true;
          this.velocityX = this.properties[11];
          if (this.groupStart != -1) {
            for (int i = this.groupStart; i < this.groupEnd; i++)
            {
              GameState.obstacles[i].velocityX = this.velocityX;
              GameState.obstacles[i].moving = true;
            }
          }
        }
        // While movingRight is set, reaching x at or below limitLeft negates the velocity for
        // itself and the group. The next check does the same at limitRight while movingLeft is
        // set.
        if ((this.limitLeft != -1) && (this.movingRight) && (this.properties[3] <= this.limitLeft))
        {
          this.properties[11] = ((short)-this.properties[11]);
          if (this.groupStart != -1) {
            for (int i = this.groupStart; i < this.groupEnd; i++) {
              GameState.obstacles[i].velocityX = this.properties[11];
            }
          }
          this.movingLeft = true;
          this.movingRight = false;
        }
        if ((this.limitRight != -1) && (this.movingLeft) && (this.properties[3] >= this.limitRight))
        {
          this.properties[11] = ((short)-this.properties[11]);
          if (this.groupStart != -1) {
            for (int i = this.groupStart; i < this.groupEnd; i++) {
              GameState.obstacles[i].velocityX = this.properties[11];
            }
          }
          this.movingRight = true;
          this.movingLeft = false;
        }
        if (this.moving) {
          // Only properties[11] moves this object. The group obstacles move by their own
          // velocityX.
          this.properties[3] = ((short)(this.properties[3] + this.properties[11]));
        }
        break;
      default: 
        // Types with no case here do nothing per tick.
        return;
      }
    }
    catch (Exception e)
    {
      System.out.println("update error = " + e);
    }
  }
  
  /**
   * Acts only in state 2. It marks properties[7] = -1, which makes isActive false and makes later
   * type 2 setState calls drop a pickup. It then tries 8 minus randomInt(4) drops, so 5 attempts
   * when that returns 3, each choosing a random id from the pool. Each attempt is skipped when
   * GameState.drops is full.
   */
  public final void spawnDebris()
  {
    if (this.properties[2] == 2)
    {
      this.properties[7] = -1;
      int[] debrisPool = { 25, 26, 27, 28, 25, 26, 27, 28 };
      int skipCount = GameEngine.randomInt(4);
      if (GameState.drops != null) {
        for (int i = 0; i < debrisPool.length - skipCount; i++)
        {
          int idx = GameState.findFreeSprite(GameState.drops);
          if (idx != -1) {
            GameState.drops[idx].reset(idx, debrisPool[GameEngine.randomInt(debrisPool.length)], this.properties[3], this.properties[4], this.properties[5]);
          }
        }
      }
    }
  }
  
  /**
   * Attaches an actor that update shifts along with a path object's movement. null detaches it.
   */
  final void setFront(FighterActor actor)
  {
    this.front = actor;
  }
  
  final void setBack(FighterActor actor)
  {
    this.back = actor;
  }
  
  /**
   * The body draws only while properties[8] is 1 and the type is not 10. Types 6 and 7 on lane 0
   * first get a translucent dark box, and type 5 off combat maps gets an ellipse; both shrink as
   * height grows. The particle effect and the map 1 type 6 overlay draw whatever the active flag.
   */
  public final void paint(Graphics g)
  {
    if (this.properties[8] == 1)
    {
      if (this.properties[1] != 10)
      {
        if ((this.properties[1] == 7) || (this.properties[1] == 6))
        {
          if (this.lane == 0)
          {
            clipToScreen(g);
            g.setColor(0);
            // The box shrinks one unit per 20 of height. At height -100 it loses 5 on each side,
            // and width also loses a fixed 20.
            int forcePushed = Math.abs(this.properties[4]) / 20;
            int visionW = this.properties[9] - 20 - (forcePushed << 1);
            int visionH = this.properties[10] - (forcePushed << 1);
            int[] visionXs = new int[4];
            int[] visionYs = new int[4];
            visionXs[0] = (this.properties[3] - GameState.cameraX - (this.properties[9] >> 1) + 20 - 10 + forcePushed);
            visionYs[0] = (this.properties[5] - this.properties[10] - GameState.cameraY + forcePushed);
            visionXs[1] = (visionXs[0] + visionW);
            visionYs[1] = visionYs[0];
            visionXs[2] = visionXs[1];
            visionYs[2] = (visionYs[0] + visionH);
            visionXs[3] = (visionXs[2] - visionW);
            visionYs[3] = visionYs[2];
            // semi-transparent black fill
            int[] pixels = new int[visionW * visionH];
            for (int i = 0; i < pixels.length; i++) {
              pixels[i] = 0x55000000;
            }
            // By construction the drawn width and height equal visionW and visionH, matching the
            // scanline length of the pixel buffer.
            g.drawRGB(pixels, 0, visionW, visionXs[0], visionYs[0], visionXs[1] - visionXs[0], visionYs[3] - visionYs[0], true);
          }
        }
        if ((this.properties[1] == 5) && (!GameState.isCombatMap()))
        {
          g.setColor(0);
          // At height -80 the shrink is 4. The ellipse starts 4 to the right, 1 lower, 8 narrower,
          // and its 6-pixel height drops to 4.
          int forcePushed1 = Math.abs(this.properties[4]) / 20;
          int x = this.properties[3] - GameState.cameraX - (this.properties[9] >> 1) + forcePushed1;
          int y = this.properties[5] - GameState.cameraY + (forcePushed1 >> 2);
          int w = this.properties[9] - (forcePushed1 << 1);
          int h = 6 - (forcePushed1 >> 1);
          g.setClip(x, y, w, h);
          g.fillArc(x, y, w, h, 0, 360);
        }
        updateAndDraw(g);
      }
    }
    if (this.particles.isActive()) {
      this.particles.updateAndDraw(g);
    }
    if ((this.properties[1] == 6) && (GameState.mapId == 1))
    {
      clipToScreen(g);
      if (GameEngine.bounce(9, 9) == 1) {
        // Drawn 81 left and 32 above the object's position, only when GameEngine.bounce(9, 9)
        // returns 1. Anchor 20 is TOP | LEFT in MIDP Graphics.
        g.drawImage(GameState.frameImages[7], this.properties[3] - 81 - GameState.cameraX, this.properties[5] - 32 - GameState.cameraY, 20);
      }
    }
  }
  
  /**
   * The type indexes the 23-entry table built in the constructor.
   */
  public final int getDepthRange()
  {
    return this.depthRanges[this.properties[1]];
  }
  
  /**
   * Reports per type whether the object has reached the point its tables mark. Types 0 and 1 need
   * properties[7] == 1 and a finished animation. Type 2 needs properties[7] == 1 and height at
   * least -24. Type 3 needs an image index from 3 to 8. Type 5 is always ready on combat maps, and
   * otherwise needs height at least -20. All others need an image index equal to stateLimits.
   */
  public final boolean isReady()
  {
    switch (this.properties[1])
    {
    case 0: 
    case 1: 
      if ((this.properties[7] == 1) && (isFrameEnd())) {
        return true;
      }
      break;
    case 2: 
      if ((this.properties[7] == 1) && (this.properties[4] >= -24)) {
        return true;
      }
      break;
    case 3: 
      if ((this.currentImageIndex >= 3) && (this.currentImageIndex <= stateLimits[this.properties[1]])) {
        return true;
      }
      break;
    case 5: 
      if (!GameState.isCombatMap())
      {
        if (this.properties[4] >= -20) {
          return true;
        }
      }
      else {
        return true;
      }
      break;
    default: 
      if (this.currentImageIndex == stateLimits[this.properties[1]]) {
        return true;
      }
      break;
    }
    return false;
  }
  
  /**
   * The box is offset from x and from depth plus height, and the fifth entry repeats depth. For
   * example, type 2 at x 100, height -10 and depth 200 gives {87, 170, 20, 20, 200}.
   */
  public final int[] getBounds()
  {
    if (boundsTable[this.properties[1]] == null) {
      return null;
    }
    int[] box = boundsTable[this.properties[1]];
    return new int[] { this.properties[3] + box[0], this.properties[5] + this.properties[4] + box[1], box[2], box[3], this.properties[5] };
  }
  
  /**
   * Packs position, properties[6] and the type's four stateParams values. For type 0, data[4..7]
   * are 35, 2, 0 and 0.
   */
  public final int[] getSpriteData()
  {
    if (stateParams[this.properties[1]] == null) {
      return null;
    }
    int[] data = new int[8];
    data[0] = this.properties[3];
    data[1] = this.properties[4];
    data[2] = this.properties[5];
    data[3] = this.properties[6];
    data[4] = stateParams[this.properties[1]][0];
    data[5] = stateParams[this.properties[1]][1];
    data[6] = stateParams[this.properties[1]][2];
    data[7] = stateParams[this.properties[1]][3];
    return data;
  }
  
  /**
   * Clears the flag that update and paint check. The owned particle effect keeps playing.
   */
  private void deactivate()
  {
    this.properties[8] = 0;
  }
  
  /**
   * Reads the spent mark from spawnDebris, not properties[8], so a deactivated object can still
   * report true.
   */
  public final boolean isActive()
  {
    return this.properties[7] != -1;
  }
  
  /**
   * Box centred on x and standing on depth plus height, optionally shifted by one tick of x and
   * height velocity. For example, type 5 at x 100, height 0 and depth 200 without velocity gives
   * {77, 104, 46, 96, 200}.
   */
  public final int[] getAttackBox(boolean withVelocity)
  {
    int[] box = new int[5];
    short velX = withVelocity ? this.properties[11] : 0;
    short velY = withVelocity ? this.properties[12] : 0;
    box[0] = (this.properties[3] - (this.properties[9] >> 1) + velX);
    box[1] = (this.properties[5] + this.properties[4] - this.properties[10] + velY);
    box[2] = this.properties[9];
    box[3] = this.properties[10];
    box[4] = this.properties[5];
    return box;
  }
}
