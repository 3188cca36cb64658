/*
 * Wraps the columns of a row; toString shows the map after the class name, for example
 * CoreEntity{a=1}.
 */
package com.oplus.nearx.cloudconfig.bean

/**
 * One row of a database config, column name to value.
 */
class CoreEntity(val columns: Map<String, Any?>) {
    override fun toString(): String = "CoreEntity$columns"
}
