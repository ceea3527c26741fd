/*
 * Counts the data rows of a UTF-8 CSV asset under data/, skipping the first line as a header. On
 * an IOException it prints the stack trace and returns the rows counted so far, or 0 if opening
 * failed.
 */
package isy.ogn.memol.mld;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadCSVclass {
	public static int readCSVsLines(MultiSceneActivity ma, String fname){	//返り値としてCSVの行数を格納(先頭行を除く)
		int result = 0;

		AssetManager ass = ma.getResources().getAssets();
		//ここでロード
		try{
			InputStream is = ass.open("data/" + fname + ".csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			boolean fl = true;
			try{
				while((line=br.readLine())!=null){
					if(fl){
						fl = false;
						continue;
					}
					result++;
				}
			}finally{
				// The finally block closes the reader even when readLine throws.
				br.close();
			}
		}catch(IOException e){e.printStackTrace();}
		return result;
	}
}
