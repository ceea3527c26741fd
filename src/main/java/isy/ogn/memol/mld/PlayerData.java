/*
 * Holds the saved player state: field item and monster slots, pocket and storage arrays, memo and
 * collection tables sized from GameData, upgrade levels and settings. Item arrays use -1 for an
 * empty slot. Pocket methods scan only the first haveitemMax slots, while storage methods cover
 * all soukoMax slots. The cost getters derive MTP prices from upgrade levels, and getVolume turns
 * a volume setting into a gain.
 */
package isy.ogn.memol.mld;

public class PlayerData {
	public FieldItemClass[] fic;
	public final int fimax = 60;

	public FieldMonsterClass[] fmc;
	public final int fmmax = 60;

	public int[] pocketItem;
	/**
	 * Evaluates to 18; pocketItem is allocated at this size, while haveitemMax caps how many slots
	 * the pocket methods use.
	 */
	public final int haveItemFinalMax = 6+3*4;	//最大アイテム所持上限
	public int[] soukoItem;
	public final int soukoMax = 30;		//アイテム倉庫も最大30

	// プレイヤー状態
	public int area;
	public int floor;

	// 音楽音量
	public int vol_bgm = 1;
	public int vol_se = 1;

	public int intadc = 0;	//インタースティシャル広告回数カウント

	public boolean onGame = false;	//ゲーム中判定

	public int progress = 0;	//進行状況

	// プレイヤーステータス
	public MemolStatus ms = new MemolStatus();
	public int mtp = 0;		//MTP

	// メモメモ
	public ItemMemoData[] imd;
	public MonsterMemoData[] mmd;
	public int haveitemMax = 6;	//通常最大アイテム所持上限

	public int vsMons = 0;		//対戦モンスターID
	public int vsMarray = 0;

	// ユーザー設定
	public boolean restflag = false;
	public long lasttime = 0;				//最後に終了した時間

	// アップグレード
	public int upgrade_vit = 0;
	public int upgrade_eng = 0;
	public int upgrade_pow = 0;
	public int upgrade_pocket = 0;

	// 図鑑
	public boolean[] zukan_item;
	public boolean[] zukan_monster;

	// TUTORIAL
	public int tutop = 0;

	// GameComplete
	public boolean ended = false;

	/**
	 * gd.itemMax and gd.monsterMax size the memo and collection arrays, so GameData must be loaded
	 * first.
	 */
	public PlayerData(GameData gd){
		this.fic = new FieldItemClass[fimax];
		for(int i=0; i<fimax; i++){
			fic[i] = new FieldItemClass();
		}
		this.fmc = new FieldMonsterClass[fmmax];
		for(int i=0; i<fmmax; i++){
			fmc[i] = new FieldMonsterClass();
		}
		this.pocketItem = new int[haveItemFinalMax];
		this.soukoItem = new int[soukoMax];

		this.imd = new ItemMemoData[gd.itemMax];
		for(int i=0; i<gd.itemMax; i++){
			imd[i] = new ItemMemoData();
		}
		this.mmd = new MonsterMemoData[gd.monsterMax];
		for(int i=0; i<gd.monsterMax; i++){
			mmd[i] = new MonsterMemoData();
		}
		this.haveitemMax = 6;
		for(int i=0; i<haveItemFinalMax; i++){
			this.pocketItem[i] = -1;
		}
		for(int i=0; i<soukoMax; i++){
			this.soukoItem[i] = -1;
		}
		this.vsMons = 0;
		this.vsMarray = 0;
		this.restflag = false;
		this.lasttime = 0;
		this.upgrade_vit = 0;
		this.upgrade_eng = 0;
		this.upgrade_pow = 0;
		this.upgrade_pocket = 0;

		this.zukan_item = new boolean[gd.itemMax];
		for(int i=0; i<gd.itemMax; i++){
			zukan_item[i] = false;
		}
		this.zukan_monster = new boolean[gd.monsterMax];
		for(int i=0; i<gd.monsterMax; i++){
			zukan_monster[i] = false;
		}
		this.tutop = 0;

		this.ended = false;
	}

