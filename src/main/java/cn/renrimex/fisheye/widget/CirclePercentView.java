/*
 * Draws a solid circle with an optional arc for a fraction between 0 and 1, and optional centred
 * text. setPercent clamps the value and hands it to updatePercent, which either redraws at once or
 * runs a ValueAnimator that rewrites percent and invalidates on each frame. onMeasure sets the
 * centre and radius, and updateArcRect derives the arc bounds from them. onDraw reads that shared
 * state and, if the label is wider than the circle allows, shrinks the text to fit.
 */
package cn.renrimex.fisheye.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.renrimex.fisheye.Attrs;
import cn.renrimex.fisheye.logging.DisplayUtil;

import java.util.Locale;

/**
 * 圆形百分比
 */
public class CirclePercentView extends View {

    /**
     * A fraction, not a percentage. setPercent clamps it to 0..1, but the value read from the XML
     * attribute is used as given.
     */
    private float percent;
    private int radius;
    private Paint arcPaint;
    private Paint circlePaint;
    private TextPaint textPaint;
    private int centerX, centerY, viewWidth, viewHeight;
    /**
     * startAngle of -90 starts the arc at the top, because canvas angle 0 points right and angles
     * grow clockwise. The arc is drawn only when arcType is nonzero, and its default is 0.
     */
    private int arcColor, circleColor, textColor, textSize, strokeWidth, arcType, startAngle = -90;
    private RectF arcRect;
    private ValueAnimator animator;
    /**
     * Vertical offset from centerY to the text baseline.
     */
    private float textBaseline;
    private Paint.FontMetrics fontMetrics;
    private boolean showText, arcFill;
    private CenterTextProvider centerTextProvider;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute indices follow the CirclePercentView styleable order. Defaults are a 100dp
        // radius, a 20dp stroke and 50sp text.
        TypedArray array = context.obtainStyledAttributes(attrs, Attrs.Styleable.CirclePercentView);
        percent = array.getFloat(0, 0.0f);
        radius = array.getDimensionPixelOffset(1, DisplayUtil.dp2px(context,100));
        strokeWidth = array.getDimensionPixelOffset(2, DisplayUtil.dp2px(context,20));
        arcColor = array.getColor(6, 0xFFAFB4DB);
        circleColor = array.getColor(7, 0xFF6950A1);
        textColor = array.getColor(8, 0xFFFFFFFF);
        textSize = array.getDimensionPixelOffset(3, DisplayUtil.sp2px(context,50));
        showText = array.getBoolean(4, false);
        arcFill = array.getBoolean(5, true);
        arcType = array.getInteger(9, 0);
        array.recycle();
        initPaints();
        arcRect = new RectF();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setColor(arcColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        updateArcStyle();

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        fontMetrics = textPaint.getFontMetrics();
        // For example, top -40, bottom 10 and descent 10 give 25 - 10 = 15, so the glyph box spans
        // centerY-25 to centerY+25.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.descent;
    }

