/* Plain stand-in for the AndEngine GLES2 engine (no rendering): the visible rectangle of the scene, its HUD and the entity it chases. */
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;

public class Camera {
	private float mXMin;
	private float mYMin;
	private float mWidth;
	private float mHeight;
	private HUD mHUD;
	private IEntity mChaseEntity;

	public Camera(float pX, float pY, float pWidth, float pHeight) {
		mXMin = pX;
		mYMin = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void set(float pXMin, float pYMin, float pXMax, float pYMax) {
		mXMin = pXMin;
		mYMin = pYMin;
		mWidth = pXMax - pXMin;
		mHeight = pYMax - pYMin;
	}

	public void reset() {
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getCenterX() {
		return mXMin + mWidth / 2;
	}

	public float getCenterY() {
		return mYMin + mHeight / 2;
	}

	protected void setCenter(float pCenterX, float pCenterY) {
		mXMin = pCenterX - mWidth / 2;
		mYMin = pCenterY - mHeight / 2;
	}

	public HUD getHUD() {
		return mHUD;
	}

	public void setHUD(HUD pHUD) {
		mHUD = pHUD;
	}

	public void setChaseEntity(IEntity pChaseEntity) {
		mChaseEntity = pChaseEntity;
	}

	/* Centres the camera on the chase entity's centre at once. */
	public void updateChaseEntity() {
		if (mChaseEntity != null) {
			float x = mChaseEntity.getX();
			float y = mChaseEntity.getY();
			if (mChaseEntity instanceof RectangularShape) {
				x += ((RectangularShape) mChaseEntity).getWidth() / 2;
				y += ((RectangularShape) mChaseEntity).getHeight() / 2;
			}
			setCenter(x, y);
		}
	}
}
