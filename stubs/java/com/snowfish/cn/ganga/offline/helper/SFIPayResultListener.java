// Stand-in for the Snowfish (Yijie) SDK's SFIPayResultListener: the outcome of a payment.
package com.snowfish.cn.ganga.offline.helper;

public interface SFIPayResultListener {
	void onSuccess(String info);

	void onFailed(String result);

	void onCanceled(String result);
}
