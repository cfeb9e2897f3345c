/**
 * Drives scripted demo scenes by stepping roles, enemies and NPCs through per-demo scripts, where
 * each step is an int array whose slot 0 is an opcode and later slots hold values such as facing,
 * target x, target y and direction. initDemo takes the demo from GameState.lastSelection, seeds
 * player 1, builds wait tables (an opcode 101 step waits for the count in its last slot) and
 * creates the demo's enemies and NPCs, so it has to run before updateDemo. Each updateDemo call
 * checks whether each active actor's current step is finished, advances it and applies the next
 * step's action and velocity, then moves the camera after the followed role. When a role reaches
 * its last step, fadeDirection switches to 1; fadeDemo then counts the fade timer down, leaves
 * demo mode and calls resetDemo to zero the shared step and wait counters.
 */
public final class DemoPlayer
{
  /**
   * Value taken from slot 2 of an opcode 100 step; that step ends once GameState.consumePressed
   * returns true for it.
   */
  private static int pendingValue;
  static short[][] roleKeyTable;
  /**
   * Index into each per-demo table below; initDemo sets it from GameState.lastSelection.
   */
  static int demoId;
  /**
   * Wait count per role and step, filled by initDemo: the last slot of an opcode 101 step, 0 for
   * every other step; a row stays null when the role has no script for the demo.
   */
  private static int[][] actorStepWaits;
  /**
   * Per demo, four values copied into player 1's properties 3 to 6, skipped when the first is -1.
   */
  static short[][] demoRoleInit;
  /**
   * Indexed [role][demo][step][slot], unlike the enemy and NPC tables, which put the demo first.
   */
  static int[][][][] actorDemoScripts;
  /**
   * Wait count per enemy and step, built the same way as actorStepWaits.
   */
  private static int[][] enemyStepWaits;
  /**
   * Only slot 0 is read here, by fadeDemo, to decide whether NPCs are recreated on map 0 after the
   * demo ends.
   */
  static byte[] demoFlags;
  /**
   * The current demo's row is assigned to GameData.enemyData in initDemo just before the demo's
   * enemies are created.
   */
  static short[][] demoMapData;
  /**
   * Indexed [demo][enemy][step][slot]; the enemy index is also the GameState.enemies slot it
   * drives.
   */
  static int[][][][] enemyDemoScripts;
  static short[][][] demoTable;
  /**
   * Wait count per NPC and step, built the same way as actorStepWaits.
   */
  private static int[][] npcStepWaits;
  /**
   * Indexed [demo][npc][step][slot]; the NPC index matches the GameState.demoNpcs slot.
   */
  static int[][][][] npcDemoScripts;
  /**
   * Current step per role; nextDemoAction raises it by one per finished step and holds it at the
   * last step.
   */
  private static int[] actorStep;
  /**
   * Checks counted during a waiting step, per role; cleared when a step starts or when its wait
   * runs out.
   */
  private static int[] actorWaitCounts;
  /**
   * Step index and wait counter per enemy; npcStep and npcWaitCounts below do the same for NPCs.
   */
  private static int[] enemyStep;
  private static int[] enemyWaitCounts;
  private static int[] npcStep;
  private static int[] npcWaitCounts;
  /**
   * Direction (2 or 3) chosen for demo 1 by changeRoleAction and read back by isRoleStepDone, so
   * the arrival test matches the direction actually walked.
   */
  private static int demoDirection;
  /**
   * True from the start of an opcode 100 step until its input is consumed.
   */
  static boolean eventPending;
  /**
   * Camera x at which an opcode 102 pan stops; scrollLimit is the matching camera y.
   */
  private static int targetPosition;
  private static int scrollLimit;
  /**
   * Camera x change per check during a pan, cleared when the x target is reached; scrollDelta is
   * the y change.
   */
  private static int moveDelta;
  private static int scrollDelta;
  /**
   * Set by an opcode 103 step and cleared only by resetDemo; while true, opcode 104 steps finish
   * and updateDemo updates only player 1.
   */
  static boolean stepTriggered;
  /**
   * Fade level: rises by 6 up to 42 while fading in, falls by 10 to 0 while fading out.
   */
  private static int fadeTimer;
  /**
   * 0 fades in; 1 fades out and then ends the demo, and is set when a role reaches its last step.
   */
  private static int fadeDirection;

  static
  {
    int[] demoValuesLow = { -1, 15, 15, -1, -1, -1, -1, -1, 15, -1, 15, 15, -1, -1, -1, -1, -1, -1, -1, 15, 20, 15, -1, 15, 15, 15 };

    int[] demoValuesHigh = { -1, 50, 50, 20, -1, -1, 20, 20, 70, 20, 50, 50, 20, -1, 20, 20, 20, -1, 20, 50, 70, 70, -1, 50, 60, 60 };

    demoFlags = new byte[46];
    // Sized for two roles and six enemies or NPCs; resetDemo recreates them at the same sizes.
    actorStep = new int[2];
    actorWaitCounts = new int[2];
    enemyStep = new int[6];
    enemyWaitCounts = new int[6];
    npcStep = new int[6];
    npcWaitCounts = new int[6];
    demoDirection = 0;
    fadeTimer = 0;
    fadeDirection = 0;
  }

