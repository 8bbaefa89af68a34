/*
 * Wraps one lazily built NioSocketConnector whose filter chain frames bytes with PacketDecoder and
 * PacketEncoder, and whose EventHandler forwards events to the current listener. connect closes
 * any earlier session first and stores only a session that connected. Packets and exceptions from
 * any other session are dropped, so late traffic on a replaced connection never reaches the
 * listener. text() maps timeouts, refusals and resets to the library's texts and falls back to
 * NETCONNFAIL.
 */
package com.quadatec.mina.client;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteTimeoutException;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * 替身：厂商套接字库(com.quadatec.mina.client)的客户端，交给Apache MINA(mina-core)完成收发。
 * Stands in for the maker's socket library, which is not served anywhere. One connection at a
 * time: connect blocks until it is open or has failed; send queues the packet and returns at once;
 * close is silent and a later connect opens a new connection. Incoming bytes are cut into packets by
 * the 6-byte header (body length in bytes 4-5, big-endian). Failures reach the listener's
 * onException with one of the library's texts below (the app's R.string.mina_* hold the same).
 */
public class MinaClient {

	public static final String CONNREFUSED = "连接被拒绝";
	public static final String SENDTIMEOUT = "发送超时";
	public static final String NETCONNFAIL = "网络连接失败";
	public static final String NETCONNTIMEOUT = "网络连接超时";
	public static final String CONNRESET = "连接被重置";

	private static final int HEADLENGTH = 6;
	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	private static final int WRITE_TIMEOUT_SECONDS = 10;

	private NioSocketConnector connector;
	private volatile IoSession session;
	private volatile OnEventListener listener;

	public void setEventListener(OnEventListener listener) {
		this.listener = listener;
	}

	/**
	 * 连接host:port，阻塞到连上或失败；失败时通知onException并返回false
	 */
	public synchronized boolean connect(String host, int port) {
		close();
		ConnectFuture future;
		try {
			future = connector().connect(new InetSocketAddress(host, port));
			future.awaitUninterruptibly();
		} catch (RuntimeException e) {
			report(e);
			return false;
		}
		if (!future.isConnected()) {
			report(future.getException());
			return false;
		}
		session = future.getSession();
		return true;
	}

	/**
	 * 发送一个包，不等待写完；未连接时通知onException
	 */
	public void send(byte[] packet) {
		IoSession current = session;
		if (current == null || !current.isConnected()) {
			report(new IOException("not connected"));
			return;
		}
		current.write(packet);
	}

	/**
	 * 关闭连接，不通知onException；未连接时什么也不做
	 */
	public void close() {
		IoSession current = session;
		session = null;
		if (current != null) {
			current.closeNow();
		}
	}

	private NioSocketConnector connector() {
		if (connector == null) {
			connector = new NioSocketConnector();
			connector.setConnectTimeoutMillis(CONNECT_TIMEOUT_MILLIS);
			connector.getSessionConfig().setWriteTimeout(WRITE_TIMEOUT_SECONDS);
			connector.getFilterChain().addLast("packet", new ProtocolCodecFilter(new PacketEncoder(), new PacketDecoder()));
			connector.setHandler(new EventHandler());
		}
		return connector;
	}

	private void report(Throwable cause) {
		OnEventListener current = listener;
		if (current != null) {
			current.onException(new IOException(text(cause), cause));
		}
	}

	/**
	 * 异常对应的错误文字
	 */
	static String text(Throwable cause) {
		if (cause instanceof RuntimeIoException && cause.getCause() != null) {
			cause = cause.getCause();
		}
		String message = String.valueOf(cause == null ? null : cause.getMessage()).toLowerCase();
		if (cause instanceof WriteTimeoutException) {
			return SENDTIMEOUT;
		} else if (cause instanceof SocketTimeoutException || message.contains("timed out")) {
			return NETCONNTIMEOUT;
		} else if (cause instanceof ConnectException) {
			return CONNREFUSED;
		} else if (message.contains("reset")) {
			return CONNRESET;
		}
		return NETCONNFAIL;
	}

	private class EventHandler extends IoHandlerAdapter {

		@Override
		public void sessionOpened(IoSession s) {
			OnEventListener current = listener;
			if (current != null) {
				current.sessionOpened();
			}
		}

		@Override
		public void sessionClosed(IoSession s) {
			OnEventListener current = listener;
			if (current != null) {
				current.sessionClosed();
			}
		}

		@Override
		public void messageReceived(IoSession s, Object message) {
			OnEventListener current = listener;
			// 已关闭的连接上迟到的包不再交出
			if (s == session && current != null) {
				current.onReceived((byte[]) message);
			}
		}

		@Override
		public void exceptionCaught(IoSession s, Throwable cause) {
			if (s == session) {
				report(cause);
			}
			s.closeNow();
		}
	}

	/** 按包头切包：包头6字节，第4、5字节为包体长度 */
	private static class PacketDecoder extends CumulativeProtocolDecoder {

		@Override
		protected boolean doDecode(IoSession s, IoBuffer in, ProtocolDecoderOutput out) {
			if (in.remaining() < HEADLENGTH) {
				return false;
			}
			int length = in.getUnsignedShort(in.position() + 4);
			if (in.remaining() < HEADLENGTH + length) {
				return false;
			}
			byte[] packet = new byte[HEADLENGTH + length];
			in.get(packet);
			out.write(packet);
			return true;
		}
	}

	private static class PacketEncoder extends ProtocolEncoderAdapter {

		@Override
		public void encode(IoSession s, Object message, ProtocolEncoderOutput out) {
			out.write(IoBuffer.wrap((byte[]) message));
		}
	}
}
