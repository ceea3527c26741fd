/*
 * Saves and restores the player's progress in an app-private Android SharedPreferences store named
 * "shared_preference_1.0", through one lazily created instance. The constructor opens the store
 * and one Editor, and every method shares them. Each save_ method writes its section's keys and
 * then calls commit, which writes to storage before returning. Each load_ method copies those keys
 * back into the PlayerData fields and falls back to fixed defaults when a key is absent. Array
 * sections build keys from a prefix plus the index, so the keys read back depend on the array
 * lengths at load time. getInstance must run before any other call.
 */
package isy.ogn.memol.mld;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	/**
	 * Created on the first getInstance call and returned on every later call; the context passed
	 * on later calls is ignored.
	 */
	static private SPUtil instance;
	/**
	 * Static and set only in the constructor, so all save and load calls share one store and one
	 * Editor.
	 */
	static private SharedPreferences settings;
    static private SharedPreferences.Editor editor;
	
	int dummy=0;
	/**
	 * SPUtilクラスのインスタンスを取得する
	 * @param context コンテキスト
	 * @return SPUtilクラスのインスタンス
	 */
	public static synchronized SPUtil getInstance(Context context) {
		// The method is synchronized, so two threads cannot both see null here and build two
		// instances.
		if(instance == null) {
			instance = new SPUtil(context);
		}
		return instance;
	}
	/**
	 * コンストラクタ
	 * @param cx コンテキスト
	 */
	private SPUtil(Context cx) {
		// MODE_PRIVATE keeps the file readable only by this app.
		settings = cx.getSharedPreferences("shared_preference_1.0",Context.MODE_PRIVATE);
	    editor = settings.edit();
	}
	public void load(){
		
	}
	// 保存
	public void save(){
		editor.putInt("hs",dummy);
		editor.commit();
	}
	/**
	 * Every section commits on its own, so this writes to storage ten times. If the process stops
	 * midway, the sections already committed keep their new values and the rest keep their old
	 * ones.
	 */
	public void save_all(PlayerData pd,GameData gd){
		save_base(pd);
		save_item_pocket(pd);
		save_item_souko(pd);
		save_memolStatus(pd);
		save_memo(pd);
		save_zukan(pd);
		save_sleep(pd);
		save_field(pd);
		save_intadc(pd);
			save_volume(pd);
		}
	/**
	 * Runs the sections in the same order as save_all. On a first run with nothing stored, the
	 * defaults give vit 50, eng 30, powBase 10, haveitemMax 6 and both volumes 3.
	 */
	public void load_all(PlayerData pd,GameData gd){
		load_base(pd);
		load_item_pocket(pd);
		load_item_souko(pd);
		load_memolStatus(pd);
		load_memo(pd);
		load_zukan(pd);
		load_sleep(pd);
		load_field(pd);
		load_intadc(pd);
		load_volume(pd);
	}
	public void save_volume(PlayerData pd){
		editor.putInt("vol_bgm",pd.vol_bgm);
		editor.putInt("vol_se",pd.vol_se);
		editor.commit();
	}
	public void load_volume(PlayerData pd){
		// Returns 3 for both volumes when they have never been saved.
		pd.vol_bgm=settings.getInt("vol_bgm",3);
		pd.vol_se=settings.getInt("vol_se",3);
	}
	public void save_base(PlayerData pd){
		editor.putInt("mtp",pd.mtp);
		editor.putInt("area",pd.area);
		editor.putInt("floor",pd.floor);
		editor.putBoolean("onGame",pd.onGame);
		editor.putBoolean("ended",pd.ended);
		editor.putInt("progress",pd.progress);
		editor.putInt("tutop",pd.tutop);
		editor.commit();
	}
	public void load_base(PlayerData pd){
		pd.mtp=settings.getInt("mtp",0);
		pd.area=settings.getInt("area",0);
		pd.floor=settings.getInt("floor",0);
		pd.onGame=settings.getBoolean("onGame", false);
		pd.ended=settings.getBoolean("ended", false);
		pd.progress=settings.getInt("progress",0);
		pd.tutop=settings.getInt("tutop",0);
	}
	public void save_memolStatus(PlayerData pd){
		editor.putInt("ms_vit",pd.ms.vit);
		editor.putInt("ms_vitBaseMax",pd.ms.vitBaseMax);
		editor.putInt("ms_eng",pd.ms.eng);
		editor.putInt("ms_engBaseMax",pd.ms.engBaseMax);
		editor.putInt("ms_powBase",pd.ms.powBase);
		editor.putFloat("ms_nowx",pd.ms.nowx);
		// One key per slot, so a kitem of length 3 writes ms_kitem0, ms_kitem1 and ms_kitem2.
		for(int i=0;i<pd.ms.kitem.length;i++){
			editor.putInt("ms_kitem"+i,pd.ms.kitem[i]);
		}
		editor.putInt("upgrade_vit",pd.upgrade_vit);
		editor.putInt("upgrade_eng",pd.upgrade_eng);
		editor.putInt("upgrade_pow",pd.upgrade_pow);
		editor.putInt("upgrade_pocket",pd.upgrade_pocket);
		editor.putInt("haveitemMax",pd.haveitemMax);
		
		editor.commit();
	}
	public void load_memolStatus(PlayerData pd){
		pd.ms.vit=settings.getInt("ms_vit",50);
		pd.ms.vitBaseMax=settings.getInt("ms_vitBaseMax",50);
		pd.ms.eng=settings.getInt("ms_eng",30);
		pd.ms.engBaseMax=settings.getInt("ms_engBaseMax",30);
		pd.ms.powBase=settings.getInt("ms_powBase",10);
		pd.ms.nowx=settings.getFloat("ms_nowx",0);
		for(int i=0;i<pd.ms.kitem.length;i++){
			// A slot with no stored key reads back as -1.
			pd.ms.kitem[i]=settings.getInt("ms_kitem"+i,-1);
		}
		pd.upgrade_vit=settings.getInt("upgrade_vit",0);
		pd.upgrade_eng=settings.getInt("upgrade_eng",0);
		pd.upgrade_pow=settings.getInt("upgrade_pow",0);
		pd.upgrade_pocket=settings.getInt("upgrade_pocket",0);
		pd.haveitemMax=settings.getInt("haveitemMax",6);
	}
	public void save_item_pocket(PlayerData pd){
		// The loop runs to haveItemFinalMax, not to haveitemMax. Every slot up to the final
		// capacity is stored whatever the current pocket size, so pocketItem must hold at least
		// haveItemFinalMax entries.
		for(int i=0;i<pd.haveItemFinalMax;i++){
			editor.putInt("pocketItem"+i,pd.pocketItem[i]);
		}
		editor.commit();
	}
	public void load_item_pocket(PlayerData pd){
		for(int i=0;i<pd.haveItemFinalMax;i++){
			pd.pocketItem[i]=settings.getInt("pocketItem"+i,-1);
		}
	}
	public void save_item_souko(PlayerData pd){
		// soukoItem must hold at least soukoMax entries, or this throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0;i<pd.soukoMax;i++){
			editor.putInt("soukoItem"+i,pd.soukoItem[i]);
		}
		editor.commit();
	}
	public void load_item_souko(PlayerData pd){
		for(int i=0;i<pd.soukoMax;i++){
			pd.soukoItem[i]=settings.getInt("soukoItem"+i,-1);
		}
	}
	public void save_memo(PlayerData pd){
		for(int i=0;i<pd.imd.length;i++){
			// Every imd and mmd element must be a non-null object for the field reads to work.
			editor.putString("imd_name"+i,pd.imd[i].name);
			editor.putString("imd_info"+i,pd.imd[i].info);
		}
		for(int i=0;i<pd.mmd.length;i++){
			editor.putString("mmd_name"+i,pd.mmd[i].name);
			editor.putString("mmd_info"+i,pd.mmd[i].info);
		}
		editor.commit();
	}
	public void load_memo(PlayerData pd){
		for(int i=0;i<pd.imd.length;i++){
			// Entries with no saved text get the placeholder name "？？？" and info "不明".
			pd.imd[i].name=settings.getString("imd_name"+i,"？？？");
			pd.imd[i].info=settings.getString("imd_info"+i,"不明");
		}
		for(int i=0;i<pd.mmd.length;i++){
			pd.mmd[i].name=settings.getString("mmd_name"+i,"？？？");
			pd.mmd[i].info=settings.getString("mmd_info"+i,"不明");
		}
		
		editor.commit();
	}
	
	public void save_sleep(PlayerData pd){
		// lasttime is stored as a long, so the load side must use getLong on the same key.
		editor.putLong("lasttime",pd.lasttime);
		editor.putBoolean("restflag",pd.restflag);
		editor.commit();
	}
	public void load_sleep(PlayerData pd){
		pd.lasttime=settings.getLong("lasttime",0);
		pd.restflag=settings.getBoolean("restflag",false);
	}
	public void save_zukan(PlayerData pd){
		for(int i=0;i<pd.zukan_item.length;i++){
			editor.putBoolean("zukan_item"+i,pd.zukan_item[i]);
		}
		for(int i=0;i<pd.zukan_monster.length;i++){
			editor.putBoolean("zukan_monster"+i,pd.zukan_monster[i]);
		}
		editor.commit();
	}
	public void load_zukan(PlayerData pd){
		pd.intadc=settings.getInt("intadc",0);
		for(int i=0;i<pd.zukan_item.length;i++){
			pd.zukan_item[i]=settings.getBoolean("zukan_item"+i,false);
		}
		for(int i=0;i<pd.zukan_monster.length;i++){
			pd.zukan_monster[i]=settings.getBoolean("zukan_monster"+i,false);
		}
	}
	public void save_field(PlayerData pd){
		// fic positions are stored as ints and fmc positions as floats. Each loader must use the
		// matching getter, because SharedPreferences throws ClassCastException when a key holds
		// another type.
		for(int i=0;i<pd.fic.length;i++){
			editor.putInt("fic_num"+i,pd.fic[i].num);
			editor.putInt("fic_onFloor"+i,pd.fic[i].onFloor);
			editor.putInt("fic_x"+i,pd.fic[i].x);
			editor.putBoolean("fic_flag"+i,pd.fic[i].flag);
		}
		for(int i=0;i<pd.fmc.length;i++){
			editor.putInt("fmc_num"+i,pd.fmc[i].num);
			editor.putInt("fmc_onFloor"+i,pd.fmc[i].onFloor);
			editor.putFloat("fmc_x"+i,pd.fmc[i].x);
			editor.putBoolean("fmc_flag"+i,pd.fmc[i].flag);
		}
		editor.commit();
	}
	public void load_field(PlayerData pd){
		for(int i=0;i<pd.fic.length;i++){
			pd.fic[i].num=settings.getInt("fic_num"+i,0);
			pd.fic[i].onFloor=settings.getInt("fic_onFloor"+i,0);
			pd.fic[i].x=settings.getInt("fic_x"+i,0);
			pd.fic[i].flag=settings.getBoolean("fic_flag"+i,false);
		}
		for(int i=0;i<pd.fmc.length;i++){
			pd.fmc[i].num=settings.getInt("fmc_num"+i,0);
			pd.fmc[i].onFloor=settings.getInt("fmc_onFloor"+i,0);
			pd.fmc[i].x=settings.getFloat("fmc_x"+i,0);
			pd.fmc[i].flag=settings.getBoolean("fmc_flag"+i,false);
		}
	}
	public void save_intadc(PlayerData pd){
		editor.putInt("intadc",pd.intadc);
		editor.commit();
	}
	public void load_intadc(PlayerData pd){
		pd.intadc=settings.getInt("intadc",0);
	}

	/**
	 * Clears every key, volumes included, so the next load_all gets only default values.
	 */
	public void reset(){
		editor.clear().commit();
	}
}
