package com.raldevik.nanoagent.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

public class WldfFilterPreProcessorTest {

    @BeforeClass
    public static void setUp() throws Exception {
        AbstractFilterPreProcessor.logger = Logger.getLogger("nano-test");
        File lib = Files.createTempDirectory("lib").toFile();
        new File(lib, "ap-nano-toolkit.jar").createNewFile();
        System.setProperty("AP_NANO_CLASSLOADER_BASEDIR", lib.getPath());
        System.setProperty("btm.wldf.config.file",
                write("example.Action=execution(* com.example.Shop.buy(...))").getPath());
    }

    private static File write(String... lines) throws Exception {
        File file = File.createTempFile("btm-wldf", ".properties");
        try (FileWriter w = new FileWriter(file)) {
            for (String line : lines) {
                w.write(line + "\n");
            }
        }
        return file;
    }

    @Test
    public void onlyClassesTheFilterAllowsReachTheEngine() throws Exception {
        byte[] bytes;
        try (InputStream in = getClass().getResourceAsStream("WldfFilterPreProcessorTest.class")) {
            bytes = in.readAllBytes();
        }
        ClassLoader appLoader = getClass().getClassLoader();
        WldfFilterPreProcessor preProcessor = new WldfFilterPreProcessor();
        Field weaver = WldfFilterPreProcessor.class.getDeclaredField("weaver");
        weaver.setAccessible(true);

        assertArrayEquals(bytes, preProcessor.transform(appLoader, "com/raldevik/example/Own", null, null, bytes));
        assertTrue("the shipped Aspect.filters initializes the agent", AbstractFilterPreProcessor.initialized);
        assertNull("an excluded class never reaches the weaver", weaver.get(preProcessor));

        assertArrayEquals(bytes, preProcessor.transform(null, "com/example/Shop", null, null, bytes));
        assertNull("boot classes are never woven", weaver.get(preProcessor));

        assertArrayEquals(bytes, preProcessor.transform(appLoader, "com/example/Shop", null, null, bytes));
        assertNotNull("an allowed class is handed to the engine", weaver.get(preProcessor));
    }

    @Test
    public void pointcutFilesGiveAdviceExclusionsAndMergedExpressions() throws Exception {
        File first = write("exclude=com.a,com.b",
                "x.Around=execution(* A.m(...))",
                "x.Before=before:execution(* B.m(...))",
                "x.After=after:call(* C.m(...))");
        File second = write("exclude=com.b,com.c",
                "x.Around=execution(* D.m(...))",
                "x.Before=after:execution(* E.m(...))");
        Method update = WldfFilterPreProcessor.class.getDeclaredMethod("updateConfigMap", HashMap.class, URL.class);
        update.setAccessible(true);
        HashMap<String, Object> configs = new HashMap<String, Object>();
        update.invoke(null, configs, first.toURI().toURL());
        update.invoke(null, configs, second.toURI().toURL());

        assertEquals(3, configs.size());
        assertConfig(configs.get("x.Around"), 3, "execution(* A.m(...)) OR execution(* D.m(...))", "com.a", "com.b", "com.c");
        assertConfig(configs.get("x.Before"), 1, "execution(* B.m(...))", "com.a", "com.b");
        assertConfig(configs.get("x.After"), 2, "call(* C.m(...))", "com.a", "com.b");
    }

    private static void assertConfig(Object config, int advice, String expression, String... excludes) throws Exception {
        assertEquals(advice, field(config, "advice"));
        assertEquals(expression, field(config, "pointcutExp"));
        assertEquals(Arrays.asList(excludes), Arrays.asList((String[]) field(config, "exclusionPatterns")));
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
