package com.raldevik.nanoagent.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class CopiedFromAttributeTest {

    @Test
    public void copiedFromHoldsAUrlWithAQueryAsItIs() throws Exception {
        String url = "http://shop/orders?wsdl&tag=\"a\"&price=$1\\x";
        String wsdl = Utils.insertCopiedFromAttribute(
                "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" name=\"Orders\"></definitions>", url);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element definitions = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(wsdl.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals(url, definitions.getAttributeNS("http://namespace.raldevik.com/wsdlExtensions", "copiedFrom"));
    }
}
