/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a coloured rectangle; its colour and alpha are kept on the entity. */
package org.andengine.entity.primitive;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends RectangularShape {
	public Rectangle(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight);
	}

	public void setWidth(float pWidth) {
		mWidth = pWidth;
	}
}
