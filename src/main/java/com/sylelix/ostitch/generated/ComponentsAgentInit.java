/*
 * Calls registerComponents on six component collection classes, one after another in the order
 * written. RouterAgentInit calls initComponents before it registers routes, so every component
 * collection is registered first; nothing here records whether it has already run, so each call
 * repeats all six calls.
 */
package com.sylelix.ostitch.generated;

import com.sylelix.ostitch.generated.components.ModuleComponentCollection181d430914b22cca3171c64bb1e10708;
import com.sylelix.ostitch.generated.components.ModuleComponentCollection8f0c56e636bddb86d1ca02cee36fdba0;
import com.sylelix.ostitch.generated.components.ModuleComponentCollection964363ffdeaa103043240d48d45e9a18;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionebd248a935b0302edf1ebd37cfb5bdcc;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionfb119a2aa5711d95e8301c83ea4d9874;
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionfe63e10c25156716bbcb30e2b2e64aba;

/**
 * Registers the component collections in a fixed order.
 */
public class ComponentsAgentInit {
  /**
   * 初始化组件。
   */
  public static void initComponents() {
    ModuleComponentCollection181d430914b22cca3171c64bb1e10708.registerComponents();
    ModuleComponentCollection8f0c56e636bddb86d1ca02cee36fdba0.registerComponents();
    ModuleComponentCollection964363ffdeaa103043240d48d45e9a18.registerComponents();
    ModuleComponentCollectionebd248a935b0302edf1ebd37cfb5bdcc.registerComponents();
    ModuleComponentCollectionfb119a2aa5711d95e8301c83ea4d9874.registerComponents();
    ModuleComponentCollectionfe63e10c25156716bbcb30e2b2e64aba.registerComponents();
  }
}
