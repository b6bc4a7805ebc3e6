/*
 * Draws a sign-in track of 30 points laid out seven to a row as a snake. A point is red when its
 * index is at most the signed count and green otherwise, and uses a gift bitmap when its index is
 * in the gift array. Consecutive points are joined by lines, and the cumulative tip is drawn
 * beside the last point. setSignInData only stores values. onDraw builds points, bitmaps and
 * paints lazily through initCache from the current size, and refreshUI or a height change discards
 * that cache.
 */
package com.brinetor.mobile.wom.module.signin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brinetor.mobile.wom.module.signin.bean.GiftPoint;
import com.brinetor.mobile.wom.sc.R;

public class SignInGraphView extends View {

    private static final String TAG = SignInGraphView.class.getSimpleName();
    /**
     * Size captured by initCache; stays 0 until the first cached draw.
     */
    private float width = 0;
    private float height = 0;

    /**
     * Indexed [row][slot]; with 30 points and 7 per row it is 5 by 7, and only the first two slots
     * of the last row are filled.
     */
    private GiftPoint[][] mPoints;

    private Paint linePaint;
    private Paint normalPaint;
    private Paint textPaint;

    /**
     * False until setSignInData runs; before that onDraw draws nothing.
     */
    private boolean mIsData = false;

    private boolean mIsCache = false;

    /**
     * Gives 30 / 7 + 1 = 5 rows in createPoint.
     */
    private int mPointCount = 30;
    private int mRowCount = 7;

    private int mSignInNum;
    /**
     * Must be non-null by the first draw, since getPointBitmap loops over its length.
     */
    private int[] mGiftArr;

    private String mCumulativeTip;
    private String mNoSignInLineColor = "#88c327";
    private String mSignInLineColor = "#ff5f53";

    public SignInGraphView(Context context) {
        super(context);
    }

