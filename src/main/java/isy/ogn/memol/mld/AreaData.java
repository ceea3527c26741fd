package isy.ogn.memol.mld;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Loads one area's floor list from its CSV asset; the array size is fixed before the rows are
 * read.
 */
public class AreaData {

	public int					floorMax;
	public FloorData[] 			fd;

	public AreaData( int area , MultiSceneActivity ma ){

		String filename = "";
		// Only area codes 100 and 0 to 3 map to a file; any other code leaves the name empty and
		// asks for "data/.csv".
		if( area == 100 ) filename = "area_tuto";
		else if( area == 0 ) filename = "area_forest";
		else if( area == 1 ) filename = "area_river";
		else if( area == 2 ) filename = "area_cave";
		else if( area == 3 ) filename = "area_iseki";

		// The line counter leaves out the header line, as readCSV does, so floorMax is the number
		// of floors readCSV fills.
		floorMax = ReadCSVclass.readCSVsLines( ma , filename );
		fd = new FloorData[ floorMax ];

		readCSV( ma , filename );
	}


	public void readCSV( MultiSceneActivity ma , String filename ){
		AssetManager as = ma.getResources().getAssets();

		InputStream is = null;
		BufferedReader br = null; // テキスト用ストリーム

		try {
			is = as.open( "data/" + filename + ".csv" );
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String lineStr = "";
			StringTokenizer st;
			boolean flag = true;
			int width = 0;
			int cc = 0;
			for(;;){
				lineStr = br.readLine();
				if( lineStr == null) break;
				// The first line is a header and is skipped.
				if( flag == true ){ flag = false; continue; }

				st = new StringTokenizer(lineStr, ",");
				width = Integer.parseInt( st.nextToken() );
				// Only the first comma field is used, as the floor width; a non-numeric field
				// throws NumberFormatException, which the IOException catch does not handle.
				fd[ cc ] = new FloorData( width );
				cc++;

			}

			br.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
