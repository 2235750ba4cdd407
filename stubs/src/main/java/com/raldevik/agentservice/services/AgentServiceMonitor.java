// Stand-in for the monitor: serves the agent service over HTTP and prints the entries SocketWriter sends over TCP.
package com.raldevik.agentservice.services;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MsgTrafficLogUtilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <pre>
 *   java -cp stubs.jar com.raldevik.agentservice.services.AgentServiceMonitor &lt;http-port&gt; &lt;tcp-port&gt; &lt;configuration&gt; [--from N]
 * </pre>
 * getObserverConfiguration answers with the configuration file, stamped with the file's modification time as
 * its lastUpdated, newer when the caller's lastUpdated is older; with --from N no policy is applied to the
 * observer before its N-th request. reportObserverStatus prints what it reports. Each entry received on the
 * TCP port is printed, an exchange with its request and response. Port 0 takes a free port.
 */
public class AgentServiceMonitor {
	private final File configuration;
	private final int from;
	private final PrintStream out;
	private final HttpServer http;
	private final ServerSocket tcp;
	private int requests;

	public AgentServiceMonitor(int httpPort, int tcpPort, File configuration, int from, PrintStream out) throws IOException {
		this.configuration = configuration;
		this.from = from;
		this.out = out;
		http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		tcp = new ServerSocket(tcpPort, 50, http.getAddress().getAddress());
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public void start() {
		http.start();
		Thread listener = new Thread("monitor entries") {
			public void run() {
				try {
					for (;;) {
						receive(tcp.accept());
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
		print("agent service at http://localhost:" + getHttpPort() + "/, entries at port " + getTcpPort());
	}

	public void stop() throws IOException {
		http.stop(0);
		tcp.close();
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement();
			if ("getObserverConfiguration".equals(request.getNodeName())) {
				reply = configuration(request);
			} else if ("reportObserverStatus".equals(request.getNodeName())) {
				StringBuilder line = new StringBuilder("reportObserverStatus ").append(take(request, "statusCode"))
						.append(" from ").append(take(request, "containerUrl")).append(':');
				leaves(request, line);
				print(line.toString());
				reply = "<ok/>".getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				reply = ("no operation " + request.getNodeName()).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			print("failed: " + e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream body = exchange.getResponseBody();
		body.write(reply);
		body.close();
	}

	private synchronized byte[] configuration(Element request) throws Exception {
		int n = ++requests;
		long theirs = Long.parseLong(child(request, "lastUpdated"));
		long ours = configuration.lastModified();
		boolean applied = n >= from && configuration.isFile();
		boolean newer = applied && theirs < ours;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element reply = doc.createElement("getObserverConfigurationResponse");
		doc.appendChild(reply);
		add(reply, "isPolicyApplied", String.valueOf(applied));
		add(reply, "isNewer", String.valueOf(newer));
		if (newer) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document config = dbf.newDocumentBuilder().parse(configuration);
			config.getDocumentElement().setAttribute("lastUpdated", String.valueOf(ours));
			add(reply, "configName", configuration.getName());
			add(reply, "configScope", "GLOBAL");
			reply.appendChild(doc.createElement("configuration")).appendChild(doc.createCDATASection(
					new String(xml(config), StandardCharsets.UTF_8)));
		}
		print("getObserverConfiguration #" + n + " from " + child(request, "callerId") + " lastUpdated=" + theirs + ": "
				+ (!applied ? "no policy" : newer ? "sent " + configuration.getName() + " of " + ours : "not newer"));
		return xml(doc);
	}

	private void receive(final Socket socket) {
		Thread reader = new Thread("monitor entries from " + socket.getRemoteSocketAddress()) {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					for (MessageLogEntry e; (e = MsgTrafficLogUtilities.readEntry(in)) != null;) {
						StringBuilder text = new StringBuilder();
						entry(e, "", text);
						if ("EXCHANGE".equals(e.getType())) {
							for (Iterator it = MsgTrafficLogUtilities.unpackRequestResponse(e).iterator(); it.hasNext();) {
								entry((MessageLogEntry) it.next(), "  ", text.append('\n'));
							}
						}
						print(text.toString());
					}
					socket.close();
				} catch (Exception e) {
					print("entries from " + socket.getRemoteSocketAddress() + " failed: " + e);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** The entry's type and id, its properties, then its data unless it packs an exchange. */
	private static void entry(MessageLogEntry e, String indent, StringBuilder text) {
		text.append(indent).append(e.getType()).append(' ').append(e.getId());
		for (Iterator it = e.getProps().entrySet().iterator(); it.hasNext();) {
			Map.Entry p = (Map.Entry) it.next();
			text.append('\n').append(indent).append("  ").append(p.getKey()).append(": ").append(p.getValue());
		}
		if (e.getData() != null && !"EXCHANGE".equals(e.getType())) {
			text.append('\n').append(indent).append("  ").append(new String(e.getData(), StandardCharsets.UTF_8));
		}
	}

	/** Appends " name=text" for each element below the given one that holds text only. */
	private static void leaves(Element e, StringBuilder line) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getFirstChild() instanceof Element) {
				leaves((Element) n, line);
			} else if (n instanceof Element) {
				line.append(' ').append(n.getNodeName()).append('=').append(n.getTextContent());
			}
		}
	}

	private static String child(Element parent, String name) {
		return find(parent, name).getTextContent();
	}

	/** The text of the named child, which is removed. */
	private static String take(Element parent, String name) {
		return parent.removeChild(find(parent, name)).getTextContent();
	}

	private static Node find(Element parent, String name) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element && name.equals(n.getNodeName()))) {
			n = n.getNextSibling();
		}
		return n;
	}

	private static void add(Element parent, String name, String text) {
		parent.appendChild(parent.getOwnerDocument().createElement(name)).setTextContent(text);
	}

	private static byte[] xml(Document doc) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(bytes));
		return bytes.toByteArray();
	}

	private void print(String text) {
		synchronized (out) {
			out.println("monitor: " + text);
			out.flush();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3 && !(args.length == 5 && "--from".equals(args[3]))) {
			System.err.println("usage: AgentServiceMonitor <http-port> <tcp-port> <configuration> [--from N]");
			System.exit(2);
		}
		new AgentServiceMonitor(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]),
				args.length == 5 ? Integer.parseInt(args[4]) : 1, System.out).start();
		Thread.currentThread().join();
	}
}
