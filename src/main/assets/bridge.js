/* The page's side of the native bridge, injected by BridgeWebViewClient when a page finishes.
   sdtz.bridge.call registers a callback under a new callbackId and calls nativeBridge.postMessage;
   native code answers through sdtz.bridge.receive. Loaded as a javascript: URL, so no line comments. */
(function () {
    var sdtz = window.sdtz = window.sdtz || {};
    if (sdtz.bridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    sdtz.bridge = {
        call: function (service, action, params, callback) {
            params = params || {};
            if (callback) {
                params.callbackId = 'cb' + (nextId++);
                callbacks[params.callbackId] = callback;
            }
            return nativeBridge.postMessage(service, action, JSON.stringify(params));
        },
        receive: function (response) {
            var callback = callbacks[response.callbackId];
            if (!callback) {
                return;
            }
            if (!response.keepCallback) {
                delete callbacks[response.callbackId];
            }
            callback(response);
        }
    };
})();
