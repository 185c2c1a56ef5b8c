package com.bravovex.biz.http;

/**
 * Receives the outcome of an {@link AbsCommunicator} request. Every method is
 * called on the main thread.
 */
public interface BizResultReceiver {

	/** Called on the thread that called start(), before the request is sent. */
	public void bizStarted(int bizId);

	/** The server answered and parsBizResult accepted the response. */
	public void bizSuccess(int bizId, BizModel bizModel);

	/** The server answered with a status parsBizResult rejected. Never null. */
	public void bizFailed(int bizId, BizHSCErrorModel errorModel);

	/** No usable response: I/O error, bad URL, unparsable body and so on. */
	public void connectError(int bizId, ConnError error);
}
