/*
 * A mutable pair of float values, both zero by default.
 */
package isy.ogn.memol.mld;

public class Val2F {
	public float a=0;
	public float b=0;
	public Val2F(){}
	public Val2F(float p1,float p2){a=p1;b=p2;}
}
