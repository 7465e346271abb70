import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameView extends GameCanvas implements Runnable
{
	private static short[][] levelTiles;
	private static boolean running;
	private static byte[] bufferBytes;
	private static int[] frameTypes;
	private static int[] drawOrder;
	private static int ammoValue;
	private static byte[] byteBuffer;
	private static Player musicPlayer;
	private static int armorValue;
	private static Object[] dataCache;
	private static boolean isReady;
	private static int focusIndex;
	private static int keyQueueLen;
	private static int clipX2;	
	private static int clipY2;
	private static int clipWidth2;
	private static int clipHeight2;
	private static int frameSteps;
	private static int maxGravity;
	private static byte[] levelData;
	private static byte[] fontWidths;
	private static short[] dataShorts;       
	private static int[] menuPositions;	
	private static String[] stringTable; 
	private static int bounceSpeed;
	private static Graphics graphics;
	private static boolean allowAction;
	private static boolean fastMode;
	private static boolean isPlaying;
	private static boolean menuOpen;
	private static int bonusCount;
	private static int[] scoreTable; 
	private static int bonusCounter;
	private static int gameTime;  
	private static int frameA;
	private static boolean optionSelected;
	private static int frameB;
	private static int avgDelta;
	private static int maxSpeed;
	private static int hintIndex;
	private static int[] buttonState;
	private static boolean hasCursorMap;
	private static boolean assetsLoaded;
	private static int fps;
	private static int lastKeyCount;
	private static int menuMode;
	private static int bButtonItem;
	private static int cursorY;
	private static int cursorRow2;
	private static int columnIndex;
	private static int gravity;
	private static int gravity2;
	private static int surfaceFriction;
	private static int airResistance;
	private static int scoreContribution;
	private static short[] sinTable;
	private static int steerStep;
	private static int steerLimit;
	private static int jumpSpeed;
	private static int turnLimit;
	private static int brickWidth;
	private static int layerOffset;
	private static int cameraTarget;
	private static int cameraOffset;
	private static boolean actionFlag;
	private static int levelType;
	private static short[] sfxTable;
	private static short[] fadeTable;
	private static boolean[] surfaceFlags;                          
	private static int[] mapCells;
	private static int mapCount;
	private static Item[] dialogList;
	private static boolean dialogOpen;
	private static boolean autoFire;
	private static Car[] optionList;
	private static boolean bossFlag;
	private static int trafficLane;
	private static int trafficPhase;
	private static boolean optionEnabled;
	private static boolean creditsMenu;
	private static int choiceIndex;
	private static int[] choiceValues;
	private static boolean choiceDone;
	private static int inputHead;
	private static int inputTail;
	private static byte[] tileData;     
	private static int menuHeight;
	private static int jumpHeight;
	private static int cameraX;
	private static int velocityY;
	private static int menuPadX;    
	private static int menuPadY;
	private static boolean isNightMode;
	private static int activeFlags;
	private static int actionTimer;
	private static boolean facingLeft;
	private static int dropX;
	private static int dropY; 
	private static int ticketLimit;
	private static int ticketCost;    
	private static int ticketTimer;
	private static int ticketIndex;	
	private static int comboTimer2;
	private static int blockTimer;
	private static int lateralOffset;
	private static short[] bitmapWidths;
	private static short[] bitmapHeights;
	private static boolean confirmed;
	private static boolean bulletFlag;
	private static int choiceIndex2;
	private static int nextScreen;
	private static int levelTimer;
	private static boolean pickFlag;
	private static short pickCount;
	private static boolean textVisible;
	private static boolean introFlag;
	private static int accumulator;
	private static int cooldown;	
	private static int scoreDisplay;
	private static int textLines;
	private static char[] charBuffer;
	private static boolean charFlag;
	private static boolean bonusFlag;
	private static boolean inputActive;
	private static boolean inputConfirmed;
	private static boolean inputCancelled;
	
	private static void loadLevel() 
	{
		dataShorts[834]=2; 
		dataShorts[846]=2; 
		dataShorts[898]=2;
		
		
		resetState();
		if(!bulletFlag)
		{ 			
			bonusFlag = false;
		}
		else
		{ scoreDisplay =-1;
			handleGameOver();
			bulletFlag = false;
		}
		
		loadSprite(3);
		
		levelType=levelData[5];
		
		if (levelType == 0)
		{
			dialogOpen = true;
			autoFire = true;
		}
		else if(levelType == 1)
		{ autoFire = false;
			dialogOpen = false;
			loadSprite(4);
			int[] dataIntArray_2 = readIntArray(menuPositions[382],menuPositions[383],menuPositions[384], null);
			dialogList = new Item[dataIntArray_2.length / 2];
			for(int i = 0; i < dialogList.length; i++)
			{ 
				dialogList[i]=new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
		}
		else if(levelType == 3)
		{
			dialogOpen = false;
			autoFire = false;
			loadSprite(5);
			int[] dataIntArray_2 = readIntArray(menuPositions[385],menuPositions[386],menuPositions[387], null);
			dialogList = new Item[(dataIntArray_2.length - 8) / 2];
			for(int i = 0; i < dialogList.length; i++)
			{ 
				dialogList[i] = new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
			choiceValues = new int[8];
			int iii = dataIntArray_2.length - 8;
			for(int i =0; i < 8; i++)
			{
				choiceValues[i] = dataIntArray_2[iii++];
			}
		}
		else if(levelType == 2)
		{
			dialogOpen = true;
			autoFire = true;
			loadSprite(6);
			int[] dataIntArray_2=readIntArray(menuPositions[388],menuPositions[389],menuPositions[390], null);
  
			dialogList = new Item[dataIntArray_2.length / 2];
			for(int i = 0; i < dialogList.length; i++)
			{
				dialogList[i] = new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
		}
		else if(levelType == 4)
		{
			dialogOpen = true;
			autoFire = false;
			loadSprite(7);
			int[] dataIntArray_2 = readIntArray(menuPositions[391],menuPositions[392],menuPositions[393], null);
			dialogList = new Item[dataIntArray_2.length / 2];
			for(int i = 0; i < dialogList.length; i++)
			{ 
				dialogList[i] = new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
			dataIntArray_2 = readIntArray(menuPositions[394],menuPositions[395],menuPositions[396],null);
			mapCells = dataIntArray_2;			
			int cellsLength = dataIntArray_2.length;
			mapCount = 0;
			for(int i = 0; i < cellsLength; i += 4) {
				dataIntArray_2[i] = (fixedMul(dataIntArray_2[i] << 11, cameraOffset) >> 11); 
					mapCount += dataIntArray_2[i];
			}
		}	
		finishLoading(3);
		
		if (!isReady)
		{ initSound();
		}		
		
		if ((byteBuffer[0]) <= 0)
		{
			byteBuffer[0] = 1;
			if (levelData[0]!=0 )
			{ 
				loadSounds();
			}
		}	
		
		tileData = readByteBlock(menuPositions[103],menuPositions[104],menuPositions[105], null);
		
		bitmapHeights = new short[73];
		short startIndex=0;
		for(short i = 0; i < 72; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 3) * 3],menuPositions[97 + (i + 3) * 3 + 1],menuPositions[97 + (i + 3) * 3 + 2], null);
			bitmapHeights[i] = startIndex;
			startIndex += dataShortArray_1.length;
		}
		bitmapHeights[72] = startIndex;
		bitmapWidths = new short[startIndex];
		for(short i = 0; i < 72; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 3) * 3],menuPositions[97 + (i + 3) * 3 + 1],menuPositions[97 + (i + 3) * 3 + 2], null);
			System.arraycopy(dataShortArray_1, 0, bitmapWidths, bitmapHeights[i], dataShortArray_1.length);
		}
				
		buildTables();
		
		fadeTable = new short[21];
		startIndex=0;
		for(int i = 0; i < 20; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 75) * 3],menuPositions[97 + (i + 75) * 3 + 1],menuPositions[97 + (i + 75) * 3 + 2], null);
			fadeTable[i] = startIndex;
			startIndex += dataShortArray_1.length;
		}
		fadeTable[20] = startIndex;
		
		sfxTable = new short[startIndex];
		surfaceFlags = new boolean[startIndex];
		for(int i = 0; i < 20; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 75) * 3],menuPositions[97 + (i + 75) * 3 + 1],menuPositions[97 + (i + 75) * 3 + 2], null);
			System.arraycopy(dataShortArray_1, 0, sfxTable, fadeTable[i], dataShortArray_1.length);
			surfaceFlags[i] = false;
		}
		resetTrack();
		
		levelTimer = 0;
		
		
	}
	
	private static void unloadLevel()
	{
		dataShorts[834]  =0; 
		dataShorts[846]  =0; 
		dataShorts[898] =0;      
		
		unloadSprite(3);
		clearStringRange(3);
		
		if (isReady)
		{
			stopSound(0);
			if ((byteBuffer[0]) == 2)
			{
				byte otype;
				short a = dataShorts[678];
				short b = dataShorts[677];

				for(int i = a; i < a + b; i++)
				{
					otype = fontWidths[i + 4];
					if ((otype==1)||(otype==4)||(otype==3)||(otype==9)||(otype==16)||(otype==15))
					{
						short j = dataShorts[i + 679];
						try
						{
							if (dataCache[j] instanceof Player)
								((Player)dataCache[j]).close();
							dataCache[j] = null;
						}
						catch(Exception ex)
						{
						}
					}
				}
			}
			byteBuffer[0] = 0;
		}
		 
		if(levelType != 0)
		{
			if(levelType == 1)
				unloadSprite(4);
			else if(levelType == 3)
			{
				unloadSprite(5);
				choiceValues=null;
				choiceValues=null;
			}
			else if(levelType == 2)
				unloadSprite(6);
			else if(levelType == 4)
			{
				unloadSprite(7);
				mapCells=null;
				mapCells=null;
			}
			int bc = dialogList.length;
			for (int i = 0; i < bc; i++)
			{
				dialogList[i] = null;
			}
			dialogList = null;
			dialogList = null;
		}  
		 
		
		
		tileData = null;	tileData = null;

		bitmapWidths = null; bitmapWidths = null;
		bitmapHeights = null; bitmapHeights = null;
		
		sfxTable = null; sfxTable = null;
		fadeTable = null; fadeTable = null;
		surfaceFlags = null; surfaceFlags = null;
		
		bonusFlag = true;
		savePlayerName();
		initLevel();  
		cooldown = 0;       
	}
	
	private static void showIntro()
	{	  
		textVisible=true;
		nextScreen=0;
		
		return;
	}
	private static boolean updateFrame()
	{      		
		if(textVisible)
		    return false;
		
		if(introFlag)
		{ 
		    introFlag = false;
			if(bonusFlag)
			{
				resumeSession();
			}
		} 
		
		int iDelta=0;
		int iDelta10=0;
		if(bonusFlag || bulletFlag)
		{
		    fastMode = true;
		    return true;
		}
		
		updateTrack();
		
		iDelta=(((frameSteps)<<11)/1000);
		
		if(pickFlag && pickCount == 0)
		{
		  collectPickup();
		}		
		if(actionFlag)
		{
		  fastMode = true;
		  return true;
		}
		
		if(iDelta > 204)
		    iDelta = 204;
		
		accumulator+=iDelta;
		
		iDelta10 = iDelta;
		if(!bonusFlag && iDelta10 != 0)
		{
		    
			boolean normalizeSteering = false;
			if((activeFlags & 18688) == 0) {
				if (isFlagged(131076)) {
					if(menuHeight > 0)
						cameraX = -steerLimit;
					else
						cameraX = -steerStep;
				}
				else
				if (isFlagged(131078)) {
					if(menuHeight < 0)
						cameraX = steerLimit;
					else
						cameraX = steerStep;
				} 
				else
				{
					if(menuHeight > 0)
						cameraX = -steerLimit;
					else
					if(menuHeight < 0)
						cameraX = steerLimit;
					else
						cameraX = 0;
						
					normalizeSteering = true;
				}
			}
			
			if((activeFlags & 68608) != 0 ) {
				if(menuHeight > 0)
					cameraX = -steerLimit;
				else
				if(menuHeight < 0)
					cameraX = steerLimit;	
				else
					cameraX = 0;
					
				normalizeSteering = true;
			}
			

			int prevLateral = menuHeight;
			
			menuHeight += fixedMul(cameraX, iDelta10);
			if(normalizeSteering)
			{
				if((prevLateral > 0 && menuHeight < 0) || (prevLateral < 0 && menuHeight > 0))
					menuHeight = 0;
			}
			if(menuHeight > turnLimit)
				menuHeight = turnLimit;
			else
			if(menuHeight < -turnLimit)
				menuHeight = -turnLimit;
			
			menuPadX += fixedMul(menuHeight, iDelta10);
			if(menuPadX < 0)
			{
				menuPadX += layerOffset;
				lateralOffset += layerOffset;
			}
			if(menuPadX > layerOffset)
			{
				menuPadX -= layerOffset;
				lateralOffset -= layerOffset;
			}
		}		
		boolean crashed = false;
		// fixed steps of 11 time units
		while(accumulator > 11 && !crashed)
		{			
			updateSprites(11);
 
			int synchDelta = 11;
			if(bossFlag)
			{
				switch(levelType)
				{
					case 4:
						synchDelta = 11;
						trafficPhase += synchDelta;  					
						if (trafficPhase > optionList[0].period || optionList[0].period == -1)
						{
							if (optionList[0].period != -1)
							{ optionList[0].period=-1;
							  optionList[0].y+=cooldown; 
							}
							optionList[0].x += fixedMul(optionList[0].swayX, synchDelta);
							optionList[0].y += fixedMul(optionList[0].phase, synchDelta);
								
							if (optionList[0].y - cooldown < -60*1024 ||
								(optionList[0].x < -60*1024 && optionList[0].speed <= 170 && optionList[0].speed >= 145) ||
								(optionList[0].x > 700*1024 && (optionList[0].speed > 170 || optionList[0].speed < 145)))
								resetPlayer();
						}
					break;
					case 1:
						synchDelta = 11;
						for(int i = 0; i < 60; i++)
						{
							int prevY=optionList[i].y;      
							optionList[i].y -= fixedMul(optionList[i].speed, synchDelta);

							if(optionList[i].y - cooldown < 0)
								respawnCar(i);
							else
							{
								int moved = prevY-optionList[i].y;
								optionList[i].phase = optionList[i].phase + moved;
							
								int f=optionList[i].phase;
								int a=optionList[i].period;
								int pf_e=fixedDiv(f,a)>>11<<11;
								
								f=f-fixedMul(a,pf_e);
								f=fixedMul(f, 737280);
								
                      			f=fixedDiv(f,optionList[i].period);
								
								iDelta=(f>>11);
				
								iDelta+=360;
								iDelta%=360;
								
								int sway = fixedMul(sinTable[iDelta]>>3, optionList[i].amplitude);
								optionList[i].x += sway - optionList[i].swayX;
								optionList[i].swayX = sway;
							}
						}
					break;
					case 3:
						synchDelta = 11;
						trafficPhase += synchDelta;  
						trafficPhase %= 120*1024;
						if(trafficPhase > 60*1024){
							if(trafficPhase < 90*1024){
								trafficLane = (((trafficPhase - 60*1024) / 15) * 60) >> 11;
							} else if(trafficPhase < 120*1024){
								trafficLane = (((120*1024 - trafficPhase) / 15) * 60) >> 11;
							}
							if(trafficPhase < 92672 && trafficPhase > 91648){
								creditsMenu = true;
								choiceIndex += synchDelta;
								if(!choiceDone)
								{
									choiceDone = true;
								}
							}else{
								choiceIndex = 0;
								creditsMenu = false;
								choiceDone = false;
							}
							if(!optionEnabled){
								optionEnabled = true;
							}
						}else{
							if(optionEnabled){
								optionEnabled = false;
							}
							trafficLane = 0;
						}
						for(int i = 0; i < 60; i++){                            
							optionList[i].y -= fixedMul(optionList[i].speed, synchDelta);
							optionList[i].x -= fixedMul(optionList[i].speed, synchDelta)/3;
							if(optionList[i].y - cooldown < 0 && i < trafficLane){
								recycleCar(i);
							}
						}
					break;
					default:
					break;
				}
			}
			stepTimers(synchDelta);
			if(0 == (activeFlags & 85248))
					crashed = checkCrash();			
						
			actionTimer += 11;			
			if((activeFlags & 12288) != 0)
				comboTimer2+= 11;
					
		
			if(blockTimer <= 0)
			{
				if((activeFlags & 131072) != 0 && jumpHeight <= brickWidth)
				{
					actionTimer = 0;
					clearFlags(131072);
					
					activeFlags |= 262144;
					
					facingLeft = isNightMode;
					ticketIndex = -jumpSpeed;
					ticketCost = jumpHeight;
					
					dropY = menuPadY + fixedDiv(randomSpan(5) << 11, cameraOffset);
					ticketIndex   = -3686400;
					dropX = menuPadX;
					
					if(facingLeft)
					{
						dropX -= fixedDiv(6 << 12, cameraTarget);
						ticketLimit    = menuHeight - (90 << 12);
						ticketTimer = 90 << 12;
					}else{
						dropX += fixedDiv(6 << 12, cameraTarget);
						ticketLimit    = menuHeight + (90 << 12);
						ticketTimer  = -(90 << 12);
					}
				}
			} 
			
			
			
			if((activeFlags & 524288) != 0 && jumpHeight < brickWidth)
			{
				clearFlags(524288);
			}
			launch:
			{
				if((activeFlags & 1048576) != 0)
				{
					if(actionTimer > 10070)
					{ 
						actionTimer = 0;
						clearFlags(1048576);
						
						activeFlags |= 2097152;
						
						facingLeft = isNightMode;
						
						ticketLimit = menuHeight;
						ticketTimer = -menuHeight;
						dropX = menuPadX;
						dropY = menuPadY + cooldown + 40000;
						ticketCost = jumpHeight + 200000;
						ticketIndex = -jumpSpeed;
						velocityY = -jumpSpeed;
						break launch;
					}
					if(actionTimer > 8022)
						velocityY = -1032192;
					else if(actionTimer > 6281)
						velocityY = -1032192;
					else if(actionTimer > 3241)
						velocityY = 0;
					else if(actionTimer > 681)
						velocityY = 2506752;
				}			
				if((activeFlags & 2097152) != 0)
				{ 
					ticketCost += fixedMul(ticketIndex, 11);
					dropY += fixedMul(ticketCost, 11);
					
					ticketLimit += fixedMul(ticketTimer, 11);
					dropX+= fixedMul(ticketLimit, 11);
					
					if(dropY - cooldown < -fixedDiv(151552, cameraOffset))
					{
						clearFlags(2097152);
					}
				} 
			}
			
			accumulator -= 11;
			if(inputHead==inputTail)
			 clearInputFlags();
		} 
		updateTrack();
		
		dropPassedSprites();
		
		fastMode = true;
		return true;
	}

	private static void drawBackdrop()
	{
		
			int fx = 0 - textLines;
			drawTiled(frameOf(0), 0, fx, 240, 684);
		if(creditsMenu && choiceIndex < 10*28)
		{
			int frame = choiceIndex/35;
			int cValue = choiceValues[frame];
			int cHex = cValue << 16 | cValue << 8 | cValue;
			graphics.setColor(cHex);
			graphics.fillRect(0, 0, 240, 320);
		}
		if((bonusFlag || charFlag) && levelType != 2 && levelType != 4)
		{
			if(levelType == 0 || inputActive);
			else if(levelType == 1)
			{
				int frame = frameOf(29);
				int rf_w = getFrameWidth(frame);
				int rf_h = getFrameHeight(frame);
				int actual_w = 240 - (rf_w + rf_w);
				drawTiled(frame, rf_w, 320-rf_h, actual_w, rf_h);
				
				drawFrame(frameOf(28), 0, 320, 36, 0);
				drawFrame(frameOf(30), 240, 320, 40, 0);
			}
			else 
			{
				int t_fr = 28;
				for(int x=0;x<240;)
				{	
					int pos_y=0;
					if (levelType==0) pos_y=textLines;
					drawFrame(frameOf(t_fr), x, pos_y+320, 36, 0);
					x=x+38;
					t_fr++;
					if (t_fr>30) t_fr=28;
				}
			}
		}
		if((levelType == 4) && allowAction && !inputActive)
		{
			if(mapCells == null) 
				return;
			
			int l = (fixedMul(cooldown, cameraOffset) >> 11) >> 4;
			
			int b = fixedMul(460*1024,cameraOffset) >> 11;
			int c = fixedMul(860*1024,cameraOffset) >> 11;
			
			if(b - l > 0){
				drawFrame(607, 240, l+b, 24, 0);
			}
			if(c - l > 0){	  
				drawFrame(603, 0, l, 20, 4);
			}
			l-=b;
			l-=c;
			// each map cell is four ints: length, frame, right side flag, flip flag
			int a = 0;
			int length = mapCells.length;
			while(l > 320 + getFrameHeight(mapCells[a + 1])){
				l -= mapCells[a];
				a = (a+4) % length;
			}
			while(l > 0 - getFrameHeight(mapCells[a + 1]))
			{
				int flipSprite = 0;
				int xx = 0;
				int el  = 20;
				
				if(mapCells[a + 2] == 1)
				{
					xx = 240;
					el = 24;
				}
				if(mapCells[a + 3] == 1)
					flipSprite = 4;
				if(l < 0){
					el&=~32;
					el|=16;
				}
				drawFrame(mapCells[a + 1], xx, l, el, flipSprite);
				l -= mapCells[a];
				a = (a+4) % length;
			}
		}
	}
	
	private static void drawOverlays()
	{
		
		if(levelType == 3 && allowAction && !inputActive)
		{
			int sx = clipX2;
			int sy = clipY2;
			int sw = clipWidth2;
			int sh = clipHeight2;

			int first_road=frameOf(4);

			setClipRect(sx, getFrameHeight(first_road) , sw, sh);  
			int l = (fixedMul(cooldown + 4000*1024 , cameraOffset) >> 11) * 11 / 10 % 364;
			for(int a = l - 364; a < 320; a+=364){
				drawFrame(391, 0, a, 20 , 0);
				drawFrame(392, 240, a, 24 , 0);
			}	
											
			setClipRect(sx, sy, sw, sh);
						
			l = getFrameHeight(frameOf(first_road))*10/15; 
			
			drawFrame(393, 0, l, 20 , 0);
			drawFrame(394, 240, l, 24 , 0);
			
			drawFrame(395, 25, l, 20 , 0);
			drawFrame(396, 216, l, 24 , 0);
			
			
			int xflip = 0;
			for(int x = 0; x < 240; x += 227)
			{
				if(xflip == 0)
					xflip = 4;
				else
					xflip = 0;
					
				drawFrame(397, x, 320, 36, xflip);
			}
		}
		if(levelType == 2 && allowAction && !inputActive)
		{
			drawFrame(489, 180, 320-280, 20, 0);
			int x = 0;
			int frameIndex = 0;
			setClipRect(0, 253, 240, 67);
			
			
			while(x < 240)
			{
				drawFrame(frameIndex + 460, x, 320, 36, 0);		
				x += getFrameWidth(frameIndex + 460);
				frameIndex = ((frameIndex + 1) % 3);
			}
			setClipRect(0, 0, 240, 320);
		}
	}

	private static void drawHud()
	{
		int fr = frameOf(4);				
		int hW = getFrameWidth(fr);
		int hH = getFrameHeight(fr);
		drawFrame(fr-1, 0, 0, 20, 0);
		drawFrame(fr+1, 240, 0, 24, 0);
		drawTiled(fr, hW, 0, 240-(hW<<1), hH);;
		
		
		if(scoreDisplay >=0)
		{
		int maxZero = 0;
		 
	 	String sToWrite=stringTable[35];
		int length=charBuffer.length;
	 	int pos=0;
	 	int score=scoreDisplay;
	 	if (score>0)
	 	{
			maxZero=score;
		}
		else
		{
			maxZero=-score; 
		}
		charBuffer[--length] = (char)('0'+(maxZero % 10));
		while((maxZero = maxZero/10)>0)
		{
			pos++;
		 	if(pos%3==0)
			{
			 for (int i=sToWrite.length()-1 ; i>=0 ; --i ) 
			 {
				charBuffer[--length] = sToWrite.charAt(i);	 
			 }			 
			}
			charBuffer[--length]=(char)('0'+(maxZero%10));
		}

		if (score<0) 
		{
			charBuffer[--length]='-';
		}
		int font_type=0;
		graphics.setColor(0);
		drawText(font_type, new String(charBuffer, length, charBuffer.length-length), 15, 22, 0x0024);	
		}
		if(!bonusFlag)
		{	
			drawIndicators(-1, 16);
		}
		
		if (confirmed)
		{
			int font_type=0;
			String label=stringTable[82];
			
			int coordX_str=225;
			int coordY_str=0;
			int playerNumber=(choiceIndex2+1);
			String playerText=playerNumber+"";
			label=replacePlaceholder(label, playerText, 1);
			label=label.toLowerCase();
			
			int scoreWidth=measureText(font_type, "9,999,999");
			int labelWidth=measureText(font_type, label)+15;
			
			if (scoreWidth+labelWidth>240)
			{
				label="P"+(choiceIndex2+1);
			}           
			
			graphics.setColor(0);
			drawText(font_type, label, coordX_str, coordY_str, 24);
		}

		
	}
	
	private static int toCameraX(int worldY)
	{
	    return fixedMul(worldY, cameraTarget) >> 11;
	}
	
	private static int toScreenY(int worldY)
	{
	    return 0 - (fixedMul(worldY, cameraOffset) >> 11) + 320;
	}
	
	private static void clearInputFlags()
	{
			if (inputCancelled)
			   inputCancelled = false;			
			if (inputConfirmed)
			   inputConfirmed = false;
	}
}
