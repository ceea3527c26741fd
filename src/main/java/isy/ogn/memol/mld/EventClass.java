/*
 * Shows tutorial and message text in a window on the scene's HUD, one page at a time. The
 * constructor loads the CSV text sets chosen by NUMTYPE and prepares their glyphs in the UI font.
 * set attaches the window and shows a page of one set. myTouchEvent moves to the next page on each
 * touch once the skip marker has appeared, and detaches everything after the last page. phase
 * gates touches, and ecount, the current page, is set back to 0 only by det.
 */
package isy.ogn.memol.mld;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class EventClass {

	private enum PHASE {
		NONE,
		MAIN,
		MENU,
		CHECKING
	};

	private final String	folderName = "ui";

	private KeyListenScene 	sc;
	private HUD 			hud;
	public Sprite 			sp_skip;
	private Sprite 			window_doc;
	private Text 			text_doc;

	private int				ZTAG_BASE;
	private int 			ecount;
	private MultiSceneActivity ma;
	private GameData		gd;
	private PlayerData		pd;
	
	/**
	 * Indexed by set number: normal sets are 0 to 10 and error sets are 0 to 5. This constructor
	 * fills the s arrays only of the slots chosen by NUMTYPE.
	 */
	private TextClass[]		textClips = new TextClass[10+1];
	private TextClass[]		errorTextClips = new TextClass[5+1];
	
	private int				selnum;
	private boolean			isError;

	private PHASE			phase = PHASE.NONE;


	/**
	 * ZTAG is the base z-index. The window, text and skip marker take ZTAG, ZTAG+1 and ZTAG+2, so
	 * the text is drawn over the window and the marker over both.
	 */
	public EventClass( KeyListenScene psc , int ZTAG , int NUMTYPE ){
		pd = psc.pd;
		gd = psc.gd;
		sc = psc;
		ma = psc.ma;
		hud = sc.myhud;
		ZTAG_BASE = ZTAG;

		window_doc = sc.getsp( "battle" , "window_battle" );
		window_doc.setPosition( 30.0f, 350.0f);
		window_doc.setZIndex( ZTAG_BASE + 0 );

		text_doc = sc.getTEXT_L( gd.font_ui , 200 );
		text_doc.setPosition( window_doc.getX() + 20.0f, window_doc.getY() + 10.0f );
		text_doc.setZIndex( ZTAG_BASE + 1 );

		sp_skip = sc.getsp( folderName , "skip" );
		// Places the marker in the window's bottom-right corner. It spins without end but stays
		// hidden until setInterval shows it.
		sp_skip.setPosition( window_doc.getX() + window_doc.getWidth() - sp_skip.getWidth(), window_doc.getY() + window_doc.getHeight() - sp_skip.getHeight() );
		sp_skip.registerEntityModifier( new LoopEntityModifier( new RotationModifier( 2.0f, 0.0f, 360.0f ) ) );
		sp_skip.setVisible( false );
		sp_skip.setZIndex( ZTAG_BASE + 2 );

		for( int i = 0 ; i < textClips.length ; i++ ) textClips[i] = new TextClass();
		for( int i = 0 ; i < errorTextClips.length ; i++ ) errorTextClips[i] = new TextClass();

		// タイプ別に準備
		if( NUMTYPE == 0 ){
			// NUMTYPE 0 loads sets 0 to 6 and 8 plus error sets 0, 1, 2 and 4. NUMTYPE 1 loads set
			// 7, and 2 loads set 9 and error set 3. Any other value loads set 10 and the ending
			// text as error set 5.
			for( int i = 0 ; i < 7 ; i++ ){
				String filename = "tuto/tuto" + i;
				// The array is sized from the file's line count first, because readCSVtext writes
				// into the array it is given. prepareLetters then builds the glyphs for every page
				// in advance.
				textClips[i].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , textClips[i].s );
				for( int j = 0 ; j < textClips[i].s.length ; j++ ) gd.font_ui.prepareLetters( textClips[i].s[j].toCharArray() );
			}
			{
				String filename = "tuto/tuto8";
				textClips[8].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , textClips[8].s );
				for( int j = 0 ; j < textClips[8].s.length ; j++ ) gd.font_ui.prepareLetters( textClips[8].s[j].toCharArray() );
			}

			for( int i = 0 ; i < 3 ; i++ ){
				String filename = "tuto/tutoE" + i;
				errorTextClips[i].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , errorTextClips[i].s );
				for( int j = 0 ; j < errorTextClips[i].s.length ; j++ ) gd.font_ui.prepareLetters( errorTextClips[i].s[j].toCharArray() );
			}
			{
				String filename = "tuto/tutoE4";
				errorTextClips[4].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , errorTextClips[4].s );
				for( int j = 0 ; j < errorTextClips[4].s.length ; j++ ) gd.font_ui.prepareLetters( errorTextClips[4].s[j].toCharArray() );
			}
		} else if( NUMTYPE == 1 ){
			{
				String filename = "tuto/tuto7";
				textClips[7].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , textClips[7].s );
				for( int j = 0 ; j < textClips[7].s.length ; j++ ) gd.font_ui.prepareLetters( textClips[7].s[j].toCharArray() );
			}
		} else if( NUMTYPE == 2 ){
			{
				String filename = "tuto/tuto9";
				textClips[9].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , textClips[9].s );
				for( int j = 0 ; j < textClips[9].s.length ; j++ ) gd.font_ui.prepareLetters( textClips[9].s[j].toCharArray() );
			}
			{
				String filename = "tuto/tutoE3";
				errorTextClips[3].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , errorTextClips[3].s );
				for( int j = 0 ; j < errorTextClips[3].s.length ; j++ ) gd.font_ui.prepareLetters( errorTextClips[3].s[j].toCharArray() );
			}
		} else {
			{
				String filename = "tuto/tuto10";
				textClips[10].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , textClips[10].s );
				for( int j = 0 ; j < textClips[10].s.length ; j++ ) gd.font_ui.prepareLetters( textClips[10].s[j].toCharArray() );
			}
			{
				String filename = "tuto/ending";
				errorTextClips[5].s = new String[ ReadCSVclass.readCSVsLines( ma , filename ) ];
				readCSVtext( ma , filename , errorTextClips[5].s );
				for( int j = 0 ; j < errorTextClips[5].s.length ; j++ ) gd.font_ui.prepareLetters( errorTextClips[5].s[j].toCharArray() );
			}
		}


	}

	/**
	 * Shows page ecount, which set does not reset. ecount starts at 0 and det sets it back to 0,
	 * so each set after det opens at the first page.
	 */
	public void set( int num , boolean isErr ){
		phase = PHASE.MAIN;
		selnum = num;
		isError = isErr;
		hud.attachChild( window_doc );
		hud.attachChild( text_doc );
		hud.attachChild( sp_skip );
		// Hidden again so that the first page cannot be skipped before the 0.3 second delay shows
		// the marker.
		sp_skip.setVisible( false );
		setText();
	}

	public void det(){
		phase = PHASE.NONE;
		ecount = 0;
		hud.detachChild( window_doc );
		hud.detachChild( text_doc );
		hud.detachChild( sp_skip );
	}

	/**
	 * isError chooses whether the page comes from errorTextClips or textClips. Each page change
	 * restarts the delay before the marker can be touched.
	 */
	public void setText(){
		if( isError ) text_doc.setText( errorTextClips[selnum].s[ecount] );
		else text_doc.setText( textClips[selnum].s[ecount] );
		setInterval();

	}

	// skipの表示のための遅延
	public void setInterval(){
		// A one-shot timer: after 0.3 seconds it shows the marker and then unregisters itself from
		// the scene.
		sc.registerUpdateHandler(new TimerHandler( 0.3f, new ITimerCallback() {
			@Override
			public void onTimePassed( final TimerHandler pTimerHandler) {
				sp_skip.setVisible( true );
				sc.unregisterUpdateHandler( pTimerHandler );
			}
		} ) );
	}

	// テキストメインイベント
	// 戻り値　0:表示終了　1〜3:特定のページに到達　-1:それ以外
	public int myTouchEvent( TouchEvent pte ){
		// Only ACTION_DOWN counts, and only in MAIN with the marker visible, so touches during the
		// delay or after det are ignored.
		if( pte.getAction() == TouchEvent.ACTION_DOWN ){
			if( phase == PHASE.MAIN && sp_skip.isVisible() == true ) {
				ecount++;
				if( isError == false ){
					// Past the last page, the window is detached and 0 is returned. For example, a
					// four-page set returns 0 on the fourth touch, when ecount reaches 4.
					if( ecount >= textClips[selnum].s.length ){
						det();
						return 0;
					}
					sp_skip.setVisible( false );
					setText();
					// These tell the caller that a certain page has just been shown while the
					// window stays open: set 1 page 2 returns 1, set 5 page 6 returns 2, and set 9
					// page 3 returns 3.
					if( selnum == 1 && ecount == 2 ) return 1;
					else if( selnum == 5 && ecount == 6 ) return 2;
					else if( selnum == 9 && ecount == 3 ) return 3;
				} else {
					// Error sets move through their pages the same way but never return 1 to 3.
					if( ecount >= errorTextClips[selnum].s.length ){
						det();
						return 0;
					}
					sp_skip.setVisible( false );
					setText();
				}

			}

		} else if( pte.getAction() == TouchEvent.ACTION_UP ){
		} else if( pte.getAction() == TouchEvent.ACTION_MOVE ){
		} else {
		}	
		return -1;
	}


	public void readCSVtext( MultiSceneActivity ma , String filename , String[] ev ){
		AssetManager as = ma.getResources().getAssets();

		InputStream is = null;
		BufferedReader br = null; // テキスト用ストリーム

		try {
			is = as.open( "data/" + filename + ".csv" );
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String lineStr = "";
			StringTokenizer st;
			boolean flag = true;
			int lcount = 0;
			for(;;){
				lineStr = br.readLine();
				if( lineStr == null) break;
				if( flag == true ){ flag = false; continue; }

				st = new StringTokenizer(lineStr, ",");
				ev[ lcount ] = st.nextToken();
				ev[ lcount ] = ev[ lcount ].replaceAll("@n", "\n");

				lcount++;
			}

			br.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
