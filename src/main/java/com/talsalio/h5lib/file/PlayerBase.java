/*
 * Common type for AudioModule's map entries, tagged with their requestId.
 */
package com.talsalio.h5lib.file;

import com.talsalio.h5lib.event.EventHandler;

public abstract class PlayerBase extends EventHandler {
    public String requestId;
}
