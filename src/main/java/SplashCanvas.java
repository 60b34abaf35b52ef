/*
 * Full-screen splash canvas that makes itself the current display when constructed. It paints a
 * fixed scene from the midlet's shared images: the background, a tiled border, the stand and three
 * splash pictures. Over that it draws one of two flame frames with a LOADING label. frameState
 * toggles on each paint, so successive refresh() calls animate the flame and switch the label
 * between white and blue.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

class SplashCanvas extends FullCanvas {
    MyMidlet midlet;
    Display display;
    int phase=1;
    int frameState=1;//1 for state1 2 for state2 of arti fame.

    public SplashCanvas(MyMidlet amidlet) {
        midlet = amidlet;
        display = Display.getDisplay(midlet);
        // This runs in the constructor, so the canvas is shown as soon as it is created.
        display.setCurrent(this); //show splascreen canvas.
    }

    public void paint(Graphics g) {
                try{
                    //draw background image
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

                    g.drawImage(midlet.images[0],0,0,Graphics.TOP|Graphics.LEFT);
                    //draw border
                    for(int i=0;i<=176;i+=21)
                    {
                        g.drawImage(midlet.images[1],i,0,Graphics.TOP|Graphics.LEFT);
                        dg.drawImage(midlet.images[1],i,195,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_VERTICAL);
                    }
                    // The left and right columns place ten rotated tiles at y=0 to 189, at x=0 and
                    // x=162.
                    for(int i=0;i<=189;i+=21)
                      {
                        dg.drawImage(midlet.images[1],0,i,Graphics.TOP|Graphics.LEFT,DirectGraphics.ROTATE_90);
                        dg.drawImage(midlet.images[1],162,i,Graphics.TOP|Graphics.LEFT,DirectGraphics.ROTATE_270);
                       }

                    g.drawImage(midlet.images[2],23,17,Graphics.TOP|Graphics.LEFT);//arti-stand image

                    g.drawImage(midlet.images[3],45,49,Graphics.TOP|Graphics.LEFT);//drawing "tirupati"
                    g.drawImage(midlet.images[4],64,95,Graphics.TOP|Graphics.LEFT);//drawing "balaji"
                    g.drawImage(midlet.images[5],15,140,Graphics.TOP|Graphics.LEFT);//drawing bottom splash image
                }
                catch(Exception e)
                {
                    // discard any paint error
                }

                // Each paint draws the current frame and then flips frameState, so the flame and
                // label colour alternate on every repaint.
                if(frameState==1){
                   
                    g.drawImage(midlet.images[6],15,31,Graphics.TOP|Graphics.LEFT);//glow1
                    g.drawImage(midlet.images[8],20,39,Graphics.TOP|Graphics.LEFT);//arti-fire1
                    g.drawImage(midlet.images[7],39,27,Graphics.TOP|Graphics.LEFT);//glow2
                    g.drawImage(midlet.images[8],45,39,Graphics.TOP|Graphics.LEFT);//arti-fire1
                    g.setColor(255,255,255);
                    g.drawString("L O A D I N G",50,180,Graphics.TOP|Graphics.LEFT);
                    frameState=2;//switch framestate to 2

                }
                else if(frameState==2){

                    
                    g.drawImage(midlet.images[7],14,27,Graphics.TOP|Graphics.LEFT);//glow2
                    g.drawImage(midlet.images[9],20,39,Graphics.TOP|Graphics.LEFT);//arti-fire2
                    g.drawImage(midlet.images[6],40,29,Graphics.TOP|Graphics.LEFT);//glow1
                    g.drawImage(midlet.images[9],45,39,Graphics.TOP|Graphics.LEFT);//arti-fire2
                    g.setColor(0,0,255);
                    g.drawString("L O A D I N G",50,180,Graphics.TOP|Graphics.LEFT);
                    frameState=1;//switch framestate to 1
                }
    }


    /**
    * Used to quickly refresh graphics
    */
    void refresh() {
        repaint();
        // serviceRepaints waits until the queued paint has run, so the new frame is drawn before
        // refresh returns.
        serviceRepaints();
    }
}
