/*
 * Loads one image asset into its own square texture atlas and wraps it in a Sprite placed at the
 * origin. release later detaches and disposes of the sprite and frees that atlas. Only one atlas
 * is held at a time, so each getSprite should be matched by one release before the next call.
 * isLoaded reports whether an atlas is still held.
 */
package isy.ogn.memol.mld;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

public class TemporarySpriteClass {
	private MultiSceneActivity activity;
	private BitmapTextureAtlas bta;
	private TextureRegion tr;
	public TemporarySpriteClass(MultiSceneActivity ac){
		activity=ac;
		
	}
	public Sprite getSprite(int size,String filename){
		// size sets both the width and the height, so the image must fit in size by size pixels.
		bta=new BitmapTextureAtlas(activity.getTextureManager(),size,size,TextureOptions.BILINEAR);
		tr=BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta,activity,filename,0,0);
		bta.load();
		return new Sprite(0,0,tr,activity.getVertexBufferObjectManager());
	}
	public void release(KeyListenScene ks,Sprite sp){
		ks.detachChild(sp);
		sp.dispose();
		// release needs an earlier getSprite; with bta already null, this line throws
		// NullPointerException.
		bta.unload();
		bta.clearTextureAtlasSources();
		bta=null;
		tr=null;
	}
	public void release(HUD hud,Sprite sp){
		hud.detachChild(sp);
		sp.dispose();
		bta.unload();
		bta.clearTextureAtlasSources();
		bta=null;
		tr=null;
	}
	public boolean isLoaded(){
		return (bta!=null);
	}

}
