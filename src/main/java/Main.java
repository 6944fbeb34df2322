/*
 * Runs the MIDlet lifecycle around one game loop thread. startApp first runs FenteTroStarter's
 * check and returns if that set exiting; on the first call it builds the Screen and WordGame and
 * starts the loop, on later calls it resumes the game, and each call shows the screen. run loads
 * config, then repeats update, refresh and a sleep that pads each frame to frameDelayMs until
 * running turns false, then clears the display and calls notifyDestroyed. destroyApp saves
 * progress, closes out a state-6 session, disconnects and releases sound before stopping the loop.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Runnable
{
    /**
     * Set by the constructor; openResource dereferences it, so resources can only be opened once
     * the MIDlet object exists.
     */
    public static Main instance;
    public static WordGame game;
    private static Thread loopThread;
    public static Screen screen;
    private static long lastFrameTime;
    private static boolean firstRun=true;
    private static int frameDelayMs=60;
    static boolean exiting = false;
    private static boolean running;
	
    
    public Main()
    {
        instance=this;
    }

    public static final InputStream openResource(String path)
    {
        return instance.getClass().getResourceAsStream(path);
    }


    /**
     * Only clears the flag; the loop thread finishes its current frame, then tears down the
     * display and notifies destruction itself.
     */
    public static final void stopRunning()
    {
        System.gc();
        
        running=false;
    }
    
    protected final void startApp()
    {
    	Display.getDisplay(this); // MicroEmulator creates the Display unsynchronized: make it before RegThread asks for it
    	FenteTroStarter.start(Main.this);
    	if(exiting) return;
    	if (firstRun)
		{
			firstRun=false;
			screen=new Screen();
			
			game=new WordGame();

			running=true; // before the loop thread reads it
			loopThread = new Thread(this);
			loopThread.start();
		}
		else
		{
			if (game!=null)
				WordGame.resume();
		}
		
		
		Display.getDisplay(this).setCurrent(screen);
		running=true;
    }

    
    
    protected final void pauseApp()
    {
    	game.pause();
    }
    
    protected final void destroyApp(boolean unconditional)
    {
    	if(unconditional){
 		   Display.getDisplay(this).setCurrent(null);
 		   exiting = true;
    	}
    	
        WordGame.saveProgress();

        
        // In state 6 the session is closed out: a shown ranking is saved and closed, an offline
        // game is saved, an online one is quit.
        if (WordGame.state==6)
        {
            if (WordGame.rankingShown)
            {
                Ranking.save();
                Ranking.close();
            }
            else if (!WordGame.onlineMode)
                WordGame.saveGame();
            else
            {
                GameClient.quitGame();
                
            }
            
        }
        if (GameClient.connected)
        	GameClient.disconnect();
        
        
        WordGame.soundPlayer.release();
        WordGame.soundPlayer=null;

        running=false;
    }
    
    public final void run()
    { 
    	  // Config is loaded on the loop thread before the first update; a failure is only printed
    	  // and the loop still starts.
    	  try{WordGame.loadConfig();}catch(Exception ex){ex.printStackTrace();}                 
          lastFrameTime = System.currentTimeMillis();
        
          while(running){
        	  // Update and refresh are each wrapped so an exception in one frame is printed and
        	  // the loop keeps running.
        	  try{
                  game.update();
        	  } catch(Exception ex){ex.printStackTrace();}

        	  
                 Thread.yield();

                 try{
                     screen.refresh();
                 }
                 catch(Exception ex){ex.printStackTrace();}
                 // Sleeps only the rest of the frame: with frameDelayMs 60 and 25 ms already spent
                 // it sleeps 35; with 70 ms spent t is -10 and it does not sleep.
                 long t = frameDelayMs - (System.currentTimeMillis()-lastFrameTime);
                 if(t >0){
                      try{
                         Thread.sleep(t);
                    }catch(InterruptedException e){}
                 }
                 // Taken after the sleep, so the next frame's budget covers only its update and
                 // refresh.
                 lastFrameTime = System.currentTimeMillis();     
          } 
          Display.getDisplay(this).setCurrent(null);
  	      System.gc();

          running = false;
          loopThread = null;
  	      System.gc();
	      notifyDestroyed();
    }
    
    public static void sleepWithGc(int m){
    	if(m <= 0)m = 5;
        System.gc();
        try{Thread.sleep(m);}catch(Exception e){}
    }
    public static void sleepMillis(long m){
        try{Thread.sleep(m);}catch(InterruptedException ex){ }
    }

}
