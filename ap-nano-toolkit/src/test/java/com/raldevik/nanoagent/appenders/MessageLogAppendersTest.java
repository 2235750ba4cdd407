package com.raldevik.nanoagent.appenders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.msglog.MessageLogWriterFactory;
import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.msglog.MsgTrafficLogWriter;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageLogAppendersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static MessageLogWriter writer(String impl, String name, String location) {
        MessageLogWriterConfig config = new MessageLogWriterConfig();
        config.setImplClass(impl);
        config.setLogName(name);
        config.setLogLocation(location);
        return MessageLogWriterFactory.create(config);
    }

    private static DataHolder request(String body) {
        return new DataHolder(Collections.singletonMap("ap:entryType", "REQUEST"),
                new MessageContentBase(body.getBytes(StandardCharsets.UTF_8), "UTF-8"));
    }

    @Test
    public void logAppenderWritesEntriesThatReadBack() throws Exception {
        MessageLogWriter w = writer(LogAppender.IMPL_CLASS, "traffic", tmp.getRoot().getPath());
        LogAppender appender = new LogAppender(w);
        appender.init();
        appender.append(request("<a/>"));
        appender.append(request("<b/>"));
        appender.destroy();

        List entries = MsgTrafficLogWriter.readEntries(((MsgTrafficLogWriter) w).getFile());
        assertEquals(2, entries.size());
        MessageLogEntry second = (MessageLogEntry) entries.get(1);
        assertEquals("REQUEST", second.getType());
        assertEquals("REQUEST", second.getProps().get("ap:entryType"));
        assertArrayEquals("<b/>".getBytes(StandardCharsets.UTF_8), second.getData());
    }

    @Test
    public void logAppenderInitFailsWhenTheLogCannotBeCreated() throws Exception {
        File notADir = tmp.newFile("plain");
        LogAppender appender = new LogAppender(writer(LogAppender.IMPL_CLASS, "traffic", notADir.getPath()));
        try {
            appender.init();
            fail("a log under a plain file cannot be opened");
        } catch (InitializationException expected) {
        }
    }

    @Test
    public void socketAppenderSendsEntriesToTheConfiguredPort() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketAppender appender = new SocketAppender(writer(SocketAppender.IMPL_CLASS,
                    InetAddress.getLoopbackAddress().getHostAddress(), String.valueOf(server.getLocalPort())));
            appender.init();
            try (Socket s = server.accept()) {
                appender.append(request("<ping/>"));
                appender.destroy();
                MessageLogEntry e = MsgTrafficLogUtilities.readEntry(new DataInputStream(s.getInputStream()));
                assertEquals("REQUEST", e.getType());
                assertArrayEquals("<ping/>".getBytes(StandardCharsets.UTF_8), e.getData());
            }
        }
    }

    @Test
    public void socketAppenderWithoutListenerRefusesMessages() throws Exception {
        SocketAppender appender = unreachable();
        appender.init();
        try {
            appender.append(request("<lost/>"));
            fail("no listener: the message must be refused");
        } catch (AppendException expected) {
        }
    }

    @Test
    public void orCombinatorHandsTheMessageToTheNextAppenderWhenOneRefusesIt() throws Exception {
        MessageLogWriter w = writer(LogAppender.IMPL_CLASS, "fallback", tmp.getRoot().getPath());
        SwitchFirstSuccessAppenderContainer or = new SwitchFirstSuccessAppenderContainer(
                Arrays.asList(unreachable(), new LogAppender(w)));
        or.init();
        or.append(request("<a/>"));
        or.destroy();
        assertEquals(1, MsgTrafficLogWriter.readEntries(((MsgTrafficLogWriter) w).getFile()).size());

        SwitchFirstSuccessAppenderContainer alone = new SwitchFirstSuccessAppenderContainer(Arrays.asList(unreachable()));
        alone.init();
        try {
            alone.append(request("<b/>"));
            fail("every appender refused the message");
        } catch (AppendException expected) {
        }
    }

    private static SocketAppender unreachable() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        return new SocketAppender(writer(SocketAppender.IMPL_CLASS, InetAddress.getLoopbackAddress().getHostAddress(),
                String.valueOf(port)));
    }
}
