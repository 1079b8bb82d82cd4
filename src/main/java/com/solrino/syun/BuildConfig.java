package com.solrino.syun;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
