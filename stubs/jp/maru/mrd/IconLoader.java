/* Plain stand-in for the icon-ad SDK: keeps the media code, refresh interval and loading state; no ad server. */
package jp.maru.mrd;

import android.app.Activity;

import java.util.ArrayList;

public class IconLoader<T> {
	private final String mediaCode;
	private final ArrayList<IconCell> cells = new ArrayList<IconCell>();
	private int refreshInterval;
	private boolean loading;

	public IconLoader(String mediaCode, Activity activity) {
		this.mediaCode = mediaCode;
	}

	void add(IconCell cell) {
		cells.add(cell);
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void startLoading() {
		loading = true;
		for (IconCell c : cells) c.invalidate();
	}

	public void stopLoading() {
		loading = false;
	}

	boolean isLoading() {
		return loading;
	}
}
