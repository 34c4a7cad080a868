// Stand-in for the Android-PickerView wheel (com.contrarywind), not served: rows drawn on a Canvas; tap selects, drag scrolls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    private final int rowHeight;
    private final int touchSlop;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int firstRow;
    private int selected;
    private float downY;
    private int downFirstRow;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = (int) (40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(0x1F000000);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        firstRow = 0;
        selected = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Wraps a row index when cyclic, else clamps it to [0, max]. */
    private int fit(int index, int max) {
        return cyclic ? Math.floorMod(index, count()) : Math.max(0, Math.min(index, max));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(Math.min(count(), VISIBLE_ROWS) * rowHeight, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float textOffset = rowHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int row = 0; row * rowHeight < getHeight(); row++) {
            int index = firstRow + row;
            if (cyclic && count > 0) index %= count;
            else if (index >= count) break;
            float top = row * rowHeight;
            if (index == selected) canvas.drawRect(0, top, getWidth(), top + rowHeight, highlightPaint);
            textPaint.setColor(index == selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, top + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int count = count();
        if (count == 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                downFirstRow = firstRow;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - downY;
                if (!dragging && Math.abs(dy) <= touchSlop) return true;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Dragging only scrolls; the selection changes only on a tap, unlike the library's
                // wheel, which selects the row that comes to rest under its centre line.
                firstRow = fit(downFirstRow - Math.round(dy / rowHeight), count - getHeight() / rowHeight);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) select(fit(firstRow + (int) (e.getY() / rowHeight), count - 1));
                return true;
            default:
                return true;
        }
    }

    private void select(int index) {
        if (index == selected) return;
        selected = index;
        invalidate();
        if (listener != null) listener.onItemSelected(index);
    }
}
