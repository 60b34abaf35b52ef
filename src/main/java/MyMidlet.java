/*
 * MIDlet entry point that loads ten shared images and a short tone sound, starts a timer that runs
 * an AnimationTask every 120 ms, and builds the PujaCanvas main screen. The canvases read the
 * images array through the midlet reference at fixed indexes. startApp cancels that startup timer
 * and shows the main screen, while exitApp stops the main screen's timer and ends the MIDlet.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet {
    Display display;
    PujaCanvas mainScreen;
    Timer timer;
    /**
     * The index order matters because drawing code uses fixed slots; for example, 6 and 7 are the
     * two glows and 8 and 9 are the two fire frames.
     */
    Image[] images = new Image[10];
    Sound sound;
    InputStream stream ;
    //for Sound initation
    byte[] soundData;
    public MyMidlet() {
        // All loads share one try, so a failure leaves that image and every later slot null.
        try {//loading images
            images[0]=Image.createImage("/common/background.png");
            images[1]=Image.createImage("/common/border.png");
            images[2]=Image.createImage("/common/arti_stand.png");
            images[3]=Image.createImage("/splash/tirupati.png");
            images[4]=Image.createImage("/splash/balaji.png");
            images[5]=Image.createImage("/splash/handy.png");
            images[6]=Image.createImage("/splash/glow1.png");
            images[7]=Image.createImage("/splash/glow2.png");
            images[8]=Image.createImage("/common/arti_fire1.png");
            images[9]=Image.createImage("/common/arti_fire2.png");
        } catch (Exception e) {
            // discard image file opening errors
        }
        try {
            if(sound==null) {
                soundData = new byte[50];
                stream = getClass().getResourceAsStream("/start.ott");
                // A single read fills at most the 50-byte buffer.
                stream.read(soundData,0,soundData.length);
                sound=new Sound(soundData,Sound.FORMAT_TONE);
            }
        }
        catch (Exception e) {
            // discard sound loading errors
        }
        
        timer = new Timer(); //start background timer
        // The first run is immediate, then it repeats every 120 ms until startApp cancels it.
        timer.schedule(new AnimationTask(this), 0, 120);

        mainScreen = new PujaCanvas(this);
    }

    public void startApp() {
        // Nulling the timer after cancelling means a later startApp, such as one after a pause,
        // skips this block.
        if (timer !=null) {
            timer.cancel(); 
            timer=null;
        }
        display = Display.getDisplay(this);
        display.setCurrent(mainScreen); //show main screen

    }

    public void pauseApp() {
       //nothing to do.
    }

    public void destroyApp(boolean unconditional) {
        try {
            if(mainScreen.timer !=null){
              mainScreen.stopTimer();
              mainScreen.timer=null;
            }
        } catch (Exception e) {
            // discard termination errors
        }
    }

    void exitApp() {
        try {
            destroyApp(false);
            mainScreen.stopTimer();
        } catch (Exception e) {
            // discard termination errors
        }
        
        // This is reached even if shutdown threw, so the MIDlet still reports itself destroyed.
        notifyDestroyed();
    }
}
