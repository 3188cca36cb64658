/*
 * Applies server-sent gslb commands for one host. Each text line is parsed into a CommandInfo, and
 * the commands are sorted by version and fed to a GslbMachine seeded with the stored host and
 * global versions. Global commands from the machine run first, then host commands. A host's stored
 * version advances only after its command is applied, and some commands advance it only when the
 * reset reports success. inFlight lets HandleCommandTask keep the same key from being handled
 * twice at once.
 */
package com.heytap.httpdns.command

import android.content.SharedPreferences
import android.net.Uri
import com.heytap.common.bean.DnsType
import com.heytap.common.util.currentMillis
import com.heytap.common.util.defaultInt
import com.heytap.common.util.defaultString
import com.heytap.httpdns.HttpDnsCore
import java.util.concurrent.ConcurrentHashMap

/**
 * gslb 命令处理器
 * @param httpDnsCore 运行时环境
 */
internal class GslbHandler(private val httpDnsCore: HttpDnsCore) {

    private val deviceResource = httpDnsCore.deviceResource
    private val logger = deviceResource.logger
    private val executor = deviceResource.ioExecutor
    /**
     * Keys currently being handled. HandleCommandTask adds a key with putIfAbsent before calling
     * handleCommandLocked and removes it afterwards.
     */
    internal val inFlight = ConcurrentHashMap<String, String>()
    private val prefs = deviceResource.spConfig
    /**
     * Serializes global commands only. Host commands run without this lock.
     */
    private val lock = Any()

    /**
     * Reads 0 when no global command has ever been recorded.
     */
    private val globalVersion: Long
        get() = prefs.getLong(globalVersionKey, 0)

    /**
     * apply() writes asynchronously, so the new version is visible in memory right away and
     * written to disk later.
     */
    fun SharedPreferences.globalVersion(version: Long) {
        edit().putLong(globalVersionKey, version).apply()
    }

    /**
     * uri.host!! throws if the uri has no host. A non-numeric command or version field throws
     * NumberFormatException and stops the whole batch before anything executes.
     */
    internal fun handleCommandLocked(uri: Uri, commands: List<String>) {
        val host = uri.host!!
        // Per-host flag set by command 2 and cleared by command 6. Its negation is passed to
        // GslbMachine.
        val localDnsForced =
            prefs.getBoolean(GSLB_FORCE_LOCAL_DNS + host, false)
        logger.debug(TAG, "origin commands is $commands")
        logger.debug(
            TAG,
            "forceLocalDns status: $localDnsForced, hostVersion:${getHostVersion(host)}, global version:$globalVersion"
        )
        // 根据域名版本和全局版本，创建命令状态机
        val machine =
            GslbMachine(
                getHostVersion(host),
                globalVersion,
                host,
                !localDnsForced
            )
        // Each line is comma-separated as cmd, version, then args. For example, "4,12,a,b,c" gives
        // cmd 4, version 12 and args [a, b, c], and "1,5" gives empty args. Trailing empty fields
        // are dropped, and lines left with fewer than two fields are skipped.
        val parsedCommands = ArrayList<CommandInfo>()
        commands.forEach { line ->
            line.split(Regex(",")).dropLastWhile { it.isEmpty() }
                .takeUnless { it.size < 2 }
                ?.run {
                    val mutableList = drop(2).toMutableList()
                    CommandInfo(this[0].toInt(), this[1].toLong(), mutableList)
                }?.let {
                    parsedCommands.add(it)
                }
        }
        // Ascending by version, so versions 9, 3, 7 reach the machine in the order 3, 7, 9.
        parsedCommands.sortedBy { it.version }
            .forEach { machine.addCommand(it) }
        // Global commands run before host commands.
        machine.getExtraCommands().let { extraCommands ->
            logger.debug(TAG, "available global commands is $extraCommands")
            extraCommands.forEach { extraCommand ->
                executeGlobalCommand(host, extraCommand)
            }
        }
        machine.getCommands().let { commands ->
            logger.debug(TAG, "available host commands is $commands")
            commands.forEach { command ->
                executeHostCommand(host, command)
            }
        }
    }

