/*
 * Monster stat record of name, hp, attack and three drop ids; the constructor copies idrop[0..2],
 * so it needs at least three entries.
 */
package isy.ogn.memol.mld;

public class MonsterBaseData {
	private String name;
	public int hp;
	public int atk;
	public int[] drop = new int[3];

	public MonsterBaseData(String iname, int ihp, int iatk, int[] idrop){
		this.name = iname;
		this.hp = ihp;
		this.atk = iatk;
		drop[0] = idrop[0];
		drop[1] = idrop[1];
		drop[2] = idrop[2];
	}

	public String getName(){
		return this.name;
	}
}
