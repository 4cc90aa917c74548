/*
 * Turns a reading into its distance from a start bound, as a percentage of the span between two
 * bounds, and then picks a color from a vertical gradient bitmap for that percentage, with larger
 * percentages reading rows nearer the top.
 */
package com.ralrizo.vibrasenset.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

public class PercentageCalculatorUtils {

    private static final String TAG = PreferenceDoctorUtils.class.getSimpleName();

    public static double calculatePercentage(double valueInRange, double startRange, double endRange) {

        GlobalVar.printLog(TAG, "calculatePercentage value = " + valueInRange + " ,start = " + startRange + " ,end = " + endRange);

        if (endRange == startRange) {
            throw new IllegalArgumentException("Start and end values cannot be the same.");
        }

        // For bounds 10 to 20: 15 gives 50, 25 gives 150, and 5 gives -50, which abs turns into
        // 50, so readings on either side of the start give the same result.
        double percentage = ((valueInRange - startRange) / (endRange - startRange)) * 100;
        GlobalVar.printLog(TAG, "calculatePercentage val = " + percentage);
        return Math.abs(percentage);
    }

    @SuppressLint({"NewApi", "LongLogTag"})
    public static int getNewColor(double r, int colorMapWidth, int colorMapHeight, Bitmap colorMapBitmap) {

        GlobalVar.printLog(TAG, "getNewColor r = " + r + " ,colorMapWidth = " + colorMapWidth + " ,colorMapHeight = " + colorMapHeight);

        // Zero is raised to 1, and abs then folds negative values onto positive ones, so -30 picks
        // the same row as 30.
        if (r == 0.0) {
            r = 1;
        }

        r = Math.abs(r);

        int x = colorMapWidth / 2;
        // r percent of the map's height, at least one row, so the row counted from the bottom
        // stays inside the map whatever its height.
        int y = Math.max(1, (int) (colorMapHeight * r / 100));
        if (y >= colorMapHeight) {
            y = colorMapHeight - 1;
        }
        // Counted from the bottom: with height 200, r 25 gives 50 and then row 150; r 100 or more
        // clamps to 199 and then row 1; r 1 gives 2 and then row 198.
        y = colorMapHeight - y;

        final Color color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            color = Color.valueOf(colorMapBitmap.getPixel(x, y));
        } else {
            color = Color.valueOf(colorMapBitmap.getPixel(x, y));
        }

        // The result is a packed ARGB int, ready to use as a view color.
        return color.toArgb();
    }
}
