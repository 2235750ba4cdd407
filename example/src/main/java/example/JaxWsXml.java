package example;

import java.io.StringReader;

import javax.annotation.Resource;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.BindingType;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.http.HTTPBinding;

import org.w3c.dom.Document;

/**
 * The xml variants of the JAX-WS jobs: the price service as XML payloads on the HTTP binding, a
 * Provider of sources, and its client, which sends the payload through the runtime's dispatch.
 */
@WebServiceProvider(serviceName = "ShopService", portName = "ShopPort", targetNamespace = "urn:shop")
@BindingType(HTTPBinding.HTTP_BINDING)
@ServiceMode(Service.Mode.PAYLOAD)
public class JaxWsXml implements Provider<Source> {

    static final QName PORT = new QName("urn:shop", "ShopPort");

    @Resource
    private WebServiceContext context;

    public Source invoke(Source request) {
        return answer(request, context.getMessageContext());
    }

    /**
     * The price of &lt;price&gt;&lt;item/&gt;&lt;count/&gt;&lt;/price&gt; as &lt;priceResponse&gt;&lt;return/&gt;; a
     * service error is status 500 with &lt;fault&gt; and the error's message.
     */
    static Source answer(Source request, MessageContext context) {
        Document price = parse(request);
        try {
            int result = new Shop().price(text(price, "item"), Integer.parseInt(text(price, "count")));
            return source("<priceResponse xmlns=\"urn:shop\"><return>" + result + "</return></priceResponse>");
        } catch (IllegalArgumentException e) {
            context.put(MessageContext.HTTP_RESPONSE_CODE, 500);
            return source("<fault xmlns=\"urn:shop\">" + e.getMessage() + "</fault>");
        }
    }

    static Source source(String xml) {
        return new StreamSource(new StringReader(xml));
    }

    static Document parse(Source payload) {
        try {
            DOMResult dom = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(payload, dom);
            return (Document) dom.getNode();
        } catch (TransformerException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String text(Document payload, String name) {
        return payload.getElementsByTagNameNS("urn:shop", name).item(0).getTextContent();
    }

    /** The client of the price service over the runtime's dispatch of payloads; the XML service takes no orders. */
    abstract static class Client implements JaxWsShop {

        abstract Source invoke(Source request) throws Exception;

        public int price(String item, int count) {
            try {
                Document response = parse(invoke(source("<price xmlns=\"urn:shop\"><item>" + item + "</item><count>"
                        + count + "</count></price>")));
                if ("fault".equals(response.getDocumentElement().getLocalName())) {
                    throw new IllegalArgumentException(response.getDocumentElement().getTextContent());
                }
                return Integer.parseInt(text(response, "return"));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void order(String item, int count) {
            throw new UnsupportedOperationException("the XML service takes no orders");
        }
    }
}
