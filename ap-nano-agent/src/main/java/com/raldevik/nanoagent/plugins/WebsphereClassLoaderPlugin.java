/*
 * Passes each application class's bytes through two pre-processors before WebSphere defines the
 * class, and leaves runtime classes unchanged. At construction it builds a fixed array of
 * classpath URLs from one of two sources: the paths listed in the file named by
 * USER_APP_DESTINATION_DIRS_FILE, or a scan of the app install root plus the binariesURL of apps
 * found in deployment.xml files. WebSphere config XML is read by calling static methods, through
 * reflection, on a parser class loaded by the bootstrap URL classloader. When the thread context
 * loader is the server ext classloader, the pre-processors instead get a URLClassLoader over those
 * URLs, cached per parent loader. Most failures are printed and swallowed so that class loading
 * goes on.
 */
package com.raldevik.nanoagent.plugins;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.ibm.websphere.classloader.ClassLoaderPlugin;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This is a classloader plugin which is invoked by websphere class loaders 
 * and called before adding a class to the classloader applying our preprocessors on the class
 */
public class WebsphereClassLoaderPlugin implements ClassLoaderPlugin {
	
	/**
	 * Shared by every plugin instance and set once by the static initializer, which makes the
	 * class unusable if construction or initialize() throws.
	 */
	private static APAspectFilterPreProcessor s_preProcessor;
    private static WldfFilterPreProcessor wldf_preProcessor;

	/**
	 * Keys are the server context loaders and values the URLClassLoader made for each, so repeated
	 * calls reuse one child loader per parent; access is synchronized on this map.
	 */
	private Map classLoaders = new HashMap();

	/**
	 * Classpath URLs for the URLClassLoader that is used instead of the
	 * server classloader when pre-processing application classes.
	 */
    private URL urls[] = new URL[0];
    
    /**
     * Read once at class load; any casing of "true" in -DDebugWCLP turns on the debug() output.
     */
    private static boolean debug = "true".equalsIgnoreCase(System.getProperty("DebugWCLP"));

    /**
     * Named by string and loaded reflectively in getMethod, so this class links without the parser
     * on its own classpath.
     */
    private static final String WAS_CONFIG_PARSER_CLASS = "com.raldevik.nanoagent.container.websphere.WASConfigParser";
    
    static {
        try {
          s_preProcessor = new APAspectPreProcessor();
          s_preProcessor.initialize();
          wldf_preProcessor = new WldfFilterPreProcessor();
        } catch (Throwable ex) {
            System.err.println("ERROR: Nanoagent(WCLP) Failed to initialize the nanoagent pre-processor due to " + ex.getMessage());
            ex.printStackTrace();
            // Turning the failure into ExceptionInInitializerError fails class initialization, so
            // the JVM reports later uses of this class as NoClassDefFoundError instead of running
            // without pre-processors.
            throw new ExceptionInInitializerError("ERROR: Nanoagent(WCLP) could not initialize the nanoagent preprocessor due to: " + ex.toString());
        }
    }

    public WebsphereClassLoaderPlugin() {
        debug("Constructor Called");
        // The URL array is a snapshot taken here; apps whose files appear after construction are
        // not on it.
        createUrlsForURLClassLoader();
    }
    
    /**
     * Create an array of urls to beused by a URLClassloader
     */
    protected void createUrlsForURLClassLoader() {

        List classpathFiles = new ArrayList();
        // Node and cell names select the config subtree cells/<cell>/nodes/<node> read by
        // getEnvEntries.
        String nodeName = AdminServiceFactory.getAdminService().getNodeName();
        String cellName = AdminServiceFactory.getAdminService().getCellName();
        String configPath = System.getProperty("was.repository.root");
        if(configPath == null) {
            //default to config
            System.err.println("WARN: Nanoagent(WCLP) could not obtain system property(was.repository.root) for config folder, defaulting to config");
            // A relative "config" resolves against the process working directory.
            configPath = "config";
        }

        // May be null; addClasspathFromInstalledApps then falls back to searching the working
        // directory.
        String appRoot = findEnvProperty("APP_INSTALL_ROOT", nodeName, cellName, configPath);

        debug("Obtained APP ROOT as " + appRoot);

        buildClasspath(classpathFiles, appRoot, cellName, configPath);

        this.urls = new URL[classpathFiles.size()];
        for (int i =0; i < classpathFiles.size(); i++) {
            try {
                urls[i] = ((File)classpathFiles.get(i)).toURL();
                debug("URL = " + urls[i]);
            } catch (MalformedURLException e) {
                System.err.println("WARN: Nanoagent(WCLP) Got a malformed url for file " + classpathFiles.get(i) + " Message ="+ e.getMessage());
            }
        }
    }

