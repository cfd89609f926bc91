/*
 * Callback interface with one method, taking an action number and an untyped value.
 */
package com.galmevo.rf.hutlon.ui;

/**
 * 控制器(BaseController)处理完一个动作后的回调，action 为结果编号(见 IdiyMessage)。
 */
public interface IModelChangeListener {
    void onModelChanged(int action, Object value);
}
