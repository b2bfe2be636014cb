/*
 * Transparent overlay View that turns off willNotDraw but draws only what View draws by default.
 * It ignores the surface interface and reports itself as never visible, so BarcodeReaderView keeps
 * it GONE.
 */
package jp.solnono.realcodescan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.SurfaceInterface;

public class DrawFrameView extends View{
	private RectF frameRect;
	private Paint paint;
	private float cornerSize;
	private Context context;

	public DrawFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.context = context;
		// init runs from the constructors before layout, when getWidth and getHeight are 0, so
		// cornerSize takes its floor of 10 and frameRect starts as a zero-size rectangle.
		cornerSize = getWidth() / 48.0f;
		if(cornerSize < 10){
			cornerSize = 10;
		}
		setWillNotDraw(false);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		frameRect = new RectF(getWidth() * 0.05f, getHeight() * 0.05f, getWidth() * 0.95f, getHeight() * 0.95f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	public void setSurfaceInterface(SurfaceInterface sInf) {
	}

	public boolean isFrameVisible() {
		return false;
	}
}
