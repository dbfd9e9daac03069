/*
 * Holds the full names of two custom permissions as string constants, each prefixed with the app
 * package name.
 */
package com.renletec.android.pizaiyang;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.renletec.android.pizaiyang.permission.C2D_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.renletec.android.pizaiyang.permission.MIPUSH_RECEIVE";
  }
}
