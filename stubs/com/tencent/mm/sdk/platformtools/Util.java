// Stand-in for the WeChat SDK's helpers (not served): turns a bitmap into PNG bytes for a thumbnail.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

public class Util {
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
