/*
 * Stand-in for the maker's Epona IPC framework (not on any registry): a request names the component
 * and the action to call on it.
 */
package com.oplus.epona;

public final class Request {
    private final String componentName;
    private final String actionName;

    public Request(String componentName, String actionName) {
        this.componentName = componentName;
        this.actionName = actionName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }
}
