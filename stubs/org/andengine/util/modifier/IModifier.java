/* Plain stand-in for the AndEngine GLES2 engine (no rendering): something that changes an item over update time. */
package org.andengine.util.modifier;

public interface IModifier<T> {
	/* Returns the seconds it used; less than given only when it finished. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();
}
