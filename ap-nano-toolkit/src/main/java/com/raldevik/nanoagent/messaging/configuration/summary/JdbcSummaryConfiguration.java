/*
 * Parses one comma-separated extension property into JDBC summary settings and exposes them
 * through the read-only summary interface. All parsing happens once, in the constructor. The
 * getters only return the stored fields. Any field the string does not supply keeps its false or
 * zero default.
 */
package com.raldevik.nanoagent.messaging.configuration.summary;

import com.raldevik.nanoagent.configuration.ExtensionNames;

import java.util.Map;

public class JdbcSummaryConfiguration implements ISummaryConfiguration
{
    public static final String JDBC_SUMMARY = ExtensionNames.JDBCSUMMARY.toString();

    private boolean enable = false;
    private int topN = 0;
    private int topNTotal = 0;
    private int timeout = 0;
    private int faultMessageCount = 0;
    private boolean showSqlParameter = false;
    private boolean showCallStack = false;

    public JdbcSummaryConfiguration(Map extensionProps){

        String jdbcSummary = (String) extensionProps.get(JDBC_SUMMARY);
        // Comma-separated: enable,topN,timeout,faultMessageCount[,topNTotal[,showSqlParameter[,showCallStack]]]
        if(jdbcSummary != null && jdbcSummary.length() > 0){
            // String.split drops trailing empty fields, so "true,5,30,2,," yields four parts and
            // topNTotal stays 0.
            String[] split = jdbcSummary.split(",");
            // With fewer than four parts nothing is set, and each later check needs even more
            // parts, so the optional fields are skipped too. Example: "true,10,30,5,50" gives
            // enable true, topN 10, timeout 30, faultMessageCount 5 and topNTotal 50.
            if(split.length >=4){
                this.enable = Boolean.parseBoolean(split[0]);
                this.topN = Integer.parseInt(split[1]);
                this.timeout= Integer.parseInt(split[2]);
                this.faultMessageCount = Integer.parseInt(split[3]);
            }
            if(split.length >= 5){
                this.topNTotal = Integer.parseInt(split[4]);
            }
            if(split.length >= 6){
                this.showSqlParameter = Boolean.parseBoolean(split[5]);
            }
            if(split.length >= 7){
                this.showCallStack = Boolean.parseBoolean(split[6]);
            }
        }
    }
    public boolean isEnable() {
        return enable;
    }

    public int getTopN() {
        return topN;
    }
    public int getTopNTotal() {
        return topNTotal;
    }
    public int getTimeout() {
        return timeout;
    }

    public int getFaultMessageCount() {
        return faultMessageCount;
    }

    public boolean getShowSqlParameter(){
        return showSqlParameter;
    }

    public boolean getShowCallStack(){
        return showCallStack;
    }
}