    public SignInGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oldh) {
        super.onSizeChanged(w, h, ow, oldh);
        Log.d(TAG, "w:" + w + ",h:" + h + ",ow:" + ow + ",oldh:" + oldh);
        // Only a height change after an earlier non-zero height rebuilds; the first layout needs
        // no rebuild because the cache is built lazily in onDraw.
        if (oldh > 0) {
            if (h != oldh) {
                refreshUI();
            }
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (mIsData) {
            if (!mIsCache) {
                initCache();
            }
            drawToCanvas(canvas);
        }
    }

    private void drawToCanvas(Canvas canvas) {
        GiftPoint previous = null;
        // Slots in odd rows are stored at mirrored columns, so array order equals index order and
        // each line joins index n to n+1, including the vertical link between rows.
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                GiftPoint p = mPoints[i][j];
                if (p == null) {
                    // Only the last row has empty slots, so the first null ends the whole drawing.
                    return;
                }
                if (previous != null) {
                    drawLine(previous, p, canvas, linePaint);
                }
                previous = p;
                canvas.drawBitmap(p.bitmap, p.px - p.getOffSet(), p.py - p.getOffSet(), normalPaint);
                // Example: width 700 gives a 100 px column; point 30 sits at px 150, and with a 40
                // px bitmap the text starts at 150 + 20 + 150 = 320, 12 px below the centre.
                if (p.index == mPointCount) {
                    int textX=(int)(p.px+p.getOffSet()+(width/mRowCount)*1.5);
                    canvas.drawText(mCumulativeTip, textX, p.py + 12, textPaint);
                }
            }
        }
    }

    private void drawLine(GiftPoint start, GiftPoint end, Canvas canvas, Paint paint) {
        float sx, sy, ex, ey;
        // Points in the same row get a horizontal line between the facing bitmap edges, whichever
        // way the row runs; otherwise the line drops from the bottom edge of start to the top edge
        // of end.
        if (start.py == end.py) {
            if (start.px > end.px) {
                sx = start.px - start.getOffSet();
                sy = start.py;
                ex = end.px + end.getOffSet();
                ey = end.py;
            } else {
                sx = start.px + start.getOffSet();
                sy = start.py;
                ex = end.px - end.getOffSet();
                ey = end.py;
            }
        } else {
            sx = start.px;
            sy = start.py + start.getOffSet();
            ex = end.px;
            ey = end.py - end.getOffSet();
        }
        String colorStr = mNoSignInLineColor;
        if (end.index <= mSignInNum) {
            colorStr = mSignInLineColor;
        }
        paint.setColor(Color.parseColor(colorStr));
        canvas.drawLine(sx, sy, ex, ey, paint);
    }


    private void initCache() {
        // Read at draw time, so the points follow the size the view has when it is drawn.
        width = getWidth();
        height = getHeight();
        createPoint();
        initPaints();
        mIsCache = true;
    }

    private void createPoint() {
        int i = 0;
        int lineCount = mPointCount / mRowCount + 1;
        // Example: a 700 by 500 view gives a column spacing of 100 and a row spacing of 500 / 5 -
        // 15 = 85.
        float rowMargin = width / mRowCount;
        float columnMargin = height / lineCount - 15;
        float middleX = width / 2.0f;
        float middleY = height / 2.0f;

        Log.d(TAG, "view w:" + width + ",h:" + height + ",dotPadding:" + rowMargin + ",middleX:" + middleX + ",middleY:" + middleY);

        mPoints = new GiftPoint[lineCount][mRowCount];
        for (int j = 0; j < lineCount; j++) {
            // rows alternate direction so the points form a snake-shaped path
            int key = j % 2;
            for (int k = 0; k < mRowCount; k++) {
                // i numbers the points from 1 to 30; once 30 are placed, the rest of the last row
                // stays null.
                if (i < mPointCount) {
                    i++;
                } else {
                    break;
                }
                // pointIn is the visual column: even rows run left to right and odd rows right to
                // left, so slot 0 of row 1 sits in column 6.
                int pointIn = 0;
                if (key == 0) {
                    pointIn = k;
                } else {
                    pointIn = mRowCount - k - 1;
                }

                float px = middleX;
                // Column 3 sits at middleX; with width 700 the columns fall at 50, 150, … 650.
                if (pointIn < mRowCount / 2) {
                    px = middleX - rowMargin * (mRowCount / 2 - pointIn);
                } else if (pointIn > mRowCount / 2) {
                    px = middleX + rowMargin * (pointIn - mRowCount / 2);
                }
                float py = middleY;
                // Row 2 sits at middleY; with height 500 and spacing 85 the rows fall at 80, 165,
                // 250, 335 and 420.
                if (j < lineCount / 2) {
                    py = middleY - columnMargin * (lineCount / 2 - j);
                } else if (j > lineCount / 2) {
                    py = middleY + columnMargin * (j - lineCount / 2);
                }

                // The bitmap is fixed when the cache is built, so a new signed count only shows
                // after refreshUI.
                Bitmap bmp = getPointBitmap(i);
                mPoints[j][k] = new GiftPoint(px, py, i, bmp);
            }
        }
    }

    private Bitmap getPointBitmap(int i) {
        boolean gift = false;
        // The loop doesn't stop at a match, so duplicate gift indexes change nothing.
        for (int k = 0; k < mGiftArr.length; k++) {
            if (i == mGiftArr[k]) {
                gift = true;
            }
        }
        if (i <= mSignInNum) {
            //红色
            return gift ? getBitmapByResId(R.drawable.sign_in_red_gift) : getBitmapByResId(R.drawable.sign_in_red_point);
        } else {
            //绿色
            return gift ? getBitmapByResId(R.drawable.sign_in_green_gift) : getBitmapByResId(R.drawable.sign_in_green_point);
        }
    }

    private Bitmap getBitmapByResId(int resId) {
        Resources r = getContext().getResources();
        Drawable d = r.getDrawable(resId);
        // The cast needs each of these resources to be a BitmapDrawable, or it throws
        // ClassCastException.
        return ((BitmapDrawable) d).getBitmap();
    }

    /**
     * Used by initData to also set the tip drawn beside the last point.
     */
    public void setSignInData(int signInNum, int[] giftArr, String cumulativeTip) {
        this.mCumulativeTip = cumulativeTip;
        setSignInData(signInNum, giftArr);
    }

    /**
     * Neither clears the cache nor redraws; once points are cached, new values appear only after
     * refreshUI.
     */
    public void setSignInData(int signInNum, int[] giftArr) {
        mSignInNum = signInNum;
        mGiftArr = giftArr;
        mIsData = true;
    }

    /**
     * postInvalidate may be called from any thread; the next onDraw rebuilds points and paints.
     */
    public void refreshUI() {
        mIsCache = false;
        postInvalidate();
    }

    private void initPaints() {

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        // Example: width 700 gives a stroke of 700 / 20 / 7 = 5 px.
        linePaint.setStrokeWidth(width / 20 / mRowCount);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(SignInGraphView.dip2px(getContext(), 15));
        textPaint.setColor(Color.parseColor("#579210"));


    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }


}
