package com.norbemex.callback.lib.DB;

public class ResultData {
	/**
	 * Count and time totals for sent and received items, stored as plain fields.
	 */
	public	int nSend;		// 건수 
	public	int nRecv;
	public long nSendTime;  // 시간
	public long nRecvTime;
}
