/*
 * Splits a food effect tag into up to three kind/value pairs, stored in kouka and value. The
 * letters V, E, P, W, S, G and D map to codes 0 to 6, and unused slots keep -1.
 */
package isy.ogn.memol.mld;

import android.util.Log;

public class EatManageClass {

	int[]			kouka = new int[3];
	int[]			value = new int[3];
	
	public EatManageClass(){
		for( int i = 0 ; i < 3 ; i++ ){
			kouka[i] = -1;
			value[i] = -1;
		}
	}
	

	// VからDまで分離
	public void checkAlls( String tag ){

		for( int i = 0 ; i < 3 ; i++ ) {
			kouka[i] = -1;
			value[i] = -1;
		}

		char[] ca = tag.toCharArray();		
		int p = 0;
		for( int k = 0 ; k < 3 ; k++ ){
		if( ca[p] == 'V' ) kouka[k] = 0;
			else if( ca[p] == 'E' ) kouka[k] = 1;
			else if( ca[p] == 'P' ) kouka[k] = 2;
			else if( ca[p] == 'W' ) kouka[k] = 3;
			else if( ca[p] == 'S' ) kouka[k] = 4;
			else if( ca[p] == 'G' ) kouka[k] = 5;
			else if( ca[p] == 'D' ) kouka[k] = 6;
			String s = "";
			for(;;){
				p++;
				if( p == ca.length ) break;
				if( ca[p] == 'V' || ca[p] == 'E' || ca[p] == 'P' || ca[p] == 'W' || ca[p] == 'S' || ca[p] == 'G' || ca[p] == 'D' ) break;
				s = s + ca[p];
			}
			// The characters between two letters become the value, and a fourth letter or any
			// later one is never read.
			value[k] = Integer.valueOf( s );
			if( p == ca.length ) break;
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			Log.d("test" , "k:" + kouka[i] + " v:" + value[i] );
		}
	}
	

}