	/**
	 * Pre-processes an application class before it is defined.
	 * [Interface method from ClassLoaderPlugin]
	 * 
	 * @param className
	 *            Class name determined from bytes.
	 * @param bytes
	 *            Class bytes before definition.
	 * @return Processed class bytes.
	 */
	public byte[] preDefineApplicationClass(String className, byte[] bytes) {
        // Catching Throwable lets the class load anyway; if the second pre-processor throws, the
        // output of the first is what gets returned.
        try {
            // Check if this class shall be instrumented
            if (AbstractFilterPreProcessor.shallPreProcess(className)) {
                // Choose appropriate thread context classloader to use
                ClassLoader loader = Thread.currentThread()
                        .getContextClassLoader();

                final ClassLoader originalLoader = loader;
                ClassLoader loaderToUse = originalLoader;
                // The hashCode is appended to tell apart loader instances of the same class in
                // debug output.
                debug("PreProcessing Class " + className + " using " + originalLoader.getClass().getName()+loader.hashCode());
                // Exact class-name match, so subclasses or other server loaders keep the original
                // context loader.
                if (loader.getClass().getName().equals(
                        "com.ibm.ws.bootstrap.ExtClassLoader")) {
                    // Thread Context looks to be server classloader hence
                    // create and use URL classloader to re-define the class.
                    synchronized (classLoaders) {
                    // Lookup and creation happen under one lock so two threads cannot create two
                    // child loaders for the same parent.
                    loader = (ClassLoader) classLoaders.get(originalLoader);
                    if (loader == null) {
                        // With the original loader as parent, URLClassLoader delegates to it first
                        // and uses the app URLs only for classes the parent cannot find.
                        loader = new URLClassLoader(urls, originalLoader);
                        debug("Creating new URL Class Loader "
                                + loader.toString() + "for "
                                + originalLoader.getClass().getName()
                                + originalLoader.hashCode());
                        classLoaders.put(originalLoader, loader);
                    }
                    }
                    // use newly created/found URLClassLoader.
                    loaderToUse = loader;
                }
                // else do not need to create/use URL classloader. Hence use
                // original thread
                bytes = s_preProcessor.preProcessFiltered(className, bytes, loaderToUse);
                // Runs on the output of the aspect pre-processor, and both receive the same
                // loader.
                bytes = wldf_preProcessor.preProcessFiltered(className, bytes, loaderToUse);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return bytes;
    }

	
	/**
	 * Server runtime classes are passed through as they are.
	 */
	public byte[] preDefineRuntimeClass(String className, byte[] bytes) {
    	// Do nothing for now
        return bytes;
    }
	
    /**
     * build classpath based on the files in the parameters
     * 
     * @param classpathFiles
     * @param appRoot
     * @param cellName
     * @param configPath
     */
    protected void buildClasspath(List classpathFiles, String appRoot, String cellName, String configPath) {
        // When this property is set, it is the only source; the install-root scan and
        // deployment.xml lookup are skipped entirely.
        String appLocationFile = System.getProperty("USER_APP_DESTINATION_DIRS_FILE");
        
        if (null != appLocationFile) {
            try {
                // On failure, classpathFiles keeps whatever entries were added before the error.
                buildClasspathFromFile(classpathFiles, appLocationFile);
            } catch (Exception e) {
                System.err.println("ERROR: Nanoagent(WCLP) Failed to build classpath for applications from file "+ appLocationFile);
                e.printStackTrace();
            }
        } else {
            // Add entries from the app install root,
            // then from apps deployed at non-default locations
            addClasspathFromInstalledApps(appRoot, classpathFiles);
            try {
                // Kept in its own try so that a failure here keeps the entries already added from
                // the install root.
                addClasspathFromNonDefaultLocationAppsUsingConfig(classpathFiles, cellName, configPath);
            }catch(Exception e) {
                System.err.println("WARN: Nanoagent(WCLP) failed to add classpath for apps located at non-standard locations");
                e.printStackTrace();
            }

        }
    }

    protected void buildClasspathFromFile(List classpathFiles,
            String appLocationFile) throws Exception {
        debug("Obtained System Property USER_APP_DESTINATION_DIRS_FILE as "+appLocationFile);
        // no appRoot is prepended to the paths obtained from the file
        // Format of the file is one path per line of classpath elements
        File locationFile = new File(appLocationFile);
        // A missing file is only logged; no exception is thrown and nothing is added.
        if(locationFile.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(locationFile));
            try {
            String path = null;
            while( (path = br.readLine()) != null) {
                debug("Adding path from file " + path);
                // Lines are not trimmed, and each is scanned as a directory; a path that is a
                // plain file or does not exist adds nothing because listFiles returns null.
                addClasspathFromUrl(new File(path), classpathFiles );
            }
            } finally {
                br.close();
            }
        }else {
            System.err.println("ERROR: Nanoagent(WCLP) The file specified by property USER_APP_DESTINATION_DIRS_FILE : "+appLocationFile+" does not exist");
        }
        
    }
    
    protected void addClasspathFromNonDefaultLocationAppsUsingConfig(List classpathFiles,String cellName,String configPath) throws Exception{
        debug("Trying to obtain apps for non-default locations from cell:"+cellName+" using config path:"+configPath);
        // go through the config directory parse files by cell
        String appConfigPath = configPath + File.separator +"cells" + File.separator+cellName+File.separator+"applications";
        File appConfigDirectory = new File(appConfigPath);
        if(!appConfigDirectory.exists()) {
            System.err.println("WARN: Nanoagent(WCLP) The app config dir "+appConfigDirectory.getAbsolutePath()+" does not exist, hence cannot determine paths for app deployed at non-default locations");
            return;
        }else {
            List deploymentFiles = new ArrayList();
            addDeploymentFiles(appConfigDirectory, deploymentFiles);
            if(deploymentFiles.size() == 0) {
                System.err.println("WARN: Nanoagent(WCLP) Could not find any deployment.xml files under app config dir "+appConfigDirectory.getAbsolutePath()+", hence cannot determine paths for app deployed at non-default locations");
            }else {
                // Looked up once and reused for every deployment.xml; if it is null the scan ends
                // after getMethod's warning.
                Method getDeployedObjectMethod = getMethod("getDeployedObjects");
                if (getDeployedObjectMethod != null) {
                    //go through all deployment.xml
                    for (Iterator iterator = deploymentFiles.iterator(); iterator.hasNext();) {
                        File deploymentFile = (File) iterator.next();
                        FileInputStream serverConfigFileStream = null;
                        try {
                            serverConfigFileStream = new FileInputStream(deploymentFile);
                            NodeIterator iter = null;
                            Object[] objects = new Object[1];
                            objects[0] = serverConfigFileStream;
                            try {
                                // The parser method is static, so the target is null and the open
                                // stream is the only argument.
                                iter = (NodeIterator) getDeployedObjectMethod.invoke(null, objects);
                            } catch (Throwable e) {
                                System.err.println("WARN: Nanoagent(WCLP) Could not obtain config env entries using file " +deploymentFile.getAbsolutePath());
                                e.printStackTrace();
                            }
                            if(iter != null) {
                                // Only the first node is read; its binariesURL attribute names the
                                // app's deployed directory.
                                Node deployedObjectNode = iter.nextNode();
                                String appDestDir = deployedObjectNode.getAttributes().getNamedItem("binariesURL").getNodeValue();
                                //skip the apps if they are deployed in the installed apps location
                                if(!appDestDir.startsWith("$(APP_INSTALL_ROOT)")) {
                                    debug("Adding Non Default Location Files "+appDestDir);
                                    addClasspathFromUrl(new File(appDestDir), classpathFiles);
                                }
                            }
                        } catch (Throwable t) {
                            // A null node or a missing attribute ends up here and skips only this
                            // deployment file.
                            System.err.println("WARN: Nanoagent(WCLP) Error while trying to read binariesURL from "+deploymentFile.getAbsolutePath());
                            t.printStackTrace();
                        }finally {
                            try {
                                if(serverConfigFileStream !=null) {
                                    serverConfigFileStream.close();
                                }
                            }catch(Throwable t) {
                                //ignore this error
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every parser method used here takes a single InputStream; it returns null instead of
     * throwing so that callers can skip their step.
     */
    private Method getMethod(String methodName) {
        Class[] params = new Class[1];
        params[0] = InputStream.class;
        try {
            // The config parser class is loaded through the bootstrap URL classloader
            URLClassLoader urlClassLoader = BootstrapUrlClassLoader.getInstance();
            // initialize=false defers the parser's static initializers until a method is invoked.
            Class clazz = Class.forName(WAS_CONFIG_PARSER_CLASS,false,urlClassLoader);
            return clazz.getMethod(methodName, params);
        } catch (Throwable e) {
            System.err.println("WARN: Nanoagent(WCLP) Could not obtain create method " + methodName + " on " + WAS_CONFIG_PARSER_CLASS +" using reflection");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * recursively add all deployment.xml files in the app config dir passed an argument
     * 
     * @param appConfigDirectory
     * @param deploymentFiles
     */
    private void addDeploymentFiles(File appConfigDirectory,
            List deploymentFiles) {
        File[] files = appConfigDirectory.listFiles();
        if (files != null) {
            for (int i = 0 ; i < files.length ; i++) {
                if (!files[i].isDirectory()) {
                    // Matching ignores case; the break stops the scan of this directory, so
                    // subdirectories listed after the match are not visited, while those listed
                    // before it already were.
                    if(files[i].getName().equalsIgnoreCase("deployment.xml") ) {
                        deploymentFiles.add(files[i]);
                        debug("File " + files[i]);
                        break;
                    }
                }else {
                    // Recursion descends until a deployment.xml is found in each branch.
                    addDeploymentFiles(files[i], deploymentFiles);
                }
            }
        }
    }

    /**
     * Adds all the files in the appRoot as by default would be injecting agent for apps in installed apps directory
     * @param appRoot
     * @param classpathFiles
     */
    private void addClasspathFromInstalledApps(String appRoot, List classpathFiles) {

        File appRootDir = null;
        if(appRoot != null) {
            appRootDir = new File(appRoot);
        }
        if(appRootDir == null) {
            // Default when APP_INSTALL_ROOT could not be resolved; the first subdirectory named
            // installedapps, in any case, replaces it, or else the whole working directory is
            // scanned.
            appRootDir = new File(".");
            File[] files = new File(".").listFiles();
            if(files != null) {
                for (int i = 0 ; i < files.length ; i++) {
                    if(files[i].isDirectory()) {
                        debug("File "+files[i]);
                        if(files[i].getName().equalsIgnoreCase("installedapps")) {
                            debug("loading urls from installed apps ");
                            appRootDir=files[i];
                            break;
                        }
                    }
                }
            }
        }
        debug("Loading all files under the app root "+appRootDir.getAbsolutePath());
        addClasspathFromUrl(appRootDir, classpathFiles);
    }
    
    /**
     * Recursively load all jar files and WEB-INF/APP-INF classes directories
     * @param directory
     * @param classpathFiles
     */
    private void addClasspathFromUrl(File directory            , List classpathFiles) {
        // listFiles returns null for a non-directory or on an I/O error, so such paths add
        // nothing.
        File[] files = directory.listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    if (files[i].getName().equalsIgnoreCase("classes")
                            && files[i].getAbsolutePath().toLowerCase().matches(".*(web|app)-inf.classes$")) {
                        classpathFiles.add(files[i]);
                    } else {
                        addClasspathFromUrl(files[i], classpathFiles);
                    }
                } else if(isJar(files[i].getName())) {
                    // Jars are added as they are and not opened, so jars nested inside other
                    // archives are not found.
                    classpathFiles.add(files[i]);
                }
            }
        }
    }

    /**
     * Lookup the env properties from config/cells.../variables.xml
     * and replace the values by looking up the values within the variable.xml
     * iterating until there is no match for ${} patterns
     * 
     * @param propertyName
     * @return the resolved value, or null if it could not be obtained
     */
    protected String findEnvProperty(String propertyName, String nodeName, String cellName, String configPath) {
        try {
 
            Map envVariablesMap = getEnvEntries(nodeName, cellName, configPath);
            String value = (String) envVariablesMap.get(propertyName);
            if (value != null) {
                // The reluctant group makes "${A}/${B}" yield two matches, A and B, instead of one
                // spanning both.
                Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}");
                Matcher matcher = pattern.matcher(value); 
                // Each pass replaces the first ${...} and rescans the new string, so values that
                // themselves contain ${...} are resolved too; e.g. "${R}/installedApps" with
                // R="/opt/p1" becomes "/opt/p1/installedApps", and an unknown key is replaced by
                // the text "null".
                while(matcher.find()) {
                    String part1 = value.substring(0, matcher.start());
                    String part2 = value.substring(matcher.end());
                    String matchedPatternKey = matcher.group(1);
                    value = part1+envVariablesMap.get(matchedPatternKey)+part2;
                    debug("ENV PROP VALUE " + value);
                    matcher = pattern.matcher(value); 
                }
                debug("FINAL VALUE " + value);
                return value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the key is absent from the map or an error was thrown.
        System.err.println("Could not obtain value for env property " + propertyName);
        return null;
    }

	private Map getEnvEntries(String nodeName, String cellName, String configPath) {
	    debug("Trying to obtain env properties for node:"+nodeName+"cell:"+cellName+" using config path:"+configPath);
	    Map envVariablesMap = new HashMap();
	    // Example: config, cell c1 and node n1 give config/cells/c1/nodes/n1, and variables.xml is
	    // read from there.
	    String nodePath = configPath + File.separator +"cells" + File.separator+cellName+File.separator+"nodes"+File.separator+nodeName;
	    FileInputStream serverConfigFileStream=null;
	    try {
	        serverConfigFileStream = new FileInputStream(nodePath+File.separator+"variables.xml");
            NodeIterator iter = null;
            Method getEnvEntriesMethod = getMethod("getEnvEntries");
            if (getEnvEntriesMethod != null) {
                Object[] objects = new Object[1];
                objects[0] = serverConfigFileStream;
                try {
                    iter = (NodeIterator) getEnvEntriesMethod.invoke(null, objects);
                } catch (Throwable e) {
                    System.err.println("WARN: Nanoagent(WCLP) Could not obtain config env entries using file " +nodePath+File.separator+"variables.xml");
                    e.printStackTrace();
                }
            }

            // iter stays null when the parser method is missing or the call fails, which leaves
            // the map empty.
            if(iter != null) {
                for (Node entryNode = iter.nextNode(); entryNode != null; entryNode = iter
                        .nextNode()) {
                    try {
                        // A missing attribute makes getNamedItem return null and the call throws;
                        // the catch below skips only that entry.
                        String key = entryNode.getAttributes().getNamedItem("symbolicName").getNodeValue();
                        String value = entryNode.getAttributes().getNamedItem("value").getNodeValue();
                        if (key != null && value != null) {
                            debug("ENV PROP " + key + "=" + value);
                            envVariablesMap.put(key, value);
                        }
                    }catch(Exception e) {
                        System.err.println("WARN: Nanoagent(WCLP) error obtaining node values for symbolicName and value for node "+entryNode);
                        e.printStackTrace();
                    }
                }
            }
	    }catch(Throwable t) {
	        System.err.println("WARN: Nanoagent(WCLP) Error while trying to read all env variables from variables.xml");
	        t.printStackTrace();
	    }finally {
	        try {
                if (serverConfigFileStream != null) {
                        serverConfigFileStream.close();
                }
            } catch (Throwable t) {
                // Exception is ignored
            }
	    
	    }
        // An empty map is still returned, never null, so findEnvProperty's lookup simply finds
        // nothing.
        if(envVariablesMap.size() == 0) {
	        System.err.println("WARN: Nanoagent(WCLP) Could not obtain any env propertiesfor node:"+nodeName+"cell:"+cellName+" using config path:"+configPath);
	    }
        
        return envVariablesMap;
    }

	
    private boolean isJar(String fileName) {
        // Case-sensitive, so a name ending in ".JAR" is not treated as a jar.
        return fileName.endsWith(".jar");
    }
    /**
     * Prints debug messages when the DebugWCLP property is true
     * @param message
     */
	private void debug(String message) {
	    if(debug) {
            System.out.println("DEBUG:(NanoAgent WCLP) " + message);
        }
	}
}
