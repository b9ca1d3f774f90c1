package com.zebra.scannercontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the Zebra scanner control SDK (not served by any registry): a view that draws its
 * text as a Code 128 (code set B) barcode (start, data, check character, stop), stretched over
 * the view's width.
 */
public class BarCodeView extends View {

    /** Bar and space widths of the Code 128 symbols 0-105 and of the stop symbol (106). */
    private static final String[] PATTERNS = ("212222 222122 222221 121223 121322 131222 122213 122312 132212 221213 "
            + "221312 231212 112232 122132 122231 113222 123122 123221 223211 221132 221231 213212 223112 312131 "
            + "311222 321122 321221 312212 322112 322211 212123 212321 232121 111323 131123 131321 112313 132113 "
            + "132311 211313 231113 231311 112133 112331 132131 113123 113321 133121 313121 211331 231131 213113 "
            + "213311 213131 311123 311321 331121 312113 312311 332111 314111 221411 431111 111224 111422 121124 "
            + "121421 141122 141221 112214 112412 122114 122411 142112 142211 241211 221114 413111 241112 134111 "
            + "111242 121142 121241 114212 124112 124211 411212 421112 421211 212141 214121 412121 111143 111341 "
            + "131141 114113 114311 411113 411311 113141 114131 311141 411131 211412 211214 211232 2331112").split(" ");
    private static final int START_B = 104, STOP = 106;

    private final String m_sText;
    private final Paint m_paint = new Paint();

    public BarCodeView(Context context, String text) {
        super(context);
        m_sText = text;
    }

    public void setSize(int width, int height) {
        layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
    }

    /** The widths of bars and spaces in turn, in modules, with a 10-module quiet zone each side. */
    String modules() {
        StringBuilder sb = new StringBuilder(PATTERNS[START_B]);
        int check = START_B;
        for (int i = 0; i < m_sText.length(); i++) {
            int value = Math.max(0, Math.min(95, m_sText.charAt(i) - 32));
            check += value * (i + 1);
            sb.append(PATTERNS[value]);
        }
        sb.append(PATTERNS[check % 103]).append(PATTERNS[STOP]);
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        String widths = modules();
        int total = 20;
        for (char c : widths.toCharArray())
            total += c - '0';
        float module = (float) getWidth() / total;
        float x = 10 * module;
        m_paint.setColor(Color.BLACK);
        for (int i = 0; i < widths.length(); i++) {
            float w = (widths.charAt(i) - '0') * module;
            if (i % 2 == 0)
                canvas.drawRect(x, 0, x + w, getHeight(), m_paint);
            x += w;
        }
    }
}
