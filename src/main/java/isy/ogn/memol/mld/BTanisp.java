/*
 * An animated sprite used as a button. A press plays a 0.2 second scale from 0.8 to 1.0. The
 * scene's lastbt field links a press to its release, so only the button that accepted the press
 * can report a release.
 */
package isy.ogn.memol.mld;

import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class BTanisp extends AnimatedSprite {

	private KeyListenScene scene;

	public BTanisp(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, KeyListenScene psc) {
		super(pX, pY, pTiledTextureRegion, psc.getBaseActivity().getVertexBufferObjectManager() );

		scene = psc;
	}

	public void touch(){
		clearEntityModifiers();
		registerEntityModifier( new ScaleModifier( 0.2f , 0.8f , 1.0f ) );	
	}
	public void scReset(){
		clearEntityModifiers();
		setScale( 1.0f );	
	}


	/**
	 * Unlike checkTouch, this ignores alpha and leaves lastbt unset, so this press alone never
	 * makes checkRelease pass.
	 */
	public boolean checkOneTouch(){
		if( Col.hitcheck( scene , this ) && isVisible() == true ){
			touch();
			return true;
		} else {
			return false;
		}
	}
	public boolean checkTouch(){
		if( Col.hitcheck( scene , this ) && isVisible() == true && getAlpha() == 1.0f ){
			touch();
			scene.lastbt = this;
			return true;
		} else {
			return false;
		}
	}
	/**
	 * True only if the touch point is over this sprite and this sprite was the last one whose
	 * checkTouch succeeded.
	 */
	public boolean checkRelease(){
		if( Col.hitcheck( scene , this ) && scene.lastbt == this ){
			return true;
		} else {
			return false;
		}
	}

}