  public static void initDemo()
  {
    try
    {
      fadeTimer = 0;
      demoId = GameState.lastSelection;
      System.out.println(new StringBuffer().append("demoId ========>>>>>>>> ").append(demoId).toString());
      // Demo 1 keeps player 1's current property values.
      if (demoId != 1)
      {
        short[] roleInit;
        if ((roleInit = demoRoleInit[demoId])[0] != -1)
        {
          // Properties 3 and 5 are the values the arrival tests compare with target x and target
          // y.
          GameState.players[1].properties[3] = roleInit[0];
          GameState.players[1].properties[4] = roleInit[1];
          GameState.players[1].properties[5] = roleInit[2];
          GameState.players[1].properties[6] = roleInit[3];
        }
      }

      // One row per player; roles with no script for this demo keep a null row.
      actorStepWaits = new int[GameState.players.length][];
      for (int i = 0; i < GameState.players.length; i++)
      {
        try
        {
          if (actorDemoScripts[i][demoId] != null)
          {
            actorStepWaits[i] = new int[actorDemoScripts[i][demoId].length];
            for (int j = 0; j < actorStepWaits[i].length; j++)
            {
              // opcode 101 keeps its wait time in the last slot
              if (actorDemoScripts[i][demoId][j][0] == 101)
              {
                // For example, a 101 step whose last slot is 30 gets a wait of 30, and
                // isRoleStepDone finishes it on the 31st check, when the counter first exceeds 30.
                actorStepWaits[i][j] = actorDemoScripts[i][demoId][j][(actorDemoScripts[i][demoId][j].length - 1)];
              }
              else
              {
                actorStepWaits[i][j] = 0;
              }
            }
          }
        }
        catch (Exception ex)
        {
          System.out.println(new StringBuffer().append(" initDemo actor err ").append(ex).append(" j ====== ").append(i).append("  demoid ===== ").append(demoId).append(" lenght == ").append(actorDemoScripts[i][demoId].length).toString());
        }

      }

      // Enemies are set up only when this demo scripts at least one.
      if (enemyDemoScripts[demoId].length > 0)
      {
        enemyStepWaits = new int[enemyDemoScripts[demoId].length][];
        GameData.enemyData = demoMapData[demoId];
        GameState.createEnemies();

        for (int i = 0; i < enemyStepWaits.length; i++)
        {
          enemyStepWaits[i] = new int[enemyDemoScripts[demoId][i].length];
          for (int j = 0; j < enemyStepWaits[i].length; j++)
          {
            if (enemyDemoScripts[demoId][i][j][0] == 101)
            {
              enemyStepWaits[i][j] = enemyDemoScripts[demoId][i][j][(enemyDemoScripts[demoId][i][j].length - 1)];
            }
            else
            {
              enemyStepWaits[i][j] = 0;
            }
          }

          int index = i;
          try
          {
            // Each enemy is created with its script index as both arguments; a failure is logged
            // so the remaining enemies are still built.
            GameState.createEnemy(index, index);
          }
          catch (Exception ex)
          {
            System.out.println(new StringBuffer().append("index=  ").append(index).append("ex=  ").append(ex).toString());
          }
        }

      }

    }
    catch (Exception ex)
    {
      System.out.println(new StringBuffer().append("init demo error  ").append(ex).append("demoId ==== ").append(demoId).toString());
    }

    // Outside the outer try, so NPC setup still runs when role or enemy setup threw.
    if (npcDemoScripts[demoId].length > 0)
    {
      try
      {
        npcStepWaits = new int[npcDemoScripts[demoId].length][];
        GameState.createDemoNpcs();

        for (int i = 0; i < npcStepWaits.length; i++)
        {
          npcStepWaits[i] = new int[npcDemoScripts[demoId][i].length];
          for (int j = 0; j < npcStepWaits[i].length; j++)
          {
            if (npcDemoScripts[demoId][i][j][0] == 101)
            {
              npcStepWaits[i][j] = npcDemoScripts[demoId][i][j][(npcDemoScripts[demoId][i][j].length - 1)];
            }
            else
            {
              npcStepWaits[i][j] = 0;
            }
          }
        }
      }
      catch (Exception ex)
      {
        System.out.println(new StringBuffer().append("initDemo npc err ... ").append(ex).toString());
      }
    }
  }

