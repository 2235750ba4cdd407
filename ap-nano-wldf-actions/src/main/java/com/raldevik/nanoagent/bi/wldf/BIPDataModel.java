/*
 * Declares the form in which intercepted data-model work is reported. Every method takes the
 * report or data-model path first, followed by values that BIPDataModelAction and BIPReportAction
 * take from the intercepted call.
 */
package com.raldevik.nanoagent.bi.wldf;

import java.util.Map;

import oracle.xdo.dataengine.DataTrigger;
import oracle.xdo.dataengine.FlexField;
import oracle.xdo.servlet.data.BoundValue;
import oracle.xdo.servlet.data.server.ValueSet;

/**
 * The BIPublisher data model interface.
 */
public interface BIPDataModel {

    /**
     * LogGenerateReportData fills this for an .xdm path: the path, the request parameters as name
     * to values, and the request's value sets.
     */
    void getReportXMLData(String reportPath, Map<String, String[]> parameters, Map valueSets);

    ValueSet getListOfValue(String reportPath, String lovOrLableName, BoundValue bv);
    ValueSet getParameter(String reportPath, String paramOrLabelName, BoundValue bv);
    void getBurstingControlXML(String reportPath, BIPBurstingDefinitionImpl bd);
    void executeFlexField(String reportPath, FlexField flex);

    boolean executeScheduleTrigger(String reportPath, String s1, String s2);
    boolean executeBeforeTrigger(String reportPath, DataTrigger trigger);
    boolean executeAfterTrigger(String reportPath, DataTrigger trigger);
}
