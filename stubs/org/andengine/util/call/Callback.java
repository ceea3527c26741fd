/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a callback with one value. */
package org.andengine.util.call;

public interface Callback<T> {
	void onCallback(T pCallbackValue);
}