  public static void updateDemo()
  {
    try
    {
      // While a dialog shows, nothing moves: no step checks, actor updates or camera changes.
      if (GameState.dialogShowing)
        return;

      try
      {
        // Except in demo 9, player 0's property 4 is kept at 0 or above.
        if ((demoId != 9) && (GameState.players[0].properties[4] < 0))
        {
          GameState.players[0].properties[4] = 0;
        }

        for (int i = 0; i < GameState.players.length; i++)
        {
          // The step test comes before update, so a finished step's successor takes effect in the
          // same call; inactive roles do not advance.
          if ((GameState.players[i].isActive()) && (isRoleStepDone(actorDemoScripts[i][demoId][actorStep[i]], i)))
            nextDemoAction(i);

          // While stepTriggered is set, every role except player 1 is frozen.
          if ((stepTriggered) && (i != 1))
            continue;
          GameState.players[i].update();
        }
      }
      catch (Exception ex)
      {
        System.out.println(new StringBuffer().append("updateRole error = ").append(ex).toString());
      }

      // These have their own try blocks, so enemy and NPC updates still run when the role loop
      // threw.
      updateEnemies();
      updateNpcs();

      // 0: follow a role, 2: fixed camera
      int cameraMode = 0;
      short scrollSpeed;
      int followIndex;
      // Demo 0 follows player 1; demos 7, 9 and 11 use mode 2, which matches no case below, so
      // only clamping applies; others follow player 0. The followed role's property 11 is the
      // scroll step.
      if (demoId == 0)
      {
        scrollSpeed = GameState.players[1].properties[11];
        followIndex = 1;
      }
      else if ((demoId == 11) || (demoId == 9) || (demoId == 7))
      {
        cameraMode = 2;
        scrollSpeed = 0;
        followIndex = 0;
      }
      else
      {
        scrollSpeed = GameState.players[0].properties[11];
        followIndex = 0;
      }

      int newCameraX = GameState.cameraX;
      int savedCameraY = GameState.cameraY;
      // scrollX reports this call's scroll and stays 0 unless a case below moves the camera.
      GameState.scrollX = 0;
      GameState.minX = 0;
      GameState.maxX = SceneMap.getMapWidth();
      switch (cameraMode)
      {
      case 0:
        // A moving role: with params[0] equal to 2 the camera scrolls once the role is less than
        // half a screen from the camera's left edge, otherwise once less than half a screen from
        // its right edge. E.g. screen 240, cameraX 100, role x 230: 100 + 240 - 230 = 110 < 120,
        // so the camera moves by scrollSpeed.
        if (!GameState.players[followIndex].isStill())
        {
          if (GameState.players[followIndex].params[0] == 2)
          {
            if (GameState.players[followIndex].properties[3] - GameState.cameraX < GameState.screenWidth >> 1)
            {
              GameState.scrollX = scrollSpeed;
              newCameraX += scrollSpeed;
            }

          }
          else if (GameState.cameraX + GameState.screenWidth - GameState.players[followIndex].properties[3] < GameState.screenWidth >> 1)
          {
            GameState.scrollX = scrollSpeed;
            newCameraX += scrollSpeed;
          }

        }
        else
        {
          if (GameState.players[followIndex].properties[6] == 2)
          {
            // A standing role uses a wider margin and a fixed step of 4. For example, a screen 240
            // wide gives (240 >> 3) * 5 = 150.
            if (GameState.players[followIndex].properties[3] - GameState.cameraX < (GameState.screenWidth >> 3) * 5)
            {
              GameState.scrollX = -4;
              newCameraX -= 4;
            }

          }
          else if (GameState.cameraX + GameState.screenWidth - GameState.players[followIndex].properties[3] < (GameState.screenWidth >> 3) * 5)
          {
            GameState.scrollX = 4;
            newCameraX += 4;
          }

          GameState.scrollX = 0;
        }

        break;
      // Mode 1 scrolls by scrollSpeed on every call, whatever the role's position.
      case 1:
        newCameraX += scrollSpeed;
        GameState.scrollX = scrollSpeed;
        break;
      }

      // Clamps to minX .. maxX - screenWidth; e.g. a map 800 wide with a screen 240 wide keeps
      // cameraX between 0 and 560, and any clamp cancels scrollX.
      if (newCameraX <= GameState.minX)
      {
        newCameraX = GameState.minX;
        GameState.scrollX = 0;
      }
      else if (newCameraX >= GameState.maxX - GameState.screenWidth)
      {
        newCameraX = GameState.maxX - GameState.screenWidth;
        GameState.scrollX = 0;
      }

      GameState.cameraX = newCameraX;
      GameState.cameraY = savedCameraY;
      if (GameState.cameraX < 0)
      {
        GameState.cameraX = 0;
        GameState.scrollX = 0;
      }
      else if (GameState.cameraX + GameState.screenWidth > SceneMap.getMapWidth())
      {
        GameState.cameraX = (SceneMap.getMapWidth() - GameState.screenWidth);
        GameState.scrollX = 0;
      }
    }
    catch (Exception ex)
    {
      System.out.println(new StringBuffer().append("update demo ex  ").append(ex).toString());
    }
  }

