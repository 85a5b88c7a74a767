/*
 * Maps the bridge's module names to one handler instance each, with all of them built together on
 * the first getModule call. Because each instance is shared, state such as AudioModule's player
 * map is common to every host that uses the registry. Names without an entry return null.
 */
package com.talsalio.h5lib.service;

import com.talsalio.h5lib.service.album.AlbumModule;
import com.talsalio.h5lib.auth.AuthHandler;
import com.talsalio.h5lib.camera.CameraHandler;
import com.talsalio.h5lib.file.AudioModule;
import com.talsalio.h5lib.pay.PayPlugin;
import com.talsalio.h5lib.push.PushPlugin;
import com.talsalio.h5lib.request.RequestHandler;
import com.talsalio.h5lib.h.room.RoomBridge;
import com.talsalio.h5lib.share.SharePlugin;
import com.talsalio.h5lib.h.statusbar.StatusBarBridge;
import com.talsalio.h5lib.h.toast.ToastBridge;
import com.talsalio.h5lib.window.WindowPlugin;

import java.util.HashMap;

public class ModuleRegistry {

    private HashMap<String, Module> modules = new HashMap<>();

    /**
     * Created once by getModule and kept for every later lookup.
     */
    private static ModuleRegistry instance;

    /**
     * Twelve fixed names; a module name not listed here cannot be reached through the registry.
     */
    private ModuleRegistry() {
        modules.put("Album", new AlbumModule());
        modules.put("Audio", new AudioModule());
        modules.put("OAuth", new AuthHandler());
        modules.put("Camera", new CameraHandler());
        modules.put("Payment", new PayPlugin());
        modules.put("Push", new PushPlugin());
        modules.put("Runtime", new WindowPlugin());
        modules.put("Share", new SharePlugin());
        modules.put("SysSetting", new StatusBarBridge());
        modules.put("NativeUI", new ToastBridge());
        modules.put("Net", new RequestHandler());
        modules.put("Webcast", new RoomBridge());
    }


    /**
     * Creates the registry on first use, then looks the name up. The lookup is case-sensitive, so
     * "audio" returns null while "Audio" returns the AudioModule.
     */
    public static Module getModule(String moduleName) {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance.modules.get(moduleName);
    }

}
