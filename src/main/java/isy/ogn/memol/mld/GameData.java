/*
 * Loads shared resources once: six fonts, the item and monster tables from CSV assets, and the
 * eat, beat and throw managers. The public flags carry state between screens and all start false.
 * Each table array is sized from a line count before its loader fills it, so that order must hold.
 * getVolume turns a volume level into a playback gain.
 */
package isy.ogn.memol.mld;

import android.content.res.AssetManager;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class GameData {
	public boolean forceReturn;//錬金画面⇒ピック画面への帰還フラグ
	public boolean backZukan;//戦闘からの復帰画面が図鑑画面か否かのフラグ

	public boolean battleend;//強制戦闘フェーズからの移行フラグ
	public boolean loaded_texthome;
	
	public Font font_22,font_24,font_30,font_ui,font_ui_mid,font_dp;
	public int itemMax;
	public ItemBaseData ibd[];
	public int monsterMax;
	public MonsterBaseData mbd[];
	public int com_cur;
	public EatManageClass emc;
    public BeatManageClass bmc;
    public ThrowManagerClass tmc;
    
	public AreaData ad;
	
	public GameData(MultiSceneActivity ma) {
		this.forceReturn=false;
		this.backZukan=false;
		this.battleend=false;
		this.loaded_texthome=false;
		// Each font gets its own 1024×1024 atlas and is loaded at once; the stroked size-50 font
		// below uses a 512×512 atlas.
		final ITexture FontTexture22 = new BitmapTextureAtlas(ma.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		this.font_22=FontFactory.createFromAsset(ma.getFontManager(), FontTexture22, ma.getAssets(), "font/nikumaru.otf",22f, true, Color.WHITE);
		this.font_22.load();
		final ITexture FontTexture24 = new BitmapTextureAtlas(ma.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		this.font_24=FontFactory.createFromAsset(ma.getFontManager(), FontTexture24, ma.getAssets(), "font/nikumaru.otf",24f, true, Color.WHITE);
		this.font_24.load();
		final ITexture FontTexture30 = new BitmapTextureAtlas(ma.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		this.font_30=FontFactory.createFromAsset(ma.getFontManager(), FontTexture30, ma.getAssets(), "font/nikumaru.otf",30f, true, Color.WHITE);
		this.font_30.load();
		final ITexture ft_ui = new BitmapTextureAtlas(ma.getTextureManager(),1024,1024  ,TextureOptions.BILINEAR);
		this.font_ui = FontFactory.createFromAsset(ma.getFontManager(), ft_ui, ma.getAssets(),
							"font/cinecaption.TTF", 22f, true, Color.WHITE);
		this.font_ui.load();
		final ITexture ft_ui_mid = new BitmapTextureAtlas(ma.getTextureManager(),1024,1024  ,TextureOptions.BILINEAR);
		this.font_ui_mid = FontFactory.createFromAsset(ma.getFontManager(), ft_ui_mid, ma.getAssets(),
				"font/cinecaption.TTF", 26f, true, Color.WHITE);
		this.font_ui_mid.load();
		final ITexture FontTextureS = new BitmapTextureAtlas(ma.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.font_dp=FontFactory.createStrokeFromAsset(ma.getFontManager(), FontTextureS, ma.getAssets(), "font/nikumaru.otf",50,true,Color.BLACK,1,Color.WHITE);
		this.font_dp.load();
		
		// The count from readCSVsLines sizes each array. It must be at least the number of data
		// rows the matching loader reads, or the loader's write past the end throws.
		this.itemMax=ReadCSVclass.readCSVsLines(ma, "itemdata");
		this.ibd=new ItemBaseData[itemMax];
		readCSVItem(ma,"itemdata");
		this.monsterMax=ReadCSVclass.readCSVsLines(ma, "monsterdata");
		this.mbd=new MonsterBaseData[monsterMax];
		readCSVMonster(ma,"monsterdata");
		com_cur=0;
		emc=new EatManageClass();
		bmc=new BeatManageClass();
		tmc=new ThrowManagerClass();
	}
	
	/**
	 * Skips the header row and fills ibd from index 0, one ItemBaseData per line. Each row needs
	 * 16 comma-separated fields in constructor order. StringTokenizer drops empty fields, so a
	 * blank cell shifts later columns, and a short row throws NoSuchElementException. Only
	 * IOException is caught; it is printed and the array stays partly filled.
	 */
	public void readCSVItem(MultiSceneActivity ma,String filename){
		AssetManager am = ma.getResources().getAssets();
		try {
			// Opens data/<filename>.csv from the app's assets and decodes it as UTF-8.
			InputStream is = am.open("data/" + filename + ".csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s = null;
			boolean firstLine = true;
			int cc=0;
			while ((s = br.readLine()) != null) {
				if (firstLine == true) {
					firstLine = false;
				} else {
					StringTokenizer st = new StringTokenizer(s, ",");
					String pname=st.nextToken();
					int pmtp=Integer.valueOf(st.nextToken());
					int pw=Integer.valueOf(st.nextToken());
					String peat_kouka=st.nextToken();
					String ptxt_eat=st.nextToken();
					int pnbp=Integer.valueOf(st.nextToken());
					int pob=Integer.valueOf(st.nextToken());
					String pbeat_kouka=st.nextToken();
					String pbeat_battleKouka=st.nextToken();
					String ptxt_beat=st.nextToken();
					int pntp=Integer.valueOf(st.nextToken());
					int pot=Integer.valueOf(st.nextToken());
					String pthrow_kouka=st.nextToken();
					String pthrow_battleKouka=st.nextToken();
					String ptxt_throw=st.nextToken();
					String ktext=st.nextToken();
					ibd[cc]=new ItemBaseData(pname,pmtp,pw,peat_kouka,ptxt_eat,pnbp,pob,pbeat_kouka,pbeat_battleKouka,ptxt_beat
							,pntp,pot,pthrow_kouka,pthrow_battleKouka,ptxt_throw,ktext);
					cc++;
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same header-skipping loop: each row is a name then five integers, and the last
	 * three go into a drop array stored with the entry in mbd.
	 */
	public void readCSVMonster(MultiSceneActivity ma,String filename){
		AssetManager am = ma.getResources().getAssets();
		try {
			InputStream is = am.open("data/" + filename + ".csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s = null;
			boolean firstLine = true;
			int cc=0;
			while ((s = br.readLine()) != null) {
				if (firstLine == true) {
					firstLine = false;
				} else {
					StringTokenizer st = new StringTokenizer(s, ",");
					String sname=st.nextToken();
					int php=Integer.parseInt(st.nextToken());
					int patk=Integer.parseInt(st.nextToken());
					int[] pdrop=new int[3];
					pdrop[0]=Integer.parseInt(st.nextToken());
					pdrop[1]=Integer.parseInt(st.nextToken());
					pdrop[2]=Integer.parseInt(st.nextToken());
					mbd[cc]=new MonsterBaseData(sname,php,patk,pdrop);
					cc++;
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads data/data.csv with the same header skip: the first field of each row is passed over,
	 * then two ints, a long and an int are parsed.
	 */
	public void readCSV(MultiSceneActivity ma){
		AssetManager am = ma.getResources().getAssets();
		try {
			InputStream is = am.open("data/data.csv");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s = null;
			boolean firstLine = true;
			int cc=0;
			while ((s = br.readLine()) != null) {
				if (firstLine == true) {
					firstLine = false;
				} else {
					StringTokenizer st = new StringTokenizer(s, ",");
					st.nextToken();
					int range[]=new int[2];
					range[0]=Integer.parseInt(st.nextToken());
					range[1]=Integer.parseInt(st.nextToken());
					long val=Long.parseLong(st.nextToken());
					int hp=Integer.parseInt(st.nextToken());
					cc++;
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	//ボリューム 0->0.0f 1->0.3f 2->0.6f 3->1.0f
	public float getVolume(int vol){
		// Any level other than 0, 1 or 2, including negatives, falls to the else branch and gives
		// 1.0.
		float volume=0;
		if(vol==0){
			volume=0f;
		}else if(vol==1){
			volume=0.3f;
		}else if(vol==2){
			volume=0.6f;
		}else{
			volume=1f;
		}
		return volume;
	}
}
