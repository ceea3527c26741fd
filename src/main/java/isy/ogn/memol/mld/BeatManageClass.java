/*
 * Splits an effect tag into up to three kind/value pairs, stored in kouka and value, which callers
 * read after each parse. Both parsers clear every slot to -1 first, so slots the tag does not fill
 * stay -1.
 */
package isy.ogn.memol.mld;

import android.util.Log;

public class BeatManageClass {

	int[]			kouka = new int[3];
	int[]			value = new int[3];
	
	public BeatManageClass(){
		for( int i = 0 ; i < 3 ; i++ ){
			kouka[i] = -1;
			value[i] = -1;
		}
	}
	

	// VからRの分離 フィールド使用
	public void checkAlls( String tag ){

		for( int i = 0 ; i < 3 ; i++ ) {
			kouka[i] = -1;
			value[i] = -1;
		}

		char[] ca = tag.toCharArray();
		int p = 0;
		// Each pass maps the letter at p to a kind code, then gathers the characters up to the
		// next known letter as the value. For example "V10E5" gives kind 0 with value 10 and kind
		// 1 with value 5, and the third slot stays -1.
		for( int k = 0 ; k < 3 ; k++ ){
			if( ca[p] == 'V' ) kouka[k] = 0;
			else if( ca[p] == 'E' ) kouka[k] = 1;
			else if( ca[p] == 'P' ) kouka[k] = 2;
			else if( ca[p] == 'R' ) kouka[k] = 3;
			String s = "";
			for(;;){
				p++;
				if( p == ca.length ) break;
				if( ca[p] == 'V' || ca[p] == 'E' || ca[p] == 'P' || ca[p] == 'R' ) break;
				s = s + ca[p];
			}
			value[k] = Integer.valueOf( s );
			// The loop stops at the end of the tag, and a tag with more than three letters is read
			// only to its third pair.
			if( p == ca.length ) break;
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			Log.d("test" , "k:" + kouka[i] + " v:" + value[i] );
		}
	}

	// VからSの分離  戦闘時
	public void checkAlls_battle( String tag ){
		for( int i = 0 ; i < 3 ; i++ ) {
			kouka[i] = -1;
			value[i] = -1;
		}

		char[] ca = tag.toCharArray();
		int p = 0;
		// Same scan as checkAlls, but the letters V, E, L, F and S map to codes 0 to 4.
		for( int k = 0 ; k < 3 ; k++ ){
			if( ca[p] == 'V' ) kouka[k] = 0;
			else if( ca[p] == 'E' ) kouka[k] = 1;
			else if( ca[p] == 'L' ) kouka[k] = 2;
			else if( ca[p] == 'F' ) kouka[k] = 3;
			else if( ca[p] == 'S' ) kouka[k] = 4;
			String s = "";
			for(;;){
				p++;
				if( p == ca.length ) break;
				if( ca[p] == 'V' || ca[p] == 'E' || ca[p] == 'L' || ca[p] == 'F' || ca[p] == 'S' ) break;
				s = s + ca[p];
			}
			value[k] = Integer.valueOf( s );
			if( p == ca.length ) break;
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			Log.d("test" , "k:" + kouka[i] + " v:" + value[i] );
		}

	}

	

}
