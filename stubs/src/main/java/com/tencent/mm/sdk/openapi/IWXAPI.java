// Stand-in for the old WeChat Open SDK (served by no registry reachable here; it talks to
// the separate WeChat app): the API handle the app uses.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
