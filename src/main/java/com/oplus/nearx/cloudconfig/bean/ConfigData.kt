/*
 * A plain value holder for one config, identified by id, type and version. Equality and hashing
 * use all three, and configVersion is the only mutable field.
 */
package com.oplus.nearx.cloudconfig.bean

class ConfigData(
    val configId: String,
    val configType: Int,
    var configVersion: Int
) {

    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else {
            other is ConfigData
                    && other.configId == this.configId
                    && other.configType == this.configType
                    && other.configVersion == this.configVersion
        }
    }

    override fun hashCode(): Int {
        var result = configId.hashCode()
        result = 31 * result + configType.hashCode()
        // configVersion feeds the hash, so it should stay unchanged while the object is held in a
        // hash-based set or used as a map key.
        result = 31 * result + configVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConfigData(configId=$configId, configType=$configType, configVersion=$configVersion)"
    }


}
