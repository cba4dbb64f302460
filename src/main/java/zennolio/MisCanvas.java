/*
 * Shows a full-screen splash image for a fixed time on its own thread, then either returns to a
 * list or closes the MIDlet. The constructor preloads the logo and up to ten advert images.
 * startSplash chooses the image and starts the thread. run repaints every 100 ms until m_lShowTime
 * passes or m_blStopped is set, then switches the display. paint reads the image fields that
 * startSplash set, and in exit mode an advert is picked from the current time.
 */
package zennolio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MisCanvas extends Canvas implements Runnable, CommandListener{
    private ZennoLio m_MissMidlet = null;

    private Image m_Miss = null;
 
    private Display m_ParentDisplay;
    public boolean m_blStopped = false;
    private Thread m_dThread = null;

    private List m_CurrentList = null;
    private Image m_CurrentImage = null;
    /**
     * Upper bound on advert files tried, /res/adv0.png through /res/adv9.png.
     */
    private int m_iMaxAdvertiseImages = 10;
    /**
     * Count of adverts actually loaded; they sit packed at indexes 0 to count-1.
     */
    private int m_iNumberAdvertiseImages = 0;
    private Image[] m_AdvertiseImages = new Image[m_iMaxAdvertiseImages];

    private boolean m_blExit = false;

    /**
     * Splash duration in milliseconds, checked by run about every 100 ms.
     */
    public long m_lShowTime = 4000;


    public MisCanvas(Display parentDisplay,  ZennoLio misMidlet){
        m_MissMidlet = misMidlet;
        m_ParentDisplay = parentDisplay;

        try{
            m_Miss = Image.createImage("/res/zennolio.png");
        }catch(Exception e){
           m_Miss =  null;
        }

        for (int k = 0; k < m_iMaxAdvertiseImages; k++) {
            try{
                // Indexes by the loaded count rather than k, so a missing file leaves no gap: if
                // adv1 fails, adv2 goes into slot 1.
                m_AdvertiseImages[m_iNumberAdvertiseImages] = Image.createImage("/res/adv" + k + ".png");
                m_iNumberAdvertiseImages++;
            }catch(Exception e){
                m_AdvertiseImages[m_iNumberAdvertiseImages] =  null;
            }
        }
    }

    public boolean startSplash(List currentList, Image currentImage, boolean blExit) {
        try{
            if(blExit){
                m_blExit = true;
                if (currentImage == null) {
                    m_CurrentImage = GetAdvertiseImage();
                }
            }else{
                m_CurrentImage = currentImage;
            }
            m_CurrentList = currentList;
            // Reset so that a splash can run again after an earlier one stopped.
            m_blStopped = false;
            m_dThread = new Thread(this);
            m_dThread.start();

            // The thread is already running here, so false only reports that no image was chosen;
            // paint then falls back to the logo.
            if(m_CurrentImage == null)
                return false;
        }catch(Exception ex){
            return false;
        }
        return true;
    }
    
    public void commandAction(Command command, Displayable dis) {
    }

    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();

 	//Background area
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0 ,width, height);

        // If the logo failed to load, only the white background is drawn, even when an advert is
        // set.
        if(m_Miss != null){
            if(m_CurrentImage != null){
              g.drawImage(m_CurrentImage,width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
            }else{
               g.drawImage(m_Miss,width/2, height/2,  Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    public void run() {

        try {
            long starttime = System.currentTimeMillis();
            while (!m_blStopped) {
                repaint();
                if ((System.currentTimeMillis() - starttime) > m_lShowTime) {
                    m_blStopped = true;
                    break;
                }
                Thread.sleep(100);

            }
        } catch (Exception ex) {
        }

        // Exit mode ends the application instead of showing a list; a null list falls back to the
        // root list.
        if(!m_blExit){
            if (m_CurrentList != null) {
                m_ParentDisplay.setCurrent(m_CurrentList);
            } else {
                m_ParentDisplay.setCurrent(ZennoLio.listRoot);
            }
        }else{
            m_MissMidlet.destroyApp(true);
            m_MissMidlet.notifyDestroyed();
        }
    }

    protected void keyPressed(int keyCode) {
    }
    
    private Image GetAdvertiseImage(){
        long lTime = System.currentTimeMillis();
        if(lTime < 0)
            lTime = lTime + 2*lTime;

        // With no adverts loaded, the modulo divides by zero and throws; startSplash catches this
        // and returns false before the thread is created.
        return m_AdvertiseImages[(int)(lTime % m_iNumberAdvertiseImages)];
    }
}