	// ポケットアイテム処理
	public boolean isEmpryPocket(){
		boolean boo = false;
		for(int i=0; i<haveitemMax; i++){
			if(pocketItem[i] == -1){
				boo = true;
				break;
			}
		}
		return boo;
	}
	/**
	 * Puts the id into the first empty usable slot; with no free slot the id is dropped, which
	 * isEmpryPocket can test beforehand.
	 */
	public void getItem(int getItem){
		for(int i=0; i<haveitemMax; i++){
			if(pocketItem[i] == -1){
				pocketItem[i] = getItem;
				break;
			}
		}
	}

	// アイテム倉庫処理
	public boolean isEmprySouko(){
		boolean boo = false;
		for(int i=0; i<soukoMax; i++){
			if(soukoItem[i] == -1){
				boo = true;
				break;
			}
		}
		return boo;
	}
	public void getItemSouko(int getItem){
		for(int i=0; i<soukoMax; i++){
			if(soukoItem[i] == -1){
				soukoItem[i] = getItem;
				break;
			}
		}
	}

	// フィールドアイテム
	public boolean isFieldItemOpened(){
		boolean boo = false;
		for(int i=0; i<fimax; i++){
			if(!fic[i].flag){
				boo = true;
				break;
			}
		}
		return boo;
	}

	/**
	 * Bubbles items toward the front. It runs over the full 18 slots, not just haveitemMax.
	 */
	public void autoPack_pocket(){
		// Each pass moves an item at most one step forward; 17 passes let an item travel from the
		// last slot to the first, e.g. [-1,-1,5] becomes [5,-1,-1] after two passes.
		for(int j=0; j<haveItemFinalMax-1; j++){
			for(int i=0; i<haveItemFinalMax-1; i++){
				if(pocketItem[i] == -1 && pocketItem[i+1] != -1){
					pocketItem[i] = pocketItem[i+1];
					pocketItem[i+1] = -1;
				}
			}
		}
	}

	public int getPocketItemNum(){
		int num = 0;
		for(int i=0; i<haveitemMax; i++){
			if(pocketItem[i] != -1){
				num++;
			}
		}
		return num;
	}

	public int getSoukoItemNum(){
		int num = 0;
		for(int i=0; i<soukoMax; i++){
			if(soukoItem[i] != -1){
				num++;
			}
		}
		return num;
	}

	/**
	 * E.g. level 0 costs 70, level 1 costs 110.
	 */
	public int getMtp_vit(){
		return ((this.upgrade_vit+1)*40+30);
	}
	public int getMtp_eng(){
		return ((this.upgrade_eng+1)*50+30);
	}
	/**
	 * E.g. level 0 costs 60, level 1 costs 2*60+10 = 130.
	 */
	public int getMtp_pow(){
		return ((this.upgrade_pow+1)*60+this.upgrade_pow*10);
	}
	/**
	 * 120 per next level: 120, then 240.
	 */
	public int getMtp_pocket(){
		return ((this.upgrade_pocket+1)*120);
	}

	/**
	 * Checks only the item collection; an empty array returns true.
	 */
	public boolean isComplete(){
		boolean boo = true;
		for(int i=0; i<zukan_item.length; i++){
			if(!zukan_item[i]){
				boo = false;
				break;
			}
		}
		return boo;
	}

	// 音楽音量
	public float getVolume(int i){
		// 0 mutes, 1 gives 0.3, 2 gives 0.6, any other value gives full volume; the default
		// setting of 1 gives 0.3.
		float vol = 1;
		if(i==0){
			vol = 0;
		}else if(i==1){
			vol = 0.3f;
		}else if(i==2){
			vol = 0.6f;
		}
		return vol;
	}
}
