/* Plain stand-in for the AndEngine GLES2 engine (no rendering): receives the touches on a scene, in scene coordinates. */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener {
	boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
}
