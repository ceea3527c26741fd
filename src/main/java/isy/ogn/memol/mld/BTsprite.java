/*
 * A static sprite used as a button, with the same press animation and press/release pairing as the
 * animated button. checkTouch needs full alpha and records the sprite in the scene's lastbt, and
 * checkRelease compares against that field.
 */
package isy.ogn.memol.mld;

import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;

public class BTsprite extends Sprite {

	private KeyListenScene scene;

	public BTsprite(float pX, float pY, ITextureRegion pTextureRegion, KeyListenScene psc) {
		super(pX, pY, pTextureRegion, psc.getBaseActivity().getVertexBufferObjectManager() );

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


	public boolean checkOneTouch(){
		if( Col.hitcheck( scene , this ) && isVisible() == true ){
			touch();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Alpha must be exactly 1.0, so a faded button rejects presses.
	 */
	public boolean checkTouch(){
		if( Col.hitcheck( scene , this ) && isVisible() == true && getAlpha() == 1.0f ){
			touch();
			scene.lastbt = this;
			return true;
		} else {
			return false;
		}
	}
	public boolean checkRelease(){
		if( Col.hitcheck( scene , this ) && scene.lastbt == this ){
			return true;
		} else {
			return false;
		}
	}

}
