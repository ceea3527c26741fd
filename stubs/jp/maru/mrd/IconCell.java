/* Plain stand-in for the icon-ad SDK: an icon cell that draws a solid "AD" box; no ad server. */
package jp.maru.mrd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IconCell extends View {
	private int titleColor = Color.BLACK;
	private IconLoader<?> loader;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleColor(int color) {
		titleColor = color;
		invalidate();
	}

	public void addToIconLoader(IconLoader<?> iconLoader) {
		loader = iconLoader;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(33, 150, 243));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(titleColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 3f);
		canvas.drawText("AD", getWidth() / 2f, getHeight() * 0.6f, paint);
	}
}
