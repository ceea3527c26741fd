/*
 * Rectangle hit tests. The first checks the scene's touch point against a sprite, and the other
 * two check overlap between a character sprite and another sprite using inset margins.
 */
package isy.ogn.memol.mld;

import org.andengine.entity.sprite.Sprite;

public class Col {

	static boolean hitcheck( KeyListenScene sc , Sprite s ){

		// For sprites on the scene, the camera offset is added to both sides of each comparison
		// and cancels out. For HUD children, it is subtracted from the point alone. For example, a
		// camera centre at (500, 240) tests a point at x 550 as x 450.
		float coffx = sc.mycam.getCenterX() - 400.0f;
		float tcoffx = coffx;
		float coffy = sc.mycam.getCenterY() - 240.0f;
		float tcoffy = coffy;
		POS p = sc.pos;
		if( sc.myhud != null ) for( int i = 0 ; i < sc.myhud.getChildCount() ; i++ ){
			if( sc.myhud.getChildByIndex( i ).equals( s ) ){	//:カメラの変化に影響を受けない
				coffx = 0.0f;
				tcoffx = -tcoffx;
				coffy = 0.0f;
				tcoffy = -tcoffy;
				break;
			}
		}

		if( p.x + tcoffx > s.getX() + coffx && p.x + tcoffx < s.getX() + s.getWidth() + coffx && p.y + tcoffy > s.getY() + coffy && p.y + tcoffy < s.getY() + s.getHeight() + coffy ){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Horizontally, the character's box is narrowed by 60 on each side. Vertically, only its foot
	 * line, from height minus 15 to height minus 14, must fall inside the other sprite.
	 */
	static boolean hinaUnder_hitcheck( Sprite hina , Sprite s ){
		int offset = 60;
		if( hina.getX() + hina.getWidth() - offset > s.getX() && hina.getX() + offset < s.getX() + s.getWidth() && hina.getY() + hina.getHeight() - 15 > s.getY() && hina.getY() + hina.getHeight() - 14 < s.getY() + s.getHeight() ){
			return true;
		} else {
			return false;
		}
	}

	static boolean hinaCenter_hitcheck( Sprite hina , Sprite s ){
		int offset = 40;
		if( hina.getX() + hina.getWidth() - offset > s.getX() && hina.getX() + offset < s.getX() + s.getWidth() && hina.getY() + hina.getHeight() - offset > s.getY() && hina.getY() + offset < s.getY() + s.getHeight() ){
			return true;
		} else {
			return false;
		}
	}

}
