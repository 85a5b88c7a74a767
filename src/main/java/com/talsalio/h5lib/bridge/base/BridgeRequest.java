/*
 * Plain data holder for one call from the web page: the target service name, the action within it,
 * and the arguments kept as an unparsed string.
 */
package com.talsalio.h5lib.bridge.base;

public class BridgeRequest {
    private String action;
    private String args;
    private String serviceName;

    public String getAction() {
        return action;
    }

    public String getArgs() {
        return args;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

}
