/*
 * Declares a one-track audio player contract in which each playback is tied to a caller token,
 * together with PlayCtx, the per-playback state an implementation holds.
 */
package com.zentevio.mobile.im.coms.audio;

import android.media.MediaPlayer;

import com.zentevio.mobile.im.domain.PlayingAudioInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;

import java.io.File;

public interface IMediaPlayerSupport {
    
    class PlayCtx {
        MediaPlayer player = null;
        Thread playCountThread = null;
        AsyncTaskPostExe<PlayingAudioInfo> finishCb;
        AsyncTaskPostExe<PlayingAudioInfo> processCb;
        Object token = null; // 可以用来动态处理，判断播放是否针对当前的有效
    }
    
    void startPlaying(File audioFile, AsyncTaskPostExe<PlayingAudioInfo> finishCb, AsyncTaskPostExe<PlayingAudioInfo> processCb, Object token);
    
    void releasePlayer();
    
    /**
     * Returns true only while the current playback was started with an equal token.
     */
    boolean isPlayingByToken(Object token);
}
