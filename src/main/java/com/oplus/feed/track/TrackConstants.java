/*
 * Static tracking constants; StatProxy uses appId to select its TrackApi instance.
 */
package com.oplus.feed.track;

public class TrackConstants {
  public static Long appId = 124700L;

  public static String appSecret = "YOUR_APP_SECRET";

  public static String moduleId = "2111";
}