  /**
   * Starts a step's movement: slot 0 picks the action type, slot 1 a sub-type, and slots 2 to 4
   * hold facing or target x, target y and direction. Direction codes 2 and 3 move along x,
   * negative then positive.
   */
  private static void changeRoleAction(int[] action, int roleIndex)
  {
    try
    {
      int actionType = action[0];
      int actionParam = action[1];
      switch (actionType)
      {
      case 2:
        switch (actionParam)
        {
        // Sub-type 4 moves 6 per call along slot 2's direction, using the second velocity
        // component for codes 0 and 1 where type 1 uses the third.
        case 4:
        {
          int dy = 0;
          int dx = 0;
          switch (action[2])
          {
          case 0:
            dy = -6;
            break;
          case 1:
            dy = 6;
            break;
          case 2:
            dx = -6;
            break;
          case 3:
            dx = 6;
            break;
          }
          GameState.players[roleIndex].setFacing(action[2], true);
          GameState.players[roleIndex].setVelocity(dx, dy, 0);
          break;
        }
        // Sub-type 5 takes its velocity from the role's own properties 11 to 13.
        case 5:
          GameState.players[roleIndex].setFacing(action[2], true);
          GameState.players[roleIndex].setVelocity(GameState.players[roleIndex].properties[11], GameState.players[roleIndex].properties[12], GameState.players[roleIndex].properties[13]);

          break;
        }
        break;
      // Types 0 and 15 stop the role and only turn it to slot 2's facing.
      case 15:
      case 0:
        GameState.players[roleIndex].setFacing(action[2], true);
        GameState.players[roleIndex].setVelocity(0, 0, 0);
        break;
      // Type 1 walks at 6 per call in slot 4's direction until isRoleStepDone sees slot 2 or 3
      // reached.
      case 1:
      {
        int dx = 0;
        int dz = 0;

        // in demo 1 the walk direction depends on the first role's position
        if (demoId == 1)
        {
          // The result is written into slot 4 of the script itself. E.g. player 0 at x 300 with a
          // target x of 200 gives 2, so dx = -6 and the role walks toward smaller x.
          if (GameState.players[0].properties[3] >= action[2])
          {
            action[4] = 2;
          }
          else
          {
            action[4] = 3;
          }

          // Saved so isRoleStepDone tests arrival along the direction chosen here.
          demoDirection = (byte)action[4];
        }

        switch (action[4])
        {
        case 0:
          dz = -6;
          break;
        case 1:
          dz = 6;
          break;
        case 2:
          dx = -6;
          break;
        case 3:
          dx = 6;
          break;
        }

        GameState.players[roleIndex].setFacing(action[4], true);
        GameState.players[roleIndex].setVelocity(dx, 0, dz);
        break;
      }
      // Type 5 moves 5 along x for codes 2 and 3 only, with a fixed second component of 100 and
      // animation speed 4.
      case 5:
      {
        int dx = 0;
        switch (action[2])
        {
        case 2:
          dx = -5;
          break;
        case 3:
          dx = 5;
          break;
        }

        GameState.players[roleIndex].setFacing(action[2], true);
        GameState.players[roleIndex].setAnimSpeed(4);

        GameState.players[roleIndex].setVelocity(dx, 100, 0);
        break;
      }
      // Type 6 matches type 1 but at speed 10.
      case 6:
      {
        int dx = 0;
        int dz = 0;
        switch (action[4])
        {
        case 0:
          dz = -10;
          break;
        case 1:
          dz = 10;
          break;
        case 2:
          dx = -10;
          break;
        case 3:
          dx = 10;
          break;
        }

        GameState.players[roleIndex].setFacing(action[4], true);
        GameState.players[roleIndex].setVelocity(dx, 0, dz);
        break;
      }
      // Type 3 acts on player 0 whatever roleIndex is when slot 2 is 0, passing the sub-type to
      // changeAction; slot 2 of 1 with sub-type 0 sets FighterActor's follow state to 10, which
      // resetDemo sets back to 1.
      case 3:
        switch (action[2])
        {
        case 0:
          switch (actionParam)
          {
          case 0:
            GameState.players[0].changeAction((byte)3, (byte)0);
            break;
          case 1:
            GameState.players[0].changeAction((byte)3, (byte)1);
            break;
          }
          break;
        case 1:
          switch (actionParam)
          {
          case 0:
            FighterActor.setFollowState(10);
            break;
          }
          break;
        }
        break;
      }
    }
    catch (Exception ex)
    {
      System.out.println(new StringBuffer().append(" changeRoleAction er : ").append(ex).append(", tAction :").append(action[0]).append(", LEN:").append(action.length).toString());
    }
  }

