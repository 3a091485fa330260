package com.telvolia.srp.dashboard.android;

/** Ids of the bound layouts' variables, as the binding classes test them. */
public class BR {
  public static final int _all = 0;

  public static final int name = 1;

  public static final int isExpanded = 2;

  /**
   * The binding classes compare these values as literals (1, 4, 6), so changing one breaks
   * setVariable.
   */
  public static final int viewModel = 4;

  public static final int doc = 5;

  public static final int clickListener = 6;
}
