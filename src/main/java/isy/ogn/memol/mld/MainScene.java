/*
 * Scene that waits 0.6 seconds after setup, then switches to its main phase and starts a handler
 * that fires every 1/30 s. Touches record the last position, and up or cancel clears lastbt. The
 * back key asks the activity to finish the game. Music calls pause, resume or stop the shared
 * track.
 */
package isy.ogn.memol.mld;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.text.NumberFormat;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class MainScene extends KeyListenScene implements IOnSceneTouchListener {

	public TimerHandler waitTimer;
	private final String folderName = "main";
	private PHASE phase;
	private NumberFormat nfNum;
	private Random random;

	private enum PHASE {
		WAIT, MAIN
	}

	public MainScene(MultiSceneActivity mainActivity) {
		super(mainActivity);
		nfNum = NumberFormat.getNumberInstance();
		random = new Random();
		// Fires once, since it is not set to repeat; the handler it registers does repeat but has
		// an empty body.
		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				phase = PHASE.MAIN;
				registerUpdateHandler(new TimerHandler(1 / 30f, true,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {

							}
						}));
			}
		});
		this.init();
	}

	@Override
	public void init() {
		this.phase = PHASE.WAIT;

		// Children are sorted by their Z index before the first frame.
		this.sortChildren();

		this.setOnSceneTouchListener(this);
		// The scene starts in WAIT, and the registered timer moves it to MAIN.
		this.registerUpdateHandler(waitTimer);
	}

	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent pKeyEvent) {
		switch (pKeyEvent.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (pKeyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back is handled only on ACTION_DOWN, and false is still returned to the caller.
				getBaseActivity().GameFinish();
				break;
			}
			break;
		case KeyEvent.ACTION_UP:
			break;
		}
		return false;

	}

	public boolean onSceneTouchEvent(Scene scene, TouchEvent pte) {
		float x = pte.getX();
		float y = pte.getY();
		// Stores a new position on every touch action, including moves.
		this.pos = new POS(x, y);
		if (pte.getAction() == MotionEvent.ACTION_DOWN) {
			PHASE phase = PHASE.MAIN;
		} else if (pte.getAction() == MotionEvent.ACTION_UP
				|| pte.getAction() == MotionEvent.ACTION_CANCEL) {
			PHASE phase = PHASE.MAIN;
			// Clears the button in use once the touch ends or is cancelled.
			this.lastbt = null;
		}
		return false;
	}

	@Override
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}
	}

	@Override
	public void restartMusic() {
		if (bgm != null) {
			bgm.play();
		}
	}

	/**
	 * Replaces the base version: the track is stopped and released, but msp is not released and
	 * the shared reference is kept.
	 */
	public void shutMusic() {
		if (bgm != null) {
			bgm.stop();
			bgm.release();
		}
	}
}
