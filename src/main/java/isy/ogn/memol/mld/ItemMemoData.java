package isy.ogn.memol.mld;

/**
 * Placeholder entry shown for an item not yet identified.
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
