/*
 * Names a StitchCallback whose response carries a Bundle that may be null.
 */
package com.sylelix.ostitch.model.extensions

import android.os.Bundle
import com.sylelix.ostitch.model.StitchCallback
import com.sylelix.ostitch.model.StitchResponse

interface ParcelableCallback : StitchCallback<StitchResponse<Bundle?>>
