/*
 * Exposes audio playback and recording to the web bridge, keeping every live player and recorder
 * in one map keyed by the page's requestId. invoke answers "PlayerSync" calls at once on the
 * calling thread: "create" builds and stores a player, and the getters read from it. Every other
 * command is posted to MainThreadDispatcher with this handler. handleCall serves "PlayerAsync" and
 * "RecorderAsync": player methods need an earlier create with the same requestId, and a recorder
 * enters the map only after the record permission is granted.
 */
package com.talsalio.h5lib.file;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.util.CameraPermissions;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;
import com.talsalio.h5lib.web.MainThreadDispatcher;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class AudioModule extends BridgeHandler implements Module {


    /**
     * Holds both players and recorders under their requestId. A second create or record with the
     * same id replaces the entry, and entries leave only through close or the recorder stop.
     */
    private HashMap<String, PlayerBase> players = new HashMap<>();

    private PlayerBase getPlayer(String requestId) {
        return players.get(requestId);
    }

    private void putPlayer(String requestId, PlayerBase v) {
        players.put(requestId, v);
    }

    private void removePlayer(String requestId) {
        players.remove(requestId);
    }

    /**
     * Both branches set the speakerphone flag and the audio mode together: on pairs the
     * speakerphone with MODE_RINGTONE, and off turns it off and switches to MODE_IN_COMMUNICATION.
     */
    private void setSpeakerphone(AudioManager audioManager, boolean on) {
        if (on) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    @Override
    public String invoke(BridgeHost host, final String command, final String message) {
        // Stays null for create, for unknown methods and for every command posted to the main
        // thread.
        String result = null;
        if ("PlayerSync".equals(command)) {
            JSONObject param = JSON.parseObject(message);
            String method = param.getString("method");
            String requestId = param.getString("requestId");
            // The method field must be present, because a switch on a null String throws
            // NullPointerException; the same holds for both switches in handleCall.
            switch (method) {
                case "create":
                    PlayerBase player = Player.create(param.getJSONObject("option"), host);
                    // The requestId is set before storing, so the map key and the player's own
                    // requestId match.
                    player.requestId = requestId;
                    putPlayer(player.requestId, player);
                    break;
                case "getDuration": {
                    // A missing player is not an error. Each getter falls back to a wrapped
                    // default: "0" for duration, position and buffered, and "false" for paused.
                    Player p = (Player) getPlayer(requestId);
                    if (p != null) {
                        result = p.getDuration();
                    } else {
                        result = BridgeUtils.wrapScript("0", false);
                    }
                    break;
                }
                case "getPosition": {
                    Player p = (Player) getPlayer(requestId);
                    if (p != null) {
                        result = p.getPosition();
                    } else {
                        result = BridgeUtils.wrapScript("0", false);
                    }
                    break;
                }
                case "getPaused": {
                    Player p = (Player) getPlayer(requestId);
                    if (p != null) {
                        result = p.isPaused();
                    } else {
                        result = BridgeUtils.wrapScript("false", false);
                    }
                    break;
                }
                case "getBuffered": {
                    Player p = (Player) getPlayer(requestId);
                    if (p != null) {
                        result = p.getBuffered();
                    } else {
                        result = BridgeUtils.wrapScript("0", false);
                    }
                    break;
                }
            }
        } else {
            // The raw message string is passed along unparsed, together with host and command, as
            // one Object array.
            MainThreadDispatcher.post(this, new Object[]{host, command, message});
        }
        return result;
    }

    @Override
    public void handleCall(final BridgeHost host, final String command, final JSONObject param) {
        String method = param.getString("method");
        final String callbackId = param.getString("callbackId");
        final String requestId = param.getString("requestId");
        final JSONObject option = param.getJSONObject("option");
        // Built on every call, although only record uses it.
        RxPermissions permissionRequester = new RxPermissions(host.getActivity());
        if ("PlayerAsync".equals(command)) {
            // Without an earlier create for this requestId, every PlayerAsync method, setRoute
            // included, returns without any callback.
            Player player = (Player) getPlayer(requestId);
            if (player == null) {
                return;
            }
            switch (method) {
                case "play":
                    // The callbackId is handed to play before start is called.
                    player.play(callbackId);
                    player.start();
                    break;
                case "seekTo":
                    int seek = option.getIntValue("seek");
                    // seek arrives as a whole number and is multiplied by 1000, so 5 becomes 5000.
                    // A missing value reads as 0 and seeks to the start, and negative values are
                    // ignored.
                    if (seek >= 0) player.seekTo(seek * 1000);
                    break;
                case "resume":
                    player.resume();
                    break;
                case "stop":
                    player.stop();
                    break;
                case "setRoute":
                    // Changes the device audio route through AudioManager; the player itself is
                    // not touched.
                    setSpeakerphone((AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE), option.getBooleanValue("on"));
                    break;
                case "close":
                    // The player is closed and dropped, so later calls with this requestId find
                    // nothing and return early.
                    player.close();
                    removePlayer(requestId);
                    break;
                case "addEventListener":
                    // Listeners are tracked by eventType, and removeEventListener passes only that
                    // type.
                    player.addEventListener(param.getString("eventType"), callbackId);
                    break;
                case "removeEventListener":
                    player.removeEventListener(param.getString("eventType"));
                    break;
            }
        } else if ("RecorderAsync".equals(command)) {
            switch (method) {
                case "record": {
                    // Recording begins only inside the permission result, which arrives
                    // asynchronously; the subscription is handed to the host's disposables.
                    Observable<Boolean> observable = permissionRequester.request(CameraPermissions.RECORD_PERMISSIONS);
                    Consumer<Boolean> consumer = new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean ok) {
                            if (ok) {
                                FileInfo info = new FileInfo(host, option);
                                // FileBridge.start returns the entry that the recorder stop later
                                // looks up under this requestId.
                                PlayerBase recorder = FileBridge.start(info, callbackId);
                                recorder.requestId = requestId;
                                putPlayer(recorder.requestId, recorder);
                            } else {
                                BridgeUtils.sendError(host, callbackId, ErrCode.NO_PERMISSION, "获取权限失败", false);
                            }
                        }
                    };
                    host.addDisposable(observable.subscribe(consumer));
                    break;
                }
                case "stop":
                    // The entry is cast to FileBridge, so stop expects the requestId that was used
                    // by record.
                    FileBridge recorder = (FileBridge) getPlayer(requestId);
                    if (recorder != null) {
                        // sendPath runs before stop. The entry is then removed even when no
                        // recorder was found.
                        recorder.sendPath();
                        recorder.stop();
                    }
                    removePlayer(requestId);
                    break;
            }
        }
    }

}
