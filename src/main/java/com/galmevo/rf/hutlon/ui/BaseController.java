/*
 * Base for controllers that take an integer action code with loose arguments and pass them to the
 * subclass's handleMessage, either on the caller's thread or on a new thread; results go back
 * through the stored listener.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;

abstract public class BaseController {

       /**
        * GetVersionController calls this without a null check, so set it before sending messages.
        */
       protected IModelChangeListener mListener;
       protected Context mContext;

       public void setModelChangeListener(IModelChangeListener listener) {
              mListener = listener;
       }

       public BaseController(Context c) {
              mContext = c;
       }

       public void sendAsyncMessage(final int action, final Object... values) {
              // Each call starts a fresh thread, so handleMessage and any listener callback it
              // makes run off the calling thread, and concurrent calls run in no set order.
              new Thread() {

                     @Override
                     public void run() {
                            handleMessage(action, values);
                     }

              }.start();
       }

       public void sendMessage(int action, Object... values) {
              handleMessage(action, values);
       }

       protected abstract void handleMessage(int action, Object... values);

}
