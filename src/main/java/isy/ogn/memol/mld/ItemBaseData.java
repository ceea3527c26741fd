/*
 * Holds one parsed item row. Two numeric columns become booleans, and @n markers become line
 * breaks. The can methods test for a -1 or "-1" sentinel.
 */
package isy.ogn.memol.mld;

public class ItemBaseData {

	private String name;//アイテム名
	public int mtp;
	public int weight;//重量
	public String eat_kouka;
	public String txt_eat;
	public int needBeatPower;
	public boolean outBeat;
	public String beat_kouka;
	public String beat_battlekouka;
	public String txt_beat;
	public int needThrowPower;
	public boolean outThrow;
	public String throw_kouka;
	public String throw_battleKouka;
	public String txt_throw;
	public String kumiKouka;
	
	public ItemBaseData(String pname,int pmtp,int pw,String peat_kouka,String ptxt_eat,
			int pnbp,int pob,String pbeat_kouka,String pbeat_battleKouka,String ptxt_beat
			,int pntp,int pot,String pthrow_kouka,String pthrow_battleKouka,String ptxt_throw
			,String ktext){
		this.name=pname;
		this.mtp=pmtp;
		this.weight=pw;
		this.eat_kouka=peat_kouka;
		this.txt_eat=ptxt_eat;
		this.needBeatPower=pnbp;
		// Here 0 means true: pob 0 sets outBeat, and pot 0 sets outThrow the same way below.
		if(pob==0){
			this.outBeat=true;
		}else{
			this.outBeat=false;
		}
		this.beat_kouka=pbeat_kouka;
		this.beat_battlekouka=pbeat_battleKouka;
		this.txt_beat=ptxt_beat;
		this.needThrowPower=pntp;
		if(pot==0){
			this.outThrow=true;
		}else{
			this.outThrow=false;
		}
		this.throw_kouka=pthrow_kouka;
		this.throw_battleKouka=pthrow_battleKouka;
		this.txt_throw=ptxt_throw;
		this.kumiKouka=ktext;
		
		// Only the three txt_ fields turn @n into newlines; the effect strings and kumiKouka keep
		// it.
		this.txt_eat=this.txt_eat.replaceAll("@n", "\n");
		this.txt_beat=this.txt_beat.replaceAll("@n", "\n");
		this.txt_throw=this.txt_throw.replaceAll("@n", "\n");
	}
	
	
	/**
	 * Returns false only for the exact string "-1". Because equals is called on the literal, a
	 * null eat_kouka gives true.
	 */
	public boolean canEat(){
		if(("-1").equals(this.eat_kouka)){
			return false;
		}else{
			return true;
		}
	}
	public boolean canBeat(){
		if(this.needBeatPower==-1){
			return false;
		}else{
			return true;
		}
	}
	public boolean canThrow(){
		if(("-1").equals(this.txt_throw)){
			return false;
		}else{
			return true;
		}
	}
	
	
}
