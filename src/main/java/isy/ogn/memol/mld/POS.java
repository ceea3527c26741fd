package isy.ogn.memol.mld;

/**
 * Two-float position holder; its fields and constructor are package-private.
 */
public class POS {
	float x,y;

	POS(float tx,float ty){
		x=tx;y=ty;
	}
}
