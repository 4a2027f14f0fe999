/*
 * Stand-in for the publisher SDK's order (the SDK is not rebuilt here): the fields Sdk.pay sets.
 */
package com.zalbezo.gp.model;

public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String cpOrderId;
    public String googleSku;
}
