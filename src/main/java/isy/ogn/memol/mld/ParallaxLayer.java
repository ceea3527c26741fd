package isy.ogn.memol.mld;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;

/**
 * Layer entity attached to the area scenes. It only keeps what it is given; the visible parallax
 * comes from the scene's ParallaxBackground.
 */
public class ParallaxLayer extends Entity {
	private Camera camera;
	private boolean scroll;
	private int width;

	/**
	 * Values are stored as passed; nothing is checked.
	 */
	public ParallaxLayer(Camera camera, boolean scroll, int width) {
		this.camera = camera;
		this.scroll = scroll;
		this.width = width;
	}
}
