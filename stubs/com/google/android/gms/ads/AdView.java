/* Plain stand-in for the Google Mobile Ads SDK: a banner view that draws a solid "AD" box once loaded; no ad server. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize = AdSize.BANNER;
	private boolean loaded;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdSize(AdSize size) {
		adSize = size;
		requestLayout();
	}

	/**
	 * Neither the unit id nor the request is checked here, whereas the SDK's loadAd throws when
	 * the ad size or unit id is unset.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * d), (int) (adSize.height * d));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!loaded) return;
		paint.setColor(Color.rgb(255, 193, 7));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("AD", getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
