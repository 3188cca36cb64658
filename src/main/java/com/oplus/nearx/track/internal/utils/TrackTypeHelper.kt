/*
 * Works out which tracking types are switched on, as a bit mask with one bit per entry of a fixed
 * table, and renders it as a zero-padded binary string. System-controlled bits come from Android
 * Global or System settings, and user-controlled bits come from two shared-preference ints: a user
 * value and a mask of bits the user has initialised. For each bit, the user mask decides whether
 * the stored user value or the system value applies. init() should run first, since it sets the
 * padding width and the default mask; checkTrackType() and getTrackTypeBinary() then refresh the
 * shared trackTypeBinary field.
 */
package com.oplus.nearx.track.internal.utils

import android.provider.Settings
import android.text.TextUtils
import com.oplus.nearx.track.TrackTypeBean
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 埋点类型：不同的type,表示不同的埋点类型
 */
internal class TrackTypeHelper {
    companion object {
        private const val TAG = "TrackTypeHelper"

        /** track_type属性项  */
        private val trackTypeBeans = arrayOf(
            TrackTypeBean(1),
            TrackTypeBean(
                2,
                "oplus_customize_cta_user_experience"
            ),
            TrackTypeBean(
                4,
                "oplus_customize_system_stable_plan_switch"
            )
        )

        /**
         * OR of every trackType in the table, set by init(); with the entries 1, 2 and 4 this is
         * 7.
         */
        @JvmField
        var defaultTrackTypeDecimal = 0


        /**
         * 埋点类型的总数目，即开关二进制的最大位数
         */
        @JvmField
        var maxTrackTypeFigures = 0


        /**
         * 由系统设置控制的埋点开关位
         */
        @JvmField
        var systemTrackType = -1

        //********************非系统控制的埋点开关位********************//
        /**
         * 用户通过sp控制的开关位
         */
        @JvmField
        var userTrackTypeDecimal = -1

        /**
         * 从sp读取，用于判断开关位是否已经初始化
         */
        @JvmField
        var userTrackTypeInitDecimal = -1

        /**
         * 当前生效的埋点开关二进制串
         */
        @JvmField
        var trackTypeBinary: String = ""

        /**
         * Read once and cached; checkTrackType uses it to decide whether system settings are
         * re-read on every call or only on the first.
         */
        private val isOsVersion11_3 by lazy { PhoneMsgUtil.isOsVersion11_3() }

        /**
         * 属性值为-3或1时打开该位，为0时关闭该位，其他值时清空全部开关位
         */
        private fun computeTrackType(property: Int, trackTypeDecimal: Int, trackType: Int): Int {
            var trackTypeDecimal = trackTypeDecimal
            // Example with trackTypeDecimal=2 and trackType=4: property 1 or -3 gives 6, property
            // 0 gives 2, and any other value such as 5 wipes earlier bits to 0. -3 is what
            // getGlobalSettingInt returns for a missing setting, so an absent setting counts as
            // on.
            when (property) {
                -3, 1 -> trackTypeDecimal = trackTypeDecimal or trackType
                0 -> trackTypeDecimal = trackTypeDecimal and trackType.inv()
                else -> trackTypeDecimal = 0
            }
            return trackTypeDecimal
        }

        /**
         * Consulted only when isOsVersion11_3 is false; it starts true, so the first
         * checkTrackType call reads the settings and later calls reuse that snapshot.
         */
        private var trackTypeFirstFlag = AtomicBoolean(true)

        fun init() {
            initTrackTypeDefaultParams()
        }

        /**
         * 获取track开关的binary
         */
        internal fun getTrackTypeBinary(): String {
            // Recomputes from settings and preferences on each call and also stores the result in
            // trackTypeBinary.
            return computeTrackTypeBinary()
        }

        fun setTrackTypeBinary(trackTypeBinary: String) {
            TrackTypeHelper.trackTypeBinary = trackTypeBinary
        }

        fun checkTrackType() {
            // When isOsVersion11_3 is true, systemTrackType is refreshed on every call; otherwise
            // only the first call reads the settings.
            if (isOsVersion11_3) {
                systemTrackType = systemTrackTypeDecimal
            } else {
                if (trackTypeFirstFlag.get()) {
                    systemTrackType = systemTrackTypeDecimal
                    trackTypeFirstFlag.set(false)
                }
            }
            app().debug(
                TAG,
                "checkTrackType systemTrackType[$systemTrackType]"
            )
            // Same mix as computeTrackTypeBinary, but built from the cached systemTrackType: bits
            // in the user init mask take the stored user value, and the rest take the system
            // value.
            setTrackTypeBinary(
                padTrackTypeBinary(
                    Integer.toBinaryString(
                        getUserTrackTypeDecimal() or
                                (getUserTrackTypeInitDecimal().inv() and systemTrackType)
                    )
                )
            )
            app().debug(
                TAG,
                "checkTrackType trackTypeBinary[$trackTypeBinary]"
            )
        }


        private fun getGlobalSettingInt(settingStr: String): Int {
            if (TextUtils.isEmpty(settingStr)) {
                // An empty name is never queried; -3 is returned, which computeTrackType treats as
                // on.
                return -3
            }
            var settingInt = -3
            try {
                settingInt =
                    Settings.Global.getInt(
                        GlobalConfigHelper.context.contentResolver,
                        settingStr,
                        -3
                    )
                // -3 from the Global table means unset there, so the System table is tried with
                // the same name.
                if (settingInt == -3) {
                    settingInt =
                        Settings.System.getInt(
                            GlobalConfigHelper.context.contentResolver,
                            settingStr,
                            -3
                        )
                }
            } catch (e: Exception) {
                // If a lookup throws, it is logged and -3 stands, because the read that threw
                // never assigned a value; the bit is then treated as on.
                app().error(TAG, e.toString())
            }
            return settingInt
        }

        /**
         * Recomputed with fresh setting reads on every access. It starts at 0 and folds each entry
         * that names a system property through computeTrackType in table order, so an unexpected
         * setting value clears bits set by earlier entries. Entries with no property name never
         * set their bit here.
         */
        private val systemTrackTypeDecimal: Int
            /**
             * 查询当前的所有系统的埋点开关值
             */
            get() {
                var trackTypeDecimal = 0
                for (trackTypeBean in trackTypeBeans) {
                    //判断是否配置了系统开关
                    if (trackTypeBean.systemProperty.isNotEmpty()) {
                        val property = getGlobalSettingInt(
                            trackTypeBean.systemProperty
                        )
                        app().debug(
                            TAG,
                            "getSystemTrackTypeDecimalRealTime " +
                                    "systemProperty=[" + trackTypeBean.systemProperty +
                                    "] trackType=[" + trackTypeBean.trackType +
                                    "] property=[" + property + "]"
                        )
                        trackTypeDecimal = computeTrackType(
                            property,
                            trackTypeDecimal,
                            trackTypeBean.trackType
                        )
                    }
                    app().debug(
                        TAG,
                        "getSystemTrackTypeDecimalRealTime trackTypeDecimal=[$trackTypeDecimal]"
                    )
                }
                app().debug(
                    TAG,
                    "getSystemTrackTypeDecimalRealTime trackTypeDecimal is $trackTypeDecimal"
                )
                return trackTypeDecimal
            }


        /**
         * 获取用户开关位的初始化标记
         */
        private fun getUserTrackTypeInitDecimal(): Int {
            // -1 means not yet loaded; once a value is loaded, the preference is not read again.
            if (userTrackTypeInitDecimal == -1) {
                // The default mask is the OR of entries without a system property; this local
                // shadows the field, which is written through the class name below.
                var userTrackTypeInitDecimal = 0
                for (trackTypeBean in trackTypeBeans) {
                    if (trackTypeBean.systemProperty.isEmpty()) {
                        userTrackTypeInitDecimal =
                            userTrackTypeInitDecimal or trackTypeBean.trackType
                    }
                }
                TrackTypeHelper.userTrackTypeInitDecimal =
                    SharePreferenceHelper.getSharedPreferences()
                        .getInt("TRACK_TYPES_USER_HAS_INIT", userTrackTypeInitDecimal)

            }
            // Returns the field, since the local above is out of scope here.
            return userTrackTypeInitDecimal
        }


        /**
         * 获取当前用户的track type值
         */
        private fun getUserTrackTypeDecimal(): Int {
            // Unlike the init mask, this is read from preferences on every call; by default, every
            // entry without a system property is marked on.
            var trackTypeDecimalDefault = 0
            for (trackTypeBean in trackTypeBeans) {
                if (trackTypeBean.systemProperty.isEmpty()) {
                    trackTypeDecimalDefault = trackTypeDecimalDefault or trackTypeBean.trackType
                }
            }
            userTrackTypeDecimal =
                SharePreferenceHelper.getSharedPreferences()
                    .getInt("TRACK_TYPES_USER_DECIMAL", trackTypeDecimalDefault)

            return userTrackTypeDecimal
        }


        /**
         * 将二进制在高位补0到maxTrackTypeFigures位
         */
        internal fun padTrackTypeBinary(binary: String): String {
            // maxTrackTypeFigures is 0 until init() runs, so strings come back unpadded before
            // that; after init, "11" with 3 figures becomes "011".
            return if (binary.length >= maxTrackTypeFigures) {
                binary
            } else {
                val str = StringBuffer(binary)
                while (str.length < maxTrackTypeFigures) {
                    str.insert(0, "0")
                }
                app().debug(TAG, "appendTrackTypeToMaxFigures : $str")
                str.toString()
            }
        }

        /**
         * 动态解析开关二进制 按开关位判断
         */
        internal fun parseTrackTypeList(base: String): List<Int> {
            val trackTypes = ArrayList<Int>()
            // A string whose length differs from the table size yields an empty list.
            if (base.length != trackTypeBeans.size) {
                app().debug(
                    TAG,
                    "parasTrackTypeList() sp binary length not match trackTypeArray size"
                )
                return trackTypes
            }
            // The rightmost character maps to the first table entry: for "101", index 2 gives
            // trackType 1 and index 0 gives trackType 4, so the result is [1, 4].
            for (i in base.length - 1 downTo 0) {
                val trackTypeBean = trackTypeBeans[base.length - 1 - i]
                if ("1" == base[i].toString()) {
                    trackTypes.add(trackTypeBean.trackType)
                }
            }
            app().debug(TAG, "parasTrackTypeList() trackTypes=$trackTypes")
            return trackTypes
        }


        /**
         * 获取track开关的binary
         */
        private fun computeTrackTypeBinary(): String {
            // Example: system 6 (110), user init mask 1 and user value 1 give (6 and not 1) = 6,
            // then 6 or 1 = 7, which becomes "111".
            val trackTypeTakeEffect =
                (systemTrackTypeDecimal and getUserTrackTypeInitDecimal().inv()) or getUserTrackTypeDecimal()

            val binaryStr = Integer.toBinaryString(trackTypeTakeEffect)

            trackTypeBinary = padTrackTypeBinary(binaryStr)
            app().debug(
                TAG,
                "getTrackTypeBinary trackTypeBinary[$trackTypeBinary]"
            )

            return trackTypeBinary
        }

        /**
         * 初始化track开关的默认状态位 当前是全打开
         */
        private fun initTrackTypeDefaultParams() {
            val binaryStrBuffer = StringBuffer()
            var trackTypesDecimal = 0
            for (trackTypeBean in trackTypeBeans) {
                binaryStrBuffer.append("1")
                trackTypesDecimal = trackTypesDecimal or trackTypeBean.trackType
            }
            // Every entry starts enabled: with types 1, 2 and 4 the default is 7 and the padding
            // width is 3.
            defaultTrackTypeDecimal = trackTypesDecimal
            maxTrackTypeFigures = trackTypeBeans.size
            app().debug(
                TAG,
                "initTrackTypeDefaultParams TRACK_TYPES_DECIMAL_DEFAULT[$defaultTrackTypeDecimal], " +
                        "TRACK_TYPES_MAX_BINARY_FIGURES[$maxTrackTypeFigures]"
            )
        }

    }


}
