/*
 * Method shapes for reported listener calls, with and without a checkpoint id.
 */
package com.raldevik.nanoagent.bi.wldf;

import javax.jms.Message;

import oracle.xdo.enterpriseScheduler.admin.checkpoint.CheckpointID;

public interface BIJmsListener{

	void onMessage(Message msg) throws Exception;
	void onCheckedMessage(Message msg, CheckpointID id) throws Exception;

}
