package com.dalmedor.nrxgj.nearme.gamecenter;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
