package com.quadatec.supervod.activity;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
