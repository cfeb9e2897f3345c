/*
 * Loads one scene's map art and draws it in layers: parallax or self-scrolling backgrounds, ground
 * tiles, and props that are either still images or animations built from parts. loadScene must run
 * first. It records the scene index, drops the previous scene's images, loads new ones from the
 * GameData tables, and sets the draw mode, the map size and the hotspot, sprite and light rows.
 * The static draw methods and every instance read that shared current-scene state. Each instance
 * is one prop built from a row of the scene's mapScripts and drawn by drawObject.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneMap {
	/**
	 * Placeholder arrays; loadImages replaces each one with an array sized to the scene's id list,
	 * and loadScene leaves it null when the scene has none.
	 */
	private static Image[] mapImages = new Image[30];
	private static Image[] groundImages = new Image[10];
	private static Image[] backImages = new Image[10];
	/**
	 * One entry per background layer. scrollOffset is the layer's horizontal scroll, and layerX is
	 * its draw position, recomputed by drawLayers on every call.
	 */
	private static int[] scrollOffset, layerX;
	/**
	 * Used as a right-shift of cameraX for parallax layers, or as pixels added per draw call for
	 * self-scrolling layers.
	 */
	private static byte[] scrollSpeeds;
	private static int[] layerWidth, layerHeights, layerY;
	  /**
	   * Per layer: 0 steps tiles by the image width, -1 draws every copy at x 0, and any other
	   * value widens the step by 240 pixels.
	   */
	  private static short[] layerFlags;
	  /**
	   * Per layer: nonzero makes the layer scroll by itself, and 0 ties it to the camera.
	   */
	  private static byte[] scrollFlags;
	/**
	 * Taken from sceneModes. -1 selects scrolled layers plus placed ground tiles, and 0 selects
	 * backgrounds at the origin plus one centred ground image.
	 */
	private static byte drawMode = (byte) -1;
	static int loadToken = 0;
    /**
     * Indexed by scene; loadScene copies the current scene's entry into hotspots, sprites and
     * lights.
     */
    public static int[][][] hotspotTable, spriteTable, lightTable;
    /**
     * The fourth mapbase table. Nothing reads it; GameData.loadMapData reads it into here so the
     * stream stays aligned for rollData.
     */
    public static int[][][] layerTable;
    public static int[][] hotspots, sprites, lights;
    /**
     * Set by the constructor from one mapScripts row. sequenceIndex and frameIndex hold this
     * prop's animation position between draw calls.
     */
    private int mapX, mapY, spriteWidth, spriteHeight, picIndex, lightIndex, flipFlag, sequenceIndex, frameIndex;
  int drawOffsetY;
  int animIndex;
  /**
   * Shorts per object row in GameData.mapScripts.
   */
  static byte stride = 6;
  /**
   * Shorts per prop row in GameData.mapTriggers.
   */
  private static byte lightStride = 5;
  /**
   * Indexed by the zero-based light index. frameParts gives four shorts per part for each frame,
   * and partShapes gives the shape selected by a part.
   */
  static short[][][] partShapes, frameParts;
  	/**
  	 * For each light index, the order in which frame numbers play.
  	 */
  	static byte[][] frameSequences;
  	private static int sceneIndex, mapWidth, mapHeight, frameCounter,  cartoonFrame;

	public static short[][] rollData;
	
	public static final int[][] layoutOffsets = new int[][] { new int[] { 352, 0, 176, 400 },
			new int[] { 0, 144, 352, 48 }, new int[] { 528, 0, 496, 208 } };

	/**
	 * Exit hint mode by mapId, read by GameState.drawGameLayer. With -1 the hint shows while the
	 * camera is short of maxX, and at maxX only while the map has a type-0 (exit) door; any other
	 * value shows it whenever the field is clear. Map 0, the city, never shows the hint. Every
	 * field map leaves through a type-0 door, so all take -1.
	 */
	static byte[] exitTypes = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	/**
	 * Scene 0 keeps the default 0 (origin mode), and scenes 1 to 15 get -1 (scrolled mode).
	 */
	static byte[] sceneModes = new byte[16];
	static {
		sceneModes[1] = -1;
		sceneModes[2] = -1;
		sceneModes[3] = -1;
		sceneModes[4] = -1;
		sceneModes[5] = -1;
		sceneModes[6] = -1;
		sceneModes[7] = -1;
		sceneModes[8] = -1;
		sceneModes[9] = -1;
		sceneModes[10] = -1;
		sceneModes[11] = -1;
		sceneModes[12] = -1;
		sceneModes[13] = -1;
		sceneModes[14] = -1;
		sceneModes[15] = -1;
		int[] widths = { 332, 332, 300, 332 };
		byte[] sizes = { 2, 29, 31, 33 };
	}
		
		/**
		 * Reads row index of the current scene's mapScripts, so loadScene must already have loaded
		 * the scene's images. Row layout: signed image id (a negative value means mirrored), x, y,
		 * y offset, animation index (-1 means never drawn), and a one-based light index or -1. On
		 * any failure the message is printed and the fields read so far stay set.
		 */
		public SceneMap(int index) {
			super();
		try {
			flipFlag = GameData.mapScripts[sceneIndex][index * stride];
			mapX = GameData.mapScripts[sceneIndex][(index) * stride + 1];
			mapY = GameData.mapScripts[sceneIndex][(index) * stride + 2];
			drawOffsetY = GameData.mapScripts[sceneIndex][(index) * stride + 3];
			// The image id's absolute value is binary-searched in the scene's sorted id list to
			// get its slot in mapImages.
			picIndex = findIndex(GameData.mapImageIds[sceneIndex], Math.abs(GameData.mapScripts[sceneIndex][index * stride]));
			spriteWidth = mapImages[picIndex].getWidth();
			spriteHeight = mapImages[picIndex].getHeight();
			animIndex = GameData.mapScripts[sceneIndex][index * stride + 4];
			lightIndex = GameData.mapScripts[sceneIndex][index * stride + 5];

			// Converts the one-based light index to the zero-based index used by frameSequences,
			// frameParts and partShapes, and keeps -1 as "not animated".
			if (lightIndex != -1)
				lightIndex = GameData.mapScripts[sceneIndex][index * stride + 5] - 1;
			flipFlag = GameData.mapScripts[sceneIndex][index * stride];

		} catch (Exception e) {
			System.out.println("init map error  " + e + " pic == " + picIndex + " sceneIndex == " + sceneIndex);
		}
	}
	  /**
	   * Sets sceneIndex before GameData.loadMapData runs and before any table lookup below,
	   * because every lookup is keyed by it.
	   */
	  public static void loadScene(int scene) throws IOException {
	      sceneIndex = scene;
	      GameData.loadMapData();

	      try {
	         if(mapImages != null) {
	            for(int i = 0; i < mapImages.length; ++i) {
	               mapImages[i] = null;
	            }
	         }

	         if(groundImages != null) {
	            for(int i = 0; i < groundImages.length; ++i) {
	               groundImages[i] = null;
	            }
	         }

	         if(backImages != null) {
	            for(int i = 0; i < backImages.length; ++i) {
	               backImages[i] = null;
	            }
	         }

	         // Width and height read 0 until the new size is set below.
	         mapHeight = mapWidth = 0;
	         mapImages = null;
	         backImages = null;
	         groundImages = null;
	      } catch (Exception e) {
	         System.out.println("clearMap" + e);
	         e.printStackTrace();
	      }

	      // The old images are unreferenced at this point, so a collection can free them before
	      // the new ones load.
	      System.gc();
	      loadImages();
	      // Map size is stored in pairs: for scene 3 the width is mapSizes[6] and the height is
	      // mapSizes[7].
	      drawMode = sceneModes[sceneIndex];
	      mapWidth = GameData.mapSizes[sceneIndex << 1];
	      mapHeight = GameData.mapSizes[(sceneIndex << 1) + 1];
	      // The row is null when the scene has no table of that kind.
	      if(hotspotTable[sceneIndex] != null) {
	         hotspots = hotspotTable[sceneIndex];
	      } else {
	         hotspots = null;
	      }

	      if(spriteTable[sceneIndex] != null) {
	         sprites = spriteTable[sceneIndex];
	      } else {
	         sprites = null;
	      }

	      if(lightTable[sceneIndex] != null) {
	         lights = lightTable[sceneIndex];
	      } else {
	         lights = null;
	      }

	   }

	   /**
	    * Each kind of image is loaded only when its id row exists. Otherwise the array stays null
	    * from loadScene, and the draw methods test for null and skip it. An exception stops the
	    * remaining loads, and the message is printed.
	    */
	   private static void loadImages() {
	      try {
	         if(GameData.mapImageIds[sceneIndex] != null) {
	            mapImages = new Image[GameData.mapImageIds[sceneIndex].length];

	            for(int i = 0; i < GameData.mapImageIds[sceneIndex].length; ++i) {
	               // Scenes 0 and 1 take their object art from /res/city/, and every other scene
	               // takes it from /res/map/.
	               if(sceneIndex != 0 && sceneIndex != 1) {
	            	   mapImages[i] = GameEngine.loadImage("/res/map/" + GameData.mapImageIds[sceneIndex][i] + ".png");
	               } else {
	            	   mapImages[i] = GameEngine.loadImage("/res/city/" + GameData.mapImageIds[sceneIndex][i] + ".png");
	               }
	            }
	         }

	         if(GameData.mapTiles[sceneIndex] != null) {
	            groundImages = new Image[GameData.mapTiles[sceneIndex].length];

	            for(int i = 0; i < GameData.mapTiles[sceneIndex].length; ++i) {
	            	groundImages[i] = GameEngine.loadImage("/res/map/ground" + GameData.mapTiles[sceneIndex][i] + ".png");
	            }
	         }

	         if(GameData.mapBackgrounds[sceneIndex] != null) {
	            // the last entry of the background row selects the roll data set
	            int layerCount = GameData.mapBackgrounds[sceneIndex].length - 1;
	            // All nine per-layer arrays are sized to the layer count, so they share indices
	            // with backImages.
	            backImages = new Image[layerCount];
	            layerWidth = new int[layerCount];
	            layerHeights = new int[layerCount];
	            layerX = new int[layerCount];
	            layerY = new int[layerCount];
	            scrollSpeeds = new byte[layerCount];
	            scrollOffset = new int[layerCount];
	            scrollFlags = new byte[layerCount];
	            layerFlags = new short[layerCount];

	            for(int i = 0; i < layerCount; ++i) {
	            	backImages[i] = GameEngine.loadImage("/res/map/back" + GameData.mapBackgrounds[sceneIndex][i] + ".png");
	            }

	            initRollLayers(GameData.mapBackgrounds[sceneIndex][layerCount]);
	         }

	         System.gc();
	      } catch (Exception e) {
	         System.out.println("loadMap1 = " + e);
	      }

	   }

	   /**
	    * A rollData row holds five layers per field group: y at 0 to 4, speed at 5 to 9, x at 10
	    * to 14, layer flag at 15 to 19, and scroll flag at 20 to 24. Layer i reads entry i of each
	    * group, so at most five layers can be described.
	    */
	   private static void initRollLayers(int rollIndex) {
	      try {
	         for(int i = 0; i < backImages.length; ++i) {
	            scrollSpeeds[i] = (byte) rollData[rollIndex][i + 5];
	            // On map 2 the scroll offset starts at the layer's x. Otherwise it starts at
	            // 0.
	            if(GameState.mapId == 2) {
	               layerX[i] = rollData[rollIndex][i + 10];
	               scrollOffset[i] = layerX[i];
	            } else {
	               layerX[i] = rollData[rollIndex][i + 10];
	            }

	            layerFlags[i] = rollData[rollIndex][i + 15];
	            scrollFlags[i] = (byte) rollData[rollIndex][i + 20];
	            layerY[i] = rollData[rollIndex][i];
	            if(layerFlags[i] == 0) {
	               // With a nonzero layer flag, a 200-pixel image steps 440 pixels when tiled,
	               // which leaves a 240-pixel gap between copies.
	               layerWidth[i] = (short)backImages[i].getWidth();
	            } else {
	               layerWidth[i] = (short)backImages[i].getWidth() + 240;
	            }

	            layerHeights[i] = (short)backImages[i].getHeight();
	         }
	      } catch (Exception e) {
	         System.out.println("initRollMap error  " + e);
	      }

	   }

	   /**
	    * Still props are centred horizontally on mapX, with their bottom edge at mapY plus
	    * drawOffsetY. Animated props place each part relative to mapX and mapY instead. Each call
	    * on an animated prop advances its sequence by one step.
	    */
	   public final void drawObject(Graphics graphics) {
	      if(animIndex != -1 ) {
	         if(lightIndex == -1) {
	        	 GameEngine.resetClip(graphics);
	            if(flipFlag >= 0) {
	               // Anchor 20 is TOP|LEFT. Transform 2 in drawRegion below is a horizontal
	               // mirror.
	               graphics.drawImage(mapImages[picIndex], mapX - GameState.cameraX - spriteWidth / 2, this.drawOffsetY + mapY - GameState.cameraY - spriteHeight, 20);
	            } else {
	               graphics.drawRegion(mapImages[picIndex], 0, 0, spriteWidth, spriteHeight, 2, mapX - GameState.cameraX - spriteWidth / 2, this.drawOffsetY + mapY - GameState.cameraY - spriteHeight, 20);
	            }

	         } else {
	            int light = lightIndex;
	            int pic = picIndex;
	            int x = mapX;
	            int offsetY = this.drawOffsetY;
	            int y = mapY;
	            if(light != -1) {
	               // Wraps to the first step once the sequence has run past its last entry. This
	               // check also resets an index left over from a longer sequence.
	               if(this.sequenceIndex > frameSequences[light].length - 1) {
	                  this.sequenceIndex = 0;
	               }

	               this.frameIndex = frameSequences[light][this.sequenceIndex];
	               short[] parts = frameParts[light][this.frameIndex];

	               for(int i = 0; i < parts.length / 4; ++i) {
	                  // Each part uses four shorts. The absolute value of the second, minus one,
	                  // picks the shape. The signs of the first two pick the transform. The last
	                  // two are x and y offsets from the prop's position.
	                  short[] shape = partShapes[light][Math.abs(parts[(i << 2) + 1]) - 1];
	                  byte transform = quadrantOf(parts[i << 2], parts[(i << 2) + 1]);

	                  Image image;
	                  if((image = mapImages[pic]) != null) {
	                	  GameEngine.drawPart(graphics, shape, x - GameState.cameraX + parts[2 + (i << 2)], offsetY + y - GameState.cameraY + parts[3 + (i << 2)], transform, image);
	                  }
	               }

	               ++this.sequenceIndex;
	            }
	         }

	      }
	   }

	   /**
	    * Counts 0 to 1000: after it passes 1000 it resets to 0.
	    */
	   public static void advanceFrame() {
	      ++frameCounter;
	      if(frameCounter > 1000) {
	         frameCounter = 0;
	      }

	   }
	   
	   /**
	    * Draws the scene's mapTriggers props, five shorts per row: signed image id, x, y, y
	    * offset, and a one-based light index or -1. Nothing is drawn while
	    * EventDispatcher.counting is set. An error outside the inner animation block stops the
	    * remaining rows.
	    */
	   public static void drawSprites(Graphics graphics) {
	       try {
	          if(EventDispatcher.counting) {
	             return;
	          }

	          if(mapImages != null) {
	        	  StaticObject.clipToScreen(graphics);
	             if(GameData.mapTriggers[sceneIndex] != null) {
	                for(int i = 0; i < GameData.mapTriggers[sceneIndex].length / lightStride; ++i) {
	                   short x = GameData.mapTriggers[sceneIndex][i * lightStride + 1];
	                   short y = GameData.mapTriggers[sceneIndex][i * lightStride + 2];
	                   short offsetY = GameData.mapTriggers[sceneIndex][i * lightStride + 3];
	                   int light;
	                   if(GameData.mapTriggers[sceneIndex][i * lightStride + 4] != -1) {
	                      light = GameData.mapTriggers[sceneIndex][i * lightStride + 4] - 1;
	                   } else {
	                      light = GameData.mapTriggers[sceneIndex][i * lightStride + 4];
	                   }

	                   boolean mirrored = GameData.mapTriggers[sceneIndex][i * lightStride] < 0;
	                   int pic = findIndex(GameData.mapImageIds[sceneIndex], Math.abs(GameData.mapTriggers[sceneIndex][i * lightStride]));
	                   int width = mapImages[pic].getWidth();
	                   int height = mapImages[pic].getHeight();
	                   if(light != -1) {
	                      // The visibility box for animated props is centred on x and ends at y
	                      // plus the offset. Still props below use x and y as their top-left
	                      // corner.
	                      if(isVisible(x - width / 2, offsetY + y - height, width, height)) {
							try {
								int sequenceLength = frameSequences[light].length;
							// Each row keeps its own step in lightPhases, indexed by row number,
							// so props that share a light index can be at different frames.
							if (lightPhases[i] > sequenceLength - 1) {
								lightPhases[i] = 0;
							}
								cartoonFrame = frameSequences[light][lightPhases[i]];
								short[] parts = frameParts[light][cartoonFrame];
							for (int j = 0; j < parts.length / 4; ++j) {
								short[] shape = partShapes[light][Math
										.abs(parts[j << 2 | 1]) - 1];
								byte transform = quadrantOf(parts[j << 2], parts[1 | j << 2]);
								Image image;
								if ((image = mapImages[pic]) != null) {
									GameEngine.drawPart(graphics, shape, x - GameState.cameraX
													+ parts[(j << 2) + 2],
													offsetY + y - GameState.cameraY
													+ parts[j << 2 | 3], transform,
											image);
								}
							}
							++lightPhases[i];
							} catch (Exception e) {
								System.out.println("draw cartoon error = " + e);
							}
	                      }
	                   // этот код рисует предметы на окружении как спрай
	                   } else if(isVisible(x, offsetY + y, width, height)) {
	                	  GameEngine.drawImageRegion(graphics, 0, 0, width, height, x - GameState.cameraX, y + offsetY - GameState.cameraY, (mirrored?1:0), mapImages[pic]);
	                   }
	                }

	             }
	          }
	       } catch (Exception ex) {
	          System.out.println("draw light  error = " + ex);
	       }

	    }
	  /**
	   * Draws the backgrounds and then the ground, according to drawMode. Scroll state is updated
	   * inside this method, so each call moves a self-scrolling layer by one step.
	   */
	  public static void drawLayers(Graphics graphics) {
	      try {
	         Graphics g = graphics;
	         switch(drawMode) {
	          case -1:
			 if (backImages != null) {
	    	  if(backImages != null) {
                 for(int i = 0; i < backImages.length; ++i) {
                    // Self-scrolling layers wrap to 0 once they reach layerWidth. Camera-tied
                    // layers use cameraX shifted right by the speed: cameraX 400 with speed 2
                    // gives an offset of 100.
                    if(scrollFlags[i] != 0) {
                       scrollOffset[i] += scrollSpeeds[i];
                       if(scrollOffset[i] >= layerWidth[i]) {
                    	   scrollOffset[i] = 0;
                       }
                    } else {
                       scrollOffset[i] = (short)(GameState.cameraX >> scrollSpeeds[i]);
                    }
                 }
              }

	        	 GameEngine.resetClip(g);
	            for (int i = 0; i < backImages.length; i++) {
					// Tiling starts at minus the offset modulo the width and repeats until x
					// passes screenWidth. With width 240, offset 100 and a screen 240 wide, copies
					// are drawn at -100 and 140. Backgrounds ignore cameraY.
					layerX[i] = (short) (-(scrollOffset[i] % layerWidth[i]));
					while (layerX[i] < GameState.screenWidth) {
						if (layerFlags[i] == -1) {
							graphics.drawImage(backImages[i], 0, layerY[i], 20);
						} else {
							graphics.drawImage(backImages[i], layerX[i], layerY[i], 20);
						}
						layerX[i] += layerWidth[i];
					}
	               }
				}
				break;
	         // Origin mode stacks every background at (0, 0) without scrolling.
	         case 0:
	            for(int i = 0; i < backImages.length; ++i) {
	               g.drawImage(backImages[i], 0, 0, 20);
	            }
	         }

	         g = graphics;
	         switch(drawMode) {
	         case -1:
	            if(groundImages != null) {
	            	StaticObject.clipToScreen(g);
	               if(groundImages.length > 0) {
	            	   // Placements use three shorts each: signed tile id (a negative value means
	            	   // mirrored), then x and y in map coordinates. The absolute id is
	            	   // binary-searched in the copied tile id list.
	            	   short[] tiles = GameData.groundPlacements[sceneIndex];
	                   short[] tileIds = new short[GameData.mapTiles[sceneIndex].length];
	                   System.arraycopy(GameData.mapTiles[sceneIndex], 0, tileIds, 0, GameData.mapTiles[sceneIndex].length);
	                   
	                   for(int i = 0; i < tiles.length / 3; ++i) {
	                      int base = i * 3;
	                      int x = tiles[base + 1];
	                      int y = tiles[base + 2];
	                      int tile = findIndex(tileIds, Math.abs(tiles[base]));
	                      int width = groundImages[tile].getWidth();
	                      int height = groundImages[tile].getHeight();

	                      if(isVisible(x, y, width, height)) {
	                         if(tiles[base] >= 0) {
	                            g.drawImage(groundImages[tile], x - GameState.cameraX, y - GameState.cameraY, 20);
	                         } else {
	                            g.drawRegion(groundImages[tile], 0, 0, width, height, 2, x - GameState.cameraX, y - GameState.cameraY, 20);
	                         }
	                      }
	                   }
	               } else {
	                  int width = groundImages[0].getWidth();
	                  int count;
	                  if((count = mapWidth / width + 1) * width - mapWidth < width) {
	                     ++count;
	                  }

	                  int shift = GameState.cameraX % width;

	                  for(int i = count - 1; i >= 0; --i) {
	                	  g.drawImage(groundImages[0], i * width - shift, GameState.screenHeight - 16 - groundImages[0].getHeight() - GameState.cameraY, 20);
	                  }
	               }
	               // This break is reached only when ground images exist. When they are null,
	               // control falls to default, which also does nothing.
	               break;
	            }
	         default:
	            if(groundImages != null) {
	            	StaticObject.clipToScreen(g);
	               // Anchor 17 is TOP|HCENTER. The image is centred at half of mapWidth and sits
	               // 23 pixels above the screen bottom.
	               g.drawImage(groundImages[0], mapWidth >> 1, GameState.screenHeight - groundImages[0].getHeight() - 53 + 30, 17);
	            }
	         }
	      } catch (RuntimeException e) {
	         System.out.println("draw map error e:" + e);
	         e.printStackTrace();
	      }

	   }

	   /**
	    * Draws the same ground placements as scrolled mode, except that only tiles whose top is at
	    * y 172 or lower on the map are drawn. drawMode is not checked.
	    */
	   public static void drawGround(Graphics graphics) {
	      if(groundImages != null) {
		   StaticObject.clipToScreen(graphics);
	         if(groundImages.length > 0) {
	            short[] tiles = GameData.groundPlacements[sceneIndex];
	            short[] tileIds = new short[GameData.mapTiles[sceneIndex].length];
	            System.arraycopy(GameData.mapTiles[sceneIndex], 0, tileIds, 0, GameData.mapTiles[sceneIndex].length);

	            for(int i = 0; i < tiles.length / 3; ++i) {
	               int base = i * 3;
	               int x = tiles[base + 1];
	               int y = tiles[base + 2];
	               int tile = findIndex(tileIds, Math.abs(tiles[base]));
	               int width = groundImages[tile].getWidth();
	               int height = groundImages[tile].getHeight();
	               if(isVisible(x, y, width, height) && y >= 172) {
	                  if(tiles[base] >= 0) {
	                     graphics.drawImage(groundImages[tile], x - GameState.cameraX, y - GameState.cameraY, 20);
	                  } else {
	                     graphics.drawRegion(groundImages[tile], 0, 0, width, height, 2, x - GameState.cameraX, y - GameState.cameraY, 20);
	                  }
	               }
	            }
	         }
	      }

	   }


	/**
	 * Binary search, so arr must be sorted ascending. Returns the slot of value, or -1 if it is
	 * absent. For {3, 7, 12} and 12: the middle slot 1 holds 7, so low moves to 2, and slot 2
	 * matches, giving 2.
	 */
	private static int findIndex(short[] arr, int value) {
		int low = 0;
		int high = arr.length - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			if (arr[mid] > value)
				high = mid - 1;
			else if (arr[mid] < value)
				low = mid + 1;
			else
				return mid;
		}
		return -1;
	}

	/**
	 * Maps the sign pair of a part's first two shorts to transform 0 to 3. For example, (-5, 3)
	 * gives 2.
	 */
	private static byte quadrantOf(int x, int y) {
		if (x >= 0 && y >= 0)
			return 0;
		if (x >= 0 && y < 0)
			return 1;
		if (x < 0 && y >= 0)
			return 2;
		return 3;
	}
	
	/**
	 * Both sizes are 0 until loadScene sets them from GameData.mapSizes.
	 */
	public static int getMapWidth() {
		return mapWidth;
	}

	public static int getMapHeight() {
		return mapHeight;
	}
	  /**
	   * Inclusive overlap test between a map rectangle and the camera view. With cameraX 100 and
	   * screenWidth 240, a box at x 50 that is 60 wide is visible, because 110 ≥ 100 and 50 ≤ 340.
	   */
	  private static boolean isVisible(int x, int y, int width, int height) {
	      return x + width >= GameState.cameraX && y + height >= GameState.cameraY && x <= GameState.cameraX + GameState.screenWidth && y <= GameState.cameraY + GameState.screenHeight;
	   }
	   
	   /**
	    * One animation step per mapTriggers row, keyed by row number. The steps are not cleared by
	    * loadScene.
	    */
	   private static int[] lightPhases = new int[50];

}
