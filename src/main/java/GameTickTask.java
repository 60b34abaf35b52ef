/*
 * Timer task whose every run calls refresh() on the PujaCanvas passed to its constructor.
 */
import java.util.TimerTask;

class GameTickTask extends TimerTask {
    PujaCanvas screen;
    public GameTickTask(PujaCanvas aScreen){
         screen = aScreen;
    }
    public void run() {
         screen.refresh();
    }
}
