package com.raldevik.nanoagent.bootstrap.summary;

/**
 *  Storage unit that holds the statistical data of response time and messageCount.
 */
public class TopNValueCount {
	
	/**
	 * number of messages
	 */
	public int count = 1;// this is initial value so start at one 
	
	/**
	 * average response time for the number of message
	 */
	public float averageValue;
	
	/**
	 * min value of response time
	 */
	public long minValue, 
	/**
	 * max value of response time
	 */
	maxValue,
	/**
	 * total value of response time
	 */
	totalValue;
	/**
	 * constructor
	 * @param value
	 * 				first value so this value will be average, min, max and total value 
	 */
	public TopNValueCount (long value) {
		averageValue = value;
		minValue = value;
		maxValue = value;
		totalValue = value;
	}
	
	/**
	 * Calculates the average, min, max and total value and increment count.
	 * 
	 * @param value 
	 * 				response time for current message
	 */
	public void count(long value) {
		count ++; 
		totalValue += value;
		// Running mean: at average 10 and count 1, adding 20 gives 10 + (20 - 10) / 2 = 15.
		averageValue += ((value - averageValue) / count);
		if(maxValue < value) {
			maxValue = value;
		} else 	if(minValue> value) {
			minValue = value;
		}
	}
}
