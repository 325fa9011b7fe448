package com.norbemex.callback.lib.DB;

public class ResultData2 {
	/**
	 * Like ResultData, with an added reject count and a first-time value.
	 */
	public	int nSend;		// 건수 
	public	int nRecv;
	public int nReject;
	public long nSendTime;  // 시간
	public long nRecvTime;
	public long nFirstTime;
}
