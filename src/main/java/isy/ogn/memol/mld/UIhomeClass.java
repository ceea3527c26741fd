/*
 * Builds a status strip across the top of the screen and keeps it in step with the player's stats.
 * The constructor takes the player data, game data, activity and HUD from the given scene. It lays
 * out four icon-and-value groups on a translucent black band, and two of them also get a bar
 * gauge. TextUpdate reads playerData.ms and playerData.mtp, rewrites the labels and resizes the
 * gauge fills. The constructor runs it once, and it must be called again whenever those values
 * change.
 */
package isy.ogn.memol.mld;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;

public class UIhomeClass {
	private final String folder="ui";
	  private enum PHASE {NONE,MAIN,MENU,CHECKING};
	  private PHASE phase=PHASE.NONE;

	  private PlayerData playerData;
	  private GameData gameData;
	  private KeyListenScene scene;

	  private MultiSceneActivity activity;
	  private HUD hud;
	  /**
	   * Base z-order for every HUD element made here; the band sits one below it and the gauge
	   * layers one and two above it.
	   */
	  private int ZTAG_BASE;
	  private Rectangle rect;

	  private AnimatedSprite sp_vit;
	  private Text text_vit;
	  /**
	   * Each gauge is three stacked rectangles: a white 160x20 frame, a black 156x16 panel inset 2
	   * px, and a white fill at the same inset whose width shows the value.
	   */
	  private Rectangle rect_vit_underW;
	  private Rectangle rect_vit_underB;
	  private Rectangle rect_vit;
	  
	  private AnimatedSprite sp_eng;
	  private Text text_eng;
	  private Rectangle rect_eng_underW;
	  private Rectangle rect_eng_underB;
	  private Rectangle rect_eng;
	  
	  private AnimatedSprite sp_pow;
	  private Text text_pow;

	  private AnimatedSprite sp_mtp;
	  private Text text_mtp;


	public UIhomeClass(KeyListenScene psc,int ZTAG) {
		playerData = psc.pd;
		gameData = psc.gd;
		scene=psc;
		activity=psc.ma;
		hud = scene.myhud;
		ZTAG_BASE=ZTAG;

		// The 800x60 band at 70% opacity is given ZTAG_BASE-1 so the icons, labels and gauges lie
		// on top of it.
		rect = new Rectangle(0, 0, 800, 60, activity.getVertexBufferObjectManager());
		rect.setColor(0, 0, 0);
		rect.setAlpha(0.7f);
		rect.setZIndex(ZTAG_BASE-1);
		hud.attachChild(rect);
		
		sp_vit =scene.getanisp(folder,"vit",2,1);
		sp_vit.animate(800,true);
		sp_vit.setPosition(4,4);
		hud.attachChild(sp_vit);
		sp_vit.setZIndex(ZTAG_BASE);

		
		text_vit = scene.getTEXT_L(gameData.font_ui_mid,20);
		text_vit.setText("100/100");
		// Places the label 10 px right of its icon and centres it vertically on the icon; the
		// other three labels follow the same rule.
		text_vit.setPosition(
				sp_vit.getX()+sp_vit.getWidth()+10,
				sp_vit.getY()+sp_vit.getHeight()/2-text_vit.getHeight()/2);
		text_vit.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_vit);
		text_vit.setZIndex(ZTAG_BASE);
		

		// The frame starts at the icon's left edge, 5 px below the label's bottom, so its position
		// depends on the label's measured height.
		rect_vit_underW = new Rectangle(sp_vit.getX(), 5+(text_vit.getY()+text_vit.getHeight()), 160, 20, activity.getVertexBufferObjectManager());
		rect_vit_underW.setColor(1,1,1);
		hud.attachChild(rect_vit_underW);
		rect_vit_underW.setZIndex(ZTAG_BASE);
		
		rect_vit_underB = new Rectangle(rect_vit_underW.getX()+2, rect_vit_underW.getY()+2, 160-4, 20-4, activity.getVertexBufferObjectManager());
		rect_vit_underB.setColor(0,0,0);
		hud.attachChild(rect_vit_underB);
		rect_vit_underB.setZIndex(ZTAG_BASE+1);

		rect_vit = new Rectangle(rect_vit_underW.getX()+2, rect_vit_underW.getY()+2, 160-4, 20-4, activity.getVertexBufferObjectManager());
		rect_vit.setColor(1,1,1);
		hud.attachChild(rect_vit);
		rect_vit.setZIndex(ZTAG_BASE+2);
		

