/*
 * Draws the scan guide over the preview. On each draw it reads the decode area in preview
 * coordinates from the attached RealCodeScanView, then renders either yellow horizontal lines
 * across that area or a centre cross with green side lines and a rounded frame. Nothing is drawn
 * until setRealCodeScanView has been called and the scan view returns a rect. Stroke width scales
 * with the view width.
 */
package jp.solnono.realcodescan.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Objects;

import jp.solnono.realcodescan.camera.RealCodeScanView;

import unnamed.ScannerFlags;
import unnamed.ZoomConfig;

/**
 * ガイド線・デコードレクトの描画
 * <p>
 * カメラプレビュー上に重畳するカーソルガイド線、
 * スキャンガイド枠、3本線ガイドを描画するカスタムViewである。
 */
public class GuideLineView extends View {
    private int centerX;
    private float crossSize;
    private RealCodeScanView scanView;
    private Paint paint;
    private Context context;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    private RectF decodeRect;
    private float strokeWidth;

    public GuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 内部モジュールを初期化する。
     */
    private void init(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        this.context = context;
        // getWidth() is 0 during construction, so this yields 0 and the floor below sets crossSize
        // to 10; it is not recomputed later.
        crossSize = getWidth() / 48.0f;
        if (crossSize < 10.0f) {
            crossSize = 10.0f;
        }
        setWillNotDraw(false);
        // Anti-aliased; colour and style are set again on each draw.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * ビューの描画を行う。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        // Recomputed on every draw so it follows the laid-out width: 1080 px gives 4.5, and
        // anything under 240 px is clamped to 1.
        strokeWidth = getWidth() / 240.0f;
        if (strokeWidth < 1.0f) {
            strokeWidth = 1.0f;
        }
        Objects.toString(decodeRect);
        if (paint == null) {
            return;
        }
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        viewWidth = getWidth();
        viewHeight = getHeight();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        if (scanView == null) {
            return;
        }
        decodeRect = scanView.getDecodeRectPreview();
        if (decodeRect == null) {
            return;
        }
        // With guideLineCount 3, lines sit at a quarter, half and three quarters of the height,
        // e.g. 250, 500 and 750 for a 1000 px view; otherwise only the middle one is drawn. Each
        // spans the decode rect's width.
        if (RealCodeScanView.threeLineGuide) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            if (ZoomConfig.guideLineCount == 3) {
                canvas.drawLine(decodeRect.left, centerY / 2, decodeRect.right, centerY / 2, paint);
            }
            canvas.drawLine(decodeRect.left, centerY, decodeRect.right, centerY, paint);
            if (ZoomConfig.guideLineCount == 3) {
                canvas.drawLine(decodeRect.left, (centerY * 3) / 2, decodeRect.right, (centerY * 3) / 2, paint);
            }
        } else {
            // The cross is red only when redGuide is set and unDecodeFlag is clear; otherwise it
            // is green.
            if (ScannerFlags.unDecodeFlag || !RealCodeScanView.redGuide) {
                paint.setColor(Color.GREEN);
                canvas.drawLine(centerX - crossSize, centerY, centerX + crossSize, centerY, paint);
                canvas.drawLine(centerX, centerY - crossSize, centerX, centerY + crossSize, paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawLine(centerX - crossSize, centerY, centerX + crossSize, centerY, paint);
                canvas.drawLine(centerX, centerY - crossSize, centerX, centerY + crossSize, paint);
            }
            paint.setColor(Color.GREEN);
            // Side lines stop 2*crossSize from the centre, leaving a gap of one crossSize past
            // each arm: with crossSize 10 and centre 540, the arm spans 530 to 550 and the lines
            // end at 520 and start at 560.
            canvas.drawLine(0.0f, centerY, centerX - (crossSize * 2.0f), centerY, paint);
            canvas.drawLine(centerX + (crossSize * 2.0f), centerY, viewWidth, centerY, paint);
            // Vertical side lines follow the same gap rule and appear only when verticalGuide is
            // set.
            if (ScannerFlags.verticalGuide) {
                canvas.drawLine(centerX, 0.0f, centerX, centerY - (crossSize * 2.0f), paint);
                canvas.drawLine(centerX, centerY + (crossSize * 2.0f), centerX, viewHeight, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GREEN);
            if (scanView == null) {
                return;
            }
            // Corner radius is three quarters of crossSize, 7.5 px at the 10 px floor.
            canvas.drawRoundRect(decodeRect, (crossSize * 3.0f) / 4.0f, (crossSize * 3.0f) / 4.0f, paint);
        }
    }

    /** RealCodeScanViewへの参照をセットする。 */
    public void setRealCodeScanView(RealCodeScanView scanView) {
        // Without this reference, onDraw returns before drawing any guide.
        this.scanView = scanView;
    }
}
