/*
 * Carries the data collected for one BPEL call: the cube instance and context set by the actions,
 * an integer type, and WSDL and SOAP message text produced on demand. Lifetime properties live as
 * variables in the instance's root scope, so they follow that instance rather than this object.
 * The inner delegates are created per info object through info.new and are stored in its property
 * map by the actions.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.IScopeImpl;

import java.io.StringWriter;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

import oracle.xml.parser.v2.XMLElement;

public class BpelInvocationInfoImpl extends BpelInvocationInfo {
	private int type;
	private CubeInstance ci;
	private ICubeContext ctx;
	/**
	 * Shared by every info object and created on the first WSDL dump; the writer itself is fetched
	 * from WSDLFactory on each dump.
	 */
	static WsdlDumper wsdlDumper;

	private class WsdlDumper {
		public String dumpWsdl(String baseUrl, Definition def) throws WSDLException {
			final StringWriter strm = new StringWriter();
			WSDLWriter writer = WSDLFactory.newInstance().newWSDLWriter();
			writer.writeWSDL(def, strm);
			return strm.toString();
		}
	}

	public class BpelWsdlDelegate implements WsdlDelegate {
		private String url;
		private Definition def;
		private String version;
		private String content;

		public BpelWsdlDelegate(String url, Definition def, String version) {
			this.url = url;
			this.def = def;
			this.version = version;
		}

		@Override
		public String getWsdlUrl() {
			return url;
		}

		/**
		 * The first call with a definition serialises it and caches the text, and later calls
		 * return the cache; with no definition the result stays null.
		 */
		public String getWsdlContent() throws Throwable {
			if (content != null) {
				return content;
			}
			if (def != null) {
				if (BpelInvocationInfoImpl.wsdlDumper == null) {
					BpelInvocationInfoImpl.wsdlDumper = new WsdlDumper();
				}
				content = BpelInvocationInfoImpl.wsdlDumper.dumpWsdl(url, def);
			}
			return content;
		}

		@Override
		public String getWsdlVersion() {
			return version;
		}
	}

	public class BpelMessageDelegate implements MessageDelegate {
		private Map<String, XMLElement> payload;

		public BpelMessageDelegate(Map<String, XMLElement> payload) {
			this.payload = payload;
		}

		/**
		 * Parts are printed one after another in the map's iteration order and wrapped in a SOAP
		 * 1.1 envelope with an empty header; an empty map yields an envelope with an empty body.
		 */
		public String getMessageContent() throws Throwable {
			StringWriter writer = new StringWriter();
			for (XMLElement elem : payload.values()) {
				elem.print(writer);
			}
			String payloadAsString = writer.toString();
			payloadAsString = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" >"
					+ "<S:Header /><S:Body>" + payloadAsString + "</S:Body></S:Envelope>";
			return payloadAsString;
		}
	}

	public BpelInvocationInfoImpl(String operationName, Object[] arguments, Class[] argumentTypes,
			String detectionMode, int type) {
		super(operationName, arguments, argumentTypes, detectionMode);
		// Every action shown passes -1 here.
		this.type = type;
	}

	public void setContext(ICubeContext context) {
		ctx = context;
	}

	public void setInstance(CubeInstance instance) {
		ci = instance;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public Object loadLifetimeProp(String name) throws Throwable {
		// Without an instance, or when the root scope has not declared the name, null is returned,
		// so callers cannot tell a missing property from a stored null.
		if (ci == null) {
			return null;
		}
		IScopeImpl scope = ci.getScopeContext().getRootScope();
		if (scope.contains(name)) {
			return scope.getObject(name);
		} else {
			return null;
		}
	}

	@Override
	public void saveLifetimeProp(String name, Object value) throws Throwable {
		IScopeImpl scope = ci.getScopeContext().getRootScope();
		// Undeclared names are declared in the root scope before the value is set; an existing
		// value is overwritten.
		if (!scope.contains(name)) {
			scope.declare(name);
		}
		scope.set(name, value);
	}

	@Override
	public void removeLifetimeProp(String name) throws Throwable {
		IScopeImpl scope = ci.getScopeContext().getRootScope();
		// Removal works on the same root scope that load and save use.
		scope.removeLocalVariant(name, true);
	}

	public int getType() {
		return type;
	}
}
