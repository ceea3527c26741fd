/*
 * Drives a HUD panel that pages through the storage (souko) and pocket item arrays of playerData
 * six slots at a time and lets the player act on one item. The constructor builds every sprite
 * once, set() attaches them and enters MAIN, and det() detaches them and returns to NONE.
 * myTouchEvent takes each touch in two steps: ACTION_DOWN arms buttons with checkTouch, and
 * ACTION_UP or ACTION_CANCEL acts on the one whose checkRelease succeeds. Tapping a filled slot
 * enters SELECT and shows action buttons beside it, chosen by the SOUKOITEMCALL mode. Each action
 * edits playerData, redraws through setItemText, shows a fading message through setSingles and
 * saves through SPUtil.
 */
package isy.ogn.memol.mld;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class HomeItemClass {
	private final String folder="ui";

	/**
	 * Absolute index into soukoItem or pocketItem of the slot picked in SELECT, computed as
	 * page*6+slot; for example page 2, slot 4 gives 16.
	 */
	public int myselNum;
	private int page_souko,page_pocket;//開いてる倉庫・ポケット

	/**
	 * Base z-index for every sprite here: the menu window sits at +0, slots and texts at +1, item
	 * icons and the close button at +2, action buttons at +3, and the message window and its text
	 * at +5 and +6. hud.sortChildren() is called after changes so this order applies.
	 */
	private int ZTAG_BASE;

	private BTsprite cur_l,cur_r;
	private BTanisp bt_change;
	private BTsprite bt_batsu;
	private Sprite window_menu;
	private Text text_page;

	/**
	 * Only the texture region is kept; the sprite that getsp returns for it is never attached.
	 */
	private TextureRegion tr_oneitem;//倉庫用切り取り小アイテム
	private BTsprite[] bt_oneitem=new BTsprite[6];
	private Text[] text_itemname=new Text[6];
	/**
	 * Icon sprites built by setItemText for the current page; a null entry means that slot is
	 * empty or not yet drawn.
	 */
	private Sprite[] sp_item=new Sprite[6];//好きなTR

	/**
	 * Action buttons cut from the five tiles of "bt_soukos": 0 moves to pocket, 1 moves to
	 * storage, 2 goes back, 3 converts to MTP and 4 installs, as their comments in myTouchEvent
	 * say.
	 */
	private BTsprite[] bt_soukos=new BTsprite[5];//倉庫選択画面用
	private TiledTextureRegion ttr_soukos;

	private Sprite window_single;
	private Text text_single;

	//場面
	private enum PHASE{
		NONE,MAIN,SELECT
	}
	/**
	 * NONE while detached, MAIN while browsing slots, SELECT while action buttons are shown for
	 * myselNum.
	 */
	private PHASE phase=PHASE.NONE;

	//お馴染み
	private PlayerData playerData;
	private GameData gameData;
	private KeyListenScene scene;
	private MultiSceneActivity activity;
	private HUD hud;
	private MySoundPool soundPool;
	private UIhomeClass uic;

	/**
	 * True while the storage list is shown, false for the pocket list; bt_change shows tile 0 or 1
	 * to match.
	 */
	private boolean isSouko;

	/**
	 * Filled with new wrapper objects holding the same num, s and tr values as scene.mtr, so getTR
	 * can look up an icon by item number.
	 */
	private MyTextureRegion[] textureRegions;

	public HomeItemClass(KeyListenScene pScene,UIhomeClass m_uic,int pTAG) {
		playerData=pScene.pd;
		gameData=pScene.gd;
		scene=pScene;
		activity=pScene.ma;
		hud=scene.myhud;
		soundPool=scene.msp;
		ZTAG_BASE=pTAG;
		textureRegions=new MyTextureRegion[scene.mtr.length];
		for(int i=0;i<scene.mtr.length;i++){
			textureRegions[i]=new MyTextureRegion();
			textureRegions[i].num=scene.mtr[i].num;
			textureRegions[i].s=scene.mtr[i].s;
			textureRegions[i].tr=scene.mtr[i].tr;
		}
		uic=m_uic;

		// Storage mode, page 0 on both lists and slot 0 are set only here; det() keeps them, so
		// reopening the panel shows the last list and page.
		isSouko=true;
		myselNum=0;
		page_souko=0;
		page_pocket=0;
		window_menu=scene.getsp(folder, "window_menu");
		window_menu.setPosition(400f-(window_menu.getWidth()/2), 80f);
		window_menu.setZIndex(ZTAG_BASE);
		text_page=scene.getTEXT_L(gameData.font_ui_mid, 20);
		// The page label sits 400 px right of and 8 px below the window's top-left corner.
		text_page.setPosition(window_menu.getX()+400f, window_menu.getY()+8);
		text_page.setZIndex(ZTAG_BASE+1);

		tr_oneitem=(TextureRegion)scene.getsp(folder, "bt_oneitem").getTextureRegion();
		for(int i=0;i<bt_oneitem.length;i++){
			bt_oneitem[i]=scene.getbtsp(tr_oneitem);
			// Two rows of three. Column centres are at x 200, 400 and 600, and the rows are at y
			// 160 and 320. For example, i=4 sits in column 1, row 1, centred on x 400 with its top
			// at y 320.
			bt_oneitem[i].setPosition(i%3*200+200-bt_oneitem[i].getWidth()/2,i/3*160+160);
			bt_oneitem[i].setZIndex(ZTAG_BASE+1);
			text_itemname[i]=scene.getTEXT_L(gameData.font_ui, 20);
			text_itemname[i].setZIndex(ZTAG_BASE+1);
		}

		cur_l=scene.getbtsp(folder, "cursor");
		// Both page cursors sit 170 px below the window top, 20 px in from its left and right
		// edges; the right one is the same image flipped.
		cur_l.setPosition(window_menu.getX()+20,window_menu.getY()+170);
		cur_l.setZIndex(ZTAG_BASE+1);
		cur_r=scene.getbtsp(folder, "cursor");
		cur_r.setFlippedHorizontal(true);
		cur_r.setPosition(window_menu.getX()+window_menu.getWidth()-20-cur_r.getWidth(),window_menu.getY()+170);
		cur_r.setZIndex(ZTAG_BASE+1);

		bt_change=scene.getbtanisp(folder, "bt_Ichange",1,2);
		bt_change.setPosition(window_menu.getX()+5,window_menu.getY()+5);
		bt_change.setZIndex(ZTAG_BASE);
		bt_batsu=scene.getbtsp(folder, "batsu");
		bt_batsu.setPosition(700f, 20f);
		bt_batsu.setZIndex(ZTAG_BASE+2);

		ttr_soukos=(TiledTextureRegion)scene.getanisp(folder, "bt_soukos",1,5).getTiledTextureRegion();
		for(int i=0;i<bt_soukos.length;i++){
			bt_soukos[i]=scene.getbtsp((TextureRegion)ttr_soukos.getTextureRegion(i));
			bt_soukos[i].setZIndex(ZTAG_BASE+3);
		}

		window_single=scene.getCommonsp("window_single");
		window_single.setPosition(400f-(window_single.getWidth()/2), 380f);
		// The message window and text start fully transparent and are only shown by setSingles,
		// which fades them out again.
		window_single.setAlpha(0f);
		window_single.setZIndex(ZTAG_BASE+5);
		text_single=scene.getTEXT_C(gameData.font_ui_mid, 50);
		text_single.setAlpha(0f);
		text_single.setZIndex(ZTAG_BASE+6);
	}

	public void set(){
		// Everything is attached here but filled in only by setItemText, which must run after
		// text_page, the slots and the texts are attached so it can place names and icons beside
		// them.
		phase=PHASE.MAIN;
		hud.attachChild(window_menu);
		hud.attachChild(text_page);
		for(int i=0;i<bt_oneitem.length;i++){
			hud.attachChild(bt_oneitem[i]);
			setItemText();
			hud.attachChild(text_itemname[i]);
		}
		hud.attachChild(cur_l);
		hud.attachChild(cur_r);
		hud.attachChild(bt_change);
		hud.attachChild(bt_batsu);
		// All five action buttons stay attached but hidden until a slot is released in MAIN.
		for(int i=0;i<bt_soukos.length;i++){
			hud.attachChild(bt_soukos[i]);
			bt_soukos[i].setVisible(false);
		}
		hud.attachChild(window_single);
		hud.attachChild(text_single);
		setItemText();
	}

	/**
	 * Redraws the page label, cursor alpha, slot alpha, item names and icons for the current list
	 * and page. Slots whose absolute index is at or beyond the list capacity are faded to 0.3.
	 * Names come from playerData.imd and icons from getTR, with -1 meaning an empty slot. Old
	 * icons are detached before new ones are made, so repeated calls do not stack sprites.
	 */
	public void setItemText(){
		if(isSouko==true){//倉庫
			// Storage always has five pages, so page_souko runs 0..4 and indices 0..29 of
			// soukoItem are read.
			int pagemax=4+1;//倉庫は5ページ
			text_page.setText("倉庫　ページ:"+(page_souko+1)+"/"+pagemax);
			if(pagemax==1){//ページ1のとき小カーソル消す
				cur_l.setAlpha(0.3f);
				cur_r.setAlpha(0.3f);
			}
			else{
				cur_l.setAlpha(1f);
				cur_r.setAlpha(1f);
			}
			for(int i=0;i<bt_oneitem.length;i++){
				if((page_souko*bt_oneitem.length)+i<playerData.soukoMax){
					bt_oneitem[i].setAlpha(1f);
				}
				else{
					bt_oneitem[i].setAlpha(0.3f);
				}
				if(playerData.soukoItem[(page_souko*bt_oneitem.length)+i]==-1)text_itemname[i].setText("");
				else text_itemname[i].setText(playerData.imd[playerData.soukoItem[(page_souko*bt_oneitem.length)+i]].name);
				// Centres each name under its slot, 4 px below the slot's bottom edge.
				text_itemname[i].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()/2-text_itemname[i].getWidth()/2, bt_oneitem[i].getY()+bt_oneitem[i].getHeight()+4);
				if(sp_item[i]!=null){
					hud.detachChild(sp_item[i]);
					sp_item[i]=null;
				}
			}
			bt_change.setCurrentTileIndex(0);

			for(int i=0;i<bt_oneitem.length;i++){
				if(playerData.soukoItem[(page_souko*bt_oneitem.length)+i]==-1){}
				else{
					sp_item[i]=scene.getsp(getTR(playerData.soukoItem[(page_souko*bt_oneitem.length)+i]));
					// Each icon is centred on its slot and drawn one z level above it.
					scene.adjustCenter(bt_oneitem[i], sp_item[i]);
					sp_item[i].setZIndex(ZTAG_BASE+2);
					hud.attachChild(sp_item[i]);
				}
			}
		}
		else{//手持ち
			// Page count rounds the pocket capacity up to whole pages of six: haveitemMax 8 gives
			// 7/6+1 = 2 pages, and on page 2 slots 8..11 are faded. All six slots of the last page
			// are read, so pocketItem must hold at least pagemax*6 entries.
			int pagemax=(playerData.haveitemMax-1)/6+1;
			text_page.setText("手持ち　ページ:"+(page_pocket+1)+"/"+pagemax);
			if(pagemax==1){//ページ1のとき小カーソル消す
				cur_l.setAlpha(0.3f);
				cur_r.setAlpha(0.3f);
			}
			else{
				cur_l.setAlpha(1f);
				cur_r.setAlpha(1f);
			}
			for(int i=0;i<bt_oneitem.length;i++){
				if((page_pocket*bt_oneitem.length)+i<playerData.haveitemMax){
					bt_oneitem[i].setAlpha(1f);
				}
				else{
					bt_oneitem[i].setAlpha(0.3f);
				}
				if(playerData.pocketItem[(page_pocket*bt_oneitem.length)+i]==-1)text_itemname[i].setText("");
				else text_itemname[i].setText(playerData.imd[playerData.pocketItem[(page_pocket*bt_oneitem.length)+i]].name);
				text_itemname[i].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()/2-text_itemname[i].getWidth()/2, bt_oneitem[i].getY()+bt_oneitem[i].getHeight()+4);
				if(sp_item[i]!=null){
					hud.detachChild(sp_item[i]);
					sp_item[i]=null;
				}
			}
			bt_change.setCurrentTileIndex(1);
			for(int i=0;i<bt_oneitem.length;i++){
				if(playerData.pocketItem[(page_pocket*bt_oneitem.length)+i]==-1){}
				else{
					sp_item[i]=scene.getsp(getTR(playerData.pocketItem[(page_pocket*bt_oneitem.length)+i]));
					scene.adjustCenter(bt_oneitem[i], sp_item[i]);
					sp_item[i].setZIndex(ZTAG_BASE+2);
					hud.attachChild(sp_item[i]);
				}
			}
		}
		hud.sortChildren();
	}

	/**
	 * Clearing sp_item and hiding the action buttons lets the next set() start from an empty page
	 * without leftover icons or buttons.
	 */
	public void det(){
		phase=PHASE.NONE;
		hud.detachChild(window_menu);
		hud.detachChild(text_page);
		for(int i=0;i<bt_oneitem.length;i++){
			hud.detachChild(bt_oneitem[i]);
			hud.detachChild(text_itemname[i]);
		}
		hud.detachChild(cur_l);
		hud.detachChild(cur_r);
		hud.detachChild(bt_change);
		hud.detachChild(bt_batsu);
		for(int i=0;i<sp_item.length;i++){
			if(sp_item[i]!=null){
				hud.detachChild(sp_item[i]);
				sp_item[i]=null;
			}
		}
		for(int i=0;i<bt_soukos.length;i++){
			hud.detachChild(bt_soukos[i]);
			bt_soukos[i].setVisible(false);
		}
		hud.detachChild(window_single);
		hud.detachChild(text_single);
	}

	/**
	 * Returns true only when the close button is released, after det() has already run; every
	 * other path returns false.
	 */
	public boolean myTouchEvent(TouchEvent pSceneTouchEvent,SOUKOITEMCALL sic){
		//touchdown
		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				if(isSouko==true){
					for(int i=0;i<bt_oneitem.length;i++){
						// Only filled slots are armed, so an empty slot can never be released into
						// SELECT.
						if(playerData.soukoItem[page_souko*bt_oneitem.length+i]!=-1){
							bt_oneitem[i].checkTouch();
						}
					}
				}
				else{
					for(int i=0;i<bt_oneitem.length;i++){
						if(playerData.pocketItem[page_pocket*bt_oneitem.length+i]!=-1){
							bt_oneitem[i].checkTouch();
						}
					}
				}
				cur_l.checkTouch();
				cur_r.checkTouch();
				bt_change.checkTouch();
				bt_batsu.checkTouch();
			}
			else if(phase==PHASE.SELECT){
				// In SELECT only the action button for this mode and the back button (index 2) are
				// armed; NORMAL arms 0 in storage mode and 1 in pocket mode.
				if(sic==SOUKOITEMCALL.NORMAL){
					if(isSouko==true){
						bt_soukos[0].checkTouch();
					}
					else{
						bt_soukos[1].checkTouch();
					}
				}
				else if(sic==SOUKOITEMCALL.MTP){
					bt_soukos[3].checkTouch();
				}
				else if(sic==SOUKOITEMCALL.KUMIKOMI){
					bt_soukos[4].checkTouch();
				}
				bt_soukos[2].checkTouch();
			}
		}
		//release
		else if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP ||
				pSceneTouchEvent.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				if(isSouko==true){
					for(int i=0;i<bt_oneitem.length;i++){
						if(bt_oneitem[i].checkRelease()){
							phase=PHASE.SELECT;
							// Slot i on page_souko becomes an absolute storage index; for example
							// page 1, slot 2 gives 8.
							myselNum=page_souko*6+i;
							soundPool.play(0);
							if(sic==SOUKOITEMCALL.NORMAL){
								// Slots 2 and 5 are the right column, so their buttons go to the
								// left of the slot; other slots get them 10 px to the right. The
								// back button always sits 60 px below the action button.
								if(i==2 || i==5){
									bt_soukos[0].setVisible(true);
									bt_soukos[0].setPosition(bt_oneitem[i].getX()-10-bt_soukos[0].getWidth(), bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()-10-bt_soukos[2].getWidth(), bt_oneitem[i].getY()+60);
								}
								else{
									bt_soukos[0].setVisible(true);
									bt_soukos[0].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY()+60);
								}
							}
							else if(sic==SOUKOITEMCALL.MTP){
								if(i==2 || i==5){
									bt_soukos[3].setVisible(true);
									bt_soukos[3].setPosition(bt_oneitem[i].getX()-10-bt_soukos[3].getWidth(), bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()-10-bt_soukos[2].getWidth(), bt_oneitem[i].getY()+60);
								}
								else{
									bt_soukos[3].setVisible(true);
									bt_soukos[3].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY()+60);
								}
							}
							else if(sic==SOUKOITEMCALL.KUMIKOMI){
								if(i==2 || i==5){
									bt_soukos[4].setVisible(true);
									bt_soukos[4].setPosition(bt_oneitem[i].getX()-10-bt_soukos[4].getWidth(), bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()-10-bt_soukos[2].getWidth(), bt_oneitem[i].getY()+60);
								}
								else{
									bt_soukos[4].setVisible(true);
									bt_soukos[4].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY()+60);
								}
							}
							hud.sortChildren();
						}
					}
					if(cur_l.checkRelease()){//ページ戻る
						soundPool.play(0);
						page_souko--;
						// Storage pages wrap around: going back from page 0 lands on page 4, and
						// going forward from 4 lands on 0.
						if(page_souko<0)page_souko=4;
						setItemText();
					}
					if(cur_r.checkRelease()){//ページ進む
						soundPool.play(0);
						page_souko++;
						if(page_souko>4)page_souko=0;
						setItemText();
					}
					if(bt_change.checkRelease()){
						soundPool.play(0);
						isSouko=false;
						// Switching lists keeps each list's own page number, so returning shows
						// the page last viewed there.
						bt_change.setCurrentTileIndex(1);
						setItemText();
					}
				}
				else{
					for(int i=0;i<bt_oneitem.length;i++){
						if(bt_oneitem[i].checkRelease()){
							phase=PHASE.SELECT;
							myselNum=page_pocket*6+i;
							soundPool.play(0);
							if(sic==SOUKOITEMCALL.NORMAL){
								if(i==2 || i==5){
									bt_soukos[1].setVisible(true);
									bt_soukos[1].setPosition(bt_oneitem[i].getX()-10-bt_soukos[1].getWidth(), bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()-10-bt_soukos[2].getWidth(), bt_oneitem[i].getY()+60);
								}
								else{
									bt_soukos[1].setVisible(true);
									bt_soukos[1].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY()+60);
								}
							}
							else if(sic==SOUKOITEMCALL.MTP){
								if(i==2 || i==5){
									bt_soukos[3].setVisible(true);
									bt_soukos[3].setPosition(bt_oneitem[i].getX()-10-bt_soukos[3].getWidth(), bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()-10-bt_soukos[2].getWidth(), bt_oneitem[i].getY()+60);
								}
								else{
									bt_soukos[3].setVisible(true);
									bt_soukos[3].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY()+60);
								}
							}
							else if(sic==SOUKOITEMCALL.KUMIKOMI){
								if(i==2 || i==5){
									bt_soukos[4].setVisible(true);
									bt_soukos[4].setPosition(bt_oneitem[i].getX()-10-bt_soukos[4].getWidth(), bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()-10-bt_soukos[2].getWidth(), bt_oneitem[i].getY()+60);
								}
								else{
									bt_soukos[4].setVisible(true);
									bt_soukos[4].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY());
									bt_soukos[2].setVisible(true);
									bt_soukos[2].setPosition(bt_oneitem[i].getX()+bt_oneitem[i].getWidth()+10, bt_oneitem[i].getY()+60);
								}
							}
							hud.sortChildren();
						}
					}
					if(cur_l.checkRelease()){//ページ戻る
						soundPool.play(0);
						page_pocket--;
						// The last pocket page is (haveitemMax-1)/6; with haveitemMax 8 that is
						// page 1, so going back from 0 lands on 1.
						if(page_pocket<0)page_pocket=(playerData.haveitemMax-1)/6;
						setItemText();
					}
					if(cur_r.checkRelease()){//ページ進む
						soundPool.play(0);
						page_pocket++;
						if(page_pocket>(playerData.haveitemMax-1)/6)page_pocket=0;
						setItemText();
					}
					if(bt_change.checkRelease()){
						soundPool.play(0);
						isSouko=true;
						bt_change.setCurrentTileIndex(0);
						setItemText();
					}
				}
				if(bt_batsu.checkRelease()){
					// The close button is reset before det() detaches it, so it is not left
					// pressed when the panel is opened again.
					bt_batsu.scReset();
					soundPool.play(1);
					det();
					return true;
				}
			}
			else if(phase==PHASE.SELECT){
				// The else-if chain lets only the first released action button act on one release;
				// each branch returns to MAIN and hides all five buttons.
				if(bt_soukos[0].checkRelease()){//手持ちへ
					// When isEmpryPocket() returns false the move is refused: the full message
					// shows and no item or save changes.
					if(playerData.isEmpryPocket()==false){
						soundPool.play(3);
						phase=PHASE.MAIN;
						for(int i=0;i<bt_soukos.length;i++)
						{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
						text_single.setText("手持ちがいっぱいだ。");
						setSingles();
					}
					else{
						soundPool.play(2);
						phase=PHASE.MAIN;
						for(int i=0;i<bt_soukos.length;i++)
						{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
						text_single.setText("倉庫から取り出した。");
						setSingles();
						// The item id is read from the slot before the slot is cleared to -1.
						playerData.getItem(playerData.soukoItem[myselNum]);
						playerData.soukoItem[myselNum]=-1;
						setItemText();
						// Both lists are saved because the item left one array and was added to
						// the other.
						SPUtil.getInstance(activity).save_item_pocket(playerData);
						SPUtil.getInstance(activity).save_item_souko(playerData);
					}
				}
				else if(bt_soukos[1].checkRelease()){//倉庫へ
					// Mirrors the storage-to-pocket branch: isEmprySouko() returning false refuses
					// the move, otherwise getItemSouko gets the item id before its pocket slot is
					// cleared.
					if(playerData.isEmprySouko()==false){
						soundPool.play(3);
						phase=PHASE.MAIN;
						for(int i=0;i<bt_soukos.length;i++)
						{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
						text_single.setText("倉庫がいっぱいだ。");
						setSingles();
					}
					else{
						soundPool.play(2);
						phase=PHASE.MAIN;
						for(int i=0;i<bt_soukos.length;i++)
						{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
						text_single.setText("倉庫にしまった。");
						setSingles();
						playerData.getItemSouko(playerData.pocketItem[myselNum]);
						playerData.pocketItem[myselNum]=-1;
						setItemText();
						SPUtil.getInstance(activity).save_item_pocket(playerData);
						SPUtil.getInstance(activity).save_item_souko(playerData);
					}
				}
				else if(bt_soukos[2].checkRelease()){//戻る
					soundPool.play(1);
					phase=PHASE.MAIN;
					for(int i=0;i<bt_soukos.length;i++)
					{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
				}
				else if(bt_soukos[3].checkRelease()){//MTP変換
					soundPool.play(4);
					phase=PHASE.MAIN;
					for(int i=0;i<bt_soukos.length;i++)
					{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
					text_single.setText("MTPに変換した。");
					setSingles();
					if(isSouko){
						// The item's mtp value is added before the slot is cleared, because the
						// item number in the slot is what indexes ibd.
						playerData.mtp+=gameData.ibd[playerData.soukoItem[myselNum]].mtp;
						playerData.soukoItem[myselNum]=-1;
					}
					else{
						playerData.mtp+=gameData.ibd[playerData.pocketItem[myselNum]].mtp;
						playerData.pocketItem[myselNum]=-1;
					}
					setItemText();
					// uic.TextUpdate() runs after mtp changes, and save_base is added to the saves
					// because mtp is stored there.
					uic.TextUpdate();
					SPUtil.getInstance(activity).save_base(playerData);
					SPUtil.getInstance(activity).save_item_pocket(playerData);
					SPUtil.getInstance(activity).save_item_souko(playerData);
				}
				else if(bt_soukos[4].checkRelease()){//組込み
					soundPool.play(2);
					phase=PHASE.MAIN;
					for(int i=0;i<bt_soukos.length;i++)
					{bt_soukos[i].scReset();bt_soukos[i].setVisible(false);}
					// Installs into kitem at gameData.com_cur. If that entry holds an item the two
					// are swapped: with kitem[cur]=7 and the slot holding 12, kitem becomes 12 and
					// the slot 7. Otherwise the slot is emptied to -1.
					if(playerData.ms.kitem[gameData.com_cur]!=-1){
						text_single.setText("組む込みアイテムを交換した。");
						setSingles();
						if(isSouko){
							int ktmp=playerData.ms.kitem[gameData.com_cur];
							playerData.ms.kitem[gameData.com_cur]=playerData.soukoItem[myselNum];
							playerData.soukoItem[myselNum]=ktmp;
						}
						else{
							int ktmp=playerData.ms.kitem[gameData.com_cur];
							playerData.ms.kitem[gameData.com_cur]=playerData.pocketItem[myselNum];
							playerData.pocketItem[myselNum]=ktmp;
						}
					}
					else{
						text_single.setText("アイテムを組み込んだ。");
						setSingles();
						if(isSouko){
							playerData.ms.kitem[gameData.com_cur]=playerData.soukoItem[myselNum];
							playerData.soukoItem[myselNum]=-1;
						}
						else{
							playerData.ms.kitem[gameData.com_cur]=playerData.pocketItem[myselNum];
							playerData.pocketItem[myselNum]=-1;
						}
					}
					// Status is recomputed from the new kitem and vit is then set to vitMaxP, so
					// this must follow the swap or install above.
					playerData.ms.setStatus(gameData,playerData);
					playerData.ms.vit=playerData.ms.vitMaxP;
					setItemText();
					uic.TextUpdate();
					// Memol status and both item lists are saved, since either list may have given
					// or received an item.
					SPUtil.getInstance(activity).save_memolStatus(playerData);
					SPUtil.getInstance(activity).save_item_pocket(playerData);
					SPUtil.getInstance(activity).save_item_souko(playerData);
				}
			}
		}
		return false;
	}

	/**
	 * Shows text_single in its window and fades both out: full alpha for 0.7 s, then down to 0
	 * over 0.6 s, 1.3 s in all. Old modifiers are cleared first so a new message restarts the
	 * timing.
	 */
	public void setSingles(){
		scene.adjustCenter(window_single, text_single);
		window_single.setAlpha(1f);
		text_single.setAlpha(1f);
		window_single.clearEntityModifiers();
		text_single.clearEntityModifiers();
		window_single.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f),
				new AlphaModifier(0.6f, 1f, 0f)));
		text_single.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f),
				new AlphaModifier(0.6f, 1f, 0f)));
		hud.sortChildren();
	}

	/**
	 * Linear search of textureRegions for the first entry whose num equals pnum; returns its tr,
	 * or null when no entry matches.
	 */
	private TextureRegion getTR(int pnum){
		int n=-1;
		for(int i=0;i<textureRegions.length;i++){
			if(textureRegions[i].num==pnum){
				n=i;
				break;
			}
		}
		if(n<0){return null;}
		return textureRegions[n].tr;
	}
}
