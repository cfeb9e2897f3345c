import javax.microedition.lcdui.Graphics;

/**
 * Trigger object whose type in properties[1] decides which GameState prompt flag it drives while
 * active.
 */
public final class ActorWalker extends StaticObject
{
    static int walkStage = -1;
    static short[][][] walkFrames;
    static short[][][] idleFrames;
    static short[][][] jumpFrames;
    /**
     * Each walker keeps its own thresholds[0], set by its initFromData or setThreshold call.
     */
    private short[]  thresholds = new short[8];
    private boolean active;    
    static short[][][] sleepFrames = null;
    static short[] rects = {
		26, 43, 30, 37, 30, 37,
		60, 60, 44, 64, 30, 80,
		24, 46, 20, 20, 30, 60,
		40, 40, 20, 20, 80, 160
	};
    public ActorWalker()
    {
        properties[7] = -1;
    }
    
    final void initFromData(final short[] aParams, final short aType)
    {
        try {
            properties[0]  = aType;
            // properties[1] and properties[14] both take the type. aParams needs at least 9
            // entries; a shorter array throws partway and is only logged.
            properties[14] = properties[1] = aParams[0];
            properties[3]  = aParams[1];
            properties[4]  = aParams[2];
            properties[5]  = aParams[3];
            properties[11] = aParams[4];
            properties[12] = aParams[5];
            properties[13] = aParams[6];
            thresholds[0]  = aParams[7];
            properties[6]  = aParams[8];
            properties[9]  = 40;
            properties[10] = 20;
            properties[8]  = 1;
            properties[7]  = 0;
            setResources(idleFrames, walkFrames, jumpFrames, GameState.sceneImages,21);
            setDirection(0); 
            active = false;
            // Type 8 spawns an extra object before walkStage 3. With properties[10] = 20, its y is
            // properties[4] + 50. If no slot is free, init stops here, after every field has
            // already been set.
            if(properties[14] == 8 && walkStage < 3)
            {
                short[] _info = {24, properties[3], (short)(properties[4] - properties[10]+70), properties[5], 3, -1}; 
                int _len = GameState.findFreeSprite(game.sprites);
                if(_len < 0)
                    return;
                game.sprites[_len].load(_len, _info);
            }
        } catch (Exception ex) {
            System.out.println("ActorWalker init err : "+ex);
            ex.printStackTrace();
        }
    }
    
    public final void updateState()
    {
        // Runs every update, so a prompt flag drops as soon as the walker goes inactive or the
        // matching guard flag is set.
        // A guard is the flag GameState.run sets when it answers the prompt (questAccepted is
        // never set). In the city: type 10 (askWeaponShop) opens the weapon shop, menuMode 0; type
        // 11 (askArmorShop) the armour shop, menuMode 1; type 12 the item shop, menuMode 2; type 9
        // the task board; type 13 the slot machine; type 20 the world map.
        switch(properties[1]) 
        {
            case 0:
            case 11:
               if (active && !GameState.armorShopOpen) {
                  GameState.askArmorShop = true;
               } else {
                   GameState.askArmorShop = false;                            
               }
                break;
            case 4:
            case 9:
               if (active && !GameState.taskBoardOpen) {
                  GameState.askTaskBoard = true;
               } else {
                   GameState.askTaskBoard = false;                            
               }
                break;
                
            case 7:
            case 13:
               if (active && !GameState.questAccepted) {
                  GameState.askSlotMachine = true;
               } else {
                   GameState.askSlotMachine = false;                            
               }
               // Type 13 additionally sets the first actor's walkerType, but only in scene 9, at task
               // 26, and once properties[3] reaches thresholds[0].
               if (properties[1] == 13 && GameState.mapId == 9)
               {
                    int _stage = TaskManager.getCurrentTask();
                    if(_stage == 26 && GameState.players[0].properties[3] >= thresholds[0]) {
                      GameState.players[0].walkerType = (byte) properties[1];
                    }
               }
                break;
            case 8:
            case 10:
               if (active && !GameState.weaponShopOpen) {
                  GameState.askWeaponShop = true;
               } else {
                   GameState.askWeaponShop = false;                            
               }
               break;
            case 12:
               if (active) {
                  GameState.askItemShop = true;
               } else {
                   GameState.askItemShop = false;                            
               }
               break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               // Types 15 to 19 only redirect the first actor's walkerType, once its properties[3]
               // reaches this walker's threshold.
               if(GameState.players[0].properties[3] >= thresholds[0]) {
                  GameState.players[0].walkerType = (byte) properties[1];
               }
               break;
            case 20:
               if (active) {
                  GameState.askWorldMap = true;
               } else {
                   GameState.askWorldMap = false;                            
               }
               break;
        }
    }
    

    
   public final void paint(Graphics aGraphics)
   {
      // properties[8] is set to 1 by initFromData; until then nothing is drawn.
      if (properties[8] == 1) {
         if(properties[1] == 0) {
            drawShadow(aGraphics, properties[9], 3);
         } else if(properties[1] != 8 && properties[1] != 20) {
            drawShadow(aGraphics, properties[9], 0);
         }
         switch(properties[1]) {
            case 0:
               // Position advances inside paint, so movement for types 0, 4 and 5 happens once per
               // paint call.
               properties[4] += (short)GameEngine.getSpeed(11, 10);
               break;
            case 4:
               properties[4] += (short)GameEngine.getSpeed(13, 10);
               break;
            case 5:
               properties[4] += (short)GameEngine.getSpeed(12, 10);
               break;
         default:
               break;
         }
        
         if (properties[1] == 8 && walkStage < 3) {
            drawIcon(aGraphics);
         } else {
            updateAndDraw(aGraphics);
         }
         GameState.drawMapLabel(aGraphics, properties[1]);
        

      }
    
   }
    
    public final void setDirection(final int aDirection)
    {
        // Restarting the frame counter makes the new direction's animation begin at its first
        // frame.
        frameCounter = 0;
        properties[2] = (short)aDirection;
    }
    
    public final void reset()
    {
        properties[7] = -1;
    }
    
    public final void setMovement(final int aVel, final int aAcc, final int aThreshold)
    {
        // The velocity is positive only when properties[6] is 3 and negative otherwise.
        // setThreshold writes properties[6] too.
        if (properties[6] == 3)
            properties[11] = (short)Math.abs(aVel);
        else
            properties[11] = (short)-Math.abs(aVel);

        properties[12] = 0;
        properties[13] = (short)aThreshold;
    }
    
    final void tick()
    {
        // One step of the velocity in properties[11..13], as Enemy.move does.
        properties[3] += properties[11];
        properties[4] += properties[12];
        properties[5] += properties[13];
    }
    
    public final void setThreshold(final int aThreshold, final boolean aId)
    {
        thresholds[0] = (short)aThreshold;
        properties[6] = (short)aThreshold;
    }
    
    public final void setActive(final boolean aActive)
    {
        active = aActive;
    }
    
    public final boolean isActive2()
    {
        return active;
    }
}
