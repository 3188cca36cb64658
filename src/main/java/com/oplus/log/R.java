package com.oplus.log;

public final class R {
  public static final class string {
    private string() {
    }    // prevent instance

    public static final int app_name = 0x7f10001d;
  }
}
