/*
 * One monster on a floor, with a float x. set takes an int x and marks it active; reset clears it
 * and sets the floor to -1.
 */
package isy.ogn.memol.mld;

public class FieldMonsterClass {

	public float x = 0.0f;
	public int num = 0;
	public boolean	flag = false;
	public int		onFloor = -1;

	public FieldMonsterClass(){
		reset();
	}

	public void reset(){
		x = 0.0f;
		num = 0;
		flag = false;
		onFloor = -1;
	}

	public void set( int px , int pn , int pf ){
		x = px;
		num = pn;
		onFloor =pf;
		flag = true;
	}

}
