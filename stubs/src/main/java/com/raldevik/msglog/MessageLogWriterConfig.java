// Stand-in for the message-log library's writer settings: holds the values it is given.
package com.raldevik.msglog;

import java.util.HashMap;
import java.util.Map;

public class MessageLogWriterConfig {
	private String logName;
	private String logLocation;
	private String implClass;
	private int syncEverySoManyEntries;
	private Map extentionLogProps = new HashMap();

	public String getLogName() { return logName; }
	public void setLogName(String logName) { this.logName = logName; }
	public String getLogLocation() { return logLocation; }
	public void setLogLocation(String logLocation) { this.logLocation = logLocation; }
	public String getImplClass() { return implClass; }
	public void setImplClass(String implClass) { this.implClass = implClass; }
	public int getSyncEverySoManyEntries() { return syncEverySoManyEntries; }
	public void setSyncEverySoManyEntries(int n) { this.syncEverySoManyEntries = n; }
	public Map getExtentionLogProps() { return extentionLogProps; }
	public void setExtentionLogProps(Map props) { this.extentionLogProps = props; }
}
