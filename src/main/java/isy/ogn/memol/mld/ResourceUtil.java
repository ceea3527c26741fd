package isy.ogn.memol.mld;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Loads the scenes' images from the assets. Each call returns a new entity at (0,0) sized to the
 * image (or one tile); the atlas behind it is kept per path and grid until resetAllTexture, so a
 * region taken from a sprite stays valid after the sprite is dropped.
 */
public class ResourceUtil {
	static private ResourceUtil instance;
	private MultiSceneActivity activity;
	//読み込み済みのアトラスとリージョン（キーはパスと分割数）
	private HashMap<String, BitmapTextureAtlas> atlases = new HashMap<String, BitmapTextureAtlas>();
	private HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
	private HashMap<String, TiledTextureRegion> tiledRegions = new HashMap<String, TiledTextureRegion>();

	/**
	 * A new activity (a relaunch) gets a new instance, since its engine has its own textures.
	 */
	public static synchronized ResourceUtil getInstance(MultiSceneActivity activity) {
		// Compared by identity, so only the same activity object reuses the caches.
		if (instance == null || instance.activity != activity) {
			instance = new ResourceUtil(activity);
		}
		return instance;
	}

	private ResourceUtil(MultiSceneActivity activity) {
		this.activity = activity;
	}

	public Sprite getSprite(String path) {
		return new Sprite(0, 0, getRegion(path), activity.getVertexBufferObjectManager());
	}

	public AnimatedSprite getAnimatedSprite(String path, int wnum, int hnum) {
		return new AnimatedSprite(0, 0, getTiledRegion(path, wnum, hnum), activity.getVertexBufferObjectManager());
	}

	public BTsprite getBTsp(String path, KeyListenScene scene) {
		return new BTsprite(0, 0, getRegion(path), scene);
	}

	public BTanisp getBTanisp(String path, int wnum, int hnum, KeyListenScene scene) {
		return new BTanisp(0, 0, getTiledRegion(path, wnum, hnum), scene);
	}

	private TextureRegion getRegion(String path) {
		// Cached by path. The first call sizes an atlas, cuts one region at (0,0) and loads it.
		TextureRegion tr = regions.get(path);
		if (tr == null) {
			BitmapTextureAtlas bta = newAtlas(path, path);
			tr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, activity, path, 0, 0);
			bta.load();
			regions.put(path, tr);
		}
		return tr;
	}

	private TiledTextureRegion getTiledRegion(String path, int wnum, int hnum) {
		// The grid is part of the key, so one image cut two ways gets two atlases, e.g. "p:1x4"
		// and "p:2x2".
		String key = path + ":" + wnum + "x" + hnum;
		TiledTextureRegion ttr = tiledRegions.get(key);
		if (ttr == null) {
			BitmapTextureAtlas bta = newAtlas(key, path);
			ttr = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bta, activity, path, 0, 0, wnum, hnum);
			bta.load();
			tiledRegions.put(key, ttr);
		}
		return ttr;
	}

	/**
	 * The atlas is sized to the image, read from the file's header only.
	 */
	private BitmapTextureAtlas newAtlas(String key, String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Only width and height are read; no bitmap is kept. A missing asset becomes
		// IllegalArgumentException carrying the path.
		op.inJustDecodeBounds = true;
		try {
			InputStream is = activity.getAssets().open(path);
			BitmapFactory.decodeStream(is, null, op);
			is.close();
		} catch (IOException e) {
			throw new IllegalArgumentException(path, e);
		}
		// Exactly the image's size, so the region at (0,0) fills it.
		BitmapTextureAtlas bta = new BitmapTextureAtlas(activity.getTextureManager(), op.outWidth, op.outHeight, TextureOptions.BILINEAR);
		atlases.put(key, bta);
		return bta;
	}

	/**
	 * Unloads every atlas loaded here before the next scene is built. Fonts, music and sounds are
	 * not loaded here and stay.
	 */
	public void resetAllTexture() {
		// After this the maps are empty, so the next request reloads from assets. Regions handed
		// out earlier belong to unloaded atlases.
		for (BitmapTextureAtlas bta : atlases.values()) {
			bta.unload();
			bta.clearTextureAtlasSources();
		}
		atlases.clear();
		regions.clear();
		tiledRegions.clear();
	}

	/**
	 * Called on every pause. Nothing rebuilds the running scene after a resume, so its atlases
	 * are released only when the activity is finishing.
	 */
	public void resetAllTexturePause() {
		if (activity.isFinishing()) {
			resetAllTexture();
		}
	}
}
