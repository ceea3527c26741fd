/*
 * Pairs a texture region with a number and a string; -1, "" and null mark it unset.
 */
package isy.ogn.memol.mld;

import org.andengine.opengl.texture.region.TextureRegion;

public class MyTextureRegion {
	public int num;
	public String s;
	public TextureRegion tr;
	public MyTextureRegion(){
		this.num = -1;
		this.s = "";
		this.tr = null;
	}
}
