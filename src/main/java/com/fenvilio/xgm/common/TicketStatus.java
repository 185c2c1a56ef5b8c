package com.fenvilio.xgm.common;

/**
 * State of a claimed ticket, as the server sends it in the ticket's "status".
 */
public enum TicketStatus {
	NEW("NEW"), // 未使用
	USED("USED"), // 已检票
	EXPIRED("EXPIRED"); // 已过期

	private final String status;

	private TicketStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
