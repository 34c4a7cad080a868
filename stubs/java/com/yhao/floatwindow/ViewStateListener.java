// Stand-in for the FloatWindow library (com.yhao.floatwindow), not served: state callbacks of a float window.
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    /**
     * These stubs have no move animation or desktop tracking, so the last three callbacks never
     * fire.
     */
    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
