/*
 * Provides a bare scene skeleton with the same life cycle as the other scenes but no entities or
 * sounds. init sorts children, registers the scene as its own touch listener and starts a 0.6 s
 * timer that switches the phase from WAIT to MAIN. The back key calls GameFinish, and touches only
 * record the position and clear lastbt. The music methods act only when the inherited bgm is set.
 */
package isy.ogn.memol.mld;

import android.view.KeyEvent;

import java.text.NumberFormat;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class TmpScene extends KeyListenScene implements IOnSceneTouchListener{
	private enum PHASE{WAIT,MAIN}
	private PHASE phase;
	private final String folderName="main";
	private NumberFormat nfNum;
	private Random random;
	
	/**
	 * No sounds or music are loaded, so bgm stays as inherited.
	 */
	@Override
	public void prepareSoundAndMusic(){}
	//======================================================================
	//INIT
	//======================================================================

	public TmpScene(MultiSceneActivity baseActivity){
		super(baseActivity);
		nfNum=NumberFormat.getNumberInstance();	random=new Random();
		init();
	}

	@Override
	public void init(){
		phase=PHASE.WAIT;
		sortChildren();
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
	}
	
	/**
	 * Fires once after 0.6 s and switches to MAIN. The touch branches check this phase.
	 */
	public TimerHandler waitTimer=new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase=PHASE.MAIN;
			registerUpdateHandler(new TimerHandler(1/60f, true, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {

				}
			}));
		}
	});

	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		
		if (e.getAction() == KeyEvent.ACTION_DOWN){
			if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){
				getBaseActivity().GameFinish();
			}
		}


		// The key event is reported as unhandled even when the back key ends the game.
		return false;
	}
	//======================================================================
	//タッチ
	//======================================================================
	@Override
	public boolean onSceneTouchEvent(Scene pScene, final TouchEvent pte) {
		final float x=pte.getX();
		final float y=pte.getY();
		pos=new POS(x, y);

		if(pte.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP
				||pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){

			}
			// Cleared on every up or cancel, regardless of phase.
			lastbt=null;
		}
		return false;
	}

	@Override
	public void stopMusic(){
		if(bgm!=null){
			bgm.pause();
		}
	}
	@Override
	public void restartMusic(){
		if(bgm!=null){
			bgm.play();
		}
	}
	@Override
	public void shutMusic(){
		// Stops playback before releasing it. Both steps are skipped when bgm is null.
		if(bgm!=null){
			bgm.stop();
			bgm.release();
		}
	}

}
