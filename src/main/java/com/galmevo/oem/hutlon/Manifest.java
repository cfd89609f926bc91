/*
 * Holds the push receive permission name, prefixed with this application's package.
 */
package com.galmevo.oem.hutlon;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.galmevo.oem.hutlon.permission.MIPUSH_RECEIVE";
  }
}
