// Stand-in for the FloatWindow library (com.yhao.floatwindow), not served: tagged overlay windows through WindowManager.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each built window in a static map by tag and adds its view to WindowManager as an
 * application overlay at once. Unlike the library, reusing a tag replaces the old window instead
 * of throwing, and no slide or back-to-edge move runs, so onMoveAnimStart, onMoveAnimEnd and
 * onBackToDesktop are never called.
 */
public final class FloatWindow {
    private static final Map<String, Handle> WINDOWS = new HashMap<>();

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static Handle get(String tag) {
        return WINDOWS.get(tag);
    }

    public static void destroy(String tag) {
        Handle handle = WINDOWS.remove(tag);
        if (handle != null) handle.dismiss();
    }

    public static final class Builder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private int moveType;
        private String tag = "default";
        private ViewStateListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        /** screenType 0: ratio of the screen width, 1: of the screen height. */
        public Builder setX(int screenType, float ratio) {
            return setX((int) (screenSize(screenType) * ratio));
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            return setY((int) (screenSize(screenType) * ratio));
        }

        /** Overlay windows here always show over other apps. */
        public Builder setDesktopShow(boolean show) {
            // The flag is ignored in this stub; in the library, false keeps the window to the
            // app's own activities.
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** 1 keeps the window fixed; any other value lets the user drag it. */
        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        public Handle build() {
            destroy(tag);
            Handle handle = new Handle(this);
            WINDOWS.put(tag, handle);
            return handle;
        }

        private int screenSize(int screenType) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return screenType == 0 ? metrics.widthPixels : metrics.heightPixels;
        }
    }

    public static final class Handle {
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private final View view;
        private final ViewStateListener listener;

        private Handle(Builder b) {
            windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            view = b.view;
            listener = b.listener;
            params = new WindowManager.LayoutParams(b.width, b.height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = b.x;
            params.y = b.y;
            if (b.moveType != 1) view.setOnTouchListener(new Drag());
            windowManager.addView(view, params);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
            if (listener != null) listener.onShow();
        }

        public void hide() {
            view.setVisibility(View.GONE);
            if (listener != null) listener.onHide();
        }

        public int getX() {
            return params.x;
        }

        public int getY() {
            return params.y;
        }

        private void dismiss() {
            windowManager.removeView(view);
            if (listener != null) listener.onDismiss();
        }

        // A root's OnTouchListener only sees touches no child consumed, so clicks on child views still work.
        private final class Drag implements View.OnTouchListener {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                        if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            return true;
                        }
                        dragging = true;
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(view, params);
                        if (listener != null) listener.onPositionUpdate(params.x, params.y);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) v.performClick();
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
