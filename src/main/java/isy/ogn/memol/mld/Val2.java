/*
 * A mutable pair of int values, both zero by default.
 */
package isy.ogn.memol.mld;

public class Val2 {
	public int a=0;
	public int b=0;
	
	public Val2(){}
	public Val2(int p1,int p2){a=p1;b=p2;}
}
