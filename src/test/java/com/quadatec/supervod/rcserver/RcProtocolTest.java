/*
 * Checks the remote-control protocol under Robolectric: how a packet header is laid out, how a
 * reply packet is decoded into a model class, and how MsgHandler posts a failure to a Handler.
 * Reply packets are built here by packet, which prefixes a JSON body with the header for its id
 * and byte length; ResponseContext then parses the whole packet. The failure test runs the main
 * looper by hand, so the posted message is handled before the assertion.
 */
package com.quadatec.supervod.rcserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.define.MsgHandler;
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

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote-control protocol: packet header, reply decoding, failures posted. */
@RunWith(RobolectricTestRunner.class)
public class RcProtocolTest {

	@Test
	public void theHeaderCarriesVersionFlagIdAndTheBodyLengthInBytes() {
		// The id "050A" is written as the two bytes 0x05 0x0A, and the length 300 as the two
		// big-endian bytes 0x01 0x2C (1 × 256 + 44), after the leading 0x01 0x00.
		assertArrayEquals(new byte[] { 0x01, 0x00, 0x05, 0x0A, 0x01, 0x2C },
				new PacketHeader().getBytes("050A", 300));
	}

	@Test
	public void eachReplyIdDecodesToItsClassWithTheTypeFromTheHeader() {
		// Some ids share a class: 0501 and 0505 give StartService, 0507 and 0508 give PlaySingle,
		// and 0405, 050B and 050C give the SuperModel base itself.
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
			// The class is picked from the id in the header, and msgType must be the one
			// MessageType gives for that id; the body's operationCode of 16 has to be read for
			// every class.
			SuperModel model = new ResponseContext(packet(e.getKey(), "{\"operationCode\":16}")).getResult();
			// The id is the assertion message, so a failure names the id that decoded wrong.
			assertSame(e.getKey(), e.getValue(), model.getClass());
			assertEquals(MessageType.getMessageTypeById(e.getKey()), model.msgType);
			assertEquals(16, model.operationCode);
		}
	}

	@Test
	public void aFailureWithoutTextIsPostedAsAnEmptyException() {
		// A one-slot array lets the anonymous Handler hand the posted Bundle back to the test.
		Bundle[] posted = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted[0] = msg.getData();
			}
		};
		// An IOException with no message must arrive as an empty string under "exception", not as
		// a missing value.
		new MsgHandler(handler, RuntimeEnvironment.getApplication()).onException(new IOException());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", posted[0].getString("exception"));
	}

	private static byte[] packet(String id, String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		// The header length is the UTF-8 byte count of the body, not its character count, and the
		// body follows the header directly.
		return ArraysUtil.concat(new PacketHeader().getBytes(id, body.length), body);
	}
}
