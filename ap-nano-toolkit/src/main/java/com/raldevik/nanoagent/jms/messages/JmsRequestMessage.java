/*
 * Builds the one-way request record reported for an observed JMS message. The constructor fills
 * fixed SOAP-style fields and copies the operation and service names and namespaces from the
 * preprocessor context. When message collection is enabled for the config and caller, it turns the
 * body into XML through MessageConverterFactory and wraps it with MessagingUtils.generateBody.
 * addMessageHeaders then copies the JMS standard headers and each message property into prefixed
 * headers, and sets the fingerprint from the JMS message ID. A null operation or service name
 * aborts construction with IllegalArgumentException.
 */
package com.raldevik.nanoagent.jms.messages;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.messages.converter.MessageConverter;
import com.raldevik.nanoagent.jms.messages.converter.MessageConverterFactory;
import com.raldevik.nanoagent.jms.utils.MessagingUtils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.util.Enumeration;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class JmsRequestMessage extends BasicRequestMessage {
   public JmsRequestMessage(PreprocessorContext context, Message msg, AgentConfigurationBase config,
      CallerDependencyInfo callerInfo, String receiverClassName, String interactionId,
      String clientInteractionId, DetectionMode detectionMode, boolean measureResponse) throws javax.jms.JMSException {
      // The message id comes from config.getNextMessageId for the given detection mode. It is
      // handed to the superclass constructor together with the context's endpoint genre.
      super(context.getEpGenre(), config.getNextMessageId(detectionMode));
      String operation = context.getOperationName();
      String serviceName = context.getServiceName();
      checkMandatoryAttribute("detectionMode", mode);
      //check that messageId has been set
      checkMandatoryAttribute("messageId", messageId);
      // The request is marked one-way, yet processOneWayResponse still follows measureResponse;
      // the two settings are independent.
      processOneWayResponse = measureResponse;
      setOneway(); // this request has no response
      clientAddress = HostPort.getLocalIPAddress();
      requestPath = context.getRequestPath();
      requestUri = context.getRequestUri();
      // These fixed values present every JMS message as a SOAP 1.1 style POST of text/xml with an
      // empty SOAP action, whatever the JMS payload type, and the ap:soapify header below is
      // always true.
      soapAction = "";
      protocol = "RaldeVikObservedMessage";
      applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
      method = WebMethod.POST;
      contentType = "text/xml";
      mode = detectionMode;
      this.interactionId = interactionId;
      this.clientInteractionId = clientInteractionId;
      addMessageHeader("ap:soapify", java.lang.Boolean.TRUE.toString());
      // Both names were read from the context at the top of the constructor. A null in either
      // throws IllegalArgumentException here, after the earlier fields have already been assigned.
      checkMandatoryAttribute("operation", operation);
      checkMandatoryAttribute("serviceName", serviceName);
      operationName = operation;
      this.serviceName = serviceName;
      operationNamespace = context.getOperationNamespace();
      serviceNamespace = context.getServiceNamespace();

      // processing body of request
      setShouldCollectMessages(config, callerInfo);
      // The body is converted only when setShouldCollectMessages enabled collection for this
      // config and caller; otherwise this constructor never assigns content and only headers are
      // recorded.
      if (shouldCollectMessages()) {
         String text = getMessageRepresentation(msg, config.getExtensionProps());
         // The converter's XML is wrapped under the operation name processOneway in the context's
         // operation namespace. It then passes through Utils.resolveJdkBug before being stored as
         // the content.
         String content = MessagingUtils.generateBody(msg, text, "processOneway", context.getOperationNamespace());
         content = Utils.resolveJdkBug(content);

         this.content = new MessageContentBase(content);
      }

      addMessageHeaders(msg, receiverClassName);
   }

   /**
    * @param msg - the JMS message
    * @param extensionProps - any extension properties that were passed to the nanoagent
    * @return Return the JMS message as an XML representation
    * @throws javax.jms.JMSException
    */
   protected String getMessageRepresentation(Message msg, Map extensionProps) throws JMSException {
      MessageConverterFactory factory = MessageConverterFactory.getInstance();
      // A BytesMessage is rewound before the factory is consulted so its body is read from the
      // first byte; ByteMessageConverter also resets it before and after its own read.
      if (msg instanceof BytesMessage) {
         ((BytesMessage)msg).reset();
      }
      MessageConverter converter = factory.getMessageConverter(msg);
      // convert applies the JMS size limit from extensionProps: content longer than the limit is
      // replaced by a node that records only the original length, and a limit of -1 disables the
      // check.
      return converter.convert(msg.getJMSDestination(), extensionProps);
   }

   private void addMessageHeaders(Message msg, String receiverClassName) throws JMSException {
      // Only the custom-property loop uses headerPrefix; the standard JMS headers below spell out
      // the same prefix in their literal names.
      String headerPrefix = "raldevikObservedMessageHeader:";

      // Correlation ID, destination, reply-to and type are added only when present. The numeric
      // and boolean headers are always added, in their decimal or true/false string form.
      String correlID = msg.getJMSCorrelationID();
      if (correlID != null) {
         addMessageHeader("raldevikObservedMessageHeader:JMSCorrelationID", correlID);
      }
      addMessageHeader("raldevikObservedMessageHeader:JMSDeliveryMode", "" + msg.getJMSDeliveryMode());

      Destination destination = msg.getJMSDestination();
      if (destination != null) {
         // A null name from getDestinationName means no JMSDestination header is written; the
         // reply-to branch below follows the same rule.
         String destName = MessagingUtils.getDestinationName(destination, false);
         if (destName != null) {
            addMessageHeader("raldevikObservedMessageHeader:JMSDestination", destName);
         }
      }

      // TODO: this is a LONG value too
      addMessageHeader("raldevikObservedMessageHeader:JMSExpiration", "" + msg.getJMSExpiration());

      // TODO: check why this is a String while others are long ?
      String msgId = msg.getJMSMessageID();
      addMessageHeader("raldevikObservedMessageHeader:JMSMessageID", msgId);
      // The JMS message ID becomes the fingerprint; without one, the fixed
      // NoClientServerFingerPrint value is used instead.
      if (msgId != null) {
         fingerprint = msgId;
      }
      else {
         fingerprint = "NoClientServerFingerPrint";
      }

      // TODO: check if all priorities can fit in an 'int'
      addMessageHeader("raldevikObservedMessageHeader:JMSPriority", "" + msg.getJMSPriority());

      // TODO: convert this to a boolean ??
      addMessageHeader("raldevikObservedMessageHeader:JMSRedelivered", "" + msg.getJMSRedelivered());

      Destination replyTo = msg.getJMSReplyTo();
      if (replyTo != null) {
         String destName = MessagingUtils.getDestinationName(replyTo, false);
         if (destName != null) {
            addMessageHeader("raldevikObservedMessageHeader:JMSReplyTo", destName);
         }
      }

      addMessageHeader("raldevikObservedMessageHeader:JMSTimestamp", "" + msg.getJMSTimestamp());

      String type = msg.getJMSType();
      if (type != null) {
         addMessageHeader("raldevikObservedMessageHeader:JMSType", type);
      }
      if (receiverClassName != null) {
         // receiverClassName may be null
         addMessageHeader("raldevikObservedMessageHeader:ReceiverClass", receiverClassName);
      }

      // Each user property is read with getStringProperty, which under JMS converts boolean and
      // numeric values to strings. It is stored under headerPrefix plus its name, so a property
      // region becomes raldevikObservedMessageHeader:region.
      Enumeration enumeration = msg.getPropertyNames();
      while (enumeration.hasMoreElements()) {
         String prop = (String)enumeration.nextElement();
         String value = msg.getStringProperty(prop);
         // remove the carriage returns
         value = value.replaceAll("[\\r\\n]", "");
         // By this point line feeds have been removed as well as carriage returns, so a value
         // "a\r\nb" is stored as "ab".
         addMessageHeader(headerPrefix + prop, value);
      }
   }

   /**
    * A null value throws IllegalArgumentException with the localized nullArgument text naming the
    * attribute; a non-null value passes silently.
    */
   private void checkMandatoryAttribute(String attributeName, Object attributeValue) {
      if (null == attributeValue) {
         throw new IllegalArgumentException(com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", attributeName));
      }
   }

}
