/*
 * Contract of the observation service, covering whole inbound or outbound exchanges, separate
 * request and response calls where the response call takes a cdi string, and reports of discovered
 * containers.
 */
package com.raldevik.nanoagent.sdk;

public interface ObserverSdk {

	public InboundObservationResult processInbound(InboundObservation observation);

	public ObservationResult processOutbound(OutboundObservation observation);

	public InboundObservationResult processInboundReq(InboundObservation observation);

	public void processInboundResp(String cdi, MessageInfo mi);

	public ObservationResult processOutboundReq(OutboundObservation observation);

	public void processOutboundResp(String cdi, MessageInfo mi);

	public void discoveContainer(ContainerInfo info);
}
