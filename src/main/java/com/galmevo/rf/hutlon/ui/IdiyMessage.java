/*
 * Two message codes; the result code is the request code plus one.
 */
package com.galmevo.rf.hutlon.ui;

public class IdiyMessage
{
    public static final int GET_VERSION_ACTION = 1;
    public static final int GET_VERSION_ACTION_RESULT = GET_VERSION_ACTION + 1;
}
