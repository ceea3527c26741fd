/*
 * Stores a single floor width, fixed at construction.
 */
package isy.ogn.memol.mld;

public class FloorData {

	public int width;
	
	
    public FloorData(int w){
    	this.width=w;
	}
    
}
