/*
 * Resolves, once per update, the contacts between the first player actor and the scene's enemies,
 * obstacles, bullets, drops, doors and trigger walkers, turning overlaps into damage, hit flags,
 * stat gains and queued events. update stores the scene in a static field that every other method
 * reads, checks the demo key table first and then runs the passes in a fixed order. Boxes are int
 * arrays of x, y, width, height and depth at index 4; overlaps tests only x and y, and each pass
 * adds its own depth tolerance. Most passes catch and print their own exceptions, but one without
 * a handler lets its exception reach update's catch, which skips every pass after it.
 */
import java.util.Vector;

public final class Collision {
    /**
     * Set by each update call and read by every pass and by collidesWithEnemy, so
     * collidesWithEnemy needs update to have run at least once.
     */
    private static GameState scene;
    /**
     * Latched when the player enters a demo key zone, and cleared once its event has been queued.
     */
    static boolean demoHit;
    /**
     * Type of the last matched demo key; once it is 13, the scan matches no further zones.
     */
    static int demoPointType;
    static int demoPointParam;
    static  Vector<Object> vtMCNpcHitNode = new Vector<Object>();
    
    static void update(final GameState aScene, final EventDispatcher aManager)
    {
        scene = aScene;     
        
        try{
            
            // Demo keys are only checked while lastSelection is -1.
            if(GameState.lastSelection == -1)
            {
                try
                {
                        if(DemoPlayer.roleKeyTable[scene.mapId] != null)
                        {
                            // Each row holds triples of x start, event type and event parameter,
                            // and a zone runs from x start up to x start + 50, exclusive. Example:
                            // a triple starting at 300 matches player x 300 through 349 but not
                            // 350. The first matching triple wins.
                            for(int i = 0; i < (DemoPlayer.roleKeyTable[scene.mapId].length/3); i++)
                            {
                                if(demoPointType != 13 && GameState.players[0].properties[3] >= DemoPlayer.roleKeyTable[scene.mapId][i*3] && GameState.players[0].properties[3] < (DemoPlayer.roleKeyTable[scene.mapId][i*3] + 50))
                                {
                                    demoHit = true;
                                    demoPointType = DemoPlayer.roleKeyTable[scene.mapId][i * 3 + 1];
                                    demoPointParam = DemoPlayer.roleKeyTable[scene.mapId][i * 3 + 2];
                                    break;
                                }
                            }
                        }
                    // The event is queued only when player properties[4] is 0; until then demoHit
                    // stays set and the recorded type and parameter wait for a later update.
                    if(demoHit && GameState.players[0].properties[4] == 0)
                    {
                        aManager.enqueue(12, demoPointType, demoPointParam);
                        demoHit = false;
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                    System.out.println("  collideWithDemoPoint ======== "+ex+"  scene === "+scene.mapId);
                }
            }
            // collidePlayerAttacksEnemies clears enemy hit flags, but only when the player has an
            // attack rectangle, and it runs before the bullet and trap passes, so their
            // setHit(true) calls in the same update stand.
            collidePlayerAttacksEnemies();
            collideEnemyAttacks();
            collideItemsWithEnemies();
            collideWithItems();
            collideWithDoors();
            collideWithTraps();
            collideEnemiesWithTraps();
            collideWithGoods();
            collideWithTriggers();
        }catch(Exception ex)
        {
            ex.printStackTrace();
            System.out.println(" updateCollision ============ "+ex);
        }
    }
    
    private static void collideWithTriggers()
    {
        if(scene.npcs != null) 
        {
            for(int i = 0; i < scene.npcs.length; i++)
            {
                if(scene.npcs[i].isActive())
                {
                    int[] bodyRect = scene.players[0].getBodyBox(false);
                    // The player's depth is compared with the sum of the walker's properties[5]
                    // and properties[4], with a tolerance of 20. Example: a sum of 110 and a
                    // player depth of 125 are 15 apart and count.
                    if(scene.npcs[i].collidesWithRect(bodyRect) && Math.abs(bodyRect[4] - (scene.npcs[i].properties[5] + scene.npcs[i].properties[4]))<=20 )
                    {
                        // Only a walker that is not yet active takes the selection. It records its
                        // index, copies its type into walkerType and returns, so at most one
                        // walker is activated per update. An already active walker that still
                        // overlaps is left as it is.
                        if(!scene.npcs[i].isActive2())
                        {
                            scene.selectedSlot = i;
                            scene.players[0].walkerType = (byte)scene.npcs[i].properties[1];
                            scene.npcs[i].setActive(true);
                            return;
                        }
                    } else {
                        // Walkers that no longer overlap, or are out of depth, are deactivated.
                        // This makes their prompt flags clear in updateState.
                        scene.npcs[i].setActive(false);
                    }
                }
            }
        }
    }
    
    private static void collidePlayerAttacksEnemies()
    {
        int[] playerBox;
        // When getAttackRect returns null the loop is skipped, so enemy hit flags keep their
        // previous values.
        playerBox = scene.players[0].getAttackRect();
        if(playerBox != null) 
        {
            for(int i = 0; i < scene.enemies.length; i++)
            {
                // Cleared for every enemy, active or not, before any test.
                scene.enemies[i].setHit(false);
                if(scene.enemies[i].isActive()&&scene.enemies[i].isReady()){
                    int[] enemyBox = scene.enemies[i].getBodyBox(false);
                    // Depth must be within 10. Example: an attack at depth 50 reaches an enemy at
                    // 58 but not one at 61. The loop does not stop at the first hit, so every
                    // overlapping enemy is damaged.
                    if(overlaps(playerBox, enemyBox) && Math.abs(playerBox[4] - enemyBox[4]) <= 10)
					{
						scene.players[0].setAttackHit(true);
						scene.enemies[i].addDamage(scene.players[0].getAttackInfo());
						scene.enemies[i].setHit(true);
						scene.players[0].clearHit();
					}
                }
            }
        }
    }
    
    static boolean collidesWithEnemy()
    {
        int[] playerBox;
        // A query with no side effects: it uses getAttackBox rather than getAttackRect, ignores
        // isReady, and returns true at the first active enemy that overlaps within depth 10.
        playerBox = scene.players[0].getAttackBox(false);
        if(playerBox != null)
        {
            for(int i = 0; i < scene.enemies.length; i++)
            {
                if(scene.enemies[i].isActive())
                {
                    int[] enemyBox = scene.enemies[i].getBodyBox(false);
                    if(overlaps(playerBox, enemyBox) && Math.abs(playerBox[4] - enemyBox[4])<=10)
                    {
                        return true;
                    }
                }
            }
            
        }
        return false;
    }
    
    private static void collideEnemyAttacks()
    {
        try{
		
            for(int i = 0; i < scene.enemies.length; i++)
            {
                // Reset every update even for enemies that are not attacking, so the flag stays
                // true only for the update in which the blow lands.
                scene.enemies[i].setAttackHit(false);
                // When the player cannot collide no enemy attack lands; when it can, several
                // enemies can each add damage in the same update.
                if(scene.enemies[i].isActive() && scene.enemies[i].isAttacking() && scene.players[0].canCollide())
                {
                    int[] attackBox = scene.enemies[i].getAttackRect();
                    if(attackBox != null)
					{
							int[] playerBox = scene.players[0].getBodyBox(false);
                            if(overlaps(attackBox, playerBox)&& Math.abs(attackBox[4] - playerBox[4])<=10 )
                            {
                                    scene.enemies[i].setAttackHit(true);
                                    scene.players[0].addDamage(scene.enemies[i].getAttackInfo());
                                    scene.players[0].setHit(true);
                            }
					}
                } 
            }
        }catch(Exception ex)
        {
            System.out.println(" = "+ex);
        }
    }
    
    
    private static void collideEnemiesWithTraps()
    {
        try{    
            if(scene.obstacles == null)
            {
                return;
            }
            
            for(int i = 0; i < scene.obstacles.length; i++)
            {
                // An obstacle whose type maps to anything but -1 in Enemy.stateLimits is treated
                // as a damaging trap, here and in collideWithTraps.
                if (scene.obstacles[i].isActive() && Enemy.stateLimits[scene.obstacles[i].properties[1]] != -1){
                    for(int j = 0; j < scene.enemies.length; j++)
                    {   
                        if(scene.enemies[j].isActive() && scene.enemies[j].isReady())
                        {
                            int[] trapBox;
                            // Readiness is tested per enemy inside the loop, so a trap that is not
                            // ready harms no enemy this update.
                            if(scene.obstacles[i].isReady())
                            {
                                trapBox = scene.obstacles[i].getBounds();
                                if (trapBox != null)
                                {
                                    int[] enemyBox = scene.enemies[j].getBodyBox(false);
                                    // isCombatMap drops the depth check, so any x/y overlap counts.
                                    if(overlaps(trapBox, enemyBox) && (Math.abs(trapBox[4] - enemyBox[4]) <= scene.obstacles[i].getDepthRange() ||(GameState.isCombatMap())))
                                    { 			
										// The trap's sprite data serves as the damage info, and
										// every overlapping enemy takes it in the same update.
										scene.enemies[j].addDamage(scene.obstacles[i].getSpriteData());
                                        scene.enemies[j].setHit(true);
                                    }
								}
                            }	
						}
                    }
                }
            }
        }catch(Exception ex)
        {
            System.out.println("enemycollideWidthTrap "+ex);
        }
    }
    
    private static void collideWithTraps()
    {
	 
        try{
            if(scene.obstacles == null)
            {
                return;
            }

            for(int i = 0; i < scene.obstacles.length; i++)
            {
                if(scene.obstacles[i].isActive())
                {	
                    int[] trapBox = scene.obstacles[i].getBounds();
                    int[] playerBox = scene.players[0].getBodyBox(false);	
                    // Same stateLimits split as in collideEnemiesWithTraps: damaging traps hurt
                    // the player, and the else branch handles obstacles the player can strike.
                    if(Enemy.stateLimits[scene.obstacles[i].properties[1]] != -1)
                    {   
                        if(scene.players[0].isActive() && scene.players[0].canCollide())
                        {
                            // isReady is tested after the box and depth checks; combat maps again
                            // waive the limit from getDepthRange.
                            if(overlaps(trapBox, playerBox) && (Math.abs(trapBox[4] - playerBox[4]) <= scene.obstacles[i].getDepthRange()||(GameState.isCombatMap()))&& scene.obstacles[i].isReady())
                            {
								scene.players[0].addDamage(scene.obstacles[i].getSpriteData());
                                scene.players[0].setHit(true);
                            }
                        }
                    }
                    else
                    {
                        int[] bodyBox;
						bodyBox = scene.obstacles[i].getAttackBox(false);
                        // Only type 22 reacts to the player's attack. Striking it spawns a type 15
                        // extra object at the trap, then steps the trap through states 0 to 1 to 2
                        // and then breaks it, spawnDebris dropping goods.
                        if(bodyBox != null && scene.obstacles[i].properties[1] == 22)
                        {
                            int[] playerHitBox = scene.players[0].getAttackRect();
                            // This strike needs depths within 5, tighter than the 10 used for
                            // attacks on enemies.
                            if(overlaps(playerHitBox, bodyBox) && Math.abs(playerHitBox[4] - bodyBox[4]) <= 5)
                            {
                                short[] dummyItemData = new short[6];
                                dummyItemData[0] = 15;
                                dummyItemData[1] = scene.obstacles[i].properties[3];
                                dummyItemData[2] = scene.obstacles[i].properties[4];
                                // The spawned object takes the obstacle's x and y, 13 added to its
                                // properties[5], and the player's properties[6].
                                dummyItemData[3] = (short)(13 + scene.obstacles[i].properties[5]);
                                dummyItemData[4] = scene.players[0].properties[6];
                                dummyItemData[5] = 1;
									
                                int freeIdx; 
                                freeIdx = GameState.findFreeSprite(scene.sprites);
                                // With no free sprite slot the spawn is skipped, but the obstacle
                                // still advances its state below.
                                if(freeIdx >= 0)
                                {
                                    scene.sprites[freeIdx].load(freeIdx, dummyItemData);
                                }
							   
                                // Example: an obstacle in state 0 takes three strikes: 0 to 1, 1
                                // to 2, then spawnDebris. A state outside 0 to 2 only spawns the
                                // extra object.
                                switch(scene.obstacles[i].properties[2])
                                {
									case 0:
										scene.obstacles[i].setState((short)1);
										break;
									case 1:
										scene.obstacles[i].setState((short)2);
										break;
									case 2:
										scene.obstacles[i].spawnDebris();
										break;
                                }

                            }
                        }
                        scene.players[0].setOnTrap(true);
                    }
                }
            } 
        }catch(Exception ex)
        {
            System.out.println("collideWidthTrap "+ex);
        }
    }
    
    private static void collideWithGoods()
    {
       try{
           for(int i = 0; i < scene.drops.length; i++)
           {
                int[] goodsBox;
                goodsBox = scene.drops[i].getBounds();
                // properties[8] equal to 1 marks a drop not yet collected; pickup sets it to 0, so
                // a drop is never collected twice.
                if(goodsBox != null && scene.drops[i].isActive() && scene.drops[i].properties[8] == 1)
               {
                    int[] playerBox = scene.players[0].getBodyBox(false);
                    if(overlaps(goodsBox, playerBox) && Math.abs(goodsBox[4] - playerBox[4]) <=10)
                    {  
						 // Types 25 and 26 add amounts[0] and amounts[1] to stat 8, and types 27
						 // and 28 add amounts[2] and amounts[3] to stat 1. Any other type is
						 // counted in counters at its type index, but only while the current task
						 // equals the scene's worldNode; otherwise it is consumed with no gain.
						 if(scene.drops[i].properties[1] == 26)
                         {
							 scene.players[0].addStat(8, GoodsDrop.amounts[1]);
                         }
                         else if (scene.drops[i].properties[1] == 28)
                         {
                             scene.players[0].addStat(1, GoodsDrop.amounts[3]);
                         }
                         else if(scene.drops[i].properties[1] == 25)
						 { 
                             scene.players[0].addStat(8, GoodsDrop.amounts[0]);
                         }
                         else if (scene.drops[i].properties[1] == 27)
                         { 
							 scene.players[0].addStat(1, GoodsDrop.amounts[2]);
                         }
						 else
                         {
                             if(TaskManager.getCurrentTask() == scene.worldNode){
								scene.players[0].counters[scene.drops[i].properties[1]]++;
                             }
							 
						 }
						 scene.drops[i].properties[8] = 0;
						 scene.drops[i].showText = true;
                   }
               }
           }
        }catch(Exception ex)
        {
              System.out.println("collideWidthGoods  err :: "+ex);
			  ex.printStackTrace();
          }
    }
    
    private static void collideItemsWithEnemies() {
        int[] itemBox;
        
        for(int i = 0; i < scene.bullets.length; i++) {
            itemBox = scene.bullets[i].getHitBox();
            if(itemBox == null) {
                continue;
            }
            // Bullets with linkId 0 or 2 hurt enemies, and collideWithItems takes linkId 1 or 2,
            // so linkId 2 hurts both sides.
            if(!(scene.bullets[i].linkId == 0 || scene.bullets[i].linkId == 2)) {
                continue;
            }
            // The enemy loop does not break, so one bullet damages every enemy it overlaps within
            // depth 10.
            for(int j = 0; j < scene.enemies.length; j++) {
                if(scene.enemies[j].isActive() && scene.enemies[j].isReady()) {
                    int[] enemyBox = scene.enemies[j].getBodyBox(false);
                    if(overlaps(itemBox, enemyBox) && Math.abs(itemBox[4] - enemyBox[4]) <= 10) {
                        scene.bullets[i].setStuck(true);
                        scene.enemies[j].addDamage(scene.bullets[i].getInfo());
                        scene.enemies[j].setHit(true);
                    }
                }
               
            }
        }
    }
    
    
    private static void collideWithItems()
    {
        // Bullets never hurt the player in demo mode.
        if(scene.demoMode)
        {
            return;
        }
        int[] hitBox;
        int[] playerBox;
        for(int i = 0; i < scene.bullets.length; i++)
        {
            if(scene.bullets[i].isActive() && scene.players[0].canCollide())
            {
                if (!(scene.bullets[i].linkId == 1 || scene.bullets[i].linkId == 2))
                    continue;
				
                hitBox = scene.bullets[i].getHitBox();
                 if((scene.bullets[i].properties[1] == 20) && (scene.bullets[i].linkId == 1 ))
                        return;
                if ((scene.bullets[i].properties[1] == 22))
                    return;
                if(hitBox != null)
                {
                    playerBox = scene.players[0].getBodyBox(false);
                    // Combat maps waive the depth limit of 10 for bullets too.
                    if(overlaps(hitBox, playerBox) && (Math.abs(hitBox[4] - playerBox[4]) <= 10 || GameState.isCombatMap()))
                    {
                         scene.bullets[i].setStuck(true);
                         scene.players[0].addDamage(scene.bullets[i].getInfo());
                         scene.players[0].setHit(true);
		    			 
                     }
                }
            }
        }
    }
    
    private static void collideWithDoors()
    {
		try{
	    	if(scene.doors == null)
			{
				return;
			}
            for(int i = 0; i < scene.doors.length; i++) 
            {
                // Only doors whose properties[1] is 0 are tested.
                if(scene.doors[i].isActive() && (scene.doors[i].properties[1] == 0)) 
                {
                    int[] playerBox = scene.players[0].getBodyBox(false);
                    int[] doorBox = scene.doors[i].getBodyBox(false);
                    // Doors ignore depth. Scenes 0 and 2 always queue the door event, while other
                    // scenes need isFieldClear.
                    if(overlaps(playerBox, doorBox))
                    {	
                        switch(scene.mapId)
                        {
                            case 0:
                                // The door index is the event parameter, and the event is queued
                                // again on every update while the player stays on the door.
                                EventDispatcher.enqueue(3, i, 0);
                                break;
                            case 2:
                                EventDispatcher.enqueue(3, i, 0);
                                break;
                            default:
                                if(GameState.isFieldClear())
									EventDispatcher.enqueue(3, i, 0);
                                break;
                        }
                    }
                }
            }
        }catch(Exception ex)
        {
            System.out.println("  collideWithDoor ======= "+ex);
        }
    }
    
    /**
     * Strict comparisons make touching edges miss. Example: a box at x 0 with width 10 and one at
     * x 10 give 0 < 20 but 10 > 10 fails, so false. A null box also gives false, and depth is
     * never checked.
     */
    static boolean overlaps(final int[] aBox1, final int[] aBox2)
    {
        if(aBox1 != null && aBox2 != null) 
        {
            if((aBox1[0] < (aBox2[0] + aBox2[2])) && ((aBox1[0] + aBox1[2]) > aBox2[0]) && (aBox1[1] < (aBox2[1] + aBox2[3])) && ((aBox1[1] + aBox1[3]) > aBox2[1]))
                return true;  
            
        }
        return false;
    }
    
    /**
     * True only when overlaps would be true and the depths differ by at most aHeight; a null box
     * gives false.
     */
    static boolean overlapsWithinHeight(final int[] aBox1, final int[] aBox2, final int aHeight)
    {
        if(aBox1 != null && aBox2 != null)
        {
            if((aBox1[0] < (aBox2[0] + aBox2[2])) && ((aBox1[0] + aBox1[2]) > aBox2[0]) && (aBox1[1] < (aBox2[1] + aBox2[3])) && ((aBox1[1] + aBox1[3]) > aBox2[1]))
            {
                // Unlike overlaps, this also requires the depths at index 4 to be within aHeight.
                if(Math.abs(aBox1[4] - aBox2[4]) <= aHeight)
                    return true;    
            }
        }
        return false;
    }
}
