/*
 * Runs a full-screen app on a 176 by 208 canvas with an animated intro, a five-item menu, a puja
 * scene, a temple slideshow and a scrolling about page, chosen by screenState. A Timer schedules a
 * GameTickTask every 120 ms. Each call to paint draws the current screen and also advances that
 * screen's animation counters. keyPressed changes screenState and the flags and indices that paint
 * reads, and resets a screen's counters when leaving it so the next entry replays its opening.
 * Four tone sounds are built once in the constructor and then started, stopped or resumed by
 * paint, keyPressed, hideNotify and showNotify.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas. Every draw helper restores the clip to the full 176 by 208 area that all
 * coordinates here assume.
 */
public class PujaCanvas extends FullCanvas {

    /**
     * x of the rod that slides in during the intro. drawIntroAnimation moves it left by 10 per
     * frame from 176 while it is above 57 (176, 166 ... 66, 56), and the value 56 starts the wipe.
     */
    int rodX = 176;
    /**
     * Clip rectangle that reveals menuImages[7] downward in the intro. wipeH grows by 10 from 1 to
     * 151, then by 5 to 156 and 161. paint's menu branch tests for exactly 161, so the step sizes
     * must keep landing on that value.
     */
    int wipeX = 81;
    int wipeY = 57;
    int wipeW = 123;
    int wipeH = 1;
    /**
     * Clip rectangle that reveals pujaImages[7] from the top in drawPujaIntro. slideH grows by 8
     * from 1 and the intro ends once it passes 158, which happens at 161 after 20 frames. KEY_NUM3
     * restores these start values.
     */
    int slideX = 21;
    int slideY = 22;
    int slideW = 131;
    int slideH = 1;
    /**
     * Clip rectangles for the two stand images. They share standHeight, which grows by 4 per frame
     * while it is below 119, during the same frames as slideH.
     */
    int leftStandX = 2;
    int leftStandY = 65;
    int leftStandW = 25;
    int standHeight = 8;
    int rightStandX = 145;
    int rightStandY = 65;
    int rightStandW = 25;
    /**
     * Horizontal band that sweeps pujaImages[17] up the screen. curtainY drops by 8 from 200 to 0,
     * and then curtainDone lets the reveal start.
     */
    int curtainX = 0;
    int curtainY = 200;
    int curtainW = 208;
    int curtainH = 8;
    int spareFlag = 1;
    int spareIndex = 0;
    /**
     * Left edge of the sliding option menu. It starts off-screen at 176, and drawOptionMenu moves
     * it left by 4 down to 88, the first value below 90.
     */
    int optionX = 176;
    int bellX = 23;
    boolean optionMenuOpen = false;
    boolean introDone = false;
    boolean bgDrawn = false;
    boolean curtainDone = false;
    boolean pujaReady = false;
    boolean sceneReady = false;
    /**
     * Gates number keys 1 to 4 on the puja screen. It is set when the option menu finishes sliding
     * in, when a fire-stick run ends, or on re-entry after restartFlag.
     */
    boolean canContinue = false;
    boolean restartFlag = false;
    boolean optionOpening = false;
    /**
     * After any key press on the menu, exactly one of startSelected, darshanSelected,
     * aboutSelected, soundSelected and exitSelected is true, derived from menuIndex. paint uses
     * them to pick the highlighted label.
     */
    boolean startSelected = false;
    boolean soundSelected = false;
    boolean soundOnSelected = false;
    boolean darshanSelected = false;
    boolean exitSelected = false;
    boolean spareFlag2 = false;
    /**
     * True until the first key -1 or -2 on the menu. While it is true and wipeH is 161, paint
     * highlights the first item.
     */
    boolean menuHintVisible = true;
    /**
     * stepCounter and sceneStep count frames of the puja animation. drawPujaSequence compares
     * sceneStep against the band starts 0, 45, 93, 98, 100, 163 and 349. drawPujaStage pins both
     * to a stage's band start while that stage waits for key -5.
     */
    int stepCounter = -1;
    // -1 intro, 0 menu, 1 puja, 2 mandir darshan, 3 about
    int screenState = -1;
    /**
     * Highlighted menu entry, kept in 1..5 with wrap-around. Values 1 to 5 select puja, temple
     * screen, about, sound and exit, and the first three set screenState 1, 2 and 3.
     */
    int menuIndex = 1;
    int plateDelay = 0;
    /**
     * Puja effect flags. sequenceActive runs the whole timed sequence. bellDropping,
     * flameRiseActive, plateMoving and fireStickActive are cleared by their own draw helpers when
     * the animation ends. diyaActive and redMarkerActive stay on until KEY_NUM3 clears them.
     */
    boolean sequenceActive = false;
    boolean bellDropping = false;
    boolean flameRiseActive = false;
    boolean diyaActive = false;
    boolean redMarkerActive = false;
    boolean plateMoving = false;
    boolean fireStickActive = false;
    boolean flameSetVisible = false;
    /**
     * Growth of the two lines drawn as the temple screen opens: lineClipWidth by 15 up to 90,
     * lineOffset by 1 up to 8, and lineClipY by 5 up to 65.
     */
    int lineClipWidth = 0;
    int lineOffset = 0;
    int lineClipY = 0;
    int spareCount = 0;
    /**
     * Frame count on the temple screen, clamped at 7. Values 1 to 3 grow the lines, 4 and above
     * run the wave transition, and 7 draws the static frame and allows leaving with key -5.
     */
    int darshanTimer = 0;
    int waveStep = 0;
    /**
     * Last navigation key accepted on the temple or about screen. paint and drawTempleView use it
     * to pick which arrow to draw pressed.
     */
    int lastKey;
    /**
     * Temple shown before the current change. It starts at 5, and it and templeIndex only take
     * values 1 to 5.
     */
    int prevTemple = 5;
    /**
     * With 1, arrows are drawn normally. A navigation key sets 2, so the next paint draws the
     * pressed arrow once and sets it back to 1.
     */
    int arrowState = 1;
    /**
     * 1 means sound on and 2 means off. Every call that starts a sound first checks for 1.
     */
    int soundMode = 1;
    int templeIndex = 1;
    boolean templeTransition = false;
    boolean waveTransitionDone = false;
    boolean templeScrolling = false;
    boolean templeChosen = false;
    boolean exitFlag = false;
    boolean templeNavigating = false;
    boolean soundOffSelected = false;
    boolean selectable = true;
    /**
     * Position of the history image on the about page. keyPressed moves historyY by 120 per press,
     * between 25 and -695.
     */
    int historyX = 38;
    int historyY = 25;
    boolean aboutSelected = false;
    boolean aboutDrawn = false;
    /**
     * Clip of the about panel as it opens. panelH grows by 8 from 15 until it exceeds 152, at 159.
     * After that, aboutPanelDone switches paint to the static page.
     */
    int panelY = 22;
    int panelH = 15;
    boolean aboutPanelDone = false;
    boolean arrowVisible = true;
    /**
     * Bell animation state. bellY moves the bell up from 160 to 132 by 4, bellFrame counts 29
     * swing frames, and bellY2 then brings the bell down from 132 to 164.
     */
    int bellFrame = 1;
    int bellY = 160;
    int bellY2 = 132;
    int bellToggle = 1;
    /**
     * Each toggle alternates between two images, one per call.
     */
    int fireStickToggle = 1;
    /**
     * Start positions of the five falling flames in drawFlameRise. Both y values increase by 4 per
     * frame until flameY1 reaches 168.
     */
    int flameX1 = 45;
    int flameX2 = 75;
    int flameX3 = 105;
    int flameX4 = 55;
    int flameX5 = 95;
    int flameY1 = 23;
    int flameY2 = 36;
    int sceneStep = -1;
    /**
     * plateX and plateY move the plate up and left from its rest at 85,179 to 74,75. plate2X and
     * plate2Y then bring it back from 75,79 to 85,179.
     */
    int plateX = 85;
    int plateY = 179;
    int plate2X = 75;
    int plate2Y = 79;
    int artiFrame = 0;
    int waveFrame = 0;
    int flameFlickerPhase = 1;
    int flameToggle = 1;
    int templeFrameCounter = 0;
    boolean plateSettled = false;
    boolean slideFinished = false;
    /**
     * Current manual puja step, 1 to 6: bell, flames, diya, marker, plate and fire stick. KEY_NUM1
     * sets it to 0 for a timed run, and the end of the run sets it back to 1.
     */
    int stage = 1;
    int selectionToggle = 1;
    /**
     * fireStickIndex walks the path tables. fireCycles counts completed laps, and the third lap
     * ends the fire-stick step.
     */
    int fireStickIndex = 0;
    boolean sequenceRequested = false;
    int fireCycles = 0;
    /**
     * x positions of the fire stick, one per frame. The table needs the same 62 entries as
     * fireStickY, because drawFireStick wraps after index 61.
     */
    int fireStickX[] = {129, 128, 128, 128, 127, 125, 125, 122, 118, 112,
        106, 100, 94, 88, 82, 76, 70, 64, 58, 52,
        46, 44, 42, 41, 41, 40, 40, 40, 41, 41,
        42, 43, 45, 47, 49, 53, 56, 59, 59, 62,
        65, 68, 72, 77, 80, 83, 88, 93, 96, 100,
        104, 109, 112, 115, 118, 121, 123, 124, 126, 128,
        129, 129
    };
    /**
     * y positions paired with fireStickX. Together the tables start and end at 129,162.
     */
    int fireStickY[] = {162, 165, 168, 173, 175, 182, 186, 190, 190, 190,
        190, 190, 190, 190, 190, 190, 190, 190, 190, 190,
        190, 186, 182, 175, 173, 168, 165, 160, 157, 153,
        150, 146, 142, 139, 135, 130, 126, 125, 125, 122,
        120, 118, 116, 115, 114, 114, 114, 115, 116, 118,
        120, 122, 125, 128, 130, 135, 139, 142, 146, 150,
        153, 162
    };

