/*
 * Plays one audio file at a time with MediaPlayer and keeps all state for the current playback in
 * a single PlayCtx. startPlaying first releases any earlier playback, prepares synchronously, then
 * starts a thread that sends duration and position to processCb every 500 ms while playing.
 * Completion, a player error, a failed prepare or an explicit call all end in releasePlayer. That
 * method stops the thread, sends the final duration and position to finishCb and drops the
 * context.
 */
package com.zentevio.mobile.im.coms.audio;

import android.media.MediaPlayer;
import android.util.Log;

import com.zentevio.mobile.im.domain.PlayingAudioInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;

import java.io.File;
import java.io.IOException;

public class MediaPlayerSupport implements IMediaPlayerSupport {

    private String getLogTag() {
        return "zentevio:" + MediaPlayerSupport.class.getSimpleName();
    }
    
    private PlayCtx playCtx = null;

    @Override
    public void startPlaying(File recordFile, final AsyncTaskPostExe<PlayingAudioInfo> finishCb, final AsyncTaskPostExe<PlayingAudioInfo> processCb, Object token) {
        // Ends the previous playback first, so its finishCb fires before the new one begins.
        releasePlayer();
        playCtx = new PlayCtx();
        playCtx.player = new MediaPlayer();
        playCtx.finishCb = finishCb;
        playCtx.processCb = processCb;
        playCtx.token = token;

        try {
            playCtx.player.setDataSource(recordFile.getAbsolutePath());
            
            playCtx.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i(getLogTag(), "Player onCompletion");
                    releasePlayer();
                }
            });
            
            playCtx.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i(getLogTag(), "Player OnErrorListener");
                    releasePlayer();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            playCtx.player.prepare();
            playCtx.playCountThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Loops until releasePlayer interrupts the thread. The interrupt wakes
                        // sleep with an InterruptedException, and the catch then ends the loop.
                        while (true) {
                            if (playCtx != null) {
                                if (playCtx.player.isPlaying()) {
                                    playCtx.processCb.runExecute(new PlayingAudioInfo(playCtx.player.getDuration(), playCtx.player.getCurrentPosition()));
                                }
                            }    
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                    }
                }
            });
            playCtx.playCountThread.start();
            
            // The polling thread starts before playback, so its first checks can see isPlaying as
            // false and report nothing.
            playCtx.player.start();
        } catch (IOException e) {
            Log.e(getLogTag(), "prepare() failed", e);
            releasePlayer();
        }
    }

    @Override
    public final void releasePlayer() {
        if (playCtx != null) {
            if (playCtx.playCountThread != null) {
                playCtx.playCountThread.interrupt();
            }

            // finishCb gets the position reached, so a track stopped early reports less than its
            // duration.
            playCtx.finishCb.runExecute(new PlayingAudioInfo(playCtx.player.getDuration(), playCtx.player.getCurrentPosition()));

            try {
                playCtx.player.release();
            } catch (Exception e) {
                Log.e(getLogTag(), "", e);
            }
            // Clearing the context makes later release calls do nothing and makes isPlayingByToken
            // return false.
            playCtx = null;
        }
    }
    
    @Override
    public boolean isPlayingByToken(Object token) {
        return (playCtx != null && playCtx.token.equals(token));
    }

}
