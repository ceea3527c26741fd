/*
 * Shows the player's pocket as pages of six item buttons on the scene's HUD, with two cursors for
 * paging. The constructor builds every sprite and text once. set attaches them and enters MAIN,
 * det detaches them and returns to NONE, and touch input is handled only in MAIN. setItemText
 * redraws the labels, dimming and icons for the current page. page keeps its value across det, so
 * reopening shows the last page.
 */
package isy.ogn.memol.mld;

import android.view.MotionEvent;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;

public class ItemMenuClass {
	
	private enum PHASE{
		NONE,MAIN
	}
	
	private PlayerData playerData;
	private GameData gameData;
	private KeyListenScene scene;
	private MultiSceneActivity activity;
	private HUD hud;
	private MySoundPool soundPool;
	private MyTextureRegion[] textureRegions;
	private final String uiFolder = "ui";
	public int myselNum;
	private Sprite window_menu;
	private Text text_area,text_mtp,text_page;
	private BTsprite[] bt_oneitem =new BTsprite[6];
	private TextureRegion tr_oneitem;
	private Text[] text_itemname =new Text[6];
	private Sprite[] sp_item=new Sprite[6];
	private BTsprite cur_l,cur_r;

	private PHASE phase;
	private int page;
	
	public ItemMenuClass(KeyListenScene s) {
		this.phase=PHASE.NONE;
		this.playerData=s.pd;
		this.gameData=s.gd;
		this.scene=s;
		this.activity=this.scene.ma;
		this.hud=this.scene.myhud;
		this.soundPool=this.scene.msp;

		// Copies each scene region into a new MyTextureRegion sharing num, s and tr. If scene.mtr
		// is null or empty the array stays null, and getTR reads it whenever an icon is drawn.
		if (this.scene.mtr != null
				&& this.scene.mtr.length > 0) {
			this.textureRegions = new MyTextureRegion[this.scene.mtr.length];
			for (int i = 0; i < this.scene.mtr.length; i++) {
				this.textureRegions[i] = new MyTextureRegion();
				this.textureRegions[i].num = this.scene.mtr[i].num;
				this.textureRegions[i].s = this.scene.mtr[i].s;
				this.textureRegions[i].tr = this.scene.mtr[i].tr;
			}
		}
		this.myselNum=0;
		this.window_menu=this.scene.getsp(uiFolder, "window_menu");
		this.window_menu.setPosition(400-this.window_menu.getWidth()/2, 80);
		
		this.text_area=this.scene.getTEXT_L(this.gameData.font_ui_mid, 20);
		this.text_area.setPosition(this.window_menu.getX()+10, this.window_menu.getY()+8);
		this.text_mtp=this.scene.getTEXT_L(this.gameData.font_ui_mid, 20);
		this.text_mtp.setPosition(this.window_menu.getX()+300, this.window_menu.getY()+8);
		this.text_page=this.scene.getTEXT_L(this.gameData.font_ui_mid, 20);
		this.text_page.setPosition(this.window_menu.getX()+500, this.window_menu.getY()+8);
		
		this.tr_oneitem=(TextureRegion)this.scene.getsp(uiFolder, "bt_oneitem").getTextureRegion();
		for(int i=0;i<6;i++){
			this.bt_oneitem[i]=this.scene.getbtsp(this.tr_oneitem);
			// Lays the buttons out in two rows of three: i%3 picks the column centre 200, 400 or
			// 600, and i/3 picks the top 160 or 320. For example, i=4 is centred at x 400 with its
			// top at 320.
			this.bt_oneitem[i].setPosition(200+(i%3)*200-this.bt_oneitem[i].getWidth()/2, 160+(i/3)*160);
			this.text_itemname[i]=this.scene.getTEXT_L(this.gameData.font_ui, 20);
		}
		
		this.cur_l=this.scene.getbtsp(uiFolder,"cursor");
		this.cur_l.setPosition(this.window_menu.getX()+20, this.window_menu.getY()+170);
		this.cur_r=this.scene.getbtsp(uiFolder,"cursor");
		this.cur_r.setFlippedHorizontal(true);
		this.cur_r.setPosition(this.window_menu.getX()+this.window_menu.getWidth()-20-cur_r.getWidth(), this.window_menu.getY()+170);
	}
	
	public void set(){
		this.phase=PHASE.MAIN;
		// Packs the pocket before anything is drawn, so the labels and icons follow the packed
		// order.
		this.playerData.autoPack_pocket();
		this.hud.attachChild(window_menu);
		this.hud.attachChild(this.text_area);
		this.hud.attachChild(this.text_mtp);
		this.hud.attachChild(this.text_page);
		for(int i=0;i<6;i++){
			this.hud.attachChild(bt_oneitem[i]);
			this.setItemText();
			this.hud.attachChild(this.text_itemname[i]);
		}
		this.hud.attachChild(cur_l);
		this.hud.attachChild(cur_r);
		this.setItemText();
	}
	
