/*
 * Registers a parser for the given classes, passing the environment and the logger along with it.
 */
package com.oplus.nearx.cloudconfig.api

import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.Env

interface IConfigParserRegister {
    fun registerConfigParser(parser: ConfigParser?, apiEnv: Env, logger: Logger, vararg clazz: Class<*>)
}
