/*
 * An item inspection panel drawn on the scene HUD. set() scales a window open and then attaches
 * name and info buttons, the item picture and five action buttons; det() detaches them and scales
 * the window shut. Touches reach myTouchEvent in field or pocket use, or myTouchEvent_battle in
 * battle. Both split a touch into press (checkTouch) and release (checkRelease) and are gated by
 * the phase field. Outside battle, eat, beat and throw apply effect tables to the player's status,
 * may remove the item from its field or pocket slot, and persist through SPUtil. In battle, the
 * chosen action is returned as a code to the caller.
 */
package isy.ogn.memol.mld;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

public class CheckItemClass{

	private PlayerData pd;
	private GameData gd;
	/**
	 * State that gates touch handling. ACTING covers the open and close animations and NONE the
	 * closed panel; touches are ignored in both, and in NAMEENTORY and INFOENTRY while a dialog is
	 * up. MAIN accepts the panel buttons, SUTE only the discard yes/no pair, and EVENT and ERR
	 * forward touches to tec.
	 */
	private enum PHASE{
		NONE,ACTING,MAIN,NAMEENTORY,INFOENTRY,SUTE,EVENT,ERR
	}
	private final  String folderName="check";
  private KeyListenScene sc;

	private MultiSceneActivity ma;
	private HUD hud;

	private MySoundPool msp;

	/**
	 * Base z index for the panel: the windows sit at the base, buttons at +1, texts at +2, and the
	 * discard overlay at +10 and +11 so it covers everything else.
	 */
	private int ZTAG_BASE;

	private ITEMMENUCALL imc;

  private EventClass tec;
	private TemporarySpriteClass tsc;

	/**
	 * Item number set by set(); it indexes pd.imd and gd.ibd and builds the item image path.
	 */
	private int mynum;
	/**
	 * Slot the item came from, read as an index into pd.fic under PICK or pd.pocketItem under
	 * POCKET.
	 */
	private int myslot;
	private PHASE phase=PHASE.NONE;

	private Sprite window;
	private Sprite window_text;

	private Text text_under;

	private BTsprite bt_name;
	private BTsprite bt_info;
	private BTsprite[]bt_checks=new BTsprite[5];
	private Text text_name;
	private Text text_info;
	private TiledTextureRegion ttr_checks;
  private Sprite sp_item;

