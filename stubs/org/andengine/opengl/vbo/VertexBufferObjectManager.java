/* Plain stand-in for the AndEngine GLES2 engine (no rendering): the activity's vertex buffer manager, only passed along. */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
