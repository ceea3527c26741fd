/*
 * Builds a status bar on a scene's HUD and drives the item menu from it. The bar has a translucent
 * 60 px strip, vitality and energy icons each with a value text and a framed gauge, a power icon
 * with its value, and a menu button. TextUpdate copies the player's stats into the texts and gauge
 * widths. myTouchEvent moves between phases: NONE ignores everything until phaseUp, and the menu
 * button toggles between MAIN and MENU. Picking an item in MENU opens the check view (CHECKING),
 * which returns to MENU when it reports done. The menu button pressed in CHECKING closes both
 * views.
 */
package isy.ogn.memol.mld;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class UIclass {
	private enum PHASE{NONE,MAIN,MENU,CHECKING}
	/**
	 * Stays NONE until phaseUp is called, so the menu button does not respond before then.
	 */
	private PHASE phase=PHASE.NONE;
	private final String uiFolder="ui";
	private KeyListenScene scene;
	private MultiSceneActivity activity;
	private HUD hud;
	private Rectangle rect;
	private AnimatedSprite sp_vit,sp_eng,sp_pow;
	private Text text_vit,text_eng,text_pow;
	private Rectangle rect_vit_underW,rect_vit_underB,rect_vit;
	private Rectangle rect_eng_underW,rect_eng_underB,rect_eng;
	private BTanisp bt_menu;
	private PlayerData playerData;
	private GameData gameData;
	private MySoundPool soundPool;
	/**
	 * Layering base: the strip uses ZTAG_BASE, the texts and menu button use base+1, and the check
	 * view is given base+30.
	 */
	private int ZTAG_BASE;
	private ItemMenuClass imc;
	private CheckItemClass checkItemClass;
	private Val2 link_item;

	//コンストラクタ==========
	public UIclass(KeyListenScene psc, int ZTAG){
		// References to the scene's data, HUD and sound pool are copied once here, so the scene
		// must set them before constructing this class.
		playerData=psc.pd;gameData=psc.gd;
		scene=psc;activity=psc.ma;hud=scene.myhud;soundPool=scene.msp;
		ZTAG_BASE=ZTAG;
		
		rect=new Rectangle(0, 0, 800, 60, activity.getVertexBufferObjectManager());
		rect.setColor(0f,0f,0f);
		rect.setAlpha(0.7f);
		rect.setZIndex(ZTAG_BASE);
		hud.attachChild(rect);

		sp_vit=scene.getanisp(uiFolder, "vit", 2, 1);
		sp_vit.animate(800, true);
		sp_vit.setPosition(4, 4);
		hud.attachChild(sp_vit);

		text_vit=scene.getTEXT_L(gameData.font_ui_mid, 20);
		text_vit.setText("100/100");
		text_vit.setPosition(sp_vit.getX()+sp_vit.getWidth()+10, sp_vit.getY()+sp_vit.getHeight()/2-text_vit.getHeight()/2);
		text_vit.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_vit);

		
		// Each gauge is a white 160x20 frame 5 px below its text. A black 156x16 inner box sits at
		// a 2 px offset, and a white fill of the same size is attached last so it draws on top.
		// TextUpdate changes only the fill's width.
		rect_vit_underW=new Rectangle(sp_vit.getX(), text_vit.getY()+text_vit.getHeight()+5, 160, 20, activity.getVertexBufferObjectManager());
		rect_vit_underW.setColor(1,1,1);
		hud.attachChild(rect_vit_underW);

		rect_vit_underB=new Rectangle(rect_vit_underW.getX()+2, rect_vit_underW.getY()+2, 156, 16, activity.getVertexBufferObjectManager());
		rect_vit_underB.setColor(0,0,0);
		hud.attachChild(rect_vit_underB);

		rect_vit=new Rectangle(rect_vit_underW.getX()+2, rect_vit_underW.getY()+2, 156, 16, activity.getVertexBufferObjectManager());
		rect_vit.setColor(1,1,1);
		hud.attachChild(rect_vit);

		
		
		//2
		sp_eng=scene.getanisp(uiFolder, "eng",2,1);
		sp_eng.animate(800, true);
		sp_eng.setPosition(200, 4);
		hud.attachChild(sp_eng);

		text_eng=scene.getTEXT_L(gameData.font_ui_mid, 20);
		text_eng.setText("100/100");
		text_eng.setPosition(sp_eng.getX()+sp_eng.getWidth()+10, sp_eng.getY()+sp_eng.getHeight()/2-text_eng.getHeight()/2);
		text_eng.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_eng);

		
		rect_eng_underW=new Rectangle(sp_eng.getX(), text_eng.getY()+text_eng.getHeight()+5, 160, 20, activity.getVertexBufferObjectManager());
		rect_eng_underW.setColor(1,1,1);
		hud.attachChild(rect_eng_underW);

		rect_eng_underB=new Rectangle(rect_eng_underW.getX()+2, rect_eng_underW.getY()+2, 156, 16, activity.getVertexBufferObjectManager());
		rect_eng_underB.setColor(0,0,0);
		hud.attachChild(rect_eng_underB);

		rect_eng=new Rectangle(rect_eng_underW.getX()+2, rect_eng_underW.getY()+2, 156, 16, activity.getVertexBufferObjectManager());
		rect_eng.setColor(1,1,1);
		hud.attachChild(rect_eng);

		
		
		//3
		sp_pow=scene.getanisp(uiFolder, "pow",2,1);
		sp_pow.animate(800, true);
		sp_pow.setPosition(400,14);
		hud.attachChild(sp_pow);

		text_pow=scene.getTEXT_L(gameData.font_ui_mid, 20);
		text_pow.setText("10");
		text_pow.setPosition(sp_pow.getX()+sp_pow.getWidth()+10, sp_pow.getY()+sp_pow.getHeight()/2-text_pow.getHeight()/2);
		text_pow.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_pow);

		// Tile 0 is shown while the menu is closed and tile 1 while it is open.
		bt_menu=scene.getbtanisp(uiFolder, "bt_menu", 1, 2);
		bt_menu.setPosition(800-bt_menu.getWidth(),6);
		bt_menu.setZIndex(ZTAG_BASE+1);
		hud.attachChild(bt_menu);
		

		// Replaces the placeholder texts with real stats and sizes the gauge fills.
		TextUpdate();

		imc=new ItemMenuClass(scene);
		// The check view is created once here and reused for every item checked.
		checkItemClass=new CheckItemClass(scene, ZTAG_BASE+30, ITEMMENUCALL.POCKET,null);
		link_item=new Val2();
	}
	//===================================================
	public void phaseUp(){
		phase=PHASE.MAIN;
	}

	public void BTupdate(boolean b){
		if(b){bt_menu.setAlpha(1f);}
		else{bt_menu.setAlpha(0.3f);}
	}
	
	public void TextUpdate(){
		text_vit.setText(new StringBuilder().append(playerData.ms.vit).append("/").append(playerData.ms.vitMaxP).toString());
		// Fill width is the stat's ratio times 156 px. For example, vit 30 of 120 gives 0.25 × 156
		// = 39 px. The float casts avoid integer division.
		rect_vit.setWidth(((float)playerData.ms.vit/(float)playerData.ms.vitMaxP)*156f);
		text_eng.setText(new StringBuilder().append(playerData.ms.eng).append("/").append(playerData.ms.engMaxP).toString());
		rect_eng.setWidth(((float)playerData.ms.eng/(float)playerData.ms.engMaxP)*156f);
		text_pow.setText(new StringBuilder().append(playerData.ms.powP).toString());
	}

	public boolean myTouchEvent(final TouchEvent pte){
		boolean back=false;

		// In CHECKING the touch goes to the check view first. When it reports true, the phase
		// returns to MENU and the item texts are refreshed. Otherwise the touch falls through to
		// the branches below, where only the menu button is checked.
		if(phase==PHASE.CHECKING&&checkItemClass.myTouchEvent(pte, this)){
			phase=PHASE.MENU;
			imc.setItemText();
		}else if(pte.getAction()==TouchEvent.ACTION_DOWN){
			// In NONE no branch matches, so touches do nothing.
			if(phase==PHASE.MAIN){
				bt_menu.checkTouch();
			}else if(phase==PHASE.MENU){
				bt_menu.checkTouch();
				imc.myTouchEvent(pte);
			}else if(phase==PHASE.CHECKING){
				bt_menu.checkTouch();
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP
				||pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				if(bt_menu.checkRelease()){
					// Sound 0 plays on opening the menu and sound 1 on closing it.
					soundPool.play(0);
					phase=PHASE.MENU;
					
					bt_menu.setCurrentTileIndex(1);
					imc.set();
					
					back=true;
				}
			}else if(phase==PHASE.MENU){
				if(bt_menu.checkRelease()){
					soundPool.play(1);
					phase=PHASE.MAIN;
					
					bt_menu.setCurrentTileIndex(0);
					imc.det();
					
					back=true;
				}else if(imc.myTouchEvent(pte)){
					link_item.a=playerData.pocketItem[imc.myselNum];
					link_item.b=imc.myselNum;
					checkItemClass.set(link_item);
					
					phase=PHASE.CHECKING;
				}
			}else if(phase==PHASE.CHECKING){
				if(bt_menu.checkRelease()){
					soundPool.play(1);
					phase=PHASE.MAIN;
					bt_menu.setCurrentTileIndex(0);
					// Closing from CHECKING detaches both the item menu and the check view.
					imc.det();checkItemClass.det();
					
					back=true;
				}
			}
		}
		// Returns true only when the menu button opened or closed a view. Item selection and
		// check-view results return false.
		return back;
	}
	
}