  private Rectangle rect_black;
  private BTsprite bt_yes;
  private BTsprite bt_no;
  private Text text_notice;
  //	コンストラクタ
	public CheckItemClass(final KeyListenScene psc,int ZTAG,ITEMMENUCALL pimc,EventClass ptec){


    this.pd=psc.pd;
    this.gd=psc.gd;

		sc=psc;
		ma=psc.ma;

		hud=sc.myhud;

		msp=sc.msp;


		this.ZTAG_BASE=ZTAG;

    this.imc=pimc;

     tec=ptec;

		tsc=new TemporarySpriteClass(ma);


		window=sc.getsp(folderName,"window");
		// Centres the window on x = 400, so a 600-wide window starts at x = 100.
		window.setPosition(400-window.getWidth()/2, 64);
		window.setZIndex(ZTAG_BASE);

		window_text=sc.getsp(folderName,"window_text");
		window_text.setPosition(400-window_text.getWidth()/2, 380);
		window_text.setZIndex(ZTAG_BASE);

		text_under=sc.getTEXT_L(gd.font_ui_mid, 300);
		text_under.setColor(1.0f,1.0f,1.0f);
		text_under.setZIndex(ZTAG_BASE+2);
		text_under.setPosition(window_text.getX()+14,window_text.getY()+6);

		bt_name=sc.getbtsp(folderName, "bt_name");
		bt_name.setPosition(240-bt_name.getWidth()/2, window.getY()+ 10);
		bt_name.setZIndex(ZTAG_BASE+1);
		bt_info=sc.getbtsp(folderName, "bt_info");
		bt_info.setPosition(240 -bt_info.getWidth()/2,
				window.getY()+window.getHeight() -10 - bt_info.getHeight());
		bt_info.setZIndex(ZTAG_BASE+1);

		text_name=sc.getTEXT_C(gd.font_ui, 20);
		text_name.setColor(1.0f,1.0f,1.0f);
		text_name.setZIndex(ZTAG_BASE+2);

		// Info text holds up to 120 characters and wraps by letter at 334 pixels; input_info keeps
		// entries to 45 characters.
		text_info=new Text(0,0,gd.font_ui, "",120,
				new TextOptions(AutoWrap.LETTERS,334,HorizontalAlign.LEFT),ma.getVertexBufferObjectManager());
		text_info.setColor(1.0f,1.0f,1.0f);
		text_info.setZIndex(ZTAG_BASE+2);


		// The button sheet is cut 3 by 2 into tiles 0 to 5. Slot 3 shows tile 3 only under PICK
		// and tile 5 otherwise, so the same slot reads as pick-up or as discard.
		ttr_checks=(TiledTextureRegion) sc.getanisp(folderName, "bt_checks",3,2).getTiledTextureRegion();
		for(int i=0;i<bt_checks.length;i++){
      if(i==3){
      	if(imc==ITEMMENUCALL.PICK){
      		bt_checks[i]=sc.getbtsp((TextureRegion) ttr_checks.getTextureRegion(i));
      	}else{
      		bt_checks[i]=sc.getbtsp((TextureRegion) ttr_checks.getTextureRegion(5));
      	}
      }else{
        bt_checks[i]=sc.getbtsp((TextureRegion) ttr_checks.getTextureRegion(i));
      }
			// Two-column grid 150 apart and rows 100 apart: i=0 → (450, y+30), i=3 → (600, y+130),
			// i=4 → (450, y+230).
			bt_checks[i].setPosition(450+(i%2)*150,
          window.getY()+30+(i/2)*100);
			bt_checks[i].setZIndex(ZTAG_BASE+1);
		}

	// Battle hides slot 3, and myTouchEvent_battle has no branch for it either.
	if(imc==ITEMMENUCALL.BATTLE){
	  bt_checks[3].setVisible(false);
	}
	if(imc==ITEMMENUCALL.POCKET){
    rect_black=new Rectangle(0,0,800,480,ma.getVertexBufferObjectManager());
    rect_black.setAlpha(0.9f);
		rect_black.setColor(0.0f,0.0f,0.0f);
		rect_black.setZIndex(ZTAG_BASE+10);

		bt_yes=sc.getCommonbtsp("bt_yes");
		bt_yes.setPosition(300-bt_yes.getWidth()/2, 300);
		bt_yes.setZIndex(ZTAG_BASE+11);

		bt_no=sc.getCommonbtsp("bt_no");
		bt_no.setPosition(500-bt_no.getWidth()/2, 300);
		bt_no.setZIndex(ZTAG_BASE+11);

		text_notice=sc.getTEXT_C(gd.font_ui_mid, 30);
		text_notice.setText("本当に捨てますか？");
		text_notice.setPosition(400-text_notice.getWidth()/2,100);
		text_notice.setZIndex(ZTAG_BASE+11);
	}



	}
	/**
	 * v.a is the item number and v.b its slot. Phase stays ACTING through the 0.2 s vertical scale
	 * from 0 to 1; the remaining parts are attached only when it finishes, and then the phase
	 * becomes MAIN.
	 */
	public void set(Val2 v){
		mynum=v.a;
		myslot=v.b;
		sc.LOGd(""+mynum);
    phase=PHASE.ACTING;


    //		拡大縮小アニメーション
		window.setScaleY(0);
		hud.attachChild(window);
		window.registerEntityModifier(new ScaleModifier(0.2f,1,1,0,1,
				new IEntityModifier.IEntityModifierListener(){
			@Override public void onModifierStarted(final IModifier<IEntity> pModifier,
					final IEntity pItem) {

			}
			@Override public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {

				//		拡大縮小アニメーション終了時
				hud.attachChild(window_text);

				hud.attachChild(bt_name);
				hud.attachChild(bt_info);


         // Picture path comes from the item number, e.g. item 7 → "item/item_7.png". It is placed
         // 20 below the name button and released through tsc in det().
         sp_item=tsc.getSprite(128,"item/item_"+mynum+".png");
        sc.adjustCenter_X(bt_name,sp_item);
        sp_item.setY(bt_name.getY()+bt_name.getHeight()+20);

        hud.attachChild(sp_item);

				hud.attachChild(text_name);
				hud.attachChild(text_info);

				hud.attachChild(text_under);
				text_under.setText("");

				for(int i=0;i<bt_checks.length;i++){
					hud.attachChild(bt_checks[i]);
					// Restores full alpha on buttons dimmed by offCheckBTs during an earlier
					// opening.
					bt_checks[i].setAlpha(1.0f);
				}


				setTexts();

				phase=PHASE.MAIN;
				}
			}));

	}

