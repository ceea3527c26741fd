/* Plain stand-in for the icon-ad SDK: keeps the media code, refresh interval and loading state; no ad server. */
package jp.maru.mrd;

import android.app.Activity;

public class IconLoader<T> {
	private final String mediaCode;
	private int refreshInterval;
	private boolean loading;

	public IconLoader(String mediaCode, Activity activity) {
		this.mediaCode = mediaCode;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void startLoading() {
		loading = true;
	}

	public void stopLoading() {
		loading = false;
	}
}
