/*
 * Contract for registered bridge modules; invoke returns a result string or null.
 */
package com.talsalio.h5lib.service;

import com.talsalio.h5lib.web.BridgeHost;

public interface Module {
    String invoke(BridgeHost host, String command, String message);
}
