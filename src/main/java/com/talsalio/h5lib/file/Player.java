/*
 * Wraps one MediaPlayer for one source: create() wires this object as every player listener,
 * play() sets the source and starts asynchronous preparation, and start() either plays at once or,
 * before preparation ends, defers until onPrepared. The prepared flag gates every call that needs
 * a prepared player, and paused tracks what scripts see. Events go to the single callback id
 * registered per type in listeners, while end and errors also reach the id last given to play().
 */
package com.talsalio.h5lib.file;

import android.media.MediaPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.util.UrlUtils;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

import java.util.HashMap;

/**
 * Audio player of the page's Audio module, made from option "src", a file path or URL. The
 * callback given to play() hears the end of playback and errors (as ErrCode.MEDIA_ERROR_*);
 * listeners hear the events "canplay", "play", "pause", "seeked", "ended" and "error". The
 * getters answer scripts with times in seconds.
 */
public class Player extends PlayerBase implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * One callback id per event type; registering a type again replaces the earlier id.
     */
    private final HashMap<String, String> listeners = new HashMap<>();
    private BridgeHost host;
    private String src;
    private String playCallbackId;
    private boolean dataSourceSet;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean paused = true;
    // a local file is buffered whole; a stream reports its progress
    private int bufferedPercent;

    public static Player create(JSONObject option, BridgeHost host) {
        Player player = new Player();
        player.host = host;
        player.src = option.getString("src");
        // Example: an http source starts at 0 percent and rises through onBufferingUpdate; a file
        // path stays at 100.
        player.bufferedPercent = UrlUtils.isRemoteUrl(player.src) ? 0 : 100;
        player.mediaPlayer.setOnPreparedListener(player);
        player.mediaPlayer.setOnCompletionListener(player);
        player.mediaPlayer.setOnErrorListener(player);
        player.mediaPlayer.setOnSeekCompleteListener(player);
        player.mediaPlayer.setOnBufferingUpdateListener(player);
        return player;
    }

    public void play(String callbackId) {
        playCallbackId = callbackId;
        // Only the first call sets the source; later calls just replace the play callback id.
        // Preparing does not start playback unless start() was called.
        if (!dataSourceSet) {
            try {
                mediaPlayer.setDataSource(src);
                // Set before prepareAsync, so a later play() never calls setDataSource a second
                // time.
                dataSourceSet = true;
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                reportError(ErrCode.MEDIA_ERROR_IO, e.getMessage());
            }
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            paused = false;
            dispatch("play");
        } else {
            // Picked up by onPrepared; stop() cancels it.
            startWhenPrepared = true;
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            // A seek before preparation is dropped, not queued.
            mediaPlayer.seekTo(ms);
        }
    }

    /**
     * Pauses; resume() goes on from the same position.
     */
    public void stop() {
        // Cancels a start still waiting for preparation.
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // "pause" is dispatched only when playback had been marked as started.
        if (!paused) {
            paused = true;
            dispatch("pause");
        }
    }

    public void resume() {
        start();
    }

    public void close() {
        // After release prepared is false, so the getters return 0 and seekTo does nothing.
        mediaPlayer.release();
        prepared = false;
        paused = true;
        listeners.clear();
    }

    public void addEventListener(String type, String callbackId) {
        listeners.put(type, callbackId);
    }

    public void removeEventListener(String type) {
        listeners.remove(type);
    }

    public String getDuration() {
        return BridgeUtils.wrapScript(String.valueOf(durationSeconds()), false);
    }

    public String getPosition() {
        // Milliseconds to seconds; 1500 ms gives 1.5.
        double position = prepared ? mediaPlayer.getCurrentPosition() / 1000.0 : 0;
        return BridgeUtils.wrapScript(String.valueOf(position), false);
    }

    public String isPaused() {
        return BridgeUtils.wrapScript(String.valueOf(paused), false);
    }

    public String getBuffered() {
        // The product is a double before dividing, so nothing truncates: 200 s at 50 percent gives
        // 100.0.
        return BridgeUtils.wrapScript(String.valueOf(durationSeconds() * bufferedPercent / 100), false);
    }

    private double durationSeconds() {
        return prepared ? mediaPlayer.getDuration() / 1000.0 : 0;
    }

    private void dispatch(String type) {
        String callbackId = listeners.get(type);
        if (callbackId != null) {
            // Event object carrying just the type, sent with the flag true.
            JSONObject event = JSON.parseObject("{}");
            event.put("type", type);
            BridgeUtils.sendSuccess(host, callbackId, event, true);
        }
    }

    private void reportError(int code, String message) {
        // Marks paused without dispatching "pause".
        paused = true;
        if (playCallbackId != null) {
            BridgeUtils.sendError(host, playCallbackId, code, message, false);
        }
        String callbackId = listeners.get("error");
        if (callbackId != null) {
            BridgeUtils.sendError(host, callbackId, code, message, true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // "canplay" always precedes the deferred start's "play".
        dispatch("canplay");
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        paused = true;
        dispatch("ended");
        if (playCallbackId != null) {
            BridgeUtils.sendSuccess(host, playCallbackId, null, false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int code;
        // what is checked first; otherwise extra picks the code. Example: what MEDIA_ERROR_UNKNOWN
        // with extra MEDIA_ERROR_IO gives ErrCode.MEDIA_ERROR_IO.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            code = ErrCode.MEDIA_ERROR_SERVER_DIED;
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            code = ErrCode.MEDIA_ERROR_UNSUPPORTED;
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            code = ErrCode.MEDIA_ERROR_MALFORMED;
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            code = ErrCode.MEDIA_ERROR_TIMED_OUT;
        } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            code = ErrCode.MEDIA_ERROR_IO;
        } else {
            code = ErrCode.ERROR_UNKNOWN;
        }
        // The message carries both raw codes.
        reportError(code, "播放失败(" + what + "," + extra + ")");
        // handled: no completion follows
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        dispatch("seeked");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Called for streams; the latest percent replaces the earlier one.
        bufferedPercent = percent;
    }

    @Override
    public boolean onExecute(String eventName, JSONObject param) {
        // Returns false for every event name and parameter.
        return false;
    }
}
