/* Plain stand-in for the AndEngine GLES2 engine (no rendering): something an entity updates with the elapsed seconds. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);
}
