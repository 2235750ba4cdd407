/*
 * When the process handler's service is on, copies values from the shared thread-local map onto
 * the request message as properties; failures are logged.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.oracle.bpel.client.NormalizedMessage;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Level;

public class ProcessOnRequestAction extends BpelNoneHandlerAction {

	@Override
	public void process(LocalHolder holder) {
		try {
			if (!PROCESS_HANDLER.isServiceOn()) {
				return;
			}
			processLocalHolder(holder);
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, "Unable To Move The Information From The TL To The BPEL Message", e);
		}
	}

	@Override
	protected void processLocalHolder(LocalHolder holder) {
		// The message is the intercepted call's fifth argument.
		NormalizedMessage message = (NormalizedMessage) getParam(holder, 4);

		Map<String, Object> data = (Map<String, Object>) tl.get();
		// The map is removed before copying, so it is consumed once even if setting a property
		// throws; when no map is present the message is left unchanged.
		tl.remove();
		if (data != null) {
			for (String name : data.keySet()) {
				message.setProperty(name, data.get(name));
			}
		}
	}

}
