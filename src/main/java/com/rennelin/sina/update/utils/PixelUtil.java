/*
 * Converts dp to pixels with the display density, adding 0.5 before truncating so the result
 * rounds: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.rennelin.sina.update.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class PixelUtil {

    public static DisplayMetrics getDisplay(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * getDisplay(context).density + 0.5f);
    }
}
