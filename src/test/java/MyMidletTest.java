/*
 * Runs the MIDlet end to end in MicroEmulator's headless host and checks it through the canvas's
 * public fields. The @Before method starts it and waits until screenState is 0. Each test then
 * calls keyPressed directly and asserts on the state that results. Tests that need exact frames
 * first call takeOverFrames, which stops the canvas's timer so that each paint call advances the
 * scene by one frame. waitFor polls real time where other threads must make progress, and
 * paintUntil counts frames. Key codes 49 to 52 are the characters '1' to '4'.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet in MicroEmulator's headless host, as the phone does,
 * presses the device's keys on the canvas on the display and reads its state.
 */
public class MyMidletTest {
    MyMidlet midlet;
    PujaCanvas canvas;
    Graphics g;

    @Before
    public void startMidlet() throws Exception {
        // The system class loader loads MyMidlet from the test classpath, so it is the same class
        // the cast below names; a class loaded by a separate loader would make that cast throw
        // ClassCastException.
        Headless.main(new String[] {"--usesystemclassloader", "MyMidlet"});
        midlet = (MyMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.mainScreen;
        // The intro runs on the MIDlet's own timer, not on this thread, so the wait is in real
        // time.
        waitFor("the intro reaches the main menu", () -> canvas.screenState == 0);
    }

    void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and fails with the message `what` once 10 seconds have passed without
        // `done` becoming true.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    /** Stops the canvas's timer; from then on each paint() here is one frame. */
    void takeOverFrames() throws InterruptedException {
        canvas.stopTimer();
        Thread.sleep(300); // a tick already running finishes
        // A 176x208 offscreen image supplies a Graphics that receives frames without going through
        // the display.
        g = Image.createImage(176, 208).getGraphics();
    }

    void paintUntil(String what, BooleanSupplier done) {
        // With the timer stopped, nothing else advances the scene, so this fails after 1000 frames
        // instead of hanging.
        for (int frame = 0; !done.getAsBoolean(); frame++) {
            assertTrue(what, frame < 1000);
            canvas.paint(g);
        }
    }

    void keys(int... codes) {
        for (int code : codes) {
            // keyPressed is called on this thread, bypassing the emulator's event queue, so each
            // key has taken effect before the next line runs.
            canvas.keyPressed(code);
        }
    }

    void openPujaOptions() throws InterruptedException {
        takeOverFrames();
        keys(-5);
        paintUntil("the puja scene is drawn", () -> canvas.sceneReady);
        // Start is the selected menu item here, so -5 enters the puja and -7 then slides in the
        // options; canContinue marks the end of the slide.
        keys(-7);
        paintUntil("the options slide in", () -> canvas.canContinue);
    }

    @Test
    public void splashAnimatesUntilTheMenuTakesOver() throws Exception {
        assertEquals(0, canvas.screenState);
        // The task is run by hand, one step per call. The first run shows the splash
        // asynchronously, and after the first paint frameState 2 is expected to go to 1 and back
        // to 2.
        AnimationTask task = new AnimationTask(midlet);
        task.run();
        waitFor("the splash is shown and painted",
            () -> Display.getDisplay(midlet).getCurrent() == task.splash && task.splash.frameState == 2);
        task.run();
        assertEquals(1, task.splash.frameState);
        task.run();
        assertEquals(2, task.splash.frameState);
    }

    @Test
    public void upAndDownWrapThroughTheFiveMenuItems() {
        // From start, -1 wraps up to exit. Five presses of -2 then visit start, darshan, about,
        // sound and exit before wrapping to start again.
        keys(-1);
        assertTrue(canvas.exitSelected);
        keys(-2);
        assertTrue(canvas.startSelected);
        keys(-2);
        assertTrue(canvas.darshanSelected);
        keys(-2);
        assertTrue(canvas.aboutSelected);
        keys(-2);
        assertTrue(canvas.soundSelected);
        keys(-2);
        assertTrue(canvas.exitSelected);
        keys(-2);
        assertTrue(canvas.startSelected);
    }

    @Test
    public void soundItemSwitchesSoundOffAndOnAndSilencesThePuja() throws Exception {
        takeOverFrames();
        // Three presses of -2 from start reach the sound item, where each -5 toggles soundMode
        // between 2 and 1. The last -5 turns it back to 2, three presses of -1 return to start,
        // and the puja must then stay silent.
        keys(-2, -2, -2, -5);
        assertEquals(2, canvas.soundMode);
        keys(-5);
        assertEquals(1, canvas.soundMode);
        keys(-5, -1, -1, -1, -5);
        assertEquals(1, canvas.screenState);
        paintUntil("the puja scene is drawn", () -> canvas.sceneReady);
        assertNotEquals(Sound.SOUND_PLAYING, canvas.pujaSound.getState());
    }

    @Test
    public void keyOneRunsTheWholePujaInTurn() throws Exception {
        openPujaOptions();
        keys(49);
        // Records the first frame on which each of the six step flags turns on; the strict
        // ordering below requires each step to start on a later frame than the one before it.
        int[] started = {-1, -1, -1, -1, -1, -1};
        for (int frame = 0; canvas.sequenceActive; frame++) {
            assertTrue("the puja ends", frame < 1000);
            canvas.paint(g);
            boolean[] steps = {canvas.bellDropping, canvas.flameRiseActive, canvas.diyaActive,
                canvas.redMarkerActive, canvas.plateMoving, canvas.fireStickActive};
            for (int i = 0; i < steps.length; i++) {
                if (steps[i] && started[i] < 0) {
                    started[i] = frame;
                }
            }
        }
        assertTrue(started[0] >= 0);
        for (int i = 1; i < started.length; i++) {
            assertTrue("step " + i + " after step " + (i - 1), started[i] > started[i - 1]);
        }
        // After the sequence ends, stage is back at 1, and '1' can start the sequence again.
        assertEquals(1, canvas.stage);
        keys(49);
        assertTrue(canvas.sequenceActive);
    }

    @Test
    public void keyTwoPicksAndPerformsOneStepAtATime() throws Exception {
        openPujaOptions();
        // '2' switches to single steps and -5 performs the current stage, which is the bell first.
        // After that, -4 and -3 move the chosen stage, and the asserted values record where each
        // press lands.
        keys(50, -5);
        assertTrue(canvas.bellDropping);
        paintUntil("the bell has rung", () -> canvas.selectable);
        keys(-4, -4);
        assertEquals(3, canvas.stage);
        keys(-5);
        assertTrue(canvas.diyaActive);
        keys(-3, -4);
        assertEquals(4, canvas.stage);
        keys(-5);
        assertTrue(canvas.redMarkerActive);
        keys(-4, -3);
        assertEquals(2, canvas.stage);
        keys(-4);
        assertEquals(5, canvas.stage);
        keys(-4, -4);
        assertEquals(1, canvas.stage);
    }

    @Test
    public void keyThreeGoesBackAndKeyFourExits() throws Exception {
        openPujaOptions();
        // '3' returns to the menu and resets the scene, with curtainY back at 200, so the next -5
        // draws the puja afresh. '4' then ends the MIDlet asynchronously.
        keys(51);
        assertEquals(0, canvas.screenState);
        assertFalse(canvas.sceneReady);
        assertEquals(200, canvas.curtainY);
        keys(-5);
        paintUntil("the puja scene is drawn again", () -> canvas.sceneReady);
        keys(-7, 49);
        assertTrue(canvas.sequenceActive);
        keys(52);
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    void showTemple(int key) {
        keys(key);
        // A templeFrameCounter of 6 marks the end of one temple's transition.
        paintUntil("the temple is shown", () -> canvas.templeFrameCounter == 6);
    }

    @Test
    public void darshanBrowsesTheFiveTemplesBothWays() throws Exception {
        takeOverFrames();
        keys(-2, -5);
        paintUntil("the darshan opens", () -> canvas.waveTransitionDone && canvas.darshanTimer == 7);
        for (int temple = 2; temple <= 5; temple++) {
            // Four presses of -4 go from temple 1 through 5. A fifth press wraps to 1, and -3
            // wraps from 1 back to 5. Leaving with -5 resets the index to 1 and clears
            // templeChosen.
            showTemple(-4);
            assertEquals(temple, canvas.templeIndex);
        }
        showTemple(-4);
        assertEquals(1, canvas.templeIndex);
        showTemple(-3);
        assertEquals(5, canvas.templeIndex);
        showTemple(-3);
        assertEquals(4, canvas.templeIndex);
        keys(-5);
        assertEquals(0, canvas.screenState);
        assertEquals(1, canvas.templeIndex);
        assertFalse(canvas.templeChosen);
    }

    @Test
    public void aboutScrollsTheHistoryBetweenItsEnds() throws Exception {
        takeOverFrames();
        keys(-2, -2, -5);
        paintUntil("the about panel opens", () -> canvas.aboutDrawn);
        for (int i = 0; i < 6; i++) {
            keys(-4);
        }
        // arrowVisible turning false marks the bottom of the text. The test expects historyY to
        // stop at -695 there and to return to 25 after seven presses of -3.
        assertFalse(canvas.arrowVisible);
        keys(-4);
        assertEquals(-695, canvas.historyY);
        for (int i = 0; i < 7; i++) {
            keys(-3);
        }
        assertEquals(25, canvas.historyY);
        keys(-5);
        assertEquals(0, canvas.screenState);
    }

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        keys(-1, -5);
        // Exit clears the timer on this thread, and the MIDlet itself ends later.
        assertNull(canvas.timer);
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    void hideAndShow(Sound screenSound) {
        // Called directly, as the emulator would call them when the display is hidden and shown
        // again.
        canvas.hideNotify();
        assertNull(canvas.timer);
        assertNotEquals(Sound.SOUND_PLAYING, screenSound.getState());
        canvas.showNotify();
        assertNotNull(canvas.timer);
        assertEquals(Sound.SOUND_PLAYING, screenSound.getState());
    }

    @Test
    public void hidingStopsTimerAndSoundShowingRestartsThem() throws Exception {
        takeOverFrames();
        keys(-2, -5);
        paintUntil("the darshan opens", () -> canvas.darshanTimer == 7);
        hideAndShow(canvas.darshanSound);

        // showNotify started a new timer, so frames are taken over again. Then -5 leaves the
        // darshan, -1 moves up to start and -5 enters the puja.
        takeOverFrames();
        keys(-5, -1, -5);
        paintUntil("the puja plays its sound", () -> canvas.pujaSound.getState() == Sound.SOUND_PLAYING);
        hideAndShow(canvas.pujaSound);
    }
}