	public void setItemText(){
		// Rounds up to whole pages of six. 13 items gives 12/6+1 = 3 pages; 0 items gives -1/6+1 =
		// 1 because integer division truncates toward zero.
		int pagemax=(this.playerData.haveitemMax-1)/6+1;
		String s="";
		// Area 100 and areas 0–3 each get their own name; any other value leaves only the suffix,
		// followed by the floor number.
		if(this.playerData.area==100){
			s="荒野";
		}else{
			if(this.playerData.area==0){
				s="森";
			}else if(this.playerData.area==1){
				s="湖";
			}else if(this.playerData.area==2){
				s="鉱山";
			}else if(this.playerData.area==3){
				s="遺跡";
			}
		}
		s+="　エリア";
		this.text_area.setText(s+this.playerData.floor);
		this.text_mtp.setText("MtP:"+this.playerData.mtp);
		this.text_page.setText("ページ:"+(this.page+1)+"/"+pagemax);
		// On a single page both cursors are dimmed to 0.3, but myTouchEvent still checks them.
		if(pagemax==1){
			this.cur_l.setAlpha(0.3f);
			this.cur_r.setAlpha(0.3f);
		}else{
			this.cur_l.setAlpha(1f);
			this.cur_r.setAlpha(1f);
		}
		for(int i=0;i<6;i++){
			// Each of the six slots reads pocketItem[page*6+i], so pocketItem needs at least
			// (page+1)*6 entries.
			if(this.page*6+i<this.playerData.haveitemMax){
				this.bt_oneitem[i].setAlpha(1f);
			}else{
				this.bt_oneitem[i].setAlpha(0.3f);
			}
			if(this.playerData.pocketItem[this.page*6+i]==-1){
				this.text_itemname[i].setText("");
			}else{
				this.text_itemname[i].setText(this.playerData.imd[this.playerData.pocketItem[this.page*6+i]].name);
			}
			// Positioned after setText, so the label's new width centres it 4 px below its button.
			this.text_itemname[i].setPosition(this.bt_oneitem[i].getX()+this.bt_oneitem[i].getWidth()/2-this.text_itemname[i].getWidth()/2
					,this.bt_oneitem[i].getY()+this.bt_oneitem[i].getHeight()+4);
			// Old icons are detached before new ones are created, so repeated calls do not stack
			// sprites.
			if(this.sp_item[i]!=null){
				this.hud.detachChild(this.sp_item[i]);
				this.sp_item[i]=null;
			}
		}
		for(int i=0;i<6;i++){
			if(this.playerData.pocketItem[this.page*6+i]!=-1){
				// The icon comes from the first region whose num equals the item id. Attached
				// after the buttons, it draws over them.
				this.sp_item[i]=this.scene.getsp(getTR(this.playerData.pocketItem[this.page*6+i]));
				this.scene.adjustCenter(this.bt_oneitem[i], this.sp_item[i]);
				this.hud.attachChild(this.sp_item[i]);
			}
		}
	}
	
	public void det(){
		this.phase=PHASE.NONE;
		this.hud.detachChild(this.window_menu);
		this.hud.detachChild(this.text_area);
		this.hud.detachChild(this.text_mtp);
		this.hud.detachChild(this.text_page);
		for(int i=0;i<6;i++){
			this.hud.detachChild(this.bt_oneitem[i]);
			this.hud.detachChild(this.text_itemname[i]);
			// Clearing the slots keeps the next setItemText from detaching these icons a second
			// time.
			if(this.sp_item[i]!=null){
				this.hud.detachChild(this.sp_item[i]);
				this.sp_item[i]=null;
			}
		}
		this.hud.detachChild(this.cur_l);
		this.hud.detachChild(this.cur_r);
		
	}
	
	public boolean myTouchEvent(TouchEvent pte){
		// On down, checkTouch runs only on slots holding an item and on both cursors. On up or
		// cancel, checkRelease runs on all six slots first.
		if(pte.getAction()==MotionEvent.ACTION_DOWN){
			if(this.phase==PHASE.MAIN){
				for(int i=0;i<6;i++){
					if(this.playerData.pocketItem[this.page*6+i]!=-1){
						this.bt_oneitem[i].checkTouch();
					}
				}
				this.cur_l.checkTouch();
				this.cur_r.checkTouch();
			}
		}else if(pte.getAction()==MotionEvent.ACTION_UP||pte.getAction()==MotionEvent.ACTION_CANCEL){
			if(this.phase==PHASE.MAIN){
				for(int i=0;i<6;i++){
					// The first slot that reports a release returns true with its pocket index in
					// myselNum, so the cursors are not checked for that event.
					if(this.bt_oneitem[i].checkRelease()){
						this.myselNum=this.page*6+i;
						this.soundPool.play(0);
						return true;
					}
				}
				if(this.cur_l.checkRelease()){
					this.soundPool.play(0);
					this.page--;
					// Paging wraps: going left from page 0 lands on the last page, e.g. 13 items
					// gives (13-1)/6 = 2, and going right past it returns to 0. Paging itself
					// returns false.
					if(this.page<0){
						this.page=(this.playerData.haveitemMax-1)/6;
					}
					this.setItemText();
				}
				if(this.cur_r.checkRelease()){
					this.soundPool.play(0);
					this.page++;
					if(this.page>(this.playerData.haveitemMax-1)/6){
						this.page=0;
					}
					this.setItemText();
				}
			}
		}
		return false;
	}
	/**
	 * Searches linearly; the first region with num n wins, and the result is null if none matches.
	 */
	private TextureRegion getTR(int n){
		TextureRegion tr=null;
		for (int i = 0; i < this.textureRegions.length; i++) {
			if (this.textureRegions[i].num == n) {
				tr = this.textureRegions[i].tr;
				break;
			}
		}
		return tr;
	}

}
