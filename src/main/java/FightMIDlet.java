/*
 * Entry point of the MIDP application: the constructor publishes the instance in midlet, startApp
 * builds a single GameState on first start and shows it, and quit ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FightMIDlet extends MIDlet{
    public static MIDlet          midlet =null;
    private static GameState       scene=null;
    
    public FightMIDlet()
    {
                midlet = this;
    }
    
    protected void destroyApp(boolean unconditional) 
    {
        
    }
    
    protected void pauseApp() 
    {
    
    }

    protected void startApp()
    {
        if(scene==null)
         scene = new GameState();
        Display.getDisplay(midlet).setCurrent(scene);
    }
    
    public final void quit()
    {
        notifyDestroyed();
    }
    
}
