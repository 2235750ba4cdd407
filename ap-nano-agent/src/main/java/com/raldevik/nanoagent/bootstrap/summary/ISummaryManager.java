package com.raldevik.nanoagent.bootstrap.summary;

import java.util.List;
import java.util.Map;

/**
 * Record adds targets under a waveset, and emit returns that waveset's results. T restricts
 * targets to ISummaryTarget.
 */
public interface ISummaryManager<T extends ISummaryTarget>
{
	/**
	 * Records a new summary target.
	 * @param waveset
	 * @param target
	 */
	public void record(String waveset, T target, int limit, int sizeLimit, int sampleCount, Map calleesMap);
	
	/**
	 * Emits the summaries collected for the waveset.
	 * @param waveset
	 * @return the summary results
	 */
	List<ISummaryResult> emit(String waveset);

	public abstract String getSummaryOperationName(String waveset);
}
