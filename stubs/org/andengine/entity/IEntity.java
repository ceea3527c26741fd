/* Plain stand-in for the AndEngine GLES2 engine (no rendering): what the scene graph needs of a node. */
package org.andengine.entity;

public interface IEntity {
	float getX();

	float getY();

	int getZIndex();

	void onUpdate(float pSecondsElapsed);
}
