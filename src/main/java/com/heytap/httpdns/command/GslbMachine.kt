/*
 * Keeps one host's ordered list of commands, filtered by version. Each CommandInfo passed to
 * addCommand first passes a version gate, and then its cmd code decides how the lists change. Code
 * 2 clears the list and blocks codes 1, 3 and 4 until a code 6 arrives. Code 5 goes to a separate
 * extra list. Callers read copies of both lists.
 */
package com.heytap.httpdns.command

internal class GslbMachine(var normalVersion: Long,
                  var specialVersion: Long, val host: String,
                  private var ready: Boolean) {

    /**
     * Main command list; reset by code 2 and only grown by codes 1, 3 and 4 while ready is true.
     */
    private val commands: ArrayList<CommandInfo> = arrayListOf()
    private val extraCommands: ArrayList<CommandInfo> = arrayListOf()

    fun addCommand(commandInfo: CommandInfo) {
        val cmd = commandInfo.cmd
        val version = commandInfo.version
        val args = commandInfo.args

        // Commands accepted by GslbName.isResetDnList are versioned by specialVersion, all others
        // by normalVersion; a version not above the stored one is dropped, so repeats and replays
        // change nothing.
        if (GslbName.isResetDnList(cmd)) {
            if (version <= specialVersion) {
                return
            }
            specialVersion = version
        } else {
            if (version <= normalVersion) {
                return
            }
            normalVersion = version
        }
        // The version has already been stored by this point, so a command ignored below, such as
        // code 1 while not ready or an unknown code, still uses up its version.
        when (cmd) {
            1 -> {
                if (ready) {
                    commands.add(CommandInfo(cmd, version, args))
                }
            }
            2 -> {
                commands.clear()
                ready = false
                commands.add(CommandInfo(cmd, version, args))
            }
            3 -> {
                if (ready) {
                    // Drops earlier same-code entries at or below the new version, e.g. a stored 3
                    // at version 5 is replaced when 3 at version 7 arrives.
                    commands.removeAll { it.cmd == cmd && it.version <= version }
                    commands.add(CommandInfo(cmd, version, args))
                }
            }
            4 -> {
                if (ready) {
                    commands.removeAll { it.cmd == cmd && it.version <= version }
                    commands.add(CommandInfo(cmd, version, args))
                }
            }
            5 -> {
                extraCommands.removeAll { it.cmd == cmd && it.version <= version }
                extraCommands.add(CommandInfo(cmd, version, args))
            }
            // Re-opens the list to codes 1, 3 and 4 after a code 2 has closed it.
            6 -> {
                ready = true
                commands.add(CommandInfo(cmd, version, args))
            }
            else -> {
            }
        }
    }

    fun getCommands(): List<CommandInfo> {
        return commands.toList()
    }

    fun getExtraCommands(): List<CommandInfo> {
        return extraCommands.toList()
    }

}
