/* Plain stand-in for the AndEngine GLES2 engine (no rendering): an update loop on the main Looper that feeds touches, the camera, the current scene and the HUD. */
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class Engine {
	private static final long UPDATE_INTERVAL_MS = 16;

	private final EngineOptions mEngineOptions;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/* Each entry: surface x, surface y, action, view width, view height. */
	private final ArrayList<float[]> mPendingTouches = new ArrayList<float[]>();
	private Scene mScene;
	private long mLastTickTime;
	private boolean mRunning;

	/**
	 * This ticks on the main Looper, unlike AndEngine's own update thread.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float secondsElapsed = (now - mLastTickTime) / 1000f;
			mLastTickTime = now;
			onUpdate(secondsElapsed);
			if (mRunning) {
				mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
			}
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(Scene pScene) {
		mScene = pScene;
	}

	public void start() {
		mHandler.removeCallbacks(mTick);
		mRunning = true;
		mLastTickTime = SystemClock.uptimeMillis();
		mHandler.postDelayed(mTick, UPDATE_INTERVAL_MS);
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/* Called by the RenderSurfaceView; the event is queued and reaches the scene on the next update. */
	public boolean onTouch(View pView, MotionEvent pEvent) {
		mPendingTouches.add(new float[] { pEvent.getX(), pEvent.getY(), pEvent.getActionMasked(), pView.getWidth(), pView.getHeight() });
		return true;
	}

	private void onUpdate(float pSecondsElapsed) {
		ArrayList<float[]> touches = new ArrayList<float[]>(mPendingTouches);
		mPendingTouches.clear();
		for (float[] touch : touches) {
			// Only the scene's listener gets touches here. AndEngine also offers them to the HUD
			// and to touch areas.
			Scene scene = mScene;
			if (scene != null && scene.getOnSceneTouchListener() != null) {
				IOnSceneTouchListener listener = scene.getOnSceneTouchListener();
				listener.onSceneTouchEvent(scene, toSceneTouchEvent(touch));
			}
		}

		Camera camera = getCamera();
		camera.updateChaseEntity();
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		HUD hud = camera.getHUD();
		if (hud != null) {
			hud.onUpdate(pSecondsElapsed);
		}
	}

	/* View pixels to scene coordinates: the camera letterboxed (centred) into the view, plus the camera's top-left. */
	private TouchEvent toSceneTouchEvent(float[] pTouch) {
		Camera camera = getCamera();
		float cameraWidth = camera.getWidth();
		float cameraHeight = camera.getHeight();
		float viewWidth = pTouch[3];
		float viewHeight = pTouch[4];
		if (viewWidth <= 0 || viewHeight <= 0) {
			viewWidth = cameraWidth;
			viewHeight = cameraHeight;
		}
		float scale = Math.min(viewWidth / cameraWidth, viewHeight / cameraHeight);
		float offsetX = (viewWidth - cameraWidth * scale) / 2;
		float offsetY = (viewHeight - cameraHeight * scale) / 2;
		float left = camera.getCenterX() - cameraWidth / 2;
		float top = camera.getCenterY() - cameraHeight / 2;
		return new TouchEvent(left + (pTouch[0] - offsetX) / scale, top + (pTouch[1] - offsetY) / scale, (int) pTouch[2]);
	}
}
