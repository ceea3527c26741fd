package isy.ogn.memol.mld;

public class BattleStatusClass {

	public int		HPmax = 0;
	public int		HP = 0;
	public int 		atk = 0;
	public int		ENGMAX = 0;
	public int		ENG = 0;

	public int		plusatk = 0;
	public int		plusHPmax = 0;
	public int		plusENGmax = 0;

	public boolean	poison = false;
	public int		pcount = 0;
	public boolean	stun = false;
	public int		scount = 0;

	/**
	 * Reruns Memol's setStatus and sets atk and the maxima to its derived values plus the battle
	 * bonuses; HP and ENG are left as they are and may exceed the new maxima.
	 */
	public void statusUpdate( PlayerData pd , GameData gd ){
		pd.ms.setStatus( gd , pd );
		atk = pd.ms.powP + plusatk;
		HPmax = pd.ms.vitMaxP + plusHPmax;
		ENGMAX = pd.ms.engMaxP + plusENGmax;
	}

	public void dmg( int val ){
		// HP is clamped at 0 and never goes negative.
		HP -= val;
		if( HP <= 0 ) HP = 0;
	}

	public void heal( int val ){
		HP += val;
		// Healing never raises HP above HPmax.
		if( HP >= HPmax ) HP = HPmax;
	}

	public void engUp( int val ){
		ENG += val;
		if( ENG >= ENGMAX ) ENG = ENGMAX;
	}

}