    private void updatePercent(final float percent, final int duration) {
        // A thread without a Looper cannot run a ValueAnimator, so the call is re-posted to the
        // view's UI thread and repeated there.
        if (Looper.myLooper() == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    updatePercent(percent, duration);
                }
            });
            return;
        }
        // Stops any running animation first so two animators never write percent at once.
        cancelAnimator();
        if (duration == 0) {
            this.percent = percent;
            invalidate();
        } else {
            // The animation starts from the current value, which may be mid-animation. A negative
            // duration means 50 ms per percentage point, capped at 2000: going from 0.2 to 0.5
            // takes 0.3*100*50 = 1500 ms, and going from 0 to 1 would take 5000, so it is capped
            // to 2000.
            animator = ValueAnimator.ofFloat(this.percent, percent)
                    .setDuration(duration < 0 ?
                            (long) Math.min(Math.abs(percent - this.percent) * 100 * 50,
                                    2000) : duration);
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    CirclePercentView.this.percent = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
    }

    private void updateArcStyle() {
        if (arcPaint != null)
            arcPaint.setStyle(arcFill ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    private void updateArcRect() {
        if (arcRect != null) {
            // In stroke mode the rectangle is inset by half the stroke so the stroke stays inside
            // the circle: with radius 100 and stroke 20 the rect radius is 90, and the stroke
            // covers 80..100.
            float rectRadius = radius - (arcFill ? 0 : strokeWidth / 2f);
            arcRect.set(centerX - rectRadius, centerY - rectRadius, centerX + rectRadius, centerY + rectRadius);
        }
    }

    private void cancelAnimator() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops per-frame updates and invalidates once the view leaves the window.
        cancelAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (arcType != 0)
            canvas.drawArc(arcRect, startAngle, percent * 360, arcFill, arcPaint);
        if (showText) {
            String text;
            if (centerTextProvider != null)
                text = centerTextProvider.formatCenterText(percent);
            else
                text = String.format(Locale.getDefault(), "%1.1f%%", percent * 100);
            textPaint.setTextSize(textSize);
            // Uses integer division, so radius 100 gives a limit of 66. A half-width of 99 at size
            // 50 shrinks the text to 50*66/99, about 33.3, so the half-width becomes 66.
            if ((textPaint.measureText(text) / 2f) > (radius * 2 / 3)) {
                textPaint.setTextSize(textSize * (radius * 2 / 3) / (textPaint.measureText(text) / 2f));
            }
            // The baseline follows the size the text is drawn at, shrunk or not.
            textPaint.getFontMetrics(fontMetrics);
            textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.descent;
            // Shifts left by half the measured width to centre the text horizontally.
            canvas.drawText(text, centerX - textPaint.measureText(text) / 2f, centerY + textBaseline, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width_specMode = MeasureSpec.getMode(widthMeasureSpec);
        int height_specMode = MeasureSpec.getMode(heightMeasureSpec);
        int width_specSize = MeasureSpec.getSize(widthMeasureSpec);
        int height_specSize = MeasureSpec.getSize(heightMeasureSpec);
        // With exact sizes, the radius fits the shorter side and overrides the attribute: 300x200
        // gives radius 100 and centre (150,100).
        if (width_specMode == MeasureSpec.EXACTLY && height_specMode == MeasureSpec.EXACTLY) {
            radius = Math.min(width_specSize, height_specSize) / 2;
            centerX = width_specSize / 2;
            centerY = height_specSize / 2;
            viewWidth = width_specSize;
            viewHeight = height_specSize;
        }

        // With wrap_content in both directions the view takes 2*radius on each side, without
        // clamping to the offered size. Any other mode combination keeps the previous pass's
        // values, which are 0 before the first matching pass.
        if (width_specMode == MeasureSpec.AT_MOST && height_specMode == MeasureSpec.AT_MOST) {
            viewWidth = radius * 2;
            viewHeight = radius * 2;
            centerX = radius;
            centerY = radius;
        }
        setMeasuredDimension(viewWidth, viewHeight);
        // The arc bounds depend on the centre and radius just computed, so they are refreshed
        // after every measure.
        updateArcRect();
    }

    /**
     * Both the paint style and the arc inset depend on arcFill, so both are refreshed before
     * redrawing.
     */
    public void setArcFill(boolean arcFill) {
        this.arcFill = arcFill;
        updateArcStyle();
        updateArcRect();
        invalidate();
    }

    /**
     * Takes effect on the next draw; nothing is invalidated here.
     */
    public void setCenterTextProvider(CenterTextProvider centerTextProvider) {
        this.centerTextProvider = centerTextProvider;
    }

    public void setPercent(float percent) {
        // -1 selects the distance-based duration in updatePercent.
        setPercent(percent, -1);
    }

    public void setPercent(float percent, int duration) {
        // Clamps to 0..1: 1.3 becomes 1 and -0.2 becomes 0.
        percent = Math.min(1, Math.max(0, percent));
        updatePercent(percent, duration);
    }

    /**
     * Receives the raw fraction, 0..1, and returns the full string drawn in the centre.
     */
    public interface CenterTextProvider {
        String formatCenterText(float percent);
    }

}