  /**
   * Moves a role to its next step and starts it; updateDemo calls it once isRoleStepDone reports
   * the current step finished.
   */
  private static void nextDemoAction(int roleIndex)
  {
    try
    {
      // The last step is held, and the fade-out that ends the demo begins as soon as any role
      // reaches it.
      if (actorStep[roleIndex] >= actorStepWaits[roleIndex].length - 1)
      {
        actorStep[roleIndex] = (actorStepWaits[roleIndex].length - 1);
        fadeDirection = 1;
        return;
      }

      actorStep[roleIndex] += 1;
      byte opcode;
      if ((opcode = (byte)actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][0]) < 0)
      {
        // negative opcodes show the dialog numbered |opcode| - 1
        showDemoDialog(Math.abs(opcode) - 1);
        // E.g. opcode -3 shows dialog 2; isRoleStepDone treats any negative opcode as done on its
        // next check.
        return;
      }

      byte actionParam = (byte)actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][1];
      switch (opcode)
      {
      // Opcode 100 waits for input matching slot 2.
      case 100:
        eventPending = true;
        pendingValue = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][2];
        break;
      // Opcode 104 starts nothing; it waits until stepTriggered is set.
      case 104:
        break;
      // Opcode 101 resets the role to action 0 and stops it, then waits out its count from
      // actorStepWaits.
      case 101:
        GameState.players[roleIndex].changeAction((byte)0, (byte)-1);
        GameState.players[roleIndex].setVelocity(0, 0, 0);
        changeRoleAction(actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]], roleIndex);
        actorWaitCounts[roleIndex] = 0;
        break;
      // Opcode 103 sets the shared stepTriggered flag, which ends every role's pending 104 step.
      case 103:
        stepTriggered = true;
        break;
      case 102:
        // camera pan: x delta, y delta, target x, target y
        if ((demoId == 7) && (actorStep[roleIndex] == 2))
        {
          // Demo 7's third step pans x only; the y limit is the current cameraY and the y delta is
          // 0.
          moveDelta = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][1];

          scrollDelta = 0;

          targetPosition = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][3];

          scrollLimit = GameState.cameraY;
        }
        else
        {
          moveDelta = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][1];

          scrollDelta = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][2];

          targetPosition = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][3];

          scrollLimit = actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]][4];
        }
        break;
      // Any other opcode goes to changeAction with slot 1, then changeRoleAction sets facing and
      // velocity and the wait counter is cleared.
      default:
        GameState.players[roleIndex].changeAction(opcode, actionParam);
        changeRoleAction(actorDemoScripts[roleIndex][demoId][actorStep[roleIndex]], roleIndex);
        actorWaitCounts[roleIndex] = 0;
      }
    }
    catch (Exception ex)
    {
      System.out.println(new StringBuffer().append(" nextDemoAction : ").append(ex).append("  demoId == ").append(demoId).append("  demoStep == ").append(actorStep).toString());
    }
  }

    /**
     * Reports whether a role's current step is finished by counting waits or testing arrival,
     * input, pan or trigger, depending on the opcode; it may move the camera and change counters
     * while checking.
     */
    private static boolean isRoleStepDone(int[] action, int roleIndex)
    {
      boolean done = false;
      try
      {
        int opcode = action[0];
        // A positive wait, found only on 101 steps, finishes once the counter passes it: a wait of
        // 30 ends on the 31st call.
        if (actorStepWaits[roleIndex][actorStep[roleIndex]] > 0)
        {
          if (opcode == 100)
            return false;
          actorWaitCounts[roleIndex] += 1;
          if (actorWaitCounts[roleIndex] > actorStepWaits[roleIndex][actorStep[roleIndex]])
          {
            done = true;
            actorWaitCounts[roleIndex] = 0;
          }
          return done;
        }

        switch (opcode)
        {
        case 100:
          if (GameState.consumePressed(pendingValue))
          {
            done = true;
            eventPending = false;
          }
          return done;
        case 104:
          if (stepTriggered)
            done = true;
          return done;
        // Each call moves the camera by the pan deltas; the step ends as soon as either axis
        // reaches its target, clamped exactly to it. E.g. cameraX 100, moveDelta -4, target 90:
        // 96, 92, then 88 is clamped to 90 and the step ends on the third call.
        case 102:
          if (moveDelta != 0)
            GameState.cameraX += moveDelta;
          if (scrollDelta != 0)
            GameState.cameraY += scrollDelta;
          if ((moveDelta < 0) && (GameState.cameraX <= targetPosition))
          {
            GameState.cameraX = targetPosition;
            done = true;
            moveDelta = 0;
          }
          else if ((moveDelta > 0) && (GameState.cameraX >= targetPosition))
          {
            GameState.cameraX = targetPosition;
            done = true;
            moveDelta = 0;
          }
          else if ((scrollDelta > 0) && (GameState.cameraY >= scrollLimit))
          {
            GameState.cameraY = scrollLimit;
            done = true;
            scrollDelta = 0;
          }
          else if ((scrollDelta < 0) && (GameState.cameraY <= scrollLimit))
          {
            GameState.cameraY = scrollLimit;
            done = true;
            scrollDelta = 0;
          }
          return done;
        case 101:
          if (actorWaitCounts[roleIndex] > actorStepWaits[roleIndex][actorStep[roleIndex]])
          {
            actorWaitCounts[roleIndex] = 0;
            GameState.players[roleIndex].setVelocity(0, 0, 0);
            done = true;
          }
          return done;
        // A walk ends on reaching the target along its direction: 0 when y (property 5) is at or
        // below target y, 1 at or above, 2 when x (property 3) is at or below target x, 3 at or
        // above; any other code never ends.
        case 6:
        {
          int targetX = action[2];
          int targetY = action[3];
          int direction = action[4];
          if (demoId == 1)
          {
            direction = demoDirection;
          }

          switch (direction)
          {
          case 0:
            done = GameState.players[roleIndex].properties[5] <= targetY;
            break;
          case 1:
            done = GameState.players[roleIndex].properties[5] >= targetY;
            break;
          case 2:
            done = GameState.players[roleIndex].properties[3] <= targetX;
            break;
          case 3:
            done = GameState.players[roleIndex].properties[3] >= targetX;
            break;
          default:
            done = false;
          }
          return done;
        }
        // Same arrival test as type 6.
        case 1:
        {
          int targetX = action[2];
          int targetY = action[3];
          int direction = action[4];
          if (demoId == 1)
          {
            direction = demoDirection;
          }

          switch (direction)
          {
          case 0:
            done = GameState.players[roleIndex].properties[5] <= targetY;
            break;
          case 1:
            done = GameState.players[roleIndex].properties[5] >= targetY;
            break;
          case 2:
            done = GameState.players[roleIndex].properties[3] <= targetX;
            break;
          case 3:
            done = GameState.players[roleIndex].properties[3] >= targetX;
            break;
          default:
            done = false;
          }
          return done;
        }
        }
        // For remaining opcodes, negative (dialog) steps end on their first check and zero-wait
        // steps end when the role reports its action done.
        if (opcode < 0)
        {
          done = true;
        }
        else if (actorStepWaits[roleIndex][actorStep[roleIndex]] == 0)
        {
          done = GameState.players[roleIndex].isActionDone();
        }
        else
        {
          actorWaitCounts[roleIndex] += 1;
          if (actorWaitCounts[roleIndex] > actorStepWaits[roleIndex][actorStep[roleIndex]])
          {
            done = true;
            actorWaitCounts[roleIndex] = 0;
          }
          else
          {
            done = false;
          }

        }
      }
      catch (Exception ex)
      {
        System.out.println(new StringBuffer().append("update role ex=  ").append(ex).toString());
        done = false;
      }
      return done;
    }

    /**
     * Uses the same completion rules as isRoleStepDone, but for enemies, without the input, pan or
     * trigger opcodes and without demo 1's direction override.
     */
    private static boolean isEnemyStepDone(int[] action, int enemyIndex)
    {
      boolean done = false;
      try
      {
        int opcode = action[0];
        int step = enemyStep[enemyIndex];
        if (enemyStepWaits[enemyIndex][step] > 0)
        {
          enemyWaitCounts[enemyIndex] += 1;
          if (enemyWaitCounts[enemyIndex] > enemyStepWaits[enemyIndex][step])
          {
            done = true;
            enemyWaitCounts[enemyIndex] = 0;
          }
          else
          {
            done = false;
          }

          return done;
        }

        switch (opcode)
        {
        case 6:
        case 1:
        {
          int targetX = action[2];
          int targetY = action[3];
          int direction = action[4];
          switch (direction)
          {
          case 0:
            done = GameState.enemies[enemyIndex].properties[5] <= targetY;
            break;
          case 1:
            done = GameState.enemies[enemyIndex].properties[5] >= targetY;
            break;
          case 2:
            done = GameState.enemies[enemyIndex].properties[3] <= targetX;
            break;
          case 3:
            done = GameState.enemies[enemyIndex].properties[3] >= targetX;
            break;
          default:
            done = false;
          }

          return done;
        }
        }
        if (opcode < 0)
        {
          done = true;
        }
        else if (enemyStepWaits[enemyIndex][step] == 0)
        {
          done = GameState.enemies[enemyIndex].isActionDone();
        }
        else
        {
          enemyWaitCounts[enemyIndex] += 1;
          if (enemyWaitCounts[enemyIndex] > enemyStepWaits[enemyIndex][step])
          {
            done = true;
            enemyWaitCounts[enemyIndex] = 0;
          }
          else
          {
            done = false;
          }

        }

      }
      catch (Exception ex)
      {
        System.out.println(new StringBuffer().append("update enemy ex=  ").append(ex).toString());
        done = false;
      }
      return done;
    }

    /**
     * Works like the enemy check, except that a zero-wait step that is not a walk ends at once
     * rather than waiting for the NPC's action to finish.
     */
    private static boolean isNpcStepDone(int[] action, int npcIndex)
    {
      boolean done = false;
      try
      {
        int opcode = action[0];
        if (npcStepWaits[npcIndex][npcStep[npcIndex]] > 0)
        {
          npcWaitCounts[npcIndex] += 1;
          if (npcWaitCounts[npcIndex] > npcStepWaits[npcIndex][npcStep[npcIndex]])
          {
            done = true;
            npcWaitCounts[npcIndex] = 0;
          }
          else
          {
            done = false;
          }

          return done;
        }

        switch (opcode)
        {
        case 1:
        case 6:
        {
          int targetX = action[2];
          int targetY = action[3];
          int direction = action[4];
          switch (direction)
          {
          case 0:
            done = GameState.demoNpcs[npcIndex].properties[5] <= targetY;
            break;
          case 1:
            done = GameState.demoNpcs[npcIndex].properties[5] >= targetY;
            break;
          case 2:
            done = GameState.demoNpcs[npcIndex].properties[3] <= targetX;
            break;
          case 3:
            done = GameState.demoNpcs[npcIndex].properties[3] >= targetX;
            break;
          default:
            done = false;
          }

          return done;
        }
        }
        if (opcode < 0)
        {
          done = true;
        }
        else if (npcStepWaits[npcIndex][npcStep[npcIndex]] == 0)
        {
          done = true;
        }
        else
        {
          npcWaitCounts[npcIndex] += 1;
          if (npcWaitCounts[npcIndex] > npcStepWaits[npcIndex][npcStep[npcIndex]])
          {
            done = true;
            npcWaitCounts[npcIndex] = 0;
          }
          else
          {
            done = false;
          }

        }

      }
      catch (Exception ex)
      {
        System.out.println(new StringBuffer().append("update npc ex=  ").append(ex).toString());
        done = false;
      }
      return done;
    }

  /**
   * Runs the demo fade: counts fadeTimer up while fadeDirection is 0 and down while it is 1,
   * ending demo mode once the count-down reaches 0.
   */
  public static void fadeDemo()
  {
    if (!GameState.demoMode)
      return;

    if (fadeDirection == 1)
    {
      // From 42 the timer goes 32, 22, 12, 2, -8, so the sixth call finds it at or below 0 and
      // ends the demo.
      if (fadeTimer <= 0)
      {
        fadeTimer = 0;
        if (GameState.demoMode)
        {
          GameState.demoMode = false;
          System.out.println("exit Demo");
          fadeDirection = 0;

          // Each non-null demo NPC is reset before resetDemo clears the step counters and the game
          // state is set to 0.
          if (GameState.demoNpcs != null)
          {
            for (int i = 0; i < GameState.demoNpcs.length; i++)
            {
              if (GameState.demoNpcs[i] != null)
              {
                GameState.demoNpcs[i].reset();
              }
            }
          }

          resetDemo();
          GameState.setGameState(0);
        }

        // demoMode is now false, so later calls return at the top and this check runs once per
        // demo exit.
        if ((GameState.mapId == 0) && (demoFlags[0] == 1))
        {
          GameState.createNpcs();
        }

      }
      else
      {
        fadeTimer -= 10;
      }

    }
    else if (fadeDirection == 0)
    {
      // From 0 it takes seven calls (6, 12, ... 42) to reach the cap, where it stays.
      if (fadeTimer >= 42)
      {
        fadeTimer = 42;
      }
      else
      {
        fadeTimer += 6;
      }
    }
  }

  /**
   * Advances and updates each non-null, active enemy this demo scripts; unlike roles, the step
   * test and the next step's setup both happen here.
   */
  private static void updateEnemies()
  {
    if (enemyDemoScripts[demoId].length <= 0)
      return;

    for (int i = 0; i < enemyStepWaits.length; i++)
    {
      try
      {
        if ((GameState.enemies[i] != null) && (GameState.enemies[i].isActive()))
        {
          // On completion the enemy moves to its next step and its action changes: opcode 101 maps
          // to action 0, others pass the opcode itself.
          if (isEnemyStepDone(enemyDemoScripts[demoId][i][enemyStep[i]], i))
          {
            enemyStep[i] += 1;
            byte opcode = (byte)enemyDemoScripts[demoId][i][enemyStep[i]][0];
            switch (opcode)
            {
            case 101:
              GameState.enemies[i].changeAction((byte)0, (byte)enemyDemoScripts[demoId][i][enemyStep[i]][1]);
              break;
            default:
              GameState.enemies[i].changeAction(opcode, (byte)enemyDemoScripts[demoId][i][enemyStep[i]][1]);
            }

            // Type 0 stops, types 1 and 6 walk at 6 or 10 in slot 4's direction, and type 9 faces
            // 0 and moves 3 along the third component at animation speed 2.
            int[] action = enemyDemoScripts[demoId][i][enemyStep[i]];
            switch (action[0])
            {
            case 0:
              GameState.enemies[i].setFacing(action[2], true);
              GameState.enemies[i].setVelocity(0, 0, 0);
              break;
            case 1:
            {
              int direction = action[4];
              int dx = 0;
              int dz = 0;
              switch (direction)
              {
              case 0:
                dz = -6;
                break;
              case 1:
                dz = 6;
                break;
              case 2:
                dx = -6;
                break;
              case 3:
                dx = 6;
                break;
              }
              GameState.enemies[i].setFacing(direction, true);
              GameState.enemies[i].setVelocity(dx, 0, dz);
              break;
            }
            case 6:
            {
              int direction = action[4];
              int dx = 0;
              int dz = 0;
              switch (direction)
              {
              case 0:
                dz = -10;
                break;
              case 1:
                dz = 10;
                break;
              case 2:
                dx = -10;
                break;
              case 3:
                dx = 10;
                break;
              }
              GameState.enemies[i].setFacing(direction, true);
              GameState.enemies[i].setVelocity(dx, 0, dz);
              break;
            }
            case 9:
              GameState.enemies[i].setFacing(0, true);
              GameState.enemies[i].setAnimSpeed(2);

              GameState.enemies[i].setVelocity(0, 0, 3);
              break;
            }

          }

          // Updated on every call, whether or not its step changed.
          GameState.enemies[i].update();
        }

      }
      catch (Exception ex)
      {
        System.out.println(new StringBuffer().append(" updateEnemy demo ").append(ex).append("  demoId === ").append(demoId).append(" i ==== ").append(i).append("  demoEnemyStep == ").append(enemyStep[i]).toString());
      }

    }
  }

  /**
   * Mirrors updateEnemies for GameState.demoNpcs, using setDirection, setThreshold, setMovement
   * and tick in place of the enemy calls.
   */
  private static void updateNpcs()
  {
    if (npcDemoScripts[demoId].length <= 0)
      return;

    for (int i = 0; i < npcStepWaits.length; i++)
    {
      try
      {
        if ((GameState.demoNpcs[i] != null) && (GameState.demoNpcs[i].isActive()))
        {
          if (isNpcStepDone(npcDemoScripts[demoId][i][npcStep[i]], i))
          {
            npcStep[i] += 1;
            System.out.println(new StringBuffer().append("demoId  ").append(demoId).append(",demoNpcStep  ").append(npcStep[i]).append(",i  ").append(i).toString());
            byte opcode = (byte)npcDemoScripts[demoId][i][npcStep[i]][0];
            switch (opcode)
            {
            // Opcode 101 stops the NPC and passes 0 to setDirection; other opcodes are passed as
            // they are.
            case 101:
              GameState.demoNpcs[i].setMovement(0, 0, 0);
              GameState.demoNpcs[i].setDirection(0);
              break;
            default:
              GameState.demoNpcs[i].setDirection(opcode);
            }

            // Type 0 stops with slot 2 given to setThreshold; types 1 and 6 move at 6 or 10 along
            // slot 4's direction.
            int[] action = npcDemoScripts[demoId][i][npcStep[i]];
            switch (action[0])
            {
            case 0:
              GameState.demoNpcs[i].setThreshold(action[2], true);
              GameState.demoNpcs[i].setMovement(0, 0, 0);
              break;
            case 1:
            {
              int direction = action[4];
              int dx = 0;
              int dz = 0;
              switch (direction)
              {
              case 0:
                dz = -6;
                break;
              case 1:
                dz = 6;
                break;
              case 2:
                dx = -6;
                break;
              case 3:
                dx = 6;
                break;
              }
              GameState.demoNpcs[i].setThreshold(direction, true);
              GameState.demoNpcs[i].setMovement(dx, 0, dz);
              break;
            }
            case 6:
            {
              int direction = action[4];
              int dx = 0;
              int dz = 0;
              switch (direction)
              {
              case 0:
                dz = -10;
                break;
              case 1:
                dz = 10;
                break;
              case 2:
                dx = -10;
                break;
              case 3:
                dx = 10;
                break;
              }
              GameState.demoNpcs[i].setThreshold(direction, true);
              GameState.demoNpcs[i].setMovement(dx, 0, dz);
              break;
            }
            }

          }

          GameState.demoNpcs[i].tick();
        }

      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        System.out.println(new StringBuffer().append("  updateNpc === ").append(ex).append(" i ====== ").append(i).toString());
      }
    }
  }

  public static void showDemoDialog(int dialog)
  {
    // Dialog text comes from string group 16, at the same index as the dialog.
    GameState.showDialog(dialog, GameData.stringTable[16][dialog]);
  }

  /**
   * Clears demo state so the next initDemo starts each script at step 0; fadeDemo calls it when
   * the demo exits.
   */
  public static void resetDemo()
  {
    // Clears the selection initDemo reads demoId from.
    GameState.lastSelection = -1;
    // Sets the follow state back to 1 after a type 3 step may have set it to 10.
    FighterActor.setFollowState(1);

    GameState.players[1].changeAction((byte)0, (byte)-1);

    stepTriggered = false;

    // Fresh arrays start every step index and wait counter at 0.
    actorStep = new int[2];
    enemyStep = new int[6];
    actorWaitCounts = new int[2];
    npcStep = new int[6];
    enemyWaitCounts = new int[6];

    fadeTimer = 0;

    enemyWaitCounts = new int[6];
    npcWaitCounts = new int[6];
  }
}
