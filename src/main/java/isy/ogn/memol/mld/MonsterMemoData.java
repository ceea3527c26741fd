/*
 * Monster entry whose name and info begin as placeholder strings.
 */
package isy.ogn.memol.mld;

public class MonsterMemoData {
	public String name;	//???
	public String info;	//モンスター情報
	public MonsterMemoData(){
		this.name	= "？？？";
		this.info	= "詳細不明";
	}
}
