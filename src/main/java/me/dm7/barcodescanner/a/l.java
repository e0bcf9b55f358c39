/*
 * Holds three fixed integer constants for the viewfinder border, laser and mask.
 */
package me.dm7.barcodescanner.a;

public final class l {
  public static final int viewfinder_border = 2131099794;
  public static final int viewfinder_laser = 2131099795;
  public static final int viewfinder_mask = 2131099796;
}