    /**
     * Host versions are stored under the prefix plus the host name and read as 0 when missing.
     */
    fun getHostVersion(host: String) = prefs.getLong(hostVersionKeyPrefix + host, 0)

    fun SharedPreferences.hostVersion(host: String, version: Long) {
        edit().putLong(hostVersionKeyPrefix + host, version).apply()
    }

    private fun executeGlobalCommand(host: String, command: CommandInfo) {
        logger.debug(
            TAG,
            "execute Global Command:${commandName(command.cmd)} info:$command"
        )
        synchronized(lock) {
            when (command.cmd) {
                // Code 5 (CMD_RESET_DN_LIST_5) records the global version only when resetDnList
                // returns true.
                5 -> {
                    if (httpDnsCore.resetDnList(true, true)) {
                        prefs.globalVersion(command.version)
                    }
                }
            }
        }
    }

    private fun executeHostCommand(host: String, command: CommandInfo) {
        // Hosts outside the white list execute nothing and record no version.
        if (!httpDnsCore.isDomainInWhiteList(host)) {
            logger.debug(TAG, "ignore host cmd by not in the white list")
            return
        }
        logger.debug(TAG, "will execute host cmd:${commandName(command.cmd)} info:$command")
        with(command) {
            when (cmd) {
                1 -> {
                    if (httpDnsCore.resetDnUnitSet(host, true)) {
                        prefs.hostVersion(host, version)
                    }
                }
                // Forcing local DNS always succeeds, so the version is recorded unconditionally.
                2 -> {
                    prefs.edit().putBoolean(GSLB_FORCE_LOCAL_DNS + host, true).apply()
                    prefs.hostVersion(host, version)
                }
                3 -> {
                    if (httpDnsCore.resetIpList(host, true)) {
                        prefs.hostVersion(host, version)
                    }
                }
                // Needs at least three args, but only the first is passed on. The entry expires
                // one hour from now: 60 * 60 * 1000 = 3,600,000 ms.
                4 -> {
                    if (args?.size.defaultInt() >= 3) {
                        args?.run {
                            if (httpDnsCore.checkDnUnitAndRefresh(
                                    host,
                                    get(0).defaultString(),
                                    currentMillis() + 60 * 60 * 1000L,
                                    DnsType.TYPE_HTTP.value().toString(),
                                    true
                                )
                            ) {
                                prefs.hostVersion(host, version)
                            }
                        }
                    }
                }
                // Clears the flag set by command 2 and records the version.
                6 -> {
                    prefs.edit().putBoolean(GSLB_FORCE_LOCAL_DNS + host, false).apply()
                    prefs.hostVersion(host, version)
                }
            }
        }
    }

    companion object {

        private const val TAG = "Glsb Command Handler"
        /**
         * Used as a prefix. For example, host "a.com" gives the key "gslb_force_local_dns_a.com".
         */
        private const val GSLB_FORCE_LOCAL_DNS = "gslb_force_local_dns_"
        private const val globalVersionKey: String = "gslb_cmd_ver_global"
        private const val hostVersionKeyPrefix: String = "gslb_cmd_ver_host_"
        private const val globalExecTimeKey: String = "gslb_cmd_ver_global_exec_time"

        /**
         * 根据命令码获取命令的名称
         * @param cmd 命令码
         */
        private fun commandName(cmd: Int): String {
            // Unknown codes are logged as their number.
            return when (cmd) {
                1 -> "CMD_RESET_DN_UNIT_SET_1"
                2 -> "CMD_FORCE_LOCAL_DNS_2"
                3 -> "CMD_RESET_IP_LIST_3"
                4 -> "CMD_DIRECT_DN_UNIT_SET_4"
                5 -> "CMD_RESET_DN_LIST_5"
                6 -> "CMD_RESUME_HTTP_DNS_6"
                else -> cmd.toString()
            }
        }

    }
}
