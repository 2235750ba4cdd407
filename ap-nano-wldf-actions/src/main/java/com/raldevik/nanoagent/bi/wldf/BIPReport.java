/*
 * Declares the report-side methods under which report work is reported. Each takes the report path
 * first, and BIPReportAction builds the matching argument arrays.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.sun.java.xml.ns.jdbc.Properties;

import java.util.Map;

import oracle.xdo.servlet.LayoutTemplate;

/**
 * The BIPublisher report interface.
 */
public interface BIPReport {

    void transform(String reportPath, String dataModelPath, Properties properties, LayoutTemplate template);

    void getReportXMLData(String reportPath, Map<String, String[]> reqParams, Map initParams);

    void process(String pathRel, Map<String, String[]> xmlParams, Map initParams);
}
