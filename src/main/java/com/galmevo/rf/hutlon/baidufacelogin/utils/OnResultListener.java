package com.galmevo.rf.hutlon.baidufacelogin.utils;

import com.galmevo.rf.hutlon.baidufacelogin.exception.FaceError;

/**
 * Answer of an asynchronous face cloud request. Called on the request's worker thread, never on
 * the main thread.
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceError error);
}
