package example;

import java.io.StringReader;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The message listener of the jms jobs: reads the text of each message as an XML document. */
public class JmsListener implements MessageListener {

    public void onMessage(Message message) {
        try {
            String text = ((TextMessage) message).getText();
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getDocumentElement();
            System.out.println("listener: " + root.getTagName() + " " + root.getTextContent());
        } catch (JMSException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an XML document: " + e.getMessage(), e);
        }
    }
}
