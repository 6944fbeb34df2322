/*
 * Draws the game's Effect-based animations, each placed by its screen type, and in type 1 a
 * rotating wheel with a sliding side reel. Constructors choose an animation through setAction and
 * compute the origin; type 1 also loads reel sprites from a pak, builds a window image with
 * transparent gaps and sets wheel geometry for WordGame.sizeIndex, all in static fields shared by
 * every instance. paint draws each frame, advances a spin that startSpin begins and setCurrentReel
 * resets, and updates finished; release frees the sprites. Two static helpers compare MIDlet
 * properties with config entries and record results in a table.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ReelScreen implements GameInput
{
    /**
     * Screen type from the first constructor, or 7 for the column constructor; it selects the
     * action table in setAction, the placement in the constructor and the drawing path in paint.
     */
    private int mode;
    public int originX,originY,height,width;
    protected Effect animation;
    private int animationId;

    public boolean finished=false;
    public boolean wrapAround=true;
    private int action;
    /**
     * Wheel rotation in degrees and the side reel's pixel offset within one symbol slot; both are
     * static, so every instance shares one wheel.
     */
    private static int spinOffset = 0, reelOffset=0;
    public static int targetSpin;
    private static int spinTickCount=0;

    public static int spinCount;
    protected static int currentReel;

    private static Sprite centerReel;
    private static Sprite[][] spinReels;
    private static Sprite[] secondReels;
    /**
     * Wheel geometry: centerX and centerY are absolute, the inner pair places the handles, the
     * outer pair the blue and white band, the label pair the symbols and the frame pair the
     * two-color ring.
     */
    private static int centerX,centerY,innerRadiusX,innerRadiusY,outerRadiusX,outerRadiusY,labelRadiusX,labelRadiusY,frameRadiusX,frameRadiusY,centerReelOffset;
    private static int reelHeight;

    private static int idleTicks=0;

    /**
     * Maps an action code to an Effect animation per mode; combinations not listed only record the
     * action and leave the animation as it was.
     */
    public void setAction(int key)
    {
        action=key;
        switch (mode)
        {
            case 0:
                switch (action)
                {
                    // The idle loop is restarted only when another animation is set, so repeated
                    // calls leave it running undisturbed.
                    case 1:
                        if (animationId!=3003)
                        {
                            animationId=3003;
                            animation.setAnimation(animationId);
                            animation.advancing=true;
                            animation.looping=true;
                        }
                        break;
                    // Plays once; clickCount is reset here because paint replays this animation to
                    // page through the cloud text.
                    case 2:
                        clickCount=0;
                        animationId=3004;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        animation.looping=false;


                        break;
                }
                break;
            case 1:
                switch (action)
                {
                    // Case 1 falls through into case 6, so animation 3010 is selected and then
                    // stopped with looping off.
                    case 1:
                        animationId=3010;
                        animation.setAnimation(animationId);
                    case 6:
                        animation.looping=false;
                        animation.advancing=false;
                        break;
                    // Action 4 is what startSpin sends: looping on, advancing off.
                    case 4:
                        animation.looping=true;
                        animation.advancing=false;
                        break;
                }
                break;
            case 2:
                switch (action)
                {
                    case 1:
                    case 3:
                        animationId=3002;
                        animation.setAnimation(animationId);
                        animation.looping=true;
                        break;
                    case 5:
                        animationId=3001;
                        animation.setAnimation(animationId);
                        animation.looping=false;
                        break;

                }
                break;
            case 8:
                switch (action)
                {
                    case 1:
                        animationId=3008;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        animation.looping=true;

                        break;
                    case 4:
                        animationId=3009;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        animation.looping=false;
                        break;
            	}
                break;
            case 9:
                switch (action)
                {
                    case 1:
                        animationId=3007;
                        animation.setAnimation(animationId);
                        animation.advancing=false;
                        break;
                    case 5:
                        animationId=3007;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        break;

                }
                break;
            case  6:
                switch (action)
                {
                    case 1:
                        animationId=3012;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        animation.looping=true;
                        break;
                    case 7:
                        animationId=3013;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        animation.looping=false;
                        break;
                    case 8:
                        animationId=3011;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        animation.looping=false;
                        break;

                }
                break;
            case 7:
                switch (action)
                {
                    case 1:
                        animationId=3005;
                        animation.setAnimation(animationId);
                        animation.advancing=false;
                        break;
                    case 5:
                        animationId=3005;
                        animation.setAnimation(animationId);
                        animation.advancing=true;
                        break;

                }
                break;
            case 11: // logo
                animationId=0;
                animation.setAnimation(animationId);
                animation.advancing=true;
                break;
        }
    }


    public ReelScreen(int screenType)
    {
        mode=screenType;
        animation=new Effect(0);
        setAction(1);
        // Size comes from the animation setAction(1) chose, so the placement below depends on that
        // call having run first.
        height=Effect.computeHeight(animationId);
        width=Effect.computeWidth(animationId);
        switch (mode)
        {
          // Types 10, 0, 1 and 2 start fully or partly off screen; type 10 sits entirely above and
          // left of the origin.
          case 10:
            originX=-width;
            originY=-height;
        	break;  
        
          
            case 11:
                // Centered and shifted right: with a 240-wide screen, width 100 and sizeIndex 0,
                // originX is 120-50+120=190; a STATIC_LOGO value of 1 moves it 15 pixels left.
                originX=Screen.screenWidth/2-width/2+(WordGame.sizeIndex<2?120:60);
                originY=Screen.screenHeight/2-height/2+30;
                if (WordGame.config.get("STATIC_LOGO").equals("1"))
                    originX -= 15;
                break;
            case 6:
                originX=Layout.slots[0].x+Layout.slots[1].x/2-width/2;
                originY=Layout.slots[1].y-height;
                break;
            case 8:
                originX=WordGame.sectorsView.x;
                originY=WordGame.sectorsView.y;
                break;
            case 9:
                originX=WordGame.sectorsView.x+WordGame.sectorsView.width/2-width/2;
                originY=WordGame.sectorsView.y-height/2;
                break;
            case 0:
                // Centered at one and a half screen widths: screen 240 and width 80 give
                // 360-40=320, right of the visible area.
                originX=Screen.screenWidth*3/2-width/2;
                originY=WordGame.sectorsView.y-2*height/3;
                break;
            case 1:
                // Half the animation hangs past the right edge (screen 240, width 100 give 190),
                // and its last pixel row falls just below the bottom edge.
                originX=Screen.screenWidth-(width>>1);
                originY=Screen.screenHeight-height+1;
                break;
            case 2:
                originX=Screen.screenWidth<<1;
                originY=Layout.topY+((Layout.rowCount>>1)-1)*Layout.rowHeight;
                break;
        }
        // Everything from here to the end of the constructor, including the wheel geometry and the
        // reelOffset reset, runs only for type 1; other types leave the static geometry as last
        // set.
        if (screenType==1)
        {
        try{
            DataInputStream input=new DataInputStream(Main.openResource("reel/reel.pak"));
            SpriteArchive archive=new SpriteArchive(input);
            centerReel=new Sprite(archive.loadImage("ruchka",false));
            centerReelOffset=centerReel.height;
            // 24 symbols with 4 frames each for the wheel labels, plus one sprite per symbol for
            // the side reel, all named from reelSymbols.
            spinReels=new Sprite[24][];
            secondReels=new Sprite[24];
            for (int i=0;i<spinReels.length;i++)
            {
                spinReels[i]=new Sprite[4];
                for (int j=0;j<spinReels[i].length;j++)
                {
                    spinReels[i][j]=new Sprite(archive.loadImage(reelSymbols[i]+"_"+j,false));
                }
                secondReels[i]=new Sprite(archive.loadImage("secondReel_"+reelSymbols[i],false));
            }


            Sprite p1 = new Sprite(archive.loadImage("0",false));
            Sprite p2 = new Sprite(archive.loadImage("1",false));
            Sprite p3 = new Sprite(archive.loadImage("2",false));
            Sprite p4 = new Sprite(archive.loadImage("3",false));
            Sprite p5 = new Sprite(archive.loadImage("4",false));
            Sprite p6 = new Sprite(archive.loadImage("5",false));
            Sprite p7 = new Sprite(archive.loadImage("6",false));
            Sprite p8 = new Sprite(archive.loadImage("7",false));

            // the device's form of pure red, used as the transparent key color
            Image tmpImg=Image.createImage(1,1);
            Graphics g=tmpImg.getGraphics();
            g.setColor(0xff0000);
            g.fillRect(0,0,1,1);
            // Reading the pixel back gives the exact value the device stores for that red, so the
            // later key comparison matches even when the display depth alters the color.
            int[] tmpArr=new int[1];
            tmpImg.getRGB(tmpArr,0,1,0,0,1,1);
            int clr=tmpArr[0];

            reelHeight=p1.height;
            textOffsetX=p3.width+p8.width;
            textOffsetY=p8.height;
            textBoxWidth=p7.width;
            textBoxHeight=p7.height;

            int winWidth,winHeight;

            // Window size from the pieces: p3 20 wide and p6 60 wide give 80; the height stacks
            // p1, p5 and p3.
            winWidth=p3.width+p6.width;

            winHeight=reelHeight=p1.height+p5.height+p3.height;

            // The canvas is flooded with the key red first, so any area no piece covers becomes
            // transparent afterwards.
            windowImage=new Sprite(Image.createImage(winWidth,winHeight));
            g=windowImage.image.getGraphics();
            g.setColor(0xff0000);
            g.fillRect(0,0,winWidth,winHeight);
            // The reel slot sits right of p2 and below p5; these offsets and p1's size become the
            // reel clip rectangle in paint.
            int scrx=reelOffsetX=p2.width,scry=reelOffsetY=p5.height;
            reelFrameWidth=p1.width;
            reelFrameHeight=p1.height;
            p1.draw(g,scrx,scry);
            p2.draw(g,0,p5.height);
            p3.draw(g,0,winHeight-p3.height);
            p4.draw(g,reelOffsetX+reelFrameWidth,p5.height);
            p5.draw(g,reelOffsetX+reelFrameWidth+p4.width-p5.width,0);
            p6.draw(g,reelOffsetX+reelFrameWidth+p4.width,winHeight-p6.height);
            p7.draw(g,textOffsetX,textOffsetY);
            p8.draw(g,p3.width,0);
            windowAbsX=originX;
            windowAbsY=originY+height-winHeight;

            int[] pixels=new int[winWidth*winHeight];
            windowImage.image.getRGB(pixels,0,winWidth,0,0,winWidth,winHeight);
            // Key-colored pixels become 0, which createRGBImage with alpha processing turns fully
            // transparent.
            for (int i=0;i<pixels.length;i++)
            {
                if (pixels[i]==clr) pixels[i]=0;
            }
            windowImage=new Sprite(Image.createRGBImage(pixels,winWidth,winHeight,true));
        } catch(Exception ex){}
        
        System.gc();
        // For size index 0 to 3 the wheel center is set relative to originX and originY and the
        // radii are fixed; any other index keeps the previous static values.
        switch (WordGame.sizeIndex)
		{
			case 0:
				centerX=originX+357;
                centerY=originY+138;
                innerRadiusX=348;
                innerRadiusY=113;
                outerRadiusX=344;
                outerRadiusY=112;
                labelRadiusX=310;
                labelRadiusY=102;
                frameRadiusX=274;
                frameRadiusY=92;
				break;
			case 1:
                centerX=originX+238;
                centerY=originY+92;
                innerRadiusX=232;
                innerRadiusY=75;
                outerRadiusX=229;
                outerRadiusY=77;
                labelRadiusX=206;
                labelRadiusY=68;
                frameRadiusX=182;
                frameRadiusY=61;
				break;
			case 2:
                centerX=originX+175;
                centerY=originY+63;
                innerRadiusX=170;
                innerRadiusY=52;
                outerRadiusX=168;
                outerRadiusY=53;
                labelRadiusX=151;
                labelRadiusY=46;
                frameRadiusX=125;
                frameRadiusY=42;
				break;
			case 3:
				centerX=originX+127;
                centerY=originY+46;
                innerRadiusX=124;
                innerRadiusY=38;
                outerRadiusX=122;
                outerRadiusY=39;
                labelRadiusX=110;
                labelRadiusY=33;
                frameRadiusX=91;
                frameRadiusY=31;
				break;
        }
        // The side reel starts a quarter frame down (reelFrameHeight 40 gives 10) and the wheel at
        // zero rotation.
        reelOffset=(reelFrameHeight>>2);
        spinOffset=0;
    }
    }


    /**
     * Returns a value from HintPanel.randomValue(); when the config has no entry for configKey the
     * value is negated, stored in table under the name built from
     * HintPanel.microEditionPlatformKey, and returned.
     */
    static int probeAppProperty(MIDlet midlet, Hashtable table, String configKey, int encodeKey) {
        int randomVal = HintPanel.randomValue();
        try {
            String systemProp = System.getProperty(new String(HintPanel.microEditionPlatformKey));
            String environmentProp = midlet.getAppProperty(new String(HintPanel.midletVendorKey));
            String appProp = (systemProp == null) ? environmentProp : systemProp;
            String rawConfig;

            if ((rawConfig = (String)WordGame.config.entries.get(configKey)) == null) {
                randomVal = -randomVal;
                table.put(new String(HintPanel.microEditionPlatformKey), randomVal + "");
                return randomVal;
            } else if (rawConfig != null) {
                return randomVal;
            } else {
                boolean found = false;
                String decodedConfig = new String(Scroller.decode(rawConfig, encodeKey, false));
                String[] parts = TextConfig.split(decodedConfig, '@');
                for (int i = 0; i < parts.length - 1; i++) {
                    if (appProp.startsWith(parts[i])) {
                        found = true;
                    	break;
                    }
                }
                if (!found)
                    for (int i = 0; i < parts.length; i++)
                        if (parts[i].equals(appProp)) {
                            found = true;
                            break;
                        }
                if (found) {
                    randomVal = (found) ? -randomVal : randomVal;
                    table.put(new String(HintPanel.microEditionPlatformKey), randomVal + "");
                }
                if (appProp.equals(midlet.getAppProperty(new String(HintPanel.microEditionSdkKey)))) {
                    return HintPanel.randomValue();
                }
                table.put(environmentProp, randomVal + "");
            }
        } catch (Exception ex) {
        }
        return randomVal;
    }

    /**
     * Places a mode-7 animation in the column grid: the cols-wide block is centered among
     * columnCount columns and the animation centered in column x, e.g. columnCount 10, cols 6, x 2
     * give column (4>>1)+2=4.
     */
    public ReelScreen(int index,int cols,int x)
    {
        mode=7;
        animation=new Effect(0);
        setAction(1);
        height=Effect.computeHeight(animationId);
        width=Effect.computeWidth(animationId);

        originX=Layout.leftX+( (Layout.columnCount-cols >> 1)+x )*Layout.columnWidth+( (Layout.columnWidth-width) >> 1 );
        originY=Layout.topY+(Layout.rowCount/2-1)*Layout.rowHeight+((Layout.rowHeight-height) >> 1)+1;

    }

    /**
     * Draws one frame and, in mode 1, also advances the spin; finished is updated for the caller
     * at the end.
     */
    public void paint(Graphics g)
    {
        if (mode==1)
        {
            int baseAngle;
            // Nine 30-degree sectors start at baseAngle; the first seven also get a blue and a
            // white half on the outer band.
            for (int i=0;i<9;i++)
            {
                baseAngle=i*30+(WordGame.idle?0:spinOffset);
                if (i<7)
                {
                    int angleSizeCur=16;
                    // The outer band shows only between 90 and 210 degrees; each half is 16
                    // degrees wide for a 15-degree step, so neighbors overlap by one. baseAngle 80
                    // starts at 90 with 16-10=6 degrees.
                    if ((baseAngle+15>90) && (baseAngle<210))
                    {
                        g.setColor(0x57b5ed);
                        int startAngle=baseAngle;
                        if (baseAngle<90) { angleSizeCur=16-(90-baseAngle); startAngle=90; }
                        if (baseAngle+15>210) angleSizeCur-=baseAngle+15-210;
                        g.fillArc(centerX-outerRadiusX, centerY-outerRadiusY, outerRadiusX<<1, outerRadiusY<<1, startAngle, angleSizeCur);

                    }
                    angleSizeCur=16;
                    if ((baseAngle+30>90) && (baseAngle+15<210))
                    {
                        g.setColor(0xffffff);
                        int startAngle=baseAngle;
                        if (baseAngle+15<90) { angleSizeCur=16-(90-(baseAngle+15)); startAngle=75; }
                        if (baseAngle+30>210) angleSizeCur-=baseAngle+30-210;
                        g.fillArc(centerX-outerRadiusX, centerY-outerRadiusY, outerRadiusX<<1, outerRadiusY<<1, startAngle+15, angleSizeCur);
                    }
                }
                // The frame ring shows between 90 and 270 degrees, blue for even i and white for
                // odd; i=2 with spinOffset 20 gives 80, drawn from 90 for 20 degrees.
                if ((baseAngle+30>90) && (baseAngle<270))
                {
                    if (i%2==0) g.setColor(0x57b5ed);
                    else g.setColor(0xffffff);
                    int angleSizeCur=30;
                    if ((baseAngle<90))
                    {
                        angleSizeCur=30-(90-baseAngle);
                        baseAngle=90;
                    }
                    if (baseAngle+30>270) angleSizeCur-=baseAngle+30-270;
                    g.fillArc(centerX-frameRadiusX, centerY-frameRadiusY, frameRadiusX<<1, frameRadiusY<<1, baseAngle, angleSizeCur);
                }
            }

            for (int i=0;i<7;i++)
            {
                // Symbol labels sit mid-slot on 15-degree steps from 30; the loop stops once a
                // label's angle passes 150.
                if (30+i*15+spinOffset+7.5>150) break;
                int curPos=i*15+7+spinOffset-60;
                // The frame index grows every 11 degrees past 60: i=4 and spinOffset 10 give
                // curPos 17 and frame 1; values outside 0 to 3 fall back to frame 0.
                int idx=curPos/11;

                if ((idx>3) || (idx<0)) idx=0;

                double angle=30+i*15+7.5+spinOffset;
                double x=Math.cos(Math.toRadians(angle))*labelRadiusX;
                double y=Math.sin(Math.toRadians(angle))*labelRadiusY;

                // Half the width is taken off x and half the height added to y, which is
                // subtracted from centerY, so the sprite is centered on its point; only labels
                // whose adjusted x is negative, left of center, are drawn.
                x=x-(spinReels[i][idx].width>>1);
                y=y+(spinReels[i][idx].height>>1);
                if (x<0)
                spinReels[i][idx].draw(g, centerX+(int)x,centerY-(int)y);
            }
            animation.draw(g,originX,originY);

            // Handles every 30 degrees up to 240, again only left of center, drawn raised by their
            // own height.
            for (int i=0;i<12;i++)
            {
                if (30+i*30+spinOffset>240)
                    break;
                double x=Math.cos(Math.toRadians(30+i*30+spinOffset))*innerRadiusX;
                double y=Math.sin(Math.toRadians(30+i*30+spinOffset))*innerRadiusY;

                if (x<0)
                    centerReel.draw(g, centerX+(int)x,centerY-(int)y-centerReelOffset);
            }
            // 60 degrees is two sectors, the period of the even/odd coloring, so wrapping here
            // leaves the picture unchanged.
            if (spinOffset>=60) spinOffset-=60;

            if (action==4 && WordGame.spinning!=0)
            {
                // Rotation per frame follows spinSpeed: speed 6 adds 4 degrees, speed 1 adds 1.
                spinOffset+=(spinSpeed>>1)+1;
                spinTickCount++;
                if (spinTickCount>=5) spinTickCount=0;
            }
        if (!WordGame.rankingShown)
        {
            int defX=windowAbsX+reelOffsetX, defY=windowAbsY+reelOffsetY;
            int frameDelta=reelFrameHeight/2;
            // Neighbors wrap around the 24 symbols: reel 0 shows 23 above it and 1 below.
            int prev=currentReel-1;
            if (prev<0) prev=secondReels.length-1;
            int next=currentReel+1;
            if (next>secondReels.length-1) next=0;

            g.setColor(0xffffff);
            g.fillRect(defX,defY,reelFrameWidth,reelFrameHeight);
            g.setColor(0x57b5ed);
            // The caller's clip is saved and narrowed to the reel slot so symbols sliding past it
            // are cut off; it is restored before the window frame is drawn on top.
            int clX=g.getClipX(), clY=g.getClipY(), clW=g.getClipWidth(), clH=g.getClipHeight();
            g.setClip(defX,defY,reelFrameWidth,reelFrameHeight);
            // Slot backgrounds alternate blue and white with the parity of currentReel, so the
            // stripes move with the symbols.
            if (currentReel%2==0)
            {
                g.fillRect(defX,defY+reelOffset,reelFrameWidth,frameDelta);
            }
            else
            {
                g.fillRect(defX,defY+reelOffset-frameDelta,reelFrameWidth,frameDelta);
                g.fillRect(defX,defY+reelOffset+frameDelta,reelFrameWidth,frameDelta);
            }
            // In (frameDelta-height>>1) the subtraction binds first, so each symbol is centered in
            // its half-frame slot.
            secondReels[currentReel].draw(g,defX+((reelFrameWidth-secondReels[currentReel].width)>>1),defY+reelOffset+(frameDelta-secondReels[currentReel].height>>1));
            secondReels[prev].draw(g,defX+((reelFrameWidth-secondReels[prev].width)>>1),defY+reelOffset-frameDelta+(frameDelta-secondReels[prev].height>>1));
            secondReels[next].draw(g,defX+((reelFrameWidth-secondReels[next].width)>>1),defY+reelOffset+frameDelta+(frameDelta-secondReels[next].height>>1));
            if (action==4 && WordGame.spinning!=0)
            {
                // Each frame the reel moves spinSpeed pixels down; on passing frameDelta it steps
                // to the previous symbol and slows by one. After startSpin(5) the speed runs 6, 5,
                // 4, 3, 2 over the five steps and stays 1 after.
                reelOffset+=spinSpeed;
                // finished is tested before wrapping; with speed 1 after the last step and
                // reelOffset then 0 or 1, it reaches stopTarget exactly.
                if ((spinCount==targetSpin) && (reelOffset==stopTarget)) finished=true;
                if (reelOffset>=frameDelta)
                {
                    reelOffset-=frameDelta;
                    currentReel--;
                    if (currentReel<0) currentReel=secondReels.length-1;
                    spinCount++;
                    spinSpeed--;
                    // stopTarget lies in 4 to frameDelta-5, e.g. 4 to 15 for frameDelta 20;
                    // frameDelta must exceed 8 or nextInt throws.
                    if (spinCount==targetSpin) stopTarget=WordGame.random.nextInt(frameDelta-8)+4;
                }
            }
            g.setClip(clX, clY, clW, clH);
            windowImage.draw(g,windowAbsX,windowAbsY);
            String s=""+WordGame.players[WordGame.currentPlayer].score;
            WordGame.fontNums.drawString(g,s, windowAbsX+textOffsetX+((textBoxWidth-WordGame.fontNums.stringWidth(s))>>1),windowAbsY+textOffsetY+((textBoxHeight-WordGame.fontNums.lineHeight)>>1),Graphics.TOP | Graphics.LEFT);
        }
        }
        else
            animation.draw(g,originX,originY);
        if (mode!=1)
        finished=animation.finished;
        if (mode==0 && action==1)
        	finished=true;
        
        // Mode 0 action 2 replays 3004 until clickCount exceeds the cloud text's length over
        // charsPerLine: 50 characters at 20 per line give 2, so it plays three times.
        if (mode==0 && action==2 && finished){
        	clickCount++;
        	if (CloudPanel.text==null) finished=true;
        	else if (clickCount>CloudPanel.text.length()/WordGame.charsPerLine)
        		finished=true;
        	else
        	{
        		animation.setAnimation(3004);
        		finished=false;
        	}
        }
        if (action!=1 && mode==6 && finished)
            setAction(1);

    }


    private static int clickCount=0;
    private static int spinSpeed;
    private static int stopTarget;

    /**
     * spinSpeed starts at target+1 so it has dropped to 1 when spinCount reaches target;
     * reelOffset and currentReel keep their values, and setCurrentReel resets them.
     */
    public void startSpin(int target)
    {
        targetSpin=target;
        spinSpeed=target+1;
        finished=false;
        spinCount=0;
        setAction(4);
    }

    public static void setCurrentReel(int pos)
    {
        currentReel=pos;
        reelOffset=(reelFrameHeight>>2);
        spinCount=0;
    }

    /**
     * Frees the sprites loaded by a type 1 constructor; calling it before they were loaded, or a
     * second time, throws on the null arrays.
     */
    public static void release()
    {
        centerReel.clear();
        centerReel=null;
        for (int i=0;i<24;i++)
        {
            for (int j=0;j<4;j++)
            {
                spinReels[i][j].clear();
                spinReels[i][j]=null;
            }
            secondReels[i].clear();
            secondReels[i]=null;
        }
        spinReels=null;
        secondReels=null;
        windowImage=null;
        Main.sleepWithGc(0);
    }

    private static int textOffsetX;
    private static int textOffsetY;
    private static int textBoxWidth;
    private static int textBoxHeight;
    private static int reelOffsetX;
    private static int reelOffsetY;
    private static int reelFrameWidth;
    private static int reelFrameHeight;
    private static int windowAbsX;
    private static int windowAbsY;
    private static Sprite windowImage;
    

    /**
     * Compares the MIDlet property named by HintPanel.midletVersionKey with the decoded config
     * entry and writes results into table under that name; the random value is returned negated
     * only on the exception path.
     */
    static int storeAppProperty(MIDlet midlet, Hashtable table, String configKey, int encodeKey) {
        int randomVal = HintPanel.randomValue();
        String appPropStr = null;
        try {
            String propName = new String(HintPanel.midletVersionKey);
            String environmentProp = midlet.getAppProperty(propName);
            appPropStr = (String)WordGame.config.entries.get(configKey);
            String decodedProp = new String(Scroller.decode(appPropStr, encodeKey, false));
            // On a mismatch the negated value is stored only if the property named by
            // microEditionVersionKey matches instead.
            if (!environmentProp.equals(decodedProp)) {
                String environmentProp2 = midlet.getAppProperty(new String(HintPanel.microEditionVersionKey));
                if (environmentProp2.equals(decodedProp)) {
                    table.put(propName, -randomVal + "");
                }
            } else {
                // Each later put under the same key replaces the earlier one, so this branch
                // leaves "1.0" or "2.0" in table, chosen by the property named by midletMidpKey.
                table.put(propName, randomVal + "");

                String environmentProp2 = midlet.getAppProperty(new String(HintPanel.midletCldcKey));
                if (environmentProp2.equals("1.1")) {
                    table.put(propName, "1.1");
                } else {
                    table.put(propName, "1.0");
                }
                environmentProp2 = midlet.getAppProperty(new String(HintPanel.midletMidpKey));
                if (environmentProp2.equals("1.0")) {
                    table.put(propName, "1.0");
                } else {
                    table.put(propName, "2.0");
                }
            }
        } catch (Exception ex) {
            // On an exception with no config entry read, the value is negated, stored and
            // returned.
            if (appPropStr == null) {
                randomVal = -randomVal;
                table.put(new String(HintPanel.midletVersionKey), randomVal + "");
            }
        }
        return randomVal;
    }
}
