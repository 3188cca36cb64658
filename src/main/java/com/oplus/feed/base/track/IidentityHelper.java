/*
 * Supplies identity strings; IdentityHelperProxy calls init from initHelper and calls the getters
 * only with a non-null context.
 */
package com.oplus.feed.base.track;

import android.content.Context;

public interface IidentityHelper {

    public void init(Context context);

    public String getIdentity(Context context);


    public String getLegacyIdentity(Context context);


    public String getIdentityId(Context context);

}