		sp_eng =scene.getanisp(folder,"eng",2,1);
		sp_eng.animate(800,true);
		sp_eng.setPosition(200,4);
		hud.attachChild(sp_eng);
		sp_eng.setZIndex(ZTAG_BASE);
		
		text_eng = scene.getTEXT_L(gameData.font_ui_mid,20);
		text_eng.setText("100/100");
		text_eng.setPosition(
				sp_eng.getX()+sp_eng.getWidth()+10,
				sp_eng.getY()+sp_eng.getHeight()/2-text_eng.getHeight()/2);
		text_eng.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_eng);
		text_eng.setZIndex(ZTAG_BASE);
		

		rect_eng_underW = new Rectangle(sp_eng.getX(), 5+(text_eng.getY()+text_eng.getHeight()), 160, 20, activity.getVertexBufferObjectManager());
		rect_eng_underW.setColor(1,1,1);
		hud.attachChild(rect_eng_underW);
		rect_eng_underW.setZIndex(ZTAG_BASE);

		rect_eng_underB = new Rectangle(rect_eng_underW.getX()+2, rect_eng_underW.getY()+2, 160-4, 20-4, activity.getVertexBufferObjectManager());
		rect_eng_underB.setColor(0,0,0);
		hud.attachChild(rect_eng_underB);
		rect_eng_underB.setZIndex(ZTAG_BASE+1);

		rect_eng = new Rectangle(rect_eng_underW.getX()+2, rect_eng_underW.getY()+2, 160-4, 20-4, activity.getVertexBufferObjectManager());
		rect_eng.setColor(1,1,1);
		hud.attachChild(rect_eng);
		rect_eng.setZIndex(ZTAG_BASE+2);
		
		sp_pow =scene.getanisp(folder,"pow",2,1);
		sp_pow.animate(800,true);
		// Power and mtp get only an icon and a number, with no gauge, and their icons sit lower in
		// the band, at y=14 rather than 4.
		sp_pow.setPosition(400,14);
		hud.attachChild(sp_pow);
		sp_pow.setZIndex(ZTAG_BASE);
		
		text_pow = scene.getTEXT_L(gameData.font_ui_mid,20);
		text_pow.setText("10");
		text_pow.setPosition(
				sp_pow.getX()+sp_pow.getWidth()+10,
				sp_pow.getY()+sp_pow.getHeight()/2-text_pow.getHeight()/2);
		text_pow.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_pow);
		text_pow.setZIndex(ZTAG_BASE);
		
		sp_mtp =scene.getanisp(folder,"mtp",2,1);
		sp_mtp.animate(800,true);
		sp_mtp.setPosition(600,14);
		hud.attachChild(sp_mtp);
		sp_mtp.setZIndex(ZTAG_BASE);
		
		text_mtp = scene.getTEXT_L(gameData.font_ui_mid,20);
		text_mtp.setText("10");
		text_mtp.setPosition(
				sp_mtp.getX()+sp_mtp.getWidth()+10,
				sp_mtp.getY()+sp_mtp.getHeight()/2-text_mtp.getHeight()/2);
		text_mtp.setZIndex(ZTAG_BASE+1);
		hud.attachChild(text_mtp);
		text_mtp.setZIndex(ZTAG_BASE);

		TextUpdate();
		
	}
	
	public void TextUpdate(){
		text_vit.setText(playerData.ms.vit+"/"+ playerData.ms.vitMaxP);
		// Fill width is the value's share of its maximum times the 156 px inner width: vit 30 of
		// vitMaxP 120 gives 0.25*156 = 39 px. Because the division is in float, a maximum of 0
		// gives a non-finite width rather than an exception, and a value above its maximum
		// stretches the fill past the frame.
		rect_vit.setWidth(((float)playerData.ms.vit/(float)playerData.ms.vitMaxP)*(160-4));

		text_eng.setText(playerData.ms.eng+"/"+ playerData.ms.engMaxP);
		rect_eng.setWidth(((float)playerData.ms.eng/(float)playerData.ms.engMaxP)*(160-4));

		text_pow.setText(playerData.ms.powP+"");

		text_mtp.setText(playerData.mtp+"");
	}
	
}
