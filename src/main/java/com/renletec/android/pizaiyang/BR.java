/*
 * Assigns integer ids to binding variable names: _all is 0 and the five view models take 1 to 5.
 */
package com.renletec.android.pizaiyang;

public class BR {
  public static final int _all = 0;

  public static final int nodeViewModel = 1;

  public static final int postNodeViewModel = 2;

  public static final int postStoryViewModel = 3;

  public static final int profileViewModel = 4;

  public static final int rootViewModel = 5;
}
