/*
 * Wraps one MediaPlayer that every method shares: playMusic resets it, loads a path, prepares it
 * and starts it, and the other methods pause, resume, stop, seek or read times on that same
 * player.
 */
package com.main.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class PlayMusic {
    public MediaPlayer myMediaPlayer = new MediaPlayer();

    // 定义音频管理器
    AudioManager mAudioManager = null;

    public PlayMusic(Context context) {
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /** 开始播放 **/
    public void playMusic(String path) {
        try {
            // 释放上次资源,重新设置新资源
            myMediaPlayer.reset();
            myMediaPlayer.setDataSource(path);
            myMediaPlayer.prepare();
            myMediaPlayer.start();

        } catch (Exception e) {
            // Any failure while loading or preparing is only printed, and no exception reaches the
            // caller.
            e.printStackTrace();
        }

    }

    /** 暂停或开始 **/
    public boolean pauseOrStart() {
        boolean isPause;
            if (myMediaPlayer.isPlaying()) {
                myMediaPlayer.pause();
                isPause = true;
            } else {
                myMediaPlayer.start();
                isPause = false;
            }
        // True means this call paused playback; false means it started or resumed it.
        return isPause;
    }

    /** 停止 **/
    public void stop() {
        myMediaPlayer.stop();
    }

    /** 返回当前歌曲总时长 **/
    public int getDuration() {
        return myMediaPlayer.getDuration();
    }

    /** 跳到第n秒 **/
    public void seekTo(int msec) {
        // The argument is in seconds and is turned into the milliseconds MediaPlayer uses, so 90
        // becomes 90000. getDuration and getCurrentPosition return milliseconds.
        myMediaPlayer.seekTo(msec * 1000);
    }

    /** 返回当前播放时间 **/
    public int getCurrentPosition() {
        return myMediaPlayer.getCurrentPosition();
    }
}
