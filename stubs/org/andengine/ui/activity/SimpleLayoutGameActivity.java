/* Plain stand-in for the AndEngine GLES2 engine (no rendering): an Activity that builds the engine, the layout, resources and first scene, and runs the update loop while resumed. */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

/**
 * Unlike AndEngine, which creates resources and the scene on its render thread once the surface
 * exists, this stub runs both in onCreate right after the layout, and keeps its own managers
 * instead of the engine's.
 */
public abstract class SimpleLayoutGameActivity extends Activity {
	protected Engine mEngine;
	private boolean mGameLoaded;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final MusicManager mMusicManager = new MusicManager();

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		setContentView(getLayoutID());
		((RenderSurfaceView) findViewById(getRenderSurfaceViewID())).setRenderer(mEngine);
		onCreateResources();
		mEngine.setScene(onCreateScene());
		mGameLoaded = true;
		onGameCreated();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeGame();
	}

	@Override
	protected void onPause() {
		if (mEngine != null) {
			mEngine.stop();
		}
		super.onPause();
	}

	public void onGameCreated() {
	}

	public synchronized void onResumeGame() {
		mEngine.start();
	}

	public boolean isGameLoaded() {
		return mGameLoaded;
	}

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}
}
