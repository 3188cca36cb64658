/*
 * Registers all components first and then the single route collection, so routes are added only
 * after the components.
 */
package com.sylelix.ostitch.generated;

import com.sylelix.ostitch.generated.router.RouterCollection_de9fd8e085260d3700c089f8c1a79f24;

public class RouterAgentInit {
  /**
   * 初始化Router路由。
   */
  public static void initRouters() {
    // Component也需要初始化。
    ComponentsAgentInit.initComponents();
    RouterCollection_de9fd8e085260d3700c089f8c1a79f24.registerRoutes();
  }
}
