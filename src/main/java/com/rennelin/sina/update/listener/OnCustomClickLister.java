/*
 * Receives CustomDialog's two button clicks; each callback fires just before the dialog dismisses
 * itself.
 */
package com.rennelin.sina.update.listener;

public interface OnCustomClickLister {

    void onLeftClick();

    void onRightClick();
}
