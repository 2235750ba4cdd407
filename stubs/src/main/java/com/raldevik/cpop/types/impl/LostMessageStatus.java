// Stand-in for the monitor protocol's lost-message count: holds the values it is given.
package com.raldevik.cpop.types.impl;

public class LostMessageStatus {
	private int countLost;
	private int totalCountLost;
	private int reportFrequencyInSeconds;

	public int getCountLost() { return countLost; }
	public void setCountLost(int n) { this.countLost = n; }
	public int getTotalCountLost() { return totalCountLost; }
	public void setTotalCountLost(int n) { this.totalCountLost = n; }
	public int getReportFrequencyInSeconds() { return reportFrequencyInSeconds; }
	public void setReportFrequencyInSeconds(int s) { this.reportFrequencyInSeconds = s; }
}
