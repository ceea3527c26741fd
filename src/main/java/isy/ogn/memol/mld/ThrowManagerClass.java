/*
 * Parses a string of up to three code-letter and number pairs into the parallel arrays kouka (a
 * code index from 0 to 4) and value. The field and battle variants use different code letters. For
 * example, "V10E5" gives kouka {0,1,-1} and value {10,5,-1}.
 */
package isy.ogn.memol.mld;

import android.util.Log;

// アイテムの呪文の管理クラス
public class ThrowManagerClass {
	
	/**
	 * Index i holds the i-th pair, and -1 marks a slot with no pair.
	 */
	int[]kouka=new int[3];
	int[]value=new int[3];

	public ThrowManagerClass() {
		for(int i=0;i<3;i++){
			kouka[i]=-1;
			value[i]=-1;
		}
	}
	public void checkAlls(String s){
		
		for(int i=0;i<3;i++){
			kouka[i]=-1;
			value[i]=-1;
		}
		
		// An empty string throws ArrayIndexOutOfBoundsException at cas[0]. A letter outside the
		// set leaves kouka at -1, but its number is still parsed.
		char[]cas=s.toCharArray();
		int ps=0;
		for(int i=0;i<3;i++){
			if(cas[ps]=='V')kouka[i]=0;
			else if(cas[ps]=='E')kouka[i]=1;
			else if(cas[ps]=='P')kouka[i]=2;
			else if(cas[ps]=='W')kouka[i]=3;
			else if(cas[ps]=='S')kouka[i]=4;
			String v="";
			ps++;
			// Collects every character up to the next code letter or the end of the string. If the
			// collected text is not a number, Integer.valueOf throws NumberFormatException.
			while(ps!=cas.length&&cas[ps]!='V'&&cas[ps]!='E'&&cas[ps]!='P'&&cas[ps]!='W'&&cas[ps]!='S'){
				v+=cas[ps++];
			}
			value[i]=Integer.valueOf(v);
			// Stops once the whole string is read, so fewer than three pairs leave the later slots
			// at -1.
			if(ps==cas.length)break;
		}
		//test
		for(int i=0;i<3;i++){
			Log.d("test","k:"+kouka[i]+" v:"+value[i]);
		}
		
		
		
	}
	// VEPWS違いに注意
	public void checkAlls_battle(String s){
		
		for(int i=0;i<3;i++){
			kouka[i]=-1;
			value[i]=-1;
		}
		
		char[]cas=s.toCharArray();
		int ps=0;
		for(int i=0;i<3;i++){
			// The battle codes D, H, P, L and S map to 0 through 4.
			if(cas[ps]=='D')kouka[i]=0;
			else if(cas[ps]=='H')kouka[i]=1;
			else if(cas[ps]=='P')kouka[i]=2;
			else if(cas[ps]=='L')kouka[i]=3;
			else if(cas[ps]=='S')kouka[i]=4;
			String v="";
			ps++;
			while(ps!=cas.length&&cas[ps]!='D'&&cas[ps]!='H'&&cas[ps]!='P'&&cas[ps]!='L'&&cas[ps]!='S'){
				v+=cas[ps++];
			}
			value[i]=Integer.valueOf(v);
			if(ps==cas.length)break;
		}
		//test
		for(int i=0;i<3;i++){
			Log.d("test","k:"+kouka[i]+" v:"+value[i]);
		}
		
		
		
	}
}
