package com.oplus.feed.common.util

import android.util.Base64

object EraseBrandUtil {
    // Brand strings are kept Base64-encoded and decoded on first use
    private val BRAND_O1 by lazy { decodeBase64("") }
    private val BRAND_O2 by lazy { decodeBase64("") }
    private val BRAND_O3 by lazy { decodeBase64("") }
    private val BRAND_R1 by lazy { decodeBase64("") }
    private val BRAND_R2 by lazy { decodeBase64("") }
    private val BRAND_P1 by lazy { decodeBase64("") }
    private val BRAND_P2 by lazy { decodeBase64("") }
    private val BRAND_OS1 by lazy { decodeBase64("") }
    private val BRAND_OS2 by lazy { decodeBase64("") }
    private val BRAND_OS3 by lazy { decodeBase64("") }
    private val BRAND_OS4 by lazy { decodeBase64("") }

    @JvmField
    val primaryBrand: String = BRAND_O1

    @JvmField
    val secondaryBrand: String = BRAND_R1

    @JvmField
    val secondaryBrandFeatureName: String = BRAND_R2

    @JvmField
    val tertiaryBrand: String = BRAND_P1

    @JvmField
    val romBrand: String = BRAND_O2

    /**
     * The hidden OS name, or [defaultName] while it is empty.
     */
    @JvmStatic
    fun getOsName(defaultName: String): String = BRAND_OS1.ifEmpty { defaultName }

    /**
     * Base 64 decode
     *
     * @param value base64 origin text
     * @return base64 decode text
     */
    private fun decodeBase64(value: String) =
        String(Base64.decode(value.toByteArray(charset("UTF-8")), 0), charset("UTF-8"))
}
