/* Plain stand-in for the AndEngine GLES2 engine (no rendering): how the camera is fitted into the view. */
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
