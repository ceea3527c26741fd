/*
 * Moves one field monster's sprite through a repeating patrol: walk left, wait, walk right, wait.
 * The constructor builds and places the sprite and picks a random starting phase, walk and wait
 * lengths, and speed. update advances the patrol by one step per call. setTuto replaces the random
 * pace with fixed values. setFinal stops the sprite, and after it update does nothing.
 */
package isy.ogn.memol.mld;

import java.util.Random;

import org.andengine.entity.sprite.AnimatedSprite;

public class FieldWalkMonsterClass {
	
	private enum PHASE{
		LEFT,WAITL,RIGHT,WAITR
	}
	private static Random random =new Random();
	public AnimatedSprite sp;
	public int num;
	private PHASE phase;
	public int time;
	public int walkLimit,waitLimit;
	public float spd;
	private boolean boss;
	
	
	public FieldWalkMonsterClass(KeyListenScene scene,Val2 pair) {
		this.num=pair.a;
		if(num==12||num==28){
			this.sp=scene.getanisp("monster","monster_"+num,2,1);//2コマアニメ
		}else{
			this.sp=scene.getanisp("monster","monster_"+num,1,2);//2コマアニメ
		}
		// x comes from scene.pd.fmc[pair.b]; the bottom edge sits at y 380, or at y 300 for
		// numbers 2, 5, 15, 18 and 19.
		sp.setPosition(scene.pd.fmc[pair.b].x,380-sp.getHeight());
		if(num==2){
			sp.setY(300-sp.getHeight());
		}
		if(num==5){
			sp.setY(300-sp.getHeight());
		}
		if(num==15){
			sp.setY(300-sp.getHeight());
		}
		if(num==18){
			sp.setY(300-sp.getHeight());
		}
		if(num==19){
			sp.setY(300-sp.getHeight());
		}
		int po=random.nextInt(4);
		if(po==0){
			this.phase=PHASE.LEFT;
		}else if(po==1){
			this.phase=PHASE.WAITL;
		}else if(po==2){
			this.phase=PHASE.RIGHT;
		}else if(po==3){
			this.phase=PHASE.WAITR;
		}
		// Unflipped art faces left; LEFT and WAITL face left and RIGHT and WAITR face right, as
		// update sets them.
		if(this.phase==PHASE.LEFT||this.phase==PHASE.WAITL){
			this.sp.setFlippedHorizontal(false);
		}else{
			this.sp.setFlippedHorizontal(true);
		}
		time=0;
		// walkLimit is 120–359 updates and waitLimit is 60–119. spd is 5–19 divided by 10, so
		// 0.5–1.9 px per update. For example, spd 1.2 over walkLimit 200 covers 240 px, and the
		// opposite walk moves back the same distance.
		this.walkLimit=random.nextInt(240)+120;
		this.waitLimit=random.nextInt(60)+60;
		this.spd=random.nextInt(15)+5;
		this.spd/=10;
		boss=false;
	}
	
	/**
	 * Gives a fixed pace of 0.4 × 120 = 48 px per walk, leaving the current phase and time
	 * untouched.
	 */
	public void setTuto(){
		walkLimit=120;
		this.waitLimit=120;
		this.spd=0.4f;
	}
	
	public void setFinal(){
		this.spd=0;
		this.boss=true;
		this.sp.stopAnimation();
		this.sp.setFlippedHorizontal(false);
	}
	
	
	/**
	 * time counts calls within the current phase. On reaching its limit it resets to 0 and the
	 * next phase begins with the new facing, so the sprite stays within one walk length of a fixed
	 * band.
	 */
	public void update(){
		if(this.boss==false){
			if(this.phase==PHASE.LEFT){
				this.time++;
				this.sp.setX(this.sp.getX()-this.spd);
				if(this.time>=this.walkLimit){
					this.time=0;
					this.phase=PHASE.WAITL;
					this.sp.setFlippedHorizontal(false);
				}
			}else if(this.phase==PHASE.WAITL){
				this.time++;
				if(this.time>=this.waitLimit){
					this.time=0;
					this.phase=PHASE.RIGHT;
					this.sp.setFlippedHorizontal(true);
				}
			}else if(this.phase==PHASE.RIGHT){
				this.time++;
				this.sp.setX(this.sp.getX()+this.spd);
				if(this.time>=this.walkLimit){
					this.time=0;
					this.phase=PHASE.WAITR;
					this.sp.setFlippedHorizontal(true);
				}
			}else if(this.phase==PHASE.WAITR){
				this.time++;
				if(this.time>=this.waitLimit){
					this.time=0;
					this.phase=PHASE.LEFT;
					this.sp.setFlippedHorizontal(false);
				}
			}
		}
	}
	
	
}
