/*
 * Edit field that paints its own underline: a 6-pixel stroke along the bottom edge, whose color
 * follows the focus state. The constructor creates the paint, onFocusChanged recolors it and
 * onDraw uses it.
 */
package ivy.evaluation.favorable_comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import ivy.evaluation.R;

public class LineEditText extends EditText {
    private Paint paint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.ivy_evaluation_edit_unfocus));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding getScrollY keeps the line on the visible bottom edge while the text content
        // scrolls. For example, with a height of 100 and a scroll of 40, the line is drawn at y
        // 139.
        canvas.drawLine(0, getHeight() - 1 + getScrollY(), getWidth() - 1, getHeight() - 1 + getScrollY(), paint);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Both branches swap the color and call invalidate, so onDraw repaints the line right
        // away.
        if (focused) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.ivy_evaluation_edit_focus));
            invalidate();
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.ivy_evaluation_edit_unfocus));
            invalidate();
        }
    }
}
