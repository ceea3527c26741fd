/* Plain stand-in for the icon-ad SDK's ad wall: shows the wall id it was started with; no ad server. */
package jp.maru.mrd.astawall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MrdAstaWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("AD WALL " + getIntent().getStringExtra("id"));
		setContentView(text);
	}
}
