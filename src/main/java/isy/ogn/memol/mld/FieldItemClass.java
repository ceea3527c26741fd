/*
 * One item placed on a floor. set stores its x, number and floor and marks it active; reset clears
 * it and sets the floor to -1.
 */
package isy.ogn.memol.mld;

public class FieldItemClass {

	public int x = 0;
	public int num = 0;
	public boolean	flag = false;
	public int		onFloor = -1;

	public FieldItemClass(){
		reset();
	}

	public void reset(){
		x = 0;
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
