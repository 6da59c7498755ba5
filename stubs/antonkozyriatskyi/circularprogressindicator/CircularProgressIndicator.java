// Stand-in for CircularProgressIndicator (antonkozyriatskyi): a ring filled by current/max progress with the current value in its centre.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double maxProgress = 100;
    private double currentProgress;

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        // Layout attributes such as the library's progress colour and stroke settings are ignored
        // in this stub, which always uses fixed colours and sizes. The library reads them from
        // XML.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(8 * density);
        track.setColor(Color.parseColor("#DDDDDD"));
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(8 * density);
        progress.setStrokeCap(Paint.Cap.ROUND);
        progress.setColor(Color.parseColor("#2E7D32"));
        text.setColor(Color.parseColor("#212121"));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = track.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(oval, track);
        double fraction = maxProgress > 0 ? Math.max(0, Math.min(1, currentProgress / maxProgress)) : 0;
        canvas.drawArc(oval, -90, (float) (360 * fraction), false, progress);
        String label = String.valueOf(Math.round(currentProgress));
        canvas.drawText(label, oval.centerX(), oval.centerY() - (text.descent() + text.ascent()) / 2, text);
    }
}
