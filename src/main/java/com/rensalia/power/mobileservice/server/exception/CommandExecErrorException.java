/*
 * Checked exception that carries only a message, thrown by the parsers for input they reject.
 */
package com.rensalia.power.mobileservice.server.exception;

/** 报文或命令无法处理（长度不对、未知标签、参数无效） */
public class CommandExecErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandExecErrorException(String msg) {
		super(msg);
	}
}
