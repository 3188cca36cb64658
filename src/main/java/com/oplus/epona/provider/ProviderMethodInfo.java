/*
 * Names one provider method and its parameter type names, which ProviderInfo resolves
 * reflectively.
 */
package com.oplus.epona.provider;

public class ProviderMethodInfo {

    public String methodName;
    public String[] paramTypes;


    public String getMethodName() {
        return methodName;
    }

    public String[] getParamTypes() {
        return paramTypes;
    }
}
