/*
 * Module setup entry point; the context is unused and only router initialisation runs.
 */
package com.sylelix.ostitch.generated;

import android.content.Context;

public class ModuleAgentInit {
  /**
   * 初始化模块。
   */
  public static void init(Context context) {

    // Router
    RouterAgentInit.initRouters();

    // Component从Router调用初始化

  }
}
