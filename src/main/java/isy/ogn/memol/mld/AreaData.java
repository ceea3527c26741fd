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

	public AreaData( int areaname , MultiSceneActivity ma ){

		String filename = "";
		// Only area codes 100 and 0 to 3 map to a file; any other code leaves the name empty and
		// asks for "data/.csv".
		if( areaname == 100 ) filename = "area_tuto";
		else if( areaname == 0 ) filename = "area_forest";
		else if( areaname == 1 ) filename = "area_river";
		else if( areaname == 2 ) filename = "area_cave";
		else if( areaname == 3 ) filename = "area_iseki";

		// Sizing comes from the line counter; readCSV skips one header line, so the sizes match
		// only if that counter also leaves the header out.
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
			int fn = 0;
			int cc = 0;
			for(;;){
				lineStr = br.readLine();
				if( lineStr == null) break;
				// The first line is a header and is skipped.
				if( flag == true ){ flag = false; continue; }

				st = new StringTokenizer(lineStr, ",");
				fn = Integer.parseInt( st.nextToken() );
				// Only the first comma field is used, as the floor number; a non-numeric field
				// throws NumberFormatException, which the IOException catch does not handle.
				fd[ cc ] = new FloorData( fn );
				cc++;

			}

			br.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
