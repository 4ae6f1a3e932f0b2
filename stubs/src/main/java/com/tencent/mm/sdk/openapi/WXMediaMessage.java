// Stand-in for the old WeChat Open SDK (served by no registry reachable here; it talks to
// the separate WeChat app): the shared message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** What a message carries: an image or a file. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;
}
