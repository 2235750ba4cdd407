/*
 * Loads an observer's version description, with the probes it provides, from XML once per process
 * and prints it as a readme-style report. On the first getInstance call the private constructor
 * picks either a file path set through overrideObserverInfoFile or a bundled classpath resource,
 * parses it with whitespace ignored, and deserializes the root element into an ObserverVersionInfo
 * kept in m_info. The override is read only by that constructor, so it has to be set before the
 * first getInstance call to take effect. main formats the loaded data with wrapped text and
 * localized message templates, and writeExampleInfo builds a sample info object and serializes it
 * to XML.
 */
package com.raldevik.nanoagent.version;

import com.raldevik.nanoagent.configuration.IObserverVersionInfo;
import com.raldevik.nanoagent.configuration.IProbeVersionInfo;
import com.raldevik.nanoagent.configuration.impl.ObserverVersionInfo;
import com.raldevik.nanoagent.configuration.impl.ProbeVersionInfo;
import com.raldevik.nanoagent.configuration.manager.SOAManager;
import com.raldevik.util.RaldeVikBuild;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.Resources;
import com.raldevik.util.StringUtil;
import com.raldevik.util.TypedList;
import com.raldevik.util.Utils;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XSLTFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class ObserverVersionHelper {

  private static Logger logger = APLogManager.getLogger(ObserverVersionHelper.class.getName());
  private static TextManager text = com.raldevik.nanoagent.configuration.version.Package.text;

  private IObserverVersionInfo m_info;
  /**
   * Static, so one override applies to the whole process; the constructor is the only reader.
   */
  private static String infoFileOverride = null;

  /**
   * Overrides the default XML file from which observer information is
   * read.
   */
  public static void overrideObserverInfoFile(String fileName) {
    infoFileOverride = fileName;
  }

  /**
   * The constructor reads the XML version file into 
   * IObserverVersionInfo and IProbeVersionInfo objects.
   */
  private ObserverVersionHelper() {
    InputStream is = null;
    String infoFile;

    // If the override file cannot be opened, the stream stays null, so the missing-file warning
    // below is logged with the override path and no resource fallback is tried.
    if (infoFileOverride != null) {
      infoFile = infoFileOverride;
      try {
        is = new FileInputStream(infoFileOverride);
      }
      catch (FileNotFoundException e) {
        logger.warning("Failed to open observer info file - " +
                       infoFileOverride);
        logger.warning(ObjectUtil.getMessage(e));
      }
    }
    else {
      infoFile = "com/raldevik/nanoagent/version/resources/observerinfo.xml";

      is = Resources.getResourceAsStream(infoFile, ObserverVersionHelper.class);
    }
    // A null stream means the resource was not found or the override could not be opened; only a
    // warning is logged, and m_info stays null.
    if (is == null) {
      String msg = text.getTextStrict("observer-info-missing", 
                                      new Object[]{infoFile});
      logger.warning(msg);
    }
    else {
      try {
        // create the DocumentInstance from the inputStream
        DocumentInstance docInst = 
          DocumentInstanceFactory.create(is, false,
                                         ParserFeatures.AP_IGNORE_WS);
        Map emptyMap = new HashMap();
        ObserverVersionInfo obsInfo = new ObserverVersionInfo();

        // deserialize the document
        obsInfo.deserialize(SOAManager.getDefaultDeserializer(),
                             docInst.getDOM().getDocumentElement(),
                             emptyMap);
        // Assigned only after deserialize returns, so a parse or deserialize failure leaves m_info
        // null rather than holding a partly filled object.
        m_info = obsInfo;
      }
      catch (Exception e) {
        String msg = 
          text.getTextStrict("observer-info-corrupt", 
                             new Object[]{infoFile,
                                          Utils.getDetailedErrorMessage(e)});
        logger.warning(msg);
      }
      finally {
        try {
          // Runs on success and failure alike; the stream is non-null here because this branch is
          // only reached when opening worked.
          is.close();
        }
        catch (IOException ioe) {} // ignore
      }
    }

  }


  // Lazily created singleton instance.
  private static ObserverVersionHelper instance;
  /**
   * Synchronized so that concurrent first callers share one instance and the XML is read only
   * once.
   */
  public static synchronized ObserverVersionHelper getInstance() {
    if (instance == null) {
      instance = new ObserverVersionHelper();
    }
    return instance;
  }

  /**
   * @return the observer info object read from the XML file.
   */
  public IObserverVersionInfo getObserverInfo() {
    return m_info;
  }
  
  /**
   * @return the List of IProbeVersionInfo objects for all
   * probes found within the XML file.
   */
  public IProbeVersionInfo[] getProbeInfo() {
    // Requires a successful load: if m_info is null, this call throws NullPointerException.
    TypedList probeList = m_info.getProvidedProbes();
    // The array is presized to the list size, so toArray fills it and returns that same array.
    return (IProbeVersionInfo[]) 
      probeList.toArray(new IProbeVersionInfo[probeList.size()]);
  }

  public static final String EXAMPLE_OBSERVER_NAME = "exampleObserver";
  public static final String EXAMPLE_OBSERVER_ARCHIVE = 
    "exampleObserver.zip";
  public static final String EXAMPLE_OBSERVER_DESCKEY = 
    "exampleObserver.desc";
  public static final String EXAMPLE_PROBE_NAME = "exampleProbe";
  public static final String EXAMPLE_PROBE_DESCKEY = 
    "common.exampleProbe.desc";

  public static void main(String [] args) throws Exception {
    ObserverVersionHelper helper = ObserverVersionHelper.getInstance();
    IObserverVersionInfo info = helper.getObserverInfo();
    String obsDesc = StringUtil.wrapText(info.getDescriptionText(),
                                         75, 4, 1, true, 1);
    String obsInfo = StringUtil.wrapText(info.getInfoText(), 75, 4, 
                                         1, true, 1);

    // If readme_matrix_doc is not set, don't indent it and set matrixDocRef to 
    // "". Otherwise set it to the valid initialized value and indent it.
    String matrixDocReference = 
      text.getTextStrict("readme_matrix_doc");
    // The reference counts as unset when it is null or comes back equal to its own key; in that
    // case an empty string is passed so the header slot stays blank and unindented.
    if ((matrixDocReference != null) && 
        (!matrixDocReference.equals("readme_matrix_doc"))) {
      matrixDocReference = 
        StringUtil.wrapText(matrixDocReference, 75, 4, 1,
                            true,
                            1);
    }
    else {
      matrixDocReference = "";
    }
    // The template gets seven positional arguments: name, file name, a fixed version string, the
    // build string, the wrapped description, the matrix reference and the wrapped info text.
    String header = 
      text.getTextStrict("readme_header", 
                         new Object[]{info.getName(),
                                      info.getFileName(),
                                      "12.1.0.6.0_Mainline",
                                      RaldeVikBuild.getBuildString(),
                                      obsDesc,
                                      matrixDocReference,
                                      obsInfo });
    System.out.println(header);

    // Use utility methods to wrap the text with proper line lengths and
    // indents, and print out the information
    String probeHeader = 
      text.getTextStrict("readme_probe_header");
    System.out.println("\n" + probeHeader + "\n");
    IProbeVersionInfo []probeList = helper.getProbeInfo();
    for (int i = 0; i < probeList.length; i++) {
      IProbeVersionInfo probeInfo = probeList[i];
      String probeName = probeInfo.getName();
    	      
      // Wrapped like the observer text, except that the fourth argument is 5 rather than 1.
      String probeDesc = StringUtil.wrapText(probeInfo.getDescriptionText(),
	                     75, 4, 5, true, 1);
      StringBuffer descBuf = new StringBuffer(probeDesc);
      // Overwrites the characters from index 4 with the probe name; for "exampleProbe" (12
      // characters) indices 4 to 15 are replaced. The wrapped text must be at least 4 characters
      // long, or replace throws.
      descBuf.replace(4, 4+probeName.length(), probeName)
       .append('\n');
      System.out.println(descBuf.toString());

    }

  }

  /**
   * Used only for testing.  Writes IObserverVersionInfo for an example
   * probe to a file called testVersion.xml
   */
  private static void writeExampleInfo() throws Exception {
    // Builds one observer with a single example probe, using the name, archive and description-key
    // constants above.
    ObserverVersionInfo obInfo = new ObserverVersionInfo();
    obInfo.setName(EXAMPLE_OBSERVER_NAME);
    obInfo.setFileName(EXAMPLE_OBSERVER_ARCHIVE);
    obInfo.setDescKey(EXAMPLE_OBSERVER_DESCKEY);
    TypedList probeList = new TypedList(IProbeVersionInfo.class);
    IProbeVersionInfo probeInfo = new ProbeVersionInfo();
    probeInfo.setName(EXAMPLE_PROBE_NAME);
    probeInfo.setDescKey(EXAMPLE_PROBE_DESCKEY);
    probeList.add(probeInfo);
    obInfo.setProvidedProbes(probeList);
    Document doc = 
      DocumentInstanceFactory.newDocument(ParserFeatures.AP_INCREMENTAL);
    NamespaceGenerator gen = new NamespaceGenerator();
    // A fresh NamespaceGenerator is used, and the root element is named ObserverVersionInfo.
    obInfo.serialize(doc, gen, null, "ObserverVersionInfo");
    FileOutputStream outFile = new FileOutputStream("testVersion.xml");
    IdentityTransformer transform = XSLTFactory.newIdentityTransformer();
    // The identity transform turns the DOM into bytes, which are written to testVersion.xml in the
    // current working directory.
    outFile.write(transform.transformToBytes(doc));
  }  

}
