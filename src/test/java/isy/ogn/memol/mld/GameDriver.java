package isy.ogn.memol.mld;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the game as a player would: launch through the launcher intent, move game time on the main
 * looper, tap at a sprite's place on the render view, read the running scene.
 */
public class GameDriver {
	/**
	 * The last launch, kept so the next launch() can send it to the background.
	 */
	private static GameDriver running;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;

	private GameDriver(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** The saved preferences, for preparing a later start or reading what was saved. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared_preference_1.0", Context.MODE_PRIVATE);
	}

	/**
	 * A new launch, as in a new process: the last launch is sent to the background and the static
	 * state it left is dropped.
	 */
	public static GameDriver launch() {
		// A destroyed activity cannot be paused again. For a live one, pause then stop matches
		// leaving the app.
		if (running != null && !running.activity.isDestroyed()) running.controller.pause().stop();
		try {
			// SPUtil keeps a static instance. Nulling it makes the next launch build a new one, as
			// a new process would.
			Field f = SPUtil.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The static bgm is also dropped, for the same reason.
		KeyListenScene.bgm = null;
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent starts MainActivity just as the home screen would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		running = new GameDriver(Robolectric.buildActivity(MainActivity.class, intent).setup());
		running.advance(100);
		return running;
	}

	/** A private field of a scene or of one of its parts, e.g. a button. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		// Walks up to Object, so a field declared on a base class such as KeyListenScene is found.
		// A subclass field with the same name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	public void back() {
		// Only a key-down is sent. The 50 ms after it lets the game act on it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		advance(50);
	}

	public void advance(long ms) {
		// Game time moves only here: idleFor runs the main looper's tasks due within ms and
		// advances the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public KeyListenScene scene() {
		return (KeyListenScene) activity.getEngine().getScene();
	}

	/** Waits until the running scene is of the given class, at most ten seconds of game time. */
	@SuppressWarnings("unchecked")
	public <T extends KeyListenScene> T await(Class<T> type) {
		// Polls at most 100 steps of 100 ms, which is the ten seconds in the doc comment.
		for (int i = 0; i < 100 && !type.isInstance(scene()); i++) advance(100);
		if (!type.isInstance(scene())) throw new AssertionError("running scene is " + scene().getClass().getSimpleName());
		return (T) scene();
	}

	/** Touches the middle of a sprite, on the HUD or in the scene. */
	public void tap(Sprite s) {
		hold(s, 0);
	}

	/** Presses the middle of a sprite, keeps the finger there for ms of game time, then lifts it. */
	public void hold(Sprite s, long ms) {
		float[] p = screen(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2, onHud(s));
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		advance(ms);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
	}

	/** Touches a point given in view (screen) coordinates of the 800x480 view. */
	public void touch(int action, float x, float y) {
		View view = activity.findViewById(R.id.renderview);
		// The 800x480 coordinates are scaled to the view's real width. With an 800-pixel view the
		// scale is 1; a 1600-pixel view would send (400, 240) as (800, 480).
		float scale = view.getWidth() / 800f;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * scale, y * scale, 0);
		view.dispatchTouchEvent(e);
		// The event is recycled after dispatch, so it must not be kept or reused.
		e.recycle();
		advance(50);
	}

	private boolean onHud(IEntity s) {
		HUD hud = scene().myhud;
		// Only direct HUD children count. A sprite nested deeper in the HUD is mapped as a scene
		// sprite.
		for (int i = 0; hud != null && i < hud.getChildCount(); i++) if (hud.getChildByIndex(i) == s) return true;
		return false;
	}

	private float[] screen(float x, float y, boolean hud) {
		if (hud) return new float[] { x, y };
		// The camera shows 800x480 around its centre. With centre (1000, 340), scene point (700,
		// 150) is touched at screen (100, 50).
		return new float[] { x - (scene().mycam.getCenterX() - 400), y - (scene().mycam.getCenterY() - 240) };
	}

	/** Types into the latest text-input dialog (a name or memo entry) and presses OK. */
	public void enterText(String s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(s);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(50);
	}

	/** The visible texts of the scene and its HUD, in attach order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(scene(), out);
		// HUD texts come after the scene's texts.
		if (scene().myhud != null) collect(scene().myhud, out);
		return out;
	}

	public String allText() {
		return String.join("\n", texts());
	}

	private static void collect(Entity e, List<String> out) {
		for (int i = 0; i < e.getChildCount(); i++) {
			IEntity c = e.getChildByIndex(i);
			// Hidden, fully transparent and empty texts are skipped.
			if (c instanceof Text && ((Text) c).isVisible() && ((Text) c).getAlpha() > 0 && ((Text) c).getText().length() > 0) {
				out.add(((Text) c).getText().toString());
			}
			// Visibility is checked on each Text alone, so a visible Text under a hidden parent is
			// still listed.
			if (c instanceof Entity) collect((Entity) c, out);
		}
	}
}
