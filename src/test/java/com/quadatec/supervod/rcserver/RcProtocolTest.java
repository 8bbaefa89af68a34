package com.quadatec.supervod.rcserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.define.PacketHeader;
import com.quadatec.supervod.rcserver.define.ResponseContext;
import com.quadatec.supervod.rcserver.response.ApplyRcm;
import com.quadatec.supervod.rcserver.response.ObtainGroup;
import com.quadatec.supervod.rcserver.response.PlayControl;
import com.quadatec.supervod.rcserver.response.PlaySingle;
import com.quadatec.supervod.rcserver.response.StartService;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.rcserver.response.SystemMsg;
import com.quadatec.supervod.util.ArraysUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote-control protocol: packet header, reply decoding, packets of unknown id. */
@RunWith(RobolectricTestRunner.class)
public class RcProtocolTest {

	@Test
	public void theHeaderCarriesVersionFlagIdAndTheBodyLengthInBytes() {
		assertArrayEquals(new byte[] { 0x01, 0x00, 0x05, 0x0A, 0x01, 0x2C },
				new PacketHeader().getBytes("050A", 300));
	}

	@Test
	public void eachReplyIdDecodesToItsClassWithTheTypeFromTheHeader() {
		Map<String, Class<?>> classes = new LinkedHashMap<String, Class<?>>();
		classes.put("0402", ApplyRcm.class);
		classes.put("0404", ObtainGroup.class);
		classes.put("0405", SuperModel.class);
		classes.put("0501", StartService.class);
		classes.put("0504", SystemMsg.class);
		classes.put("0505", StartService.class);
		classes.put("0507", PlaySingle.class);
		classes.put("0508", PlaySingle.class);
		classes.put("050A", PlayControl.class);
		classes.put("050B", SuperModel.class);
		classes.put("050C", SuperModel.class);
		for (Map.Entry<String, Class<?>> e : classes.entrySet()) {
			SuperModel model = new ResponseContext(packet(e.getKey(), "{\"operationCode\":16}")).getResult();
			assertSame(e.getKey(), e.getValue(), model.getClass());
			assertEquals(MessageType.getMessageTypeById(e.getKey()), model.msgType);
			assertEquals(16, model.operationCode);
		}
	}

	@Test
	public void aReplyKeepsItsFieldsThroughTheBodyAndJavaSerialization() throws Exception {
		ApplyRcm apply = (ApplyRcm) new ResponseContext(packet("0402",
				"{\"operationCode\":16,\"rcmIP\":\"127.0.0.1\",\"rcmPort\":9300,\"authorizationCode\":[1,-2,127]}"))
				.getResult();
		assertEquals("127.0.0.1", apply.rcmIP);
		assertEquals(9300, apply.rcmPort);
		assertArrayEquals(new byte[] { 1, -2, 127 }, apply.authorizationCode);

		// the body length counts UTF-8 bytes, not characters
		StartService start = (StartService) new ResponseContext(packet("0501",
				"{\"operationCode\":16,\"state\":2,\"volume\":30,\"listID\":\"L1\",\"listType\":1,\"playingIndex\":1,"
						+ "\"contentList\":[{\"contentID\":\"e1\",\"name\":\"第一集\"},{\"contentID\":\"e2\",\"name\":\"第二集\"}]}"))
				.getResult();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(start);
		StartService copy = (StartService) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(MessageType.START_SERVICE, copy.msgType);
		assertEquals(2, copy.state);
		assertEquals("L1", copy.listID);
		assertEquals("第二集", copy.contentList.get(copy.playingIndex).name);
	}

	@Test
	public void aPacketOfUnknownIdNeverReachesTheListener() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List<SuperModel> received = new ArrayList<SuperModel>();
			RcProxy proxy = new RcProxy(RuntimeEnvironment.getApplication());
			proxy.setListener(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					received.add((SuperModel) msg.getData().getSerializable("data"));
				}
			});
			assertTrue(proxy.connectRcServer("127.0.0.1", server.getLocalPort()));
			try (Socket socket = server.accept()) {
				// both packets in one write: the client cuts them apart by the header
				OutputStream out = socket.getOutputStream();
				out.write(ArraysUtil.concat(packet("0601", "{\"operationCode\":16}"),
						packet("0505", "{\"operationCode\":16,\"state\":1}")));
				out.flush();
				long end = System.currentTimeMillis() + 5000;
				while (received.isEmpty() && System.currentTimeMillis() < end) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			proxy.disconnect();
			assertEquals(1, received.size());
			assertEquals(MessageType.QUERY_STATUS, received.get(0).msgType);
		}
	}

	private static byte[] packet(String id, String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		return ArraysUtil.concat(new PacketHeader().getBytes(id, body.length), body);
	}
}
