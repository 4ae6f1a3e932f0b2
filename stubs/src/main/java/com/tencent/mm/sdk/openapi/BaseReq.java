// Stand-in for the old WeChat Open SDK (served by no registry reachable here; it talks to
// the separate WeChat app): base of the requests sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
