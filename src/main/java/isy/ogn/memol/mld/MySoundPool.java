/*
 * Loads sound effects from the sfx asset folder into an Android SoundPool and plays them at the
 * player's SE volume. load must run before play. play and release treat sound ids as following
 * load order from 1, so effect n maps to id n+1.
 */
package isy.ogn.memol.mld;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class MySoundPool {
	private PlayerData pd;
	private SoundPool sp;
	public AssetFileDescriptor[] afd;
	private int soundnum;

	public MySoundPool(int si, PlayerData ipd){
		this.soundnum = si;
		this.sp = new SoundPool(this.soundnum, AudioManager.STREAM_MUSIC, 0);
		this.afd = new AssetFileDescriptor[this.soundnum];
		this.pd = ipd;
	}

	public void load(MultiSceneActivity ma, String[] se){
		AssetManager ass = ma.getResources().getAssets();
		for(int i=0; i<this.soundnum; i++){
			try{
				// A file that fails to open leaves afd[i] null.
				this.afd[i] = ass.openFd("sfx/" + se[i]);
			}catch(IOException e){e.printStackTrace();}
		}

		// Each descriptor is closed right after being passed to SoundPool.load.
		for(int j=0; j<this.soundnum; j++){
			this.sp.load(this.afd[j], 1);
			try{
				if(this.afd[j] != null) this.afd[j].close();
			}catch(IOException e){e.printStackTrace();}
		}
	}

	public void play(int number){
		// Same volume on both channels, priority 0, no loop, normal rate 1.
		this.sp.play(number+1, pd.getVolume(pd.vol_se), pd.getVolume(pd.vol_se), 0, 0, 1);
	}

	public void release(){
		for(int i=0; i<this.soundnum; i++){
			this.sp.unload(i+1);
		}

		this.sp.release();
	}
}
