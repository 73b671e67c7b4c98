/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.selnovex.ecoventsystemdesigner;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