	/**
	 * Detaches the contents at once and clears each button's pressed state with scReset, then
	 * scales the window from 1 to 0. The window itself is handed to sc.Huddelsp, not detached
	 * here. Phase is ACTING until the animation ends, then NONE, so set() should wait for that.
	 */
	public void det(){

	      phase=PHASE.ACTING;

				hud.detachChild(window_text);

				hud.detachChild(bt_name);
				hud.detachChild(bt_info);

  			tsc.release(hud, sp_item);

				hud.detachChild(text_name);
				hud.detachChild(text_info);

				hud.detachChild(text_under);

				for(int i=0;i<bt_checks.length;i++){
					bt_checks[i].scReset();
					hud.detachChild(bt_checks[i]);
				}


				window.registerEntityModifier(new ScaleModifier(0.2f,1,1,1,0,
	        new IEntityModifier.IEntityModifierListener(){
	      @Override public void onModifierStarted(final IModifier<IEntity> pModifier,
	          final IEntity pItem) {

	      }
	      @Override public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {

	        //  拡大・縮小終了時
          sc.Huddelsp.add(window);

	        phase=PHASE.NONE;
	        }
	      }));

	}


	/**
	 * Centres the name on bt_name and anchors the info text 5 pixels inside bt_info's top-left
	 * corner.
	 */
	public void setTexts(){
		sc.LOGd(pd.imd[mynum].name);
    text_name.setText(pd.imd[mynum].name);
		sc.adjustCenter(bt_name, text_name);

    text_info.setText(pd.imd[mynum].info);
    text_info.setPosition(bt_info.getX()+5,bt_info.getY()+5);


	}


