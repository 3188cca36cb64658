package com.sylelix.ostitch.generated;

import com.sylelix.ostitch.generated.components.ModuleComponentCollectionFirst;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionSecond;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionThird;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionFourth;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionFifth;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionSixth;

/**
 * Registers the six component collections in a fixed order, first to sixth.
 */
public class ComponentsAgentInit {
  /**
   * 初始化组件。
   */
  public static void initComponents() {
    // RouterAgentInit runs this before any route is registered, so routes can rely on these
    // components.
    ModuleComponentCollectionFirst.registerComponents();
    ModuleComponentCollectionSecond.registerComponents();
    ModuleComponentCollectionThird.registerComponents();
    ModuleComponentCollectionFourth.registerComponents();
    ModuleComponentCollectionFifth.registerComponents();
    ModuleComponentCollectionSixth.registerComponents();
  }
}
