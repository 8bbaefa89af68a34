/*
 * Receives MinaClient's callbacks; only onReceived and onException carry data.
 */
package com.quadatec.mina.client;

/**
 * 替身：厂商套接字库(com.quadatec.mina.client)的事件接口。
 * Stands in for the maker's socket library, which is not served anywhere; MinaClient calls these
 * from its own threads.
 */
public interface OnEventListener {

	/** 收到一个完整的包(6字节包头+包体) */
	void onReceived(byte[] packet);

	/** 连接或收发失败，getMessage()为MinaClient的一个错误文字 */
	void onException(Throwable throwable);

	void sessionOpened();

	void sessionClosed();
}