    /**
     * Built from resource bytes in the constructor. A sound stays null if its loading fails.
     */
    Sound introSound;
    Sound pujaSound;
    Sound darshanSound;
    Sound clickSound;
    InputStream introStream;
    InputStream pujaStream;
    InputStream darshanStream;
    InputStream clickStream;
    /**
     * Fixed-size buffers. Each resource is read into its buffer with a single read call.
     */
    byte[] introData;
    byte[] pujaData;
    byte[] darshanData;
    byte[] clickData;
    /**
     * Filled by loadImages. Drawing code refers to images only by these indices, so changing the
     * load order changes what is drawn.
     */
    Image[] menuImages = new Image[17];
    Image[] pujaImages = new Image[30];
    Image[] darshanImages = new Image[6];
    Image[] templeImages = new Image[7];
    Image[] templeNameImages = new Image[7];
    Image[] aboutImages = new Image[7];
    /**
     * Set from the Graphics at the start of paint and of drawPujaScene. drawFlames and
     * drawIntroAnimation read this field instead of taking a parameter.
     */
    DirectGraphics directGraphics;
    Timer timer;
    MyMidlet midlet;

    /**
     * Builds the four tone sounds, then calls loadImages, which also starts the timer. A failure
     * anywhere in the sound block skips the remaining sounds and leaves them null. Every later use
     * of a sound sits inside a try that catches Exception, so a missing sound only means silence.
     */
    public PujaCanvas(MyMidlet midlet) {
	this.midlet = midlet;
	try {

	    if (introSound == null) {
		introData = new byte[50];
		introStream = this.getClass().getResourceAsStream("/start.ott");

		introStream.read(introData, 0, introData.length);
		introSound = new Sound(introData, Sound.FORMAT_TONE);

	    }
	    if (pujaSound == null) {
		pujaData = new byte[48];
		pujaStream = this.getClass().getResourceAsStream("/puja_snd.ott");

		pujaStream.read(pujaData, 0, pujaData.length);
		pujaSound = new Sound(pujaData, Sound.FORMAT_TONE);

	    }

	    if (clickSound == null) {
		clickData = new byte[20];
		clickStream = this.getClass().getResourceAsStream("/click.ott");

		clickStream.read(clickData, 0, clickData.length);
		clickSound = new Sound(clickData, Sound.FORMAT_TONE);

	    }
	    if (darshanSound == null) {
		darshanData = new byte[50];
		// Uses the same resource as the intro tone, but with its own buffer and Sound object, so
		// the two are started and stopped separately.
		darshanStream = this.getClass().getResourceAsStream("/start.ott");

		darshanStream.read(darshanData, 0, darshanData.length);
		darshanSound = new Sound(darshanData, Sound.FORMAT_TONE);

	    }
	} catch (Exception e) {
	}
	loadImages();
    }

    public void loadImages() {
	// The timer starts before any image is loaded. As in the constructor, a failed load skips the
	// rest of the loads and leaves those slots null.
	startTimer();
	try {

	    menuImages[0] = Image.createImage("/menuscreen/side_flower.png");
	    menuImages[1] = Image.createImage("/common/floor.png");
	    menuImages[2] = Image.createImage("/common/border.png");
	    menuImages[3] = Image.createImage("/menuscreen/arti_stand.png");
	    menuImages[4] = Image.createImage("/menuscreen/flame1.png");
	    menuImages[5] = Image.createImage("/menuscreen/flame2.png");
	    menuImages[6] = Image.createImage("/menuscreen/rod.png");
	    menuImages[7] = Image.createImage("/menuscreen/farmaan.png");
	    menuImages[8] = Image.createImage("/menuscreen/puja1.png");
	    menuImages[9] = Image.createImage("/menuscreen/mandir_darshan1.png");
	    menuImages[10] = Image.createImage("/menuscreen/sound1.png");
	    menuImages[11] = Image.createImage("/menuscreen/exit1.png");
	    menuImages[12] = Image.createImage("/menuscreen/on1.png");
	    menuImages[13] = Image.createImage("/menuscreen/off1.png");
	    menuImages[14] = Image.createImage("/menuscreen/off.png");
	    menuImages[15] = Image.createImage("/menuscreen/about_tirupati1.png");
	    menuImages[16] = Image.createImage("/menuscreen/on.png");



	    pujaImages[0] = Image.createImage("/common/background.png");
	    pujaImages[1] = Image.createImage("/common/floor.png");
	    pujaImages[2] = Image.createImage("/common/border.png");
	    pujaImages[3] = Image.createImage("/puja/wave1.png");
	    pujaImages[4] = Image.createImage("/puja/wave2.png");
	    pujaImages[5] = Image.createImage("/puja/wave3.png");
	    pujaImages[6] = Image.createImage("/common/arti_stand.png");
	    pujaImages[7] = Image.createImage("/puja/tirupati_balaji.png");
	    pujaImages[8] = Image.createImage("/common/arti_fire1.png");
	    pujaImages[9] = Image.createImage("/common/arti_fire2.png");
	    pujaImages[10] = Image.createImage("/puja/fire_stick.png");
	    pujaImages[11] = Image.createImage("/puja/fire1.png");
	    pujaImages[12] = Image.createImage("/puja/fire2.png");
	    pujaImages[13] = Image.createImage("/puja/bell.png");
	    pujaImages[14] = Image.createImage("/puja/puja_plate.png");
	    pujaImages[15] = Image.createImage("/puja/agarbatti.png");
	    pujaImages[16] = Image.createImage("/puja/flower.png");
	    pujaImages[17] = Image.createImage("/puja/outline.png");
	    pujaImages[18] = Image.createImage("/puja/bell2.png");
	    pujaImages[19] = Image.createImage("/puja/f1.png");
	    pujaImages[20] = Image.createImage("/puja/f2.png");
	    pujaImages[21] = Image.createImage("/puja/f3.png");
	    pujaImages[22] = Image.createImage("/puja/option.png");
	    pujaImages[23] = Image.createImage("/puja/option_menu.png");
	    pujaImages[24] = Image.createImage("/puja/selection.png");
	    pujaImages[25] = Image.createImage("/puja/tika.png");
	    pujaImages[26] = Image.createImage("/puja/d1.png");
	    pujaImages[27] = Image.createImage("/puja/d2.png");
	    pujaImages[28] = Image.createImage("/puja/d3.png");
	    pujaImages[29] = Image.createImage("/puja/arti_matter.png");

	    darshanImages[0] = Image.createImage("/mandir_darshan/background_rect.png");
	    darshanImages[1] = Image.createImage("/mandir_darshan/line.png");
	    darshanImages[2] = Image.createImage("/common/border.png");
	    darshanImages[3] = Image.createImage("/mandir_darshan/menu.png");
	    darshanImages[4] = Image.createImage("/mandir_darshan/next_arrow1.png");
	    darshanImages[5] = Image.createImage("/mandir_darshan/next_arrow2.png");

	    // Slot 0 stays empty, because templeIndex and prevTemple only take the values 1 to 5.
	    templeImages[1] = Image.createImage("/mandir_darshan/temple1.png");
	    templeImages[2] = Image.createImage("/mandir_darshan/temple2.png");
	    templeImages[3] = Image.createImage("/mandir_darshan/temple3.png");
	    templeImages[4] = Image.createImage("/mandir_darshan/temple4.png");
	    templeImages[5] = Image.createImage("/mandir_darshan/temple5.png");

	    templeNameImages[1] = Image.createImage("/mandir_darshan/temple1_name.png");
	    templeNameImages[2] = Image.createImage("/mandir_darshan/temple2_name.png");
	    templeNameImages[3] = Image.createImage("/mandir_darshan/temple3_name.png");
	    templeNameImages[4] = Image.createImage("/mandir_darshan/temple4_name.png");
	    templeNameImages[5] = Image.createImage("/mandir_darshan/temple5_name.png");

	    aboutImages[0] = Image.createImage("/common/background.png");
	    aboutImages[1] = Image.createImage("/menuscreen/rod.png");
	    aboutImages[2] = Image.createImage("/about_tirupati/farmaan2.png");
	    aboutImages[3] = Image.createImage("/about_tirupati/history.png");
	    aboutImages[4] = Image.createImage("/mandir_darshan/menu.png");
	    aboutImages[5] = Image.createImage("/mandir_darshan/next_arrow2.png");
	    aboutImages[6] = Image.createImage("/mandir_darshan/next_arrow1.png");
	} catch (Exception e) {
	}
    }

    /**
     * Runs GameTickTask at once and then every 120 ms. A cancelled java.util.Timer cannot be
     * scheduled again, so a new Timer is created on each start.
     */
    public void startTimer() {
	timer = new Timer();
	timer.schedule(new GameTickTask(this), 0, 120);
    }

    /**
     * Clearing the field lets showNotify see that a new timer is needed.
     */
    public void stopTimer() {
	if (timer != null) {
	    timer.cancel();
	    timer = null;
	}
    }

