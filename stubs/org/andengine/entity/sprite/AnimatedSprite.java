/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a sprite showing one tile of a tiled region, stepping the tile over update time. */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private int mCurrentTileIndex;
	private boolean mAnimationRunning;
	private long mFrameDuration;
	private boolean mLoop;
	private float mFrameTime;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public ITiledTextureRegion getTiledTextureRegion() {
		return (ITiledTextureRegion) getTextureRegion();
	}

	public void setCurrentTileIndex(int pCurrentTileIndex) {
		mCurrentTileIndex = pCurrentTileIndex;
	}

	/* Shows every tile in turn from tile 0, pFrameDuration ms each. */
	public void animate(long pFrameDuration, boolean pLoop) {
		mFrameDuration = pFrameDuration;
		mLoop = pLoop;
		mFrameTime = 0;
		mCurrentTileIndex = 0;
		mAnimationRunning = true;
	}

	/* Keeps the current tile. */
	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mAnimationRunning) {
			mFrameTime += pSecondsElapsed * 1000;
			int tileCount = getTiledTextureRegion().getTileCount();
			while (mAnimationRunning && mFrameTime >= mFrameDuration) {
				mFrameTime -= mFrameDuration;
				if (mCurrentTileIndex + 1 < tileCount) {
					mCurrentTileIndex++;
				} else if (mLoop) {
					mCurrentTileIndex = 0;
				} else {
					mAnimationRunning = false;
				}
			}
		}
	}
}
