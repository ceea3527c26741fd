/* Plain stand-in for the AndEngine GLES2 engine (no rendering): the camera's overlay, a scene in screen coordinates updated after the current scene. */
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

public class HUD extends Scene {
	public HUD() {
	}
}
