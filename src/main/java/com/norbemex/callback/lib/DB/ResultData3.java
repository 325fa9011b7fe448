package com.norbemex.callback.lib.DB;

public class ResultData3 {
	/**
	 * Filled by GetPercentByAttitude with the reject count, the counted total and the percentage
	 * not missed or rejected.
	 */
	public	int nReject;		// 건수 
	public int nTotal;
	public int percent;
}
