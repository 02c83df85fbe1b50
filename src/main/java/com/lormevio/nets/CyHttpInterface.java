/*
 * Single callback through which OkhttpUtils hands back each result or error RequestMsg on the main
 * thread.
 */
package com.lormevio.nets;

import com.lormevio.data.RequestMsg;

public interface CyHttpInterface {
	
	public void postResult(RequestMsg msg);

}
