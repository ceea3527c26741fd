package isy.ogn.memol.mld;

/**
 * The name and memo the player gives an item; both start as the unknown placeholder.
 */
public class ItemMemoData {

	//アイテム名
	public String name;
	//アイテム説明
	public String info;
	
	public ItemMemoData(){
		this.name="？？？";
		this.info="不明";
	}
}
