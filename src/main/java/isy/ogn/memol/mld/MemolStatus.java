/*
 * Holds the player's stats and recomputes their maximums from three equipped item slots. setStatus
 * first resets every derived value to its base. For each filled kitem slot it then parses that
 * item's kumiKouka code from gd.ibd into stat bonuses or flags. It adds a fixed bonus when
 * pd.ended is set, and last clamps vit and eng through adjVit and adjEng. The ratio getters return
 * current-to-maximum fractions from these values.
 */
package isy.ogn.memol.mld;

public class MemolStatus {
	// HP
	public int vitBaseMax = 50;
	public int vit = vitBaseMax;	//体力
	public int vitMaxP;	//MAX体力パラメータ

	// エネルギー
	public int engBaseMax = 30;
	public int eng = engBaseMax;	//能力値
	public int engMaxP;	//MAXエネルギーパラメータ
	public boolean drain = false;	//ドレイン能力所有

	// 攻撃力
	public int powBase = 10;
	public int powP;

	// 移動力
	public float spd = 3;	//移動速度
	public float spdP;	//移動パラメータ
	public float nowx = 0;	//画面移動位置

	// スペシャル
	public int wcount=0;
	public final int wmax = 240;
	/**
	 * Item ids of the three slots; -1 marks an empty slot, as set by the constructor.
	 */
	public int[] kitem = new int[3];

	// 状態異常
	public boolean uPoison;			//毒状態
	public boolean uStun;			//スタン状態
	public boolean toxic;			//毒効果を与えられる

	// 特殊効果
	public int reg;		//回復量

	public MemolStatus(){
		// 初期化
		for(int i=0; i<kitem.length; i++){
			kitem[i] = -1;
		}
		drain = false;
		reg = 0;
		toxic = false;
	}

	// ステータスアップ
	public void setStatus(GameData gd, PlayerData pd){
		// 初期化
		vitMaxP = vitBaseMax;
		engMaxP = engBaseMax;
		powP = powBase;
		spdP = spd;
		reg = 0;
		drain = false;
		uPoison = false;
		uStun = false;
		toxic = false;

		// Entry i holds the effect code of the token being applied for slot i.
		int[] kouka = new int[kitem.length];	//0=VIT 1=ENG 2=POW 3=SPD 4=回復 5=ドレイン 6=状態異常耐性(毒) 7=状態異常耐性(スタン) 8=毒効果
		int sin;	//強化量
		for(int i=0; i<kouka.length; i++){
			kouka[i] = -1;
		}

		// アイテム数分…1行読む
		for(int i=0; i<kitem.length; i++){
			if(kitem[i] != -1){
				String str = gd.ibd[kitem[i]].kumiKouka;
				// A code of "-1" means the item carries no effect.
				if(!("-1".equals(str))){
					char[] buff = str.toCharArray();

					int j = 0;
					// 4回くり返し
					for(int k=0; k<4; k++){
						if(buff[j]=='V'){
							kouka[i]=0;
						}else if(buff[j]=='E'){
							kouka[i]=1;
						}else if(buff[j]=='P'){
							kouka[i]=2;
						}else if(buff[j]=='S'){
							kouka[i]=3;
						}else if(buff[j]=='R'){
							kouka[i]=4;
						}else if(buff[j]=='D'){
							kouka[i]=5;
						}else if(buff[j]=='U'){
							kouka[i]=6;
						}else if(buff[j]=='A'){
							kouka[i]=7;
						}else if(buff[j]=='T'){
							kouka[i]=8;
						}
						String n = "";
						// Collects every character after the letter up to the next effect letter
						// or the end, so each letter, flags included, needs a digit run for
						// Integer.valueOf.
						while(true){
							j++;
							if(j==buff.length || buff[j]=='V' || buff[j]=='E' || buff[j]=='P' ||
								buff[j]=='S' || buff[j]=='R' || buff[j]=='D' || buff[j]=='U' ||
								buff[j]=='A' || buff[j]=='T'){ break; }
							n += buff[j];
						}
						sin = Integer.valueOf(n);

						if(kouka[i]==0){
							vitMaxP += sin;
						}else if(kouka[i]==1){
							engMaxP += sin;
						}else if(kouka[i]==2){
							powP += sin;
						}else if(kouka[i]==3){
							spdP += sin;
						}else if(kouka[i]==4){
							reg += sin;
						}else if(kouka[i]==5){
							drain = true;
						}else if(kouka[i]==6){
							uPoison = true;
						}else if(kouka[i]==7){
							uStun = true;
						}else if(kouka[i]==8){
							toxic = true;
						}

						if(j==buff.length){ break; }
					}
				}
			}
		}

		// Fixed bonus added after all item bonuses.
		if(pd.ended){
			vitMaxP += 100;
			engMaxP += 100;
			powP += 30;
			spdP += 2;
		}

		// Clamping last keeps the current values inside the new maximums, e.g. vit 60 drops to 50
		// when no VIT bonus applies.
		this.adjVit();
		this.adjEng();
	}

	public void adjVit(){
		if(vit>=vitMaxP){ vit = vitMaxP; }
		if(vit<=0){ vit = 0; }
	}
	public void adjEng(){
		if(eng>=engMaxP){ eng = engMaxP; }
		if(eng<=0){ eng = 0; }
	}

	/**
	 * Float division, e.g. vit 25 of vitMaxP 50 gives 0.5.
	 */
	public float getVITratio(){
		return (float)vit/vitMaxP;
	}
	public float getENGratio(){
		return (float)eng/engMaxP;
	}
}
