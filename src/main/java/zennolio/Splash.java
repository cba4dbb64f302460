/*
 * Shows a white screen with an image centred on it for about three seconds, then switches the
 * display to the root list that ZennoLio holds in a static field. The constructor loads the image,
 * and startSplash must be called to start the background thread that runs the timing loop. That
 * loop only requests repaints, and paint then draws the background and the image.
 */
package zennolio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends Canvas implements Runnable, CommandListener
{ 
    /**
     * Stays null when the resource can't be loaded, and paint then draws only the white
     * background.
     */
    private Image miss = null; 
    private Display parentDisplay;//display to switch to the root list after the splash
    /**
     * Public, so other code can set it to end the loop early; the thread still switches to the
     * root list afterwards.
     */
    public boolean blStopped = false;
    
    private Thread dThread;
    public Splash(Display parentDisplay)
    { 
        this.parentDisplay=parentDisplay;
        try
        {
            miss = Image.createImage("/res/zennolio.png"); 
            
        }
        catch(Exception e)
        {
            miss = null;  
        } 
    }
    public void startSplash()
    {
        // Each call starts a new thread on run().
        dThread = new Thread(this);
        dThread.start();
    }    
    public void commandAction(Command c, Displayable s) {} 
    public void paint(Graphics g)
    { 
        int width  = getWidth();
        int height = getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height); //fill background white
        if(miss != null)
        {
            g.drawImage(miss, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER); 
        }
    }
 
    protected void keyPressed(int keycode) {} 
      
    public void run() //Thread loop
    {
        try
        {
            //show the splash for about three seconds
            long starttime = System.currentTimeMillis();
            while (!blStopped)
            {   
                repaint();
                // Checked before each 100 ms sleep, so the splash stays up for roughly 3000 to
                // 3100 ms unless blStopped is set from outside.
                if (System.currentTimeMillis()-starttime>3000)
                {
                    blStopped = true;
                }
                else
                {
                    Thread.sleep(100);
                }
            }
        }
        catch (Exception ex) { }
        // Reached on normal exit and after any exception in the loop, so ZennoLio.listRoot must
        // already have been built before the thread gets here.
        parentDisplay.setCurrent(ZennoLio.listRoot);
    }
}
