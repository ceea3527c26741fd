package isy.ogn.memol.mld;

/**
 * Package-private two-float position holder.
 */
public class POS {
	float x,y;

	POS(float tx,float ty){
		x=tx;y=ty;
	}
}
