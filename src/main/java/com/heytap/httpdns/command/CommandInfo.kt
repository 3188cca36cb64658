package com.heytap.httpdns.command

/**
 * 一个具体命令
 *
 * @param cmd 命令
 * @param version 版本：命令的先后
 * @param args 参数
 *
 */
internal data class CommandInfo(val cmd: Int, val version: Long, val args: List<String>?)