    /**
     * Draws the screen chosen by screenState and advances its animation by one frame as a side
     * effect. The screen checks are separate ifs, not else-ifs: when the intro sets screenState to
     * 0 during this call, the menu is drawn in the same paint.
     */
    public void paint(Graphics g) {
	// Fetched first because drawFlames reads this field, not a parameter.
	directGraphics = DirectUtils.getDirectGraphics(g);
	if (!introDone && screenState == -1) {
	    drawIntroAnimation(g);
	    drawFlames(g);
	}
	if (screenState == 0) {
	    drawMenuBackground(g, directGraphics);
	    drawFlames(g);
	    // Before any navigation key, the first item shows highlighted once the intro wipe has
	    // reached exactly 161.
	    if (wipeH == 161 && menuHintVisible) {
		g.drawImage(menuImages[8], 118, 68, Graphics.TOP + Graphics.LEFT);//choose menus;
		g.drawImage(menuImages[16], 146, 161, Graphics.TOP + Graphics.LEFT);
	    } else if (startSelected) {
		g.drawImage(menuImages[8], 118, 68, Graphics.TOP + Graphics.LEFT);//choose menus;
		if (soundMode == 2) {
		    g.drawImage(menuImages[14], 143, 161, Graphics.TOP + Graphics.LEFT);
		} else {
		    g.drawImage(menuImages[16], 146, 161, Graphics.TOP + Graphics.LEFT);
		}
	    } else if (darshanSelected) {
		g.drawImage(menuImages[9], 108, 90, Graphics.TOP + Graphics.LEFT);//choose menus;
		if (soundMode == 2) {
		    g.drawImage(menuImages[14], 143, 161, Graphics.TOP + Graphics.LEFT);
		} else {
		    g.drawImage(menuImages[16], 146, 161, Graphics.TOP + Graphics.LEFT);
		}
	    } else if (aboutSelected) {
		g.drawImage(menuImages[15], 103, 123, Graphics.TOP + Graphics.LEFT);//choose menus;
		if (soundMode == 2) {
		    g.drawImage(menuImages[14], 143, 161, Graphics.TOP + Graphics.LEFT);
		} else {
		    g.drawImage(menuImages[16], 146, 161, Graphics.TOP + Graphics.LEFT);
		}
	    } else if (soundSelected) {
		// The sound item shows on or off only when its flag agrees with soundMode. keyPressed
		// keeps the flag and soundMode in step.
		g.drawImage(menuImages[10], 93, 159, Graphics.TOP + Graphics.LEFT);
		if (soundOnSelected) {
		    if (soundMode == 1) {
			g.drawImage(menuImages[12], 146, 161, Graphics.TOP + Graphics.LEFT);
		    }
		}
		if (soundOffSelected) {
		    if (soundMode == 2) {
			g.drawImage(menuImages[13], 143, 161, Graphics.TOP + Graphics.LEFT);
		    }
		}
	    } else if (exitSelected) {
		g.drawImage(menuImages[11], 121, 179, Graphics.TOP + Graphics.LEFT);
		if (soundMode == 2) {
		    g.drawImage(menuImages[14], 143, 161, Graphics.TOP + Graphics.LEFT);
		} else {
		    g.drawImage(menuImages[16], 146, 161, Graphics.TOP + Graphics.LEFT);
		}
	    }
	}

	if (screenState == 1) {
	    // Runs the entry animation until slideFinished. After that it draws the full scene each
	    // frame and adds each resting prop that no running animation is moving.
	    if (!slideFinished) {
		drawPujaIntro(g, directGraphics);
	    }
	    if (slideFinished) {
		if (pujaReady) {
		    if (soundMode == 1) {
			try {
			    // Restarts the puja tone whenever it is not playing, so it keeps sounding while
			    // this screen is shown.
			    if (pujaSound.getState() != Sound.SOUND_PLAYING) {
				pujaSound.play(0);
			    }
			} catch (Exception e) {
			}
		    }
		    drawPujaScene(g);
		    if (!bellDropping) {
			g.drawImage(pujaImages[13], 5, 165, Graphics.TOP + Graphics.LEFT);
		    }
		    if (!plateMoving) {
			g.drawImage(pujaImages[14], 85, 179, Graphics.TOP + Graphics.LEFT);
		    }
		    if (!fireStickActive) {
			g.drawImage(pujaImages[10], 120, 184, Graphics.TOP + Graphics.LEFT);
		    }
		}
	    }
	    if (flameSetVisible) {
		drawFlameSet(g, directGraphics);
	    }
	    // When neither the timed nor the manual mode is running, diya and marker effects already
	    // switched on stay visible, except while the fire stick animates.
	    if (!sequenceActive && !sequenceRequested) {
		if (diyaActive && !fireStickActive) {
		    drawArtiAnimation(g, directGraphics);
		}
		if (redMarkerActive && !fireStickActive) {
		    drawRedMarker(g, directGraphics);
		}
	    }
	    if (sceneReady) {
		drawFireFlicker(g, directGraphics);
	    }
	    if (sequenceRequested) {
		if (!sequenceActive) {
		    drawPujaStage(g, directGraphics);
		}
	    }
	    if (sequenceActive) {
		drawPujaSequence(g, directGraphics);
	    }
	    // Drawn last so the sliding option menu covers the scene.
	    if (optionMenuOpen) {
		drawOptionMenu(g, directGraphics);
	    }
	}
	if (screenState == 2) {
	    if (soundMode == 1) {
		try {
		    if (darshanSound.getState() != Sound.SOUND_PLAYING) {
			darshanSound.play(0);
		    }
		} catch (Exception e) {
		}
	    }
	    // templeScrolling becomes true on the first temple change and stays true until the screen
	    // is left. From then on only drawTempleView paints this screen.
	    if (!templeScrolling) {
		drawDarshanScreen(g, directGraphics);
	    }
	    // drawTempleView runs only for the direction of the last key. The backward direction also
	    // needs templeNavigating.
	    if (templeChosen) {
		if (lastKey == -4 || lastKey == -7) {
		    drawTempleView(g, templeIndex, prevTemple, directGraphics);
		}
	    }
	    if (templeChosen && templeNavigating) {
		if (lastKey == -3 || lastKey == -6) {
		    drawTempleView(g, templeIndex, prevTemple, directGraphics);

		}
	    }
	}
	if (screenState == 3) {
	    // The panel slides open first. Afterwards the whole page is redrawn each frame, with the
	    // history image clipped to a 112 by 135 window and offset by historyY.
	    if (!aboutPanelDone) {
		drawAboutSlide(g, directGraphics);
	    } else if (aboutPanelDone) {
		g.drawImage(aboutImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
		drawBorder(g, directGraphics);
		g.drawImage(aboutImages[1], 3, 22, Graphics.TOP + Graphics.LEFT);
		directGraphics.drawImage(aboutImages[1], 59, 22, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_180);
		g.drawImage(aboutImages[2], 27, 25, Graphics.TOP + Graphics.LEFT);
		g.setClip(36, 35, 112, 135);
		g.drawImage(aboutImages[3], historyX, historyY + 10, Graphics.TOP + Graphics.LEFT);
		g.setClip(0, 0, 176, 208);
		g.drawImage(aboutImages[1], 3, 164, Graphics.TOP + Graphics.LEFT);
		directGraphics.drawImage(aboutImages[1], 59, 164, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_180);
		g.drawImage(aboutImages[4], 72, 182, Graphics.TOP + Graphics.LEFT);
		// aboutDrawn enables the keys of this screen, so input is ignored until the static page
		// has been drawn once.
		if (!aboutDrawn) {
		    aboutDrawn = true;
		}
		// Shows the right arrow only at the top of the history and the left arrow only at the
		// bottom (arrowVisible false), and both in between.
		if (arrowVisible && !templeNavigating) {
		    if (arrowState == 1) {
			g.drawImage(aboutImages[5], 146, 183, Graphics.TOP + Graphics.LEFT);
		    }
		}
		if (templeNavigating && !arrowVisible) {
		    if (arrowState == 1) {
			directGraphics.drawImage(aboutImages[5], 19, 184, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		    }
		}
		if (arrowVisible && templeNavigating) {
		    if (arrowState == 1) {
			g.drawImage(aboutImages[5], 146, 183, Graphics.TOP + Graphics.LEFT);
			directGraphics.drawImage(aboutImages[5], 19, 184, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		    }
		}
		// After a key press, draws the arrow on the side given by lastKey in its pressed image for
		// this one frame, then returns arrowState to normal.
		if (arrowState == 2) {
		    if (lastKey == -4 || lastKey == -7) {
			directGraphics.drawImage(aboutImages[5], 19, 184, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			g.drawImage(aboutImages[6], 146, 183, Graphics.TOP + Graphics.LEFT);
			arrowState = 1;
		    } else if (templeNavigating) {
			if (lastKey == -3 || lastKey == -6) {
			    g.drawImage(aboutImages[5], 146, 183, Graphics.TOP + Graphics.LEFT);
			    directGraphics.drawImage(aboutImages[6], 19, 184, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			    arrowState = 1;
			}
		    }
		}

	    }
	}

    }

    /**
     * Draws one frame of the about panel opening. Everything is clipped to a band from y 22 with
     * height panelH, and the lower rods are drawn at panelH + 9 so they ride on the growing edge.
     * panelH runs 15, 23 ... 159 over 18 frames, and the frame that finds it above 152 sets
     * aboutPanelDone instead of growing it.
     */
    public void drawAboutSlide(Graphics g, DirectGraphics directGraphics) {

	g.drawImage(aboutImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
	drawBorder(g, directGraphics);
	g.setClip(2, panelY, 170, panelH);
	g.drawImage(aboutImages[1], 3, 22, Graphics.TOP + Graphics.LEFT);
	directGraphics.drawImage(aboutImages[1], 59, 22, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_180);
	g.drawImage(aboutImages[2], 27, 25, Graphics.TOP + Graphics.LEFT);
	g.drawImage(aboutImages[3], historyX, historyY + 10, Graphics.TOP + Graphics.LEFT);
	g.drawImage(aboutImages[1], 3, panelH + 9, Graphics.TOP + Graphics.LEFT);
	directGraphics.drawImage(aboutImages[1], 59, panelH + 9, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_180);
	if (panelH <= 152) {
	    panelH += 8;
	} else {
	    aboutPanelDone = true;
	}
	g.setClip(0, 0, 176, 208);

    }

    /**
     * Draws the static menu backdrop. The border tile is drawn every 21 px across the top and,
     * flipped, at y 109, with nine tiles from x 0 to 168. Then come the side flowers mirrored, the
     * floor, the stand, both rods and the menu panel, in the positions where the intro animation
     * ends.
     */
    public void drawMenuBackground(Graphics g, DirectGraphics directGraphics) {
	g.setClip(0, 0, 176, 208);
	g.drawImage(pujaImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
	for (int x = 0; x <= 176; x += 21) {
	    directGraphics.drawImage(menuImages[2], x, 0, Graphics.TOP + Graphics.LEFT, 0);
	}
	g.drawImage(menuImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
	directGraphics.drawImage(menuImages[0], 106, 0, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	g.drawImage(menuImages[1], 0, 122, Graphics.TOP + Graphics.LEFT);
	for (int x = 0; x <= 176; x += 21) {
	    directGraphics.drawImage(menuImages[2], x, 109, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
	}
	g.drawImage(menuImages[3], 18, 35, Graphics.TOP + Graphics.LEFT);
	g.drawImage(menuImages[6], 57, 58, Graphics.TOP + Graphics.LEFT);
	g.drawImage(menuImages[7], 83, 61, Graphics.TOP + Graphics.LEFT);
	g.drawImage(menuImages[6], 57, 192, Graphics.TOP + Graphics.LEFT);

    }

    /**
     * Draws the puja backdrop from back to front: the background raised by 50 px, the waves, the
     * floor and borders, then the props. It then sets sceneReady, which enables key handling and
     * the stand flames on this screen. The bell, plate and fire stick are left out, and paint adds
     * them only while they are at rest.
     */
    public void drawPujaScene(Graphics g) {
	directGraphics = DirectUtils.getDirectGraphics(g);

	g.setClip(0, 0, 176, 208);
	g.drawImage(pujaImages[0], 0, -50, Graphics.TOP + Graphics.LEFT);
	drawWaveBackground(g, directGraphics);
	g.drawImage(pujaImages[1], 0, 149, Graphics.TOP + Graphics.LEFT);
	for (int x = 0; x <= 176; x += 21) {
	    g.drawImage(pujaImages[2], x, 0, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[2], x, 136, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
	}
	g.drawImage(pujaImages[7], 23, 24, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[6], 4, 67, Graphics.TOP + Graphics.LEFT);
	directGraphics.drawImage(pujaImages[6], 149, 67, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	g.drawImage(pujaImages[15], 53, 151, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[16], 26, 181, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[25], 68, 169, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[22], 133, 195, Graphics.TOP + Graphics.LEFT);
	sceneReady = true;

    }

    /**
     * Draws the two stand flames, swapping the two images and mirroring the right one on each
     * call, so successive frames flicker.
     */
    public void drawFlames(Graphics g) {
	g.setClip(0, 0, 176, 208);
	if (flameToggle == 1) {
	    g.drawImage(menuImages[4], 18, 62, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(menuImages[5], 49, 62, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    flameToggle = 2;
	} else if (flameToggle == 2) {
	    g.drawImage(menuImages[5], 18, 62, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(menuImages[4], 49, 62, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    flameToggle = 1;
	}
    }

    /**
     * Runs one frame of manual mode. While the current stage's effect is off, it pins both
     * counters to that stage's band start and blinks the selector over the stage's prop. Once key
     * -5 switches the effect on, the counters advance and the stage's draw helper runs. selectable
     * is recomputed first, and keyPressed refuses stage changes while it is false.
     */
    public void drawPujaStage(Graphics g, DirectGraphics directGraphics) {
	if (diyaActive) {
	    // Stages 3 and 4 draw their own effect in their branch below. Calling it here as well
	    // would advance artiFrame twice in one frame.
	    if (stage != 3) {
		drawArtiAnimation(g, directGraphics);}
	}
	if (redMarkerActive) {
	    if (stage != 4) {
		drawRedMarker(g, directGraphics);}
	}
	if (!bellDropping && !flameRiseActive && !plateMoving && !fireStickActive) {
	    selectable = true;
	} else {
	    selectable = false;
	}
	if (stage == 1) {
	    if (!bellDropping) {
		g.drawImage(pujaImages[13], 5, 165, Graphics.TOP + Graphics.LEFT);
		drawSelectionBlink(g, 13, 180, directGraphics);
		stepCounter = -1;
		sceneStep = -1;
	    } else if (bellDropping) {
		stepCounter++;
		sceneStep++;
		drawBellDrop(g, directGraphics);
	    }
	} else if (stage == 2) {
	    g.drawImage(pujaImages[13], 5, 165, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[16], 26, 181, Graphics.TOP + Graphics.LEFT);
	    if (!flameRiseActive) {
		stepCounter = 45;
		sceneStep = 45;
		drawSelectionBlink(g, 35, 175, directGraphics);
	    } else if (flameRiseActive) {
		stepCounter++;
		sceneStep++;
		drawFlameRise(g, directGraphics);
	    }
	    if (flameSetVisible) {
		drawFlameSet(g, directGraphics);
	    }
	} else if (stage == 3) {
	    if (!diyaActive) {
		stepCounter = 93;
		sceneStep = 93;
		drawSelectionBlink(g, 62, 193, directGraphics);
	    } else if (diyaActive) {
		stepCounter++;
		sceneStep++;
		drawArtiAnimation(g, directGraphics);
	    }
	} else if (stage == 4) {
	    if (!redMarkerActive) {
		drawSelectionBlink(g, 77, 172, directGraphics);
		stepCounter = 98;
		sceneStep = 98;
	    } else if (redMarkerActive) {
		stepCounter++;
		sceneStep++;
		drawRedMarker(g, directGraphics);
	    }
	} else if (stage == 5) {
	    if (!plateMoving) {
		drawSelectionBlink(g, 100, 184, directGraphics);
		sceneStep = 100;
		stepCounter = 100;
	    } else if (plateMoving) {
		stepCounter++;
		sceneStep++;
		drawPlateMove(g, directGraphics);
	    }
	} else if (stage == 6) {
	    g.drawImage(pujaImages[14], 85, 179, Graphics.TOP + Graphics.LEFT);
	    if (!fireStickActive) {
		drawSelectionBlink(g, 146, 180, directGraphics);
		stepCounter = 163;
		sceneStep = 163;
	    } else if (fireStickActive && !plateMoving) {
		stepCounter++;
		sceneStep++;
		drawFireStick(g, directGraphics);
		// A fire-stick run is three laps of 62 frames starting from 163, and 163 + 186 = 349. That
		// is the same frame on which drawFireStick clears fireStickActive, so manual mode returns
		// to the bell.
		if (stepCounter >= 349) {
		    stage = 1;
		}
	    }
	}
    }

    /**
     * Draws the flames at their landed positions with pujaImages[15] on top. paint and the stage
     * code show this once drawFlameRise has set flameSetVisible.
     */
    public void drawFlameSet(Graphics g, DirectGraphics directGraphics) {
	g.drawImage(pujaImages[19], 45, 167, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[19], 55, 164, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[20], 85, 164, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[20], 95, 175, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[21], 105, 167, Graphics.TOP + Graphics.LEFT);
	g.drawImage(pujaImages[15], 53, 151, Graphics.TOP + Graphics.LEFT);

    }

    /**
     * Draws the selector on every other call only, so it blinks at half the frame rate. All stages
     * share the same toggle.
     */
    public void drawSelectionBlink(Graphics g, int x, int y, DirectGraphics directGraphics) {
	if (selectionToggle == 1) {
	    g.drawImage(pujaImages[24], x, y, Graphics.TOP + Graphics.LEFT);
	    selectionToggle = 2;
	} else {
	    selectionToggle = 1;
	}
    }

    /**
     * Plays one frame of the opening: the static backdrop, the rod sliding in from the right, and
     * then the panel revealed by a growing clip. When wipeH reaches 161 it sets introDone and
     * screenState 0, and paint draws the menu in the same call.
     */
    public void drawIntroAnimation(Graphics g) {
	if (soundMode == 1) {
	    try {
		if (introSound.getState() != Sound.SOUND_PLAYING) {
		    introSound.play(1);
		}
	    } catch (Exception e) {
	    }
	}
	g.setClip(0, 0, 176, 208);
	g.drawImage(pujaImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
	g.setClip(0, 0, 176, 208);
	for (int x = 0; x <= 176; x += 21) {
	    directGraphics.drawImage(menuImages[2], x, 0, Graphics.TOP + Graphics.LEFT, 0);
	}
	g.drawImage(menuImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
	g.setClip(0, 0, 176, 208);
	directGraphics.drawImage(menuImages[0], 106, 0, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	g.setClip(0, 0, 176, 208);
	g.drawImage(menuImages[1], 0, 122, Graphics.TOP + Graphics.LEFT);
	for (int x = 0; x <= 176; x += 21) {
	    directGraphics.drawImage(menuImages[2], x, 109, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
	}
	g.drawImage(menuImages[3], 18, 35, Graphics.TOP + Graphics.LEFT);
	g.setClip(rodX, 57, 123, 16);
	g.drawImage(menuImages[6], rodX, 58, Graphics.TOP + Graphics.LEFT);
	g.setClip(0, 0, 176, 208);
	// The rod moves first, and the wipe starts only once rodX has dropped below 57, at 56.
	if (rodX > 57) {
	    rodX -= 10;
	}
	if (rodX < 57) {
	    g.setClip(wipeX, wipeY, wipeW, wipeH);
	    g.drawImage(menuImages[7], 83, 61, Graphics.TOP + Graphics.LEFT);
	    g.setClip(0, 0, 176, 208);
	    // One frame can add 10 here and 5 below, so 141 becomes 151 and then 156.
	    if (wipeH <= 141) {
		wipeH += 10;
	    }
	}
	if (wipeH > 141) {
	    g.drawImage(menuImages[16], 146, 161, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(menuImages[6], 57, 192, Graphics.TOP + Graphics.LEFT);
	    // Exact equality works because the steps from 1 land on 161: 151, 156, 161.
	    if (wipeH == 161) {
		introDone = true;
		screenState = 0;
	    } else {
		wipeH += 5;
	    }
	}
	g.setClip(0, 0, 176, 208);
    }

    /**
     * Plays one frame of the puja entry. The background is drawn once, then a band sweeps
     * pujaImages[17] up by 8 px per frame, then pujaImages[7] and both stands are revealed by
     * growing clips. canContinue is held false while the reveal runs. At the end it becomes true
     * only when restartFlag marks a re-entry.
     */
    public void drawPujaIntro(Graphics g, DirectGraphics directGraphics) {
	if (soundMode == 1) {
	    try {
		if (pujaSound.getState() != Sound.SOUND_PLAYING) {
		    pujaSound.play(0);
		}
	    } catch (Exception e) {
	    }
	}
	// Drawn only on the first frame. Later frames add layers on top without redrawing it.
	if (!bgDrawn) {
	    g.drawImage(pujaImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 0, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[1], 0, 149, Graphics.TOP + Graphics.LEFT);
	    bgDrawn = true;
	}
	if (!curtainDone) {
	    g.setClip(curtainX, curtainY, curtainW, curtainH);
	    g.drawImage(pujaImages[17], 0, 0, Graphics.TOP + Graphics.LEFT);
	    g.setClip(0, 0, 176, 208);
	    if (curtainY > 0) {
		curtainY -= 8;
	    } else {
		curtainDone = true;
	    }
	} else if (curtainDone) {
	    g.setClip(slideX, slideY, slideW, slideH);
	    g.drawImage(pujaImages[7], 23, 24, Graphics.TOP + Graphics.LEFT);
	    g.setClip(0, 0, 176, 208);
	    if (slideH < 158) {
		slideH += 8;
	    }
	    g.setClip(leftStandX, leftStandY, leftStandW, standHeight);
	    g.drawImage(pujaImages[6], 4, 67, Graphics.TOP + Graphics.LEFT);
	    g.setClip(rightStandX, rightStandY, rightStandW, standHeight);
	    directGraphics.drawImage(pujaImages[6], 149, 67, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    g.setClip(0, 0, 176, 208);
	    if (standHeight < 119) {
		standHeight += 4;
	    }
	}
	if (slideH > 158) {
	    pujaReady = true;
	    slideFinished = true;
	    if (restartFlag) {
		canContinue = true;
	    }
	} else {
	    canContinue = false;
	}
    }

    /**
     * Alternates the two fire images on both stands each call, each pair in opposite phase. While
     * the fire stick is at rest, its flame flickers too.
     */
    public void drawFireFlicker(Graphics g, DirectGraphics directGraphics) {
	g.setClip(0, 0, 176, 208);
	if (flameFlickerPhase == 1) {
	    g.drawImage(pujaImages[8], 3, 90, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[9], 26, 90, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[8], 149, 90, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[9], 170, 90, Graphics.TOP + Graphics.LEFT);
	    if (!fireStickActive) {
		g.drawImage(pujaImages[11], 124, 163, Graphics.TOP + Graphics.LEFT);
	    }
	    flameFlickerPhase = 2;
	} else if (flameFlickerPhase == 2) {
	    g.drawImage(pujaImages[9], 3, 90, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[8], 26, 90, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[9], 149, 90, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[8], 170, 90, Graphics.TOP + Graphics.LEFT);
	    if (!fireStickActive) {
		g.drawImage(pujaImages[12], 124, 165, Graphics.TOP + Graphics.LEFT);
	    }
	    flameFlickerPhase = 1;
	}
    }

    /**
     * Slides the option menu in from the right by 4 px per frame, inside a clip that follows its
     * left edge. optionX runs 176, 172 ... 92, 88, and reaching 88 sets canContinue, which enables
     * the number keys.
     */
    public void drawOptionMenu(Graphics g, DirectGraphics directGraphics) {
	g.setClip(0, 0, 176, 208);
	g.setClip(optionX, 119, 89, 92);
	g.drawImage(pujaImages[23], optionX, 121, Graphics.TOP + Graphics.LEFT);
	g.setClip(0, 0, 176, 208);
	if (optionX > 90) {
	    optionX -= 4;
	}
	if (optionX < 90) {
	    canContinue = true;
	}
    }

    /**
     * Runs one frame of the timed sequence started by KEY_NUM1. sceneStep picks a band, and the
     * band only switches its effect on; each draw helper switches its own effect off when it
     * finishes. For the bell, 7 rising frames, 29 swing frames and 9 returning frames add up to
     * 45, exactly steps 0 to 44.
     */
    public void drawPujaSequence(Graphics g, DirectGraphics directGraphics) {
	sceneStep++;
	stepCounter++;
	if (flameSetVisible) {
	    drawFlameSet(g, directGraphics);}
	if (diyaActive) {
	    drawArtiAnimation(g, directGraphics);
	}
	if (redMarkerActive) {
	    drawRedMarker(g, directGraphics);}
	if (!bellDropping && !flameRiseActive && !plateMoving && !fireStickActive) {
	    selectable = true;
	} else {
	    selectable = false;
	}
	// Bands: bell 0-44, flames 45-92, diya 93-97, marker 98-99, plate 100-162 and fire stick
	// 163-348. At 349 the run ends and the counters return to -1, so the next run starts at 0.
	if (sceneStep >= 0 && sceneStep < 45) {
	    bellDropping = true;
	} else if (sceneStep >= 45 && sceneStep < 93) {
	    flameRiseActive = true;
	} else if (sceneStep >= 93 && sceneStep < 98) {
	    diyaActive = true;
	} else if (sceneStep >= 98 && sceneStep < 100) {
	    redMarkerActive = true;
	} else if (sceneStep >= 100 && sceneStep < 163) {
	    plateMoving = true;
	} else if (sceneStep >= 163 && sceneStep <= 348) {
	    fireStickActive = true;
	} else if (sceneStep >= 349) {
	    sequenceActive = false;
	    stage = 1;
	    sceneStep = -1;
	    stepCounter = -1;
	}
	// The else-if chain draws only one moving effect per frame. Diya and marker stay on and were
	// already drawn above.
	if (bellDropping) {
	    drawBellDrop(g, directGraphics);}
	else if (flameRiseActive) {
	    drawFlameRise(g, directGraphics);
	    if (flameSetVisible) {
		drawFlameSet(g, directGraphics);
	    }
	} else if (plateMoving) {
	    drawPlateMove(g, directGraphics);}
	else if (fireStickActive && !plateMoving) {
	    drawFireStick(g, directGraphics);
	}
    }

    /**
     * Moves the plate out, holds it, then brings a copy back. Going out, x drops by 1 until 74 and
     * y by 4 from 179 to 75, taking 26 frames. plateDelay then shows it for 10 more frames, and
     * the 11th sets plateSettled. The returning copy climbs from 75,79 to 85,179, and plateMoving
     * clears once both targets are reached.
     */
    public void drawPlateMove(Graphics g, DirectGraphics directGraphics) {
	if (plateX < 75 && plateY < 79) {
	    plateDelay++;
	    if (plateDelay <= 10) {
		g.drawImage(pujaImages[14], plateX, plateY, Graphics.TOP + Graphics.LEFT);
	    } else {
		plateSettled = true;
	    }
	} else {
	    g.drawImage(pujaImages[14], plateX, plateY, Graphics.TOP + Graphics.LEFT);
	    if (plateX >= 75) {
		plateX--;
	    }
	    if (plateY >= 79) {
		plateY -= 4;
	    }
	}
	if (plateSettled) {
	    if (plate2X >= 85 && plate2Y >= 179) {
		g.drawImage(pujaImages[14], plate2X, plate2Y, Graphics.TOP + Graphics.LEFT);
		plateMoving = false;
	    } else {
		g.drawImage(pujaImages[14], plate2X, plate2Y, Graphics.TOP + Graphics.LEFT);
		if (plate2X < 85) {
		    plate2X++;
		}
		if (plate2Y < 179) {
		    plate2Y += 4;
		}
	    }
	}
    }

    /**
     * Draws the stick at the next point of the path tables with its flame just above, alternating
     * two flame images with slightly different offsets. The index wraps after 61. The third wrap
     * clears fireStickActive, resets fireCycles and sets canContinue, so one run lasts 186 frames.
     */
    public void drawFireStick(Graphics g, DirectGraphics directGraphics) {
	g.drawImage(pujaImages[10], fireStickX[fireStickIndex], fireStickY[fireStickIndex], Graphics.TOP + Graphics.LEFT);
	if (fireStickToggle == 1) {
	    g.drawImage(pujaImages[11], fireStickX[fireStickIndex] + 4, fireStickY[fireStickIndex] - 21, Graphics.TOP + Graphics.LEFT);
	    fireStickToggle = 2;
	} else {
	    g.drawImage(pujaImages[12], fireStickX[fireStickIndex] + 3, fireStickY[fireStickIndex] - 19, Graphics.TOP + Graphics.LEFT);
	    fireStickToggle = 1;
	}
	if (fireStickIndex < 61) {
	    fireStickIndex++;
	} else {
	    fireStickIndex = 0;
	    fireCycles++;
	}
	if (fireCycles == 3) {
	    fireStickActive = false;
	    canContinue = true;
	    fireCycles = 0;
	}
    }

    /**
     * Draws a four-pixel red vertical line at x 89, from y 74 to 77.
     */
    public void drawRedMarker(Graphics g, DirectGraphics directGraphics) {
	g.setColor(0x00ff0000);
	g.drawLine(89, 74, 89, 77);
    }

    /**
     * Animates the bell in three phases tracked by bellY, bellFrame and bellY2. KEY_NUM1 and key
     * -5 reset all three before each run. bellDropping clears on the frame after bellY2 passes
     * 162.
     */
    public void drawBellDrop(Graphics g, DirectGraphics directGraphics) {
	g.setClip(0, 0, 176, 208);

	if (bellY > 132) {
	    g.drawImage(pujaImages[13], 5, bellY, Graphics.TOP + Graphics.LEFT);
	    bellY -= 4;
	}

	else if (bellY <= 132) {
	    // Swing phase: for bellFrame 1 to 29 it alternates pujaImages[18] and its mirror image.
	    if (bellFrame > 0 && bellFrame < 30) {
		if (bellToggle == 1) {
		    g.drawImage(pujaImages[18], 5, bellY, Graphics.TOP + Graphics.LEFT);
		    bellToggle = 2;
		} else if (bellToggle == 2) {
		    directGraphics.drawImage(pujaImages[18], 5, bellY, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		    bellToggle = 1;
		}
		bellFrame++;
	    } else if (bellFrame >= 30) {
		g.drawImage(pujaImages[13], 5, bellY2, Graphics.TOP + Graphics.LEFT);
		if (bellY2 <= 162) {
		    bellY2 += 4;
		} else {
		    g.drawImage(pujaImages[13], 5, bellY2, Graphics.TOP + Graphics.LEFT);
		    bellDropping = false;
		}
	    }
	}

    }

    /**
     * Moves three flames with flameY1 and two with flameY2 down by 4 px per frame until flameY1
     * reaches 168. That gives 37 drawn frames from 23. The next call sets flameSetVisible, handing
     * the drawing over to drawFlameSet.
     */
    public void drawFlameRise(Graphics g, DirectGraphics directGraphics) {
	if (flameY1 < 168) {
	    g.drawImage(pujaImages[19], flameX1, flameY1, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[20], flameX2, flameY1, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[21], flameX3, flameY1, Graphics.TOP + Graphics.LEFT);
	    flameY1 += 4;
	    if (flameY2 < 168) {
		flameY2 += 4;
	    }
	    g.drawImage(pujaImages[19], flameX4, flameY2, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[20], flameX5, flameY2, Graphics.TOP + Graphics.LEFT);
	} else {
	    flameSetVisible = true;
	    flameRiseActive = false;
	}

    }

    /**
     * Cycles artiFrame through 1, 2, 3, 4 and back to 1. Frames 1 to 3 each draw a pose from
     * pujaImages 26 to 28, and frame 4 draws nothing, giving a four-frame loop with one blank
     * beat.
     */
    public void drawArtiAnimation(Graphics g, DirectGraphics directGraphics) {
	g.setClip(0, 0, 176, 208);
	if (artiFrame != 0 && artiFrame <= 3) {
	    artiFrame++;
	} else {
	    artiFrame = 1;
	}
	if (artiFrame == 1) {
	    g.drawImage(pujaImages[26], 51, 63, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[26], 76, 63, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    g.drawImage(pujaImages[27], 53, 76, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[27], 72, 76, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	} else if (artiFrame == 2) {
	    g.drawImage(pujaImages[27], 53, 76, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[27], 72, 76, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    g.drawImage(pujaImages[28], 70, 25, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[28], 76, 24, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	} else if (artiFrame == 3) {
	    g.drawImage(pujaImages[28], 50, 25, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[28], 76, 24, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    g.drawImage(pujaImages[26], 51, 63, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(pujaImages[26], 76, 63, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	}

    }

    /**
     * Cycles the three wave images, one per call. The start value 0 becomes 1, so the first frame
     * shows the first image.
     */
    public void drawWaveBackground(Graphics g, DirectGraphics directGraphics) {
	if (waveFrame == 0) {
	    waveFrame = 1;
	} else {
	    waveFrame++;
	}
	if (waveFrame > 3) {
	    waveFrame = 1;
	}

	if (waveFrame == 1) {
	    g.drawImage(pujaImages[3], 0, 0, Graphics.TOP + Graphics.LEFT);
	} else if (waveFrame == 2) {
	    g.drawImage(pujaImages[4], 0, 0, Graphics.TOP + Graphics.LEFT);
	} else if (waveFrame == 3) {
	    g.drawImage(pujaImages[5], 0, 0, Graphics.TOP + Graphics.LEFT);
	}
    }

    /**
     * Opens the temple screen one frame at a time. For timer values 1 to 3, two lines grow over
     * the plain background. From 4, the wave transition runs under the framed backdrop until
     * waveStep reaches 6 and waveTransitionDone ends this part. At 7, the frame, the first
     * temple's name and the arrows are drawn on every call, followed by the border.
     */
    public void drawDarshanScreen(Graphics g, DirectGraphics directGraphics) {
	darshanTimer++;
	if (darshanTimer >= 7) {
	    darshanTimer = 7;
	}
	if (!waveTransitionDone) {
	    if (darshanTimer < 4) {
		g.drawImage(pujaImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
		g.setClip(0, 47, lineClipWidth, 1);
		g.drawImage(darshanImages[1], lineOffset, 47, Graphics.TOP + Graphics.LEFT);
		g.setClip(0, 0, 176, 208);
		if (lineClipWidth < 81) {
		    lineClipWidth += 15;
		}
		if (lineOffset <= 7) {
		    lineOffset++;
		}
		g.setClip(14, lineClipY, 2, 105);
		directGraphics.drawImage(darshanImages[1], 15, lineClipY, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_90);
		g.setClip(0, 0, 176, 208);
		if (lineClipY < 62) {
		    lineClipY += 5;
		}
	    } else if (darshanTimer >= 4) {
		if (!waveTransitionDone) {
		    drawWaveTransition(g, directGraphics);
		}
		g.drawImage(darshanImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
		g.setClip(0, 47, lineClipWidth, 1);
		g.drawImage(darshanImages[1], lineOffset, 47, Graphics.TOP + Graphics.LEFT);
		g.setClip(0, 0, 176, 208);
		if (lineClipWidth < 81) {
		    lineClipWidth += 15;
		}
		if (lineOffset <= 7) {
		    lineOffset++;
		}
		g.setClip(14, lineClipY, 2, 105);
		directGraphics.drawImage(darshanImages[1], 15, lineClipY, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_90);
		g.setClip(0, 0, 176, 208);
		if (lineClipY < 62) {
		    lineClipY += 5;
		}
	    }
	}

	if (darshanTimer == 7) {
	    // Centres the name image on the 176 px width. For example, a 100 px wide name gives x =
	    // 38.
	    int centerX = (176 - templeNameImages[templeIndex].getWidth()) / 2;
	    if (templeIndex == 1) {
		if (!templeNavigating) {
		    g.drawImage(templeNameImages[templeIndex], centerX, 15, Graphics.TOP + Graphics.LEFT);
		}
	    }
	    g.setColor(0x00ffffff);
	    g.drawRect(19, 51, 137, 127);//rectline
	    g.drawImage(darshanImages[1], 7, 47, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(darshanImages[1], 15, 36, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_90);
	    g.setColor(0x00ffffff);
	    g.drawLine(110, 182, 168, 182);
	    g.drawLine(160, 135, 160, 194);
	    g.drawImage(darshanImages[3], 72, 182, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(darshanImages[5], 146, 183, Graphics.TOP + Graphics.LEFT);
	}
	drawBorder(g, directGraphics);
    }

    /**
     * Draws the temple screen after a navigation key: the transition if one is running, then the
     * frame, the centred current name, the menu label and the arrows. The parameters shadow the
     * fields of the same names, and paint passes those fields in.
     */
    public void drawTempleView(Graphics g, int templeIndex, int prevTemple, DirectGraphics directGraphics) {

	if (templeTransition) {
	    drawTempleTransition(g, templeIndex, prevTemple);
	}
	g.setColor(0x00ffffff);
	g.drawRect(19, 51, 137, 126);
	g.drawImage(darshanImages[1], 7, 47, Graphics.TOP + Graphics.LEFT);
	directGraphics.drawImage(darshanImages[1], 15, 36, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_90);
	int centerX = (176 - templeNameImages[templeIndex].getWidth()) / 2;
	g.drawImage(templeNameImages[templeIndex], centerX, 15, Graphics.TOP + Graphics.LEFT);
	g.drawImage(darshanImages[3], 72, 182, Graphics.TOP + Graphics.LEFT);
	if (arrowState == 1) {
	    g.drawImage(darshanImages[5], 146, 183, Graphics.TOP + Graphics.LEFT);}
	if (templeIndex >= 1) {
	    if (arrowState == 1) {
		directGraphics.drawImage(darshanImages[5], 18, 183, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    }
	}
	// The pressed look lasts one frame: the arrow on the side of lastKey uses darshanImages[4],
	// and then arrowState returns to 1.
	if (arrowState == 2) {
	    if (lastKey == -4 || lastKey == -7) {
		directGraphics.drawImage(darshanImages[5], 18, 183, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		g.drawImage(darshanImages[4], 147, 184, Graphics.TOP + Graphics.LEFT);
		arrowState = 1;
	    } else if (templeNavigating) {
		if (lastKey == -3 || lastKey == -6) {
		    g.drawImage(darshanImages[5], 146, 183, Graphics.TOP + Graphics.LEFT);
		    directGraphics.drawImage(darshanImages[4], 19, 184, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		    arrowState = 1;
		}
	    }
	}
	g.setColor(0x00ffffff);
	g.drawLine(110, 182, 168, 182);
	g.drawLine(160, 135, 160, 194);
	drawBorder(g, directGraphics);

    }

    /**
     * Changes temples over six frames. Frames 1 and 2 show the old temple as the waves build,
     * frame 3 shows only the waves, frames 4 and 5 show the new temple as the waves recede, and
     * frame 6 shows the new temple alone. The counter holds at 6, where templeTransition clears
     * and keyPressed accepts navigation again. The framed backdrop is drawn last, over the result.
     */
    public void drawTempleTransition(Graphics g, int templeIndex, int prevTemple) {
	if (templeFrameCounter == 0) {
	    templeFrameCounter = 1;
	} else {
	    templeFrameCounter++;
	}
	if (templeFrameCounter >= 6) {
	    templeFrameCounter = 6;
	    templeTransition = false;
	}
	if (templeFrameCounter == 1) {
	    g.drawImage(templeImages[prevTemple], 21, 53, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (templeFrameCounter == 2) {
	    g.drawImage(templeImages[prevTemple], 21, 53, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[4], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (templeFrameCounter == 3) {
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[4], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[5], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (templeFrameCounter == 4) {
	    g.drawImage(templeImages[templeIndex], 21, 53, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[4], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (templeFrameCounter == 5) {
	    g.drawImage(templeImages[templeIndex], 21, 53, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (templeFrameCounter == 6) {
	    g.drawImage(templeImages[templeIndex], 21, 53, Graphics.TOP + Graphics.LEFT);
	}
	g.drawImage(darshanImages[0], 0, 0, Graphics.TOP + Graphics.LEFT);
    }

    /**
     * Same six-frame wave pattern, ending on the first temple when the screen opens. At 6 it sets
     * waveTransitionDone, which lets key -4 or -7 choose a temple.
     */
    public void drawWaveTransition(Graphics g, DirectGraphics directGraphics) {
	if (waveStep == 0) {
	    waveStep = 1;
	} else {
	    waveStep++;
	}
	if (waveStep >= 6) {
	    waveStep = 6;
	    waveTransitionDone = true;
	}
	if (waveStep == 1) {
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (waveStep == 2) {
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[4], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (waveStep == 3) {
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[4], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[5], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (waveStep == 4) {
	    g.drawImage(templeImages[1], 21, 53, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[4], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (waveStep == 5) {
	    g.drawImage(templeImages[1], 21, 53, Graphics.TOP + Graphics.LEFT);
	    g.drawImage(pujaImages[3], 0, 28, Graphics.TOP + Graphics.LEFT);
	} else if (waveStep == 6) {
	    g.drawImage(templeImages[1], 21, 53, Graphics.TOP + Graphics.LEFT);
	}
    }

    /**
     * Maps a manual stage to its band start in drawPujaSequence: 0, 45, 93, 98, 100 or 163. Any
     * other stage leaves sceneStep unchanged.
     */
    public void syncSceneStep() {
	if (stage == 1) {
	    sceneStep = 0;
	} else if (stage == 2) {
	    sceneStep = 45;
	} else if (stage == 3) {
	    sceneStep = 93;
	} else if (stage == 4) {
	    sceneStep = 98;
	} else if (stage == 5) {
	    sceneStep = 100;
	} else if (stage == 6) {
	    sceneStep = 163;
	}
    }

    /**
     * Frames the screen with the border tile: nine tiles along the top and, flipped, at y 195,
     * plus ten rotated tiles down each side at x 0 and x 162 for y 0 to 189.
     */
    public void drawBorder(Graphics g, DirectGraphics directGraphics) {
	for (int x = 0; x <= 176; x += 21) {
	    g.drawImage(darshanImages[2], x, 0, Graphics.TOP + Graphics.LEFT);
	    directGraphics.drawImage(darshanImages[2], x, 195, Graphics.TOP + Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
	}
	for (int y = 0; y <= 189; y += 21) {
	    directGraphics.drawImage(darshanImages[2], 0, y, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_90);
	    directGraphics.drawImage(darshanImages[2], 162, y, Graphics.TOP + Graphics.LEFT, DirectGraphics.ROTATE_270);
	}

    }

    /**
     * Queues a repaint and waits for it to be processed, so the frame's drawing and state changes
     * are finished when this returns.
     */
    public void refresh() {
	repaint();
	serviceRepaints();
    }

    /**
     * Routes a key by screenState. Each branch reads and resets the same flags and counters that
     * paint uses. Some steps run for any key, such as rebuilding the menu flags and the restart
     * check on the puja screen.
     */
    public void keyPressed(int keyCode) {


	if (screenState == 0) {
		// Plays the click, or stops it if it is still playing, then moves menuIndex with
		// wrap-around: -1 from 1 gives 5, and -2 from 5 gives 1.
		if (keyCode == -2 || keyCode == -1) {
		    menuHintVisible = false;
		    if (soundMode == 1) {
			try {
			    if (clickSound.getState() == Sound.SOUND_PLAYING) {
				clickSound.stop();
			    } else {
				clickSound.play(1);
			    }
			} catch (Exception e) {
			}
		    }
		    if (keyCode == -1) {
			menuIndex--;
			if (menuIndex < 1) {
			    menuIndex = 5;
			}
		    } else {
			menuIndex++;
			if (menuIndex > 5) {
			    menuIndex = 1;
			}
		    }
		}

		// The flags are rebuilt on every key, so key -5 acts on the current menuIndex even when it
		// is the first key pressed.
		if (menuIndex == 1) {
		    startSelected = true;
		    aboutSelected = false;
		    soundSelected = false;
		    soundOnSelected = false;
		    darshanSelected = false;
		    exitSelected = false;
		} else if (menuIndex == 2) {
		    darshanSelected = true;
		    aboutSelected = false;
		    startSelected = false;
		    soundSelected = false;
		    soundOnSelected = false;
		    exitSelected = false;
		} else if (menuIndex == 3) {
		    aboutSelected = true;
		    darshanSelected = false;
		    startSelected = false;
		    soundSelected = false;
		    soundOnSelected = false;
		    exitSelected = false;
		} else if (menuIndex == 4) {
		    soundSelected = true;
		    if (soundMode == 1) {
			soundOnSelected = true;
			soundOffSelected = false;
		    }
		    aboutSelected = false;
		    startSelected = false;
		    darshanSelected = false;
		    exitSelected = false;
		} else if (menuIndex == 5) {
		    exitSelected = true;
		    aboutSelected = false;
		    startSelected = false;
		    soundSelected = false;
		    soundOnSelected = false;
		    darshanSelected = false;
		}

		if (keyCode == -5) {
		    if (startSelected) {
			screenState = 1;
		    } else if (darshanSelected) {
			screenState = 2;
		    } else if (aboutSelected) {
			screenState = 3;
		    } else if (soundSelected) {
			if (soundOnSelected) {
			    if (soundMode == 1) {
				soundOnSelected = false;
				soundOffSelected = true;
				soundMode = 2;
			    } else {
				soundOnSelected = true;
				soundOffSelected = false;
				soundMode = 1;
			    }
			} else {
			    soundOnSelected = true;
			    soundOffSelected = false;
			    soundMode = 1;
			}
		    } else if (exitSelected) {
			try {
			    if (pujaSound.getState() == Sound.SOUND_PLAYING) {
				pujaSound.stop();
			    }
			    if (darshanSound.getState() == Sound.SOUND_PLAYING) {
				darshanSound.stop();
			    }
			    if (clickSound.getState() == Sound.SOUND_PLAYING) {
				clickSound.stop();
			    }
			    midlet.exitApp();
			} catch (Exception e) {
			}
		    }
		}
	} else if (screenState == 1) {
	    // Key -7 opens the option menu, and the next block closes it only once it has fully slid
	    // in (optionX 88). The open check comes first, so a closing press does not reopen the menu
	    // in the same call.
	    if (sceneReady) {
		if (keyCode == -7) {
		    if (!optionMenuOpen) {
			optionMenuOpen = true;
			optionX = 176;
			optionOpening = true;
		    }
		}
	    }
	    if (sceneReady) {
		if (keyCode == -7) {
		    if (optionOpening) {
			if (optionX <= 90) {
			    optionX = 176;
			    optionMenuOpen = false;
			    canContinue = true;
			}
		    }
		}
	    }
	    // On re-entry after KEY_NUM3, the first key press once the scene is up re-enables the
	    // number keys and the stage keys.
	    if (sceneReady) {
		if (restartFlag) {
		    canContinue = true;
		    selectable = true;
		    restartFlag = false;
		}
	    }
	    if (canContinue) {
		// Starts the timed sequence and resets every moving prop to its start position. stage is 0
		// for the run and goes back to 1 when it ends.
		if (keyCode == KEY_NUM1) {
		    optionMenuOpen = false;
		    if (!sequenceActive) {
			if (selectable) {
			    sequenceActive = true;
			    sequenceRequested = false;
			    stage = 0;
			    bellY = 160;
			    bellY2 = 132;
			    bellFrame = 1;
			    flameX1 = 45;
			    flameX2 = 75;
			    flameX3 = 105;
			    flameX4 = 55;
			    flameX5 = 95;
			    flameY1 = 23;
			    flameY2 = 36;
			    fireCycles = 0;
			    plateX = 85;
			    plateY = 179;
			    plate2X = 75;
			    plate2Y = 79;
			    plateSettled = false;
			    plateDelay = 0;
			    fireStickIndex = 0;
			    slideH = 1;
			}
		    }
		}
	    }
	    if (canContinue) {
		// Switches to manual mode, driven by keys -3, -4 and -5 below.
		if (keyCode == KEY_NUM2) {
		    if (selectable) {
			optionMenuOpen = false;
			optionX = 176;
			sequenceRequested = true;
		    }
		}
	    }
	    if (canContinue) {
		// Returns to the menu and restores every entry and effect value, so the next entry replays
		// the curtain and the reveal. restartFlag then lets canContinue return without opening the
		// option menu.
		if (keyCode == KEY_NUM3) {
		    try {
			if (pujaSound.getState() == Sound.SOUND_PLAYING) {
			    pujaSound.stop();
			}
		    } catch (Exception e) {
		    }
		    screenState = 0;
		    optionX = 176;
		    sceneStep = -1;
		    stage = 1;
		    slideFinished = false;
		    sceneReady = false;
		    bgDrawn = false;
		    curtainDone = false;
		    slideX = 21;
		    slideY = 22;
		    slideW = 131;
		    slideH = 1;
		    leftStandX = 2;
		    leftStandY = 65;
		    leftStandW = 25;
		    standHeight = 8;
		    rightStandX = 145;
		    rightStandY = 65;
		    rightStandW = 25;
		    curtainX = 0;
		    curtainY = 200;
		    curtainW = 208;
		    curtainH = 8;
		    optionMenuOpen = false;
		    sequenceActive = false;
		    sequenceRequested = false;
		    bellDropping = false;
		    flameRiseActive = false;
		    flameSetVisible = false;
		    diyaActive = false;
		    redMarkerActive = false;
		    plateMoving = false;
		    fireStickActive = false;
		    fireCycles = 0;
		    restartFlag = true;
		}
	    }
	    if (canContinue) {
		// Stops all sounds, then calls midlet.exitApp. With screenState -1 and introDone already
		// true, paint no longer draws any screen.
		if (keyCode == KEY_NUM4) {
		    try {
			if (pujaSound.getState() == Sound.SOUND_PLAYING) {
			    pujaSound.stop();
			}
			if (darshanSound.getState() == Sound.SOUND_PLAYING) {
			    darshanSound.stop();
			}
			if (clickSound.getState() == Sound.SOUND_PLAYING) {
			    clickSound.stop();
			}
		    } catch (Exception e) {
		    }
		    screenState = -1;
		    midlet.exitApp();
		}
	    }
	    // Moves to the next stage, wrapping 6 to 1 and skipping stages whose effect is already on.
	    // From 2 with diya on and marker off, 3 becomes 4; with both on, 3 becomes 5.
	    if (sequenceRequested && keyCode == -4 && selectable && !sequenceActive) {
		lastKey = keyCode;
		stage = stage + 1;
		if (stage > 6) {
		    stage = 1;
		}
		if (stage == 3 && diyaActive && redMarkerActive) {
		    stage = 5;
		} else if (stage == 3 && diyaActive) {
		    stage = 4;
		} else if (stage == 4 && redMarkerActive) {
		    stage = 5;
		}
		syncSceneStep();
	    }
	    // Moves to the previous stage, stopping at 1, with the same skips backward. From 5 with
	    // both effects on, 4 becomes 2.
	    if (sequenceRequested && canContinue && keyCode == -3 && selectable && stage > 1) {
		lastKey = keyCode;
		stage = stage - 1;
		if (stage <= 1) {
		    stage = 1;
		}
		if (stage == 4 && diyaActive && redMarkerActive) {
		    stage = 2;
		} else if (stage == 4 && redMarkerActive) {
		    stage = 3;
		} else if (stage == 3 && diyaActive) {
		    stage = 2;
		}
		syncSceneStep();
	    }
	    // Key -5 starts the current stage's effect. For the moving effects it first resets their
	    // positions, so they replay from the start.
	    if (sequenceRequested && selectable) {
		if (keyCode == -5) {
		    if (stage == 1) {
			bellDropping = true;
			bellY = 160;
			bellFrame = 1;
			bellY2 = 132;
		    } else if (stage == 2) {
			flameRiseActive = true;
			flameX1 = 45;
			flameX2 = 75;
			flameX3 = 105;
			flameX4 = 55;
			flameX5 = 95;
			flameY1 = 23;
			flameY2 = 36;
		    } else if (stage == 3) {
			diyaActive = true;
		    } else if (stage == 4) {
			redMarkerActive = true;
		    } else if (stage == 5) {
			plateMoving = true;
			plateX = 85;
			plateY = 179;
			plate2X = 75;
			plate2Y = 79;
			plateDelay = 0;
			plateSettled = false;
		    } else if (stage == 6) {
			fireStickActive = true;
			fireCycles = 0;
		    }
		}
	    }
	} else if (screenState == 2) {
	    // Once the opening wave has finished, key -4 or -7 marks a temple as chosen. The same
	    // press then falls into the forward branch below and advances to the next temple.
	    if (waveTransitionDone) {
		if (keyCode == -4 || keyCode == -7) {
		    templeChosen = true;
		}
	    }
	    // Key -5 leaves only once the opening has reached frame 7. It resets the screen's counters
	    // and flags so the next entry replays the opening.
	    if (keyCode == -5) {
		if (darshanTimer == 0) {
		    templeScrolling = false;
		} else if (darshanTimer == 7) {
		    try {
			darshanSound.stop();
		    } catch (Exception e) {
		    }
		    screenState = 0;
		    lineClipWidth = 0;
		    lineOffset = 0;
		    lineClipY = 0;
		    spareCount = 0;
		    darshanTimer = 0;
		    templeFrameCounter = 0;
		    templeIndex = 1;
		    waveStep = 0;
		    exitFlag = true;
		    templeScrolling = false;
		    templeChosen = false;
		    templeNavigating = false;
		    templeTransition = false;
		    waveTransitionDone = false;
		}
	    } else if (templeChosen && (keyCode == -4 || keyCode == -7)) {
		if (darshanTimer == 7) {
		    // A new change is accepted only when no transition is running: the counter is 0 before
		    // the first change and 6 after each one.
		    if (templeFrameCounter == 0 || templeFrameCounter == 6) {
			lastKey = keyCode;
			templeFrameCounter = 0;
			prevTemple = templeIndex;
			arrowState = 2;
			templeIndex++;
			if (templeIndex > 5) {
			    templeIndex = 1;
			}
			templeTransition = true;
			templeNavigating = true;
			templeScrolling = true;
		    }
		}
	    } else if (templeChosen && templeNavigating && (keyCode == -3 || keyCode == -6)) {
		if (darshanTimer == 7) {
		    if (templeFrameCounter == 0 || templeFrameCounter == 6) {
			lastKey = keyCode;
			templeTransition = true;
			templeScrolling = true;
			templeFrameCounter = 0;
			prevTemple = templeIndex;
			arrowState = 2;
			// Wraps backward from 1 to 5.
			if (templeIndex > 1 && templeIndex <= 5) {
			    templeIndex--;
			} else {
			    templeIndex = 5;
			}
		    }
		}
	    }
	} else if (screenState == 3) {
	    // Keys are ignored until the about page has been drawn in full once.
	    if (aboutDrawn) {
		if (keyCode == -5) {
		    screenState = 0;
		    aboutDrawn = false;
		    historyY = 25;
		    templeNavigating = false;
		    arrowState = 1;
		    aboutPanelDone = false;
		    panelY = 22;
		    panelH = 15;
		    arrowVisible = true;
		} else if (arrowVisible && (keyCode == -4 || keyCode == -7)) {
		    lastKey = keyCode;
		    arrowState = 2;
		    templeNavigating = true;
		    // Each press scrolls 120 px. From 25, six presses reach -695 and hide the right arrow.
		    historyY -= 120;
		    if (historyY <= -695) {
			arrowVisible = false;
			arrowState = 1;
		    }
		} else if (templeNavigating && (keyCode == -3 || keyCode == -6)) {
		    lastKey = keyCode;
		    arrowState = 2;
		    // Scrolling back clamps at 25 and clears templeNavigating, which hides the left arrow
		    // again.
		    historyY += 120;
		    arrowVisible = true;
		    if (historyY >= 25) {
			historyY = 25;
			templeNavigating = false;
			arrowState = 1;
		    }
		}
	    }
	}

    }

    /**
     * When the canvas is hidden, stops the current screen's sound and cancels the timer, so its
     * task stops running until showNotify.
     */
    protected void hideNotify() {
	if (screenState == 0) {
	    try {
		if (introSound.getState() == Sound.SOUND_PLAYING) {
		    introSound.stop();
		}
	    } catch (Exception e) {
	    }
	} else if (screenState == 1) {
	    try {
		if (pujaSound.getState() == Sound.SOUND_PLAYING) {
		    pujaSound.stop();
		}
	    } catch (Exception e) {
	    }
	} else if (screenState == 2) {
	    try {
		if (darshanSound.getState() == Sound.SOUND_PLAYING) {
		    darshanSound.stop();
		}
	    } catch (Exception e) {
	    }
	}
	stopTimer();
    }

    /**
     * When the canvas returns, recreates the timer if it was cancelled. With sound on, it resumes
     * the puja or temple tone, but on the menu it stops the intro tone instead of playing it.
     */
    protected void showNotify() {
	if (timer == null) {
	    startTimer();
	}
	if (soundMode == 1) {
	    if (screenState == 0) {
		try {
		    if (introSound.getState() == Sound.SOUND_PLAYING) {
			introSound.stop();
		    }
		} catch (Exception e) {
		}
	    } else if (screenState == 1) {
		try {
		    pujaSound.play(0);
		} catch (Exception e) {
		}
	    } else if (screenState == 2) {
		try {
		    darshanSound.play(0);
		} catch (Exception e) {
		}
	    }
	}

    }
}