	/**
	 * Returns true only when det() was called, by the close button or a confirmed discard, so the
	 * caller knows the panel closed.
	 */
	public boolean myTouchEvent(TouchEvent pte,final UIclass uic){
		boolean res=false;// detを呼び出したかどうか
		if(pte.getAction()==MotionEvent.ACTION_DOWN){
			//		ボタンを押した時。


if(phase==PHASE.MAIN){

			bt_name.checkTouch();
    	bt_info.checkTouch();
			for(int i=0;i<bt_checks.length;i++){
				bt_checks[i].checkTouch();
			}

		}else if(phase==PHASE.SUTE){
			bt_yes.checkTouch();
			bt_no.checkTouch();
		}else if(phase==PHASE.ERR){
 	 	// Forwards touches to tec only while its skip sprite is visible. A result of 0 returns to
 	 	// MAIN; in EVENT it also advances pd.tutop, and a result of 2 rewrites item 0's name and
 	 	// info and refreshes the texts.
 	 	if(tec.sp_skip.isVisible()){
    	 	int k= tec.myTouchEvent(pte);
     	 	if(k==0){
     	 		phase=PHASE.MAIN;
     	 	}
    	  }
		}
 	  else if(phase==PHASE.EVENT){
    	  if(tec.sp_skip.isVisible()){
    	 	int k= tec.myTouchEvent(pte);
     	 	if(k==0){
     	 		pd.tutop++;
     	 		phase=PHASE.MAIN;
     	 	}else if(k==2){
     	 		pd.imd[0].name="薬草的な植物";
     	 		pd.imd[0].info="VITを10回復";
         setTexts();
     	 	}
    	  }
      }

		}else if((pte.getAction()==MotionEvent.ACTION_UP)||(pte.getAction()==MotionEvent.ACTION_CANCEL)){


if(phase==PHASE.MAIN){

		// Not chained to the action buttons below, so the same release is also tested against
		// them.
		if(bt_name.checkRelease()){
			msp.play(0);
			phase=PHASE.NAMEENTORY;
			input_name();
		}else if(bt_info.checkRelease()){
			msp.play(0);
			phase=PHASE.INFOENTRY;
			input_info();
		}


		if(bt_checks[0].checkRelease()){
			// checkAlls fills three effect codes and values. Codes 0 to 4 add to vit, eng,
			// powBase, vitBaseMax and engBaseMax; other codes are skipped. For example, codes
			// {0,2} with values {10,1} give vit +10 and powBase +1. setStatus then recomputes the
			// status from the new bases.
			if(gd.ibd[mynum].canEat()){
        text_under.setText(gd.ibd[mynum].txt_eat);

        gd.emc.checkAlls(gd.ibd[mynum].eat_kouka);

      	for(int i=0;i<3;i++){
      		switch(gd.emc.kouka[i]){
      		case 0:
      			pd.ms.vit+=gd.emc.value[i];
      					pd.ms.adjVit();
      			break;
      		case 1:
      			pd.ms.eng+=gd.emc.value[i];
      				pd.ms.adjVit();
      			break;
      		case 2:
      			pd.ms.powBase+=gd.emc.value[i];
      			break;
      		case 3:
      			pd.ms.vitBaseMax+=gd.emc.value[i];
      			break;
      		case 4:
      			pd.ms.engBaseMax+=gd.emc.value[i];
      			break;
      		}
      	}
        pd.ms.setStatus(gd,pd);
        uic.TextUpdate();

        msp.play(6);

				// An eaten item leaves its source: a field slot's flag is cleared, or the pocket
				// slot becomes -1.
				if(imc==ITEMMENUCALL.PICK){
          pd.fic[myslot].flag=false;
				}else if(imc==ITEMMENUCALL.POCKET){
          pd.pocketItem[myslot]=-1;
				}

				// Dims the action buttons, then saves status, pocket and field together.
				offCheckBTs();
				SPUtil.getInstance(ma).save_memolStatus(pd);
	      SPUtil.getInstance(ma).save_item_pocket(pd);
		    SPUtil.getInstance(ma).save_field(pd);


      	// At tutorial step 5, phase NONE blocks input for one second before the timer moves to
      	// EVENT and starts tec event 5.
      	if(pd.tutop==5){
	      	phase=PHASE.NONE;
	      	sc.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
	                public void onTimePassed(final TimerHandler pTimerHandler) {
	      	phase=PHASE.EVENT;
	      	tec.set(5,false);

	                }
	      	}));
      	}

			}else{
				text_under.setText("食べられそうにない。");
        msp.play(5);
			}
    }else if(bt_checks[1].checkRelease()){
    	// While pd.tutop is 5, beat, throw, pick or discard, and close are refused: phase goes to
    	// ERR and tec shows event 2.
    	if(pd.tutop==5){
    		phase=PHASE.ERR;
    		tec.set(2,true);
    	}else{
			if(gd.ibd[mynum].canBeat()){
        //			ダメージを与えられる…
        if(pd.ms.powP>=gd.ibd[mynum].needBeatPower){
//          	威力は足りるな
					text_under.setText(gd.ibd[mynum].txt_beat);

        gd.bmc.checkAlls(gd.ibd[mynum].beat_kouka);

      	for(int i=0;i<3;i++){
      		switch(gd.bmc.kouka[i]){
      		case 0:
      			pd.ms.vit+=gd.bmc.value[i];
      					pd.ms.adjVit();
      			break;
      		case 1:
      			pd.ms.eng+=gd.bmc.value[i];
      			pd.ms.adjVit();
      			break;
      		case 2:
      			pd.ms.powBase+=gd.bmc.value[i];
      			break;
      		case 3:
      			gd.forceReturn=true;
      			break;
      		}
      	}
        pd.ms.setStatus(gd,pd);
        uic.TextUpdate();


				if(gd.ibd[mynum].outBeat){//削除できるか
					if(imc==ITEMMENUCALL.PICK){
						pd.fic[myslot].flag=false;
					}else if(imc==ITEMMENUCALL.POCKET){
	          pd.pocketItem[myslot]=-1;
					}
					offCheckBTs();
				}

        }else{
        	//        			威力が足りない
        	text_under.setText("叩いてみたが、特に何も起こらない。\n"
        			+"もう少し強く叩けば何か起こるかもしれない。");
        }
        //        			消耗
        for(int ii=0;ii<1;ii++){
	      	// Each beat of a beatable item costs 1 eng, or 2 vit when eng is below 1. With eng 0
	      	// and vit 5, vit becomes 3 before adjVit and adjEng run.
	      	if(pd.ms.eng>=1){
	      		pd.ms.eng--;
	      	}else{
	      		pd.ms.vit-=2;
	      	}
      	}

        msp.play(7);


      	pd.ms.adjVit();
      	pd.ms.adjEng();

      	uic.TextUpdate();

      	SPUtil.getInstance(ma).save_memolStatus(pd);
	      SPUtil.getInstance(ma).save_item_pocket(pd);
		    SPUtil.getInstance(ma).save_field(pd);

      }else{
      	//        	ダメージを与えられない（叩けない）
				text_under.setText("叩いてみたが、特に何も起こらない。");
				msp.play(7);
	}
    	}

			}else if(bt_checks[2].checkRelease()){
					if(pd.tutop==5){
		    		phase=PHASE.ERR;
		    		tec.set(2,true);
		    	}else{
						// Throwing uses the tmc table with the same five codes. The eng or vit
						// cost applies whether the throw succeeds or the item is unthrowable, but
						// not when it is too heavy.
						if(gd.ibd[mynum].canThrow()){
							//	投げられる…
							if(pd.ms.powP>=gd.ibd[mynum].needThrowPower){
				//					重さ的にはOK
								text_under.setText(gd.ibd[mynum].txt_throw);
								gd.tmc.checkAlls(gd.ibd[mynum].throw_kouka);
								for(int i=0;i<3;i++){
									switch(gd.tmc.kouka[i]){
									case 0: pd.ms.vit+=gd.tmc.value[i]; break;
									case 1: pd.ms.eng+=gd.tmc.value[i]; break;
									case 2: pd.ms.powBase+=gd.tmc.value[i]; break;
									case 3: pd.ms.vitBaseMax+=gd.tmc.value[i]; break;
									case 4: pd.ms.engBaseMax+=gd.tmc.value[i]; break;
									}
								}
								pd.ms.setStatus(gd,pd);

								if(gd.ibd[mynum].outThrow){
				      		if(imc==ITEMMENUCALL.PICK){
				    				pd.fic[myslot].flag=false;

				    			}else if(imc==ITEMMENUCALL.POCKET){
				            pd.pocketItem[myslot]=-1;
				    			}
				      		offCheckBTs();

									}
							//       eng消耗
				      	for(int ii=0;ii<1;ii++){
					      	if(pd.ms.eng>=1){
					      		pd.ms.eng--;
					      	}else{
					      		pd.ms.vit-=2;
					      	}
					      	}
				    		pd.ms.adjVit();
		      				pd.ms.adjEng();
		      				msp.play(8);
							}else{

								//				重過ぎ

								text_under.setText("重くて投げられない。");
				        msp.play(5);

							}
						}else{
							//		投げられない
							text_under.setText("投げてみたが、特に何も起こらない。");
							for(int ii=0;ii<1;ii++){
					      	if(pd.ms.eng>=1){
					      		pd.ms.eng--;
					      	}else{
					      		pd.ms.vit-=2;
					      	}
					      	}

				    		pd.ms.adjVit();
		      				pd.ms.adjEng();
		      				msp.play(8);
						}

		      			// Runs after every throw outcome, including the too-heavy case.
		      			uic.TextUpdate();
                       SPUtil.getInstance(ma).save_memolStatus(pd);
              	      SPUtil.getInstance(ma).save_item_pocket(pd);
              		    SPUtil.getInstance(ma).save_field(pd);

                      }

			}else if(bt_checks[3].checkRelease()){
				if(pd.tutop==5){
		    		phase=PHASE.ERR;
		    		tec.set(2,true);
		    	}else{
						if(imc==ITEMMENUCALL.PICK){
							// Picking up needs a free pocket slot and powP of at least the item's
							// weight. The field slot is then cleared and pd.getItem stores the
							// item number.
							if(pd.isEmpryPocket()){

						//	   スロットに空きがある！
							if(pd.ms.powP>=gd.ibd[mynum].weight){
								//			重さ的にはOK
								text_under.setText("" + pd.imd[mynum].name +
										"を\n拾って収納した。");
								pd.fic[myslot].flag=false;
								pd.getItem(mynum);
								offCheckBTs();

							  SPUtil.getInstance(ma).save_item_pocket(pd);
				              	SPUtil.getInstance(ma).save_field(pd);
				        msp.play(4);

							}else{
								text_under.setText("重くて持ち帰れない。");
				        msp.play(5);
							}




					}else{
						text_under.setText("手持ちのアイテムがいっぱいで\n持って帰れない。");
				msp.play(5);

					}
				}else if(imc==ITEMMENUCALL.POCKET){

					// Shows the discard confirmation above the panel; only bt_yes and bt_no are
					// checked while in SUTE.
					hud.attachChild(rect_black);

					hud.attachChild(text_notice);
					hud.attachChild(bt_yes);
					hud.attachChild(bt_no);

					phase=PHASE.SUTE;
					msp.play(0);
				}
      	}
			}else if(bt_checks[4].checkRelease()){
					msp.play(1);
					if(pd.tutop==5){
		    		phase=PHASE.ERR;
		    		tec.set(2,true);
		    	}else{
							// Closing is also refused during tutorial step 5, after the sound has
							// already played.
							det();
							res=true;
		    	}
			}

  }else if(phase==PHASE.SUTE){


  // Yes empties the pocket slot, saves and closes. Any other release, not only one on bt_no,
  // dismisses the overlay and returns to MAIN.
  if(bt_yes.checkRelease()){


			bt_yes.scReset();
			bt_no.scReset();
				hud.detachChild(rect_black);

					hud.detachChild(text_notice);
					hud.detachChild(bt_yes);
					hud.detachChild(bt_no);



			pd.pocketItem[myslot]=-1;

			  SPUtil.getInstance(ma).save_item_pocket(pd);
			  det();
				msp.play(0);
				res=true;

  	}else{

			bt_yes.scReset();
			bt_no.scReset();

				hud.detachChild(rect_black);

					hud.detachChild(text_notice);
					hud.detachChild(bt_yes);
					hud.detachChild(bt_no);

				msp.play(1);
phase=PHASE.MAIN;




}
}
		}
		return res;
	}

	public void input_name(){
		// The dialog is built inside runOnUiThread because Android dialogs must be created on the
		// UI thread. It is prefilled with the current name, and both submit and cancel return the
		// phase to MAIN.
		ma.runOnUiThread(new Runnable() {
			@Override public void run() {

				final StringInputDialogBuilder builder = new StringInputDialogBuilder(ma,
						R.string.user_regist_title_name,R.string.user_regist_detail_name, R.string.user_regist_error_name,
						R.drawable.ic_launcher,pd.imd[mynum].name,
				      new Callback<String>() {
							@Override
							public void onCallback(String pCallbackValue) {
								String word;
								// Empty input becomes a placeholder. Newlines are then removed and
								// the rest cut to 10 characters, so a 12-character name keeps its
								// first 10.
								if(pCallbackValue.length()!=0){
									word=pCallbackValue;
								}else{
									word="？？？";
								}
								//めんどくさいけど改行しないようにする
								word=word.replaceAll("\n", "");
										if(word.length()>=10){
								      word=word.substring(0,10);
								}
										phase=PHASE.MAIN;
										pd.imd[mynum].name=word;

					             text_name.setText(pd.imd[mynum].name);
					             sc.adjustCenter(bt_name, text_name);


					             // Only the memo data is saved for a rename.
					             SPUtil.getInstance(ma).save_memo(pd);

								}
						}, new DialogInterface.OnCancelListener() {



							@Override
							public void onCancel(final DialogInterface dialog) {
				              phase=PHASE.MAIN;
							}

				});

				final Dialog dialog = builder.create();
				dialog.show();


			}
		});
	}

	public void input_info(){
		// Same flow as input_name, with a different placeholder and a 45-character limit on the
		// info text.
		ma.runOnUiThread(new Runnable() {
			@Override public void run() {

				final StringInputDialogBuilder builder = new StringInputDialogBuilder(ma,
						R.string.user_regist_title_info,R.string.user_regist_detail_info, R.string.user_regist_error_info, R.drawable.ic_launcher,pd.imd[mynum].info,
				      new Callback<String>() {
							@Override
							public void onCallback(String pCallbackValue) {
								String word;
								if(pCallbackValue.length()!=0){
									word=pCallbackValue;
								}else{
									word="不明";
								}
								//めんどくさいけど改行しないようにする
								word=word.replaceAll("\n", "");
										if(word.length()>=45){
								      word=word.substring(0,45);
								}
										phase=PHASE.MAIN;
										pd.imd[mynum].info=word;

					             SPUtil.getInstance(ma).save_memo(pd);

               text_info.setText(pd.imd[mynum].info);
               text_info.setPosition(bt_info.getX()+5,bt_info.getY()+5);


								}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
				              phase=PHASE.MAIN;
							}

				});

				final Dialog dialog = builder.create();
				dialog.show();


			}
		});
	}


	/**
	 * Dims slots 0 to 3 to alpha 0.3 and leaves slot 4, the close button, at full alpha; set()
	 * restores all five.
	 */
	public void offCheckBTs(){
		for(int i=0;i<bt_checks.length-1;i++){
			bt_checks[i].setAlpha(0.3f);
		}
	}



	/**
	 * Returns -1 when nothing was chosen, 0 for close, 1 for eat, 2 for beat and 3 for throw. It
	 * fills the effect tables for the caller and closes the panel, but changes no status and saves
	 * nothing.
	 */
	public int myTouchEvent_battle(TouchEvent pte){
  //		戦闘中合図


		if(pte.getAction()==MotionEvent.ACTION_DOWN){
			//		ボタンを押した時。

			if(phase==PHASE.MAIN){

			bt_name.checkTouch();
    	bt_info.checkTouch();
			for(int i=0;i<bt_checks.length;i++){
				bt_checks[i].checkTouch();
			}

		}else if(phase==PHASE.SUTE){
			bt_yes.checkTouch();
			bt_no.checkTouch();
		}

		}else if((pte.getAction()==MotionEvent.ACTION_UP)||(pte.getAction()==MotionEvent.ACTION_CANCEL)){


if(phase==PHASE.MAIN){

		if(bt_name.checkRelease()){
			phase=PHASE.NAMEENTORY;
			input_name();
			msp.play(0);
		}else if(bt_info.checkRelease()){
			phase=PHASE.INFOENTRY;
			input_info();
			msp.play(0);
		}


		if(bt_checks[0].checkRelease()){
			if(gd.ibd[mynum].canEat()){
				//        食べる
    	gd.emc.checkAlls(gd.ibd[mynum].eat_kouka);
    	 det();
			return 1;
			}else{
				text_under.setText("食べられそうにない。");
				msp.play(3);
			}
    }else if(bt_checks[1].checkRelease()){

				// Beat has no canBeat or power check in battle, so it always closes the panel and
				// returns 2.
				gd.bmc.checkAlls_battle(gd.ibd[mynum].beat_battlekouka);
				det();
				return 2;

			}else if(bt_checks[2].checkRelease()){
				// Throw checks only the power requirement here, not canThrow.
				if(pd.ms.powP>=gd.ibd[mynum].needThrowPower){
					gd.tmc.checkAlls_battle(gd.ibd[mynum].throw_battleKouka);
					det();
					return 3;
				}else{
					//				重過ぎ

					text_under.setText("重くて投げられない。");
					msp.play(3);
				}

			}else if(bt_checks[4].checkRelease()){
			  det();
				return 0;
			}

  }
		}

		return -1;
	}

}
