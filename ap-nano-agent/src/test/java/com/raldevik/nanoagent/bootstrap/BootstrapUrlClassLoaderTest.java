package com.raldevik.nanoagent.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class BootstrapUrlClassLoaderTest {

    @After
    public void clearProperties() {
        System.clearProperty(BootstrapUrlClassLoader.AP_NANO_CLASSLOADER_BASEDIR);
        System.clearProperty(BootstrapUrlClassLoader.CLASSLOADER_BASEDIR);
        System.clearProperty(BootstrapUrlClassLoader.AP_NANO_HOME);
    }

    @Test
    public void libDirIsTakenFromTheFirstPropertySet() {
        System.setProperty(BootstrapUrlClassLoader.AP_NANO_HOME, "home");
        assertEquals("home" + File.separator + "lib", BootstrapUrlClassLoader.getNanoLibDir());
        System.setProperty(BootstrapUrlClassLoader.CLASSLOADER_BASEDIR, "base");
        assertEquals("base", BootstrapUrlClassLoader.getNanoLibDir());
        System.setProperty(BootstrapUrlClassLoader.AP_NANO_CLASSLOADER_BASEDIR, "nano");
        assertEquals("nano", BootstrapUrlClassLoader.getNanoLibDir());
    }

    @Test
    public void libDirWithoutToolkitJarIsRefused() throws Exception {
        File lib = Files.createTempDirectory("lib").toFile();
        new File(lib, "other.jar").createNewFile();
        System.setProperty(BootstrapUrlClassLoader.AP_NANO_CLASSLOADER_BASEDIR, lib.getPath());
        try {
            BootstrapUrlClassLoader.getURLs();
            fail("a lib folder without ap-nano-toolkit.jar must be refused");
        } catch (IllegalStateException expected) {
        }
        new File(lib, "ap-nano-toolkit.jar").createNewFile();
        URL[] urls = BootstrapUrlClassLoader.getURLs();
        assertEquals(2, urls.length);
        assertTrue(urls[0].toString().endsWith(".jar"));
    }

    @Test
    public void intercederLoaderServesTheJarEachCallerAsksFor() {
        System.setProperty(BootstrapUrlClassLoader.AP_NANO_CLASSLOADER_BASEDIR, "nano");
        ClassLoader parent = getClass().getClassLoader();
        URLClassLoader first = IntercederUrlClassLoader.getInstance(parent, "first.jar");
        URLClassLoader second = IntercederUrlClassLoader.getInstance(parent, "second.jar");
        assertTrue(second.getURLs()[0].toString(), second.getURLs()[0].toString().endsWith("/nano/second.jar"));
        assertSame(first, IntercederUrlClassLoader.getInstance(parent, "first.jar"));
    }
}
