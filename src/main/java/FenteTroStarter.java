/*
 * Gates startup on a registration check: start() asks GlomoRegistrator to validate the MIDlet
 * against a fixed security string; on success it keeps the new registrator in a static field and
 * starts a RegThread while getDemoModeElapsed() is below 3 or the registrator reports
 * unregistered, and on failure it sets Main.exiting, clears the display and destroys the MIDlet.
 */
import FenteTro.GlomoRegistrator;

import belraRen.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FenteTroStarter {
	
	public static void start(MIDlet midlet){	
	 if(InitGlomoRegistrator(midlet)){
	    	// fenteTro was set by InitGlomoRegistrator just before this call returned true, so it
	    	// is non-null here.
	    	RegThread reg_Th = new RegThread(midlet, fenteTro);
	        
			if(fenteTro.getDemoModeElapsed() < 3 || ! fenteTro.isRegistered()){
				reg_Th.start();
	    	}
		}
		else { 
			try{
				Main.exiting = true; // startApp stops here
				Display.getDisplay(midlet).setCurrent(null);
				((MIDlet)midlet).notifyDestroyed();
				
			}catch(Exception e){
				e.printStackTrace();
	       }
	     }
		
	}// start
	
	private static GlomoRegistrator fenteTro = null;
    private static String securityString = "Pole Chudes 2010, icon.png, Main";
  
    /**
     * 
     * @return true - если проверка securityString прошла успешно, иначе false
     */
    
    private static boolean InitGlomoRegistrator(MIDlet midlet){
		boolean ret_val = false;
		String res = "";
		res = GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[] { FenteTroStarter.securityString });
		if(res.compareTo("") == 0){
			ret_val = true; 
			fenteTro = new GlomoRegistrator (midlet);
		}
		
		return ret_val;
	}
	
} // class
