// Stand-in for the old WeChat Open SDK (served by no registry reachable here; it talks to
// the separate WeChat app): an image to share, kept as PNG bytes (the caller recycles the
// bitmap afterwards).
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bmp) {
        imageData = Util.bmpToByteArray(bmp, false);
    }
}
