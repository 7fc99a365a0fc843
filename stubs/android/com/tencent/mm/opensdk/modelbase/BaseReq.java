// Stand-in for the WeChat OpenSDK (not served here): what every request to the WeChat app carries.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
