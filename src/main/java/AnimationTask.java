/*
 * Each run refreshes the splash canvas, building it from the midlet on the first run and reusing
 * it after.
 */
import java.util.TimerTask;

class AnimationTask extends TimerTask {
    MyMidlet midlet;
    SplashCanvas splash;
    public AnimationTask(MyMidlet aMidlet){
         midlet = aMidlet;
    }
    public void run() {
         if (splash == null) {
              splash = new SplashCanvas(midlet); //shows itself on the display
         }
         splash.refresh();
    }
}
