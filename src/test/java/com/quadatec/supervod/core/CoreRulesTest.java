/*
 * Checks two rules of the core layer under Robolectric: how ErrorCode turns an exception into the
 * text a user sees, and that XmlParser writes a list of cities to XML and reads it back unchanged.
 * The error test reads its expected texts from the app's own string arrays, so it checks which
 * slot is chosen rather than the wording. The city test writes a temporary file with createXml and
 * then parses that same file with parseXml into a map keyed by city name.
 */
package com.quadatec.supervod.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.City;
import com.quadatec.supervod.bean.IP;
import com.quadatec.supervod.bean.IPList;
import com.quadatec.supervod.error.ErrorCode;
import com.quadatec.supervod.error.ErrorCodeException;
import com.quadatec.supervod.error.ErrorModel;
import com.quadatec.supervod.util.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

/** Rules of the core layer: error texts and the city file. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * The Robolectric application context builds ErrorCode and supplies the string arrays and
	 * prefix that the expected texts come from.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void errorCodeTellsServerMessagesCodesAndExceptionClasses() {
		ErrorCode errorCode = new ErrorCode(context);
		String[] server = context.getResources().getStringArray(R.array.server_error_code);
		String[] system = context.getResources().getStringArray(R.array.system_error_code);
		String[] common = context.getResources().getStringArray(R.array.common_error_code);
		String prefix = context.getString(R.string.system_err_id);

		// An ErrorCodeException built from an ErrorModel that carries its own errorMsg yields that
		// message as it is, ahead of any lookup by code.
		ErrorModel model = new ErrorModel();
		model.error = "20102";
		model.errorMsg = "wrong password";
		assertEquals("wrong password", errorCode.getErrorString(new ErrorCodeException(model)));
		// Known codes pick fixed slots: 20001 and 20404 index server_error_code at 0 and 17, and
		// 10005 indexes system_error_code at 4.
		assertEquals(server[0], errorCode.getErrorString(new ErrorCodeException("20001")));
		assertEquals(server[17], errorCode.getErrorString(new ErrorCodeException("20404")));
		assertEquals(system[4], errorCode.getErrorString(new ErrorCodeException("10005")));
		// A code with no slot falls back to the system_err_id prefix plus the raw code, whether it
		// is numeric like 404 or not numeric like abc.
		assertEquals(prefix + "404", errorCode.getErrorString(new ErrorCodeException("404")));
		assertEquals(prefix + "abc", errorCode.getErrorString(new ErrorCodeException("abc")));

		// Plain exceptions are matched by class to fixed slots of common_error_code; a class with
		// no slot, such as IllegalStateException, gives the prefix plus its message.
		assertEquals(common[0], errorCode.getErrorString(new ClientProtocolException("x")));
		assertEquals(common[1], errorCode.getErrorString(new IOException("x")));
		assertEquals(common[2], errorCode.getErrorString(new JSONException("x")));
		assertEquals(common[5], errorCode.getErrorString(new XmlPullParserException("x")));
		assertEquals(common[6], errorCode.getErrorString(new ClassNotFoundException("x")));
		assertEquals(prefix + "boom", errorCode.getErrorString(new IllegalStateException("boom")));
	}

	@Test
	public void cityFileKeepsCitiesInOrderWithTheirAddresses() throws Exception {
		// Beijing gets two addresses and the second has a null voiceip, so the test also checks
		// that a missing value reads back as null rather than as an empty string.
		City beijing = city("Beijing", ip("cu", "10.0.0.1", "8080", "10.0.0.2", "9000", "10.0.0.3"),
				ip("cm", "10.0.1.1", "8081", "10.0.1.2", "9001", null));
		City shanghai = city("Shanghai", ip("ct", "10.0.2.1", "80", "10.0.2.2", "9002", null));
		File file = File.createTempFile("city", ".xml");
		new XmlParser().createXml(Arrays.asList(beijing, shanghai), new FileOutputStream(file));

		// A LinkedHashMap keeps keys in the order parseXml puts them, so the key-order assertion
		// below can show that the file keeps the cities in their written order.
		Map<String, List<IP>> cities = new LinkedHashMap<String, List<IP>>();
		new XmlParser().parseXml(cities, new FileInputStream(file));

		assertEquals(Arrays.asList("Beijing", "Shanghai"), new ArrayList<String>(cities.keySet()));
		List<IP> ips = cities.get("Beijing");
		assertEquals(2, ips.size());
		assertEquals("cu", ips.get(0).nettype);
		assertEquals("10.0.0.1", ips.get(0).boip);
		assertEquals("8080", ips.get(0).boport);
		assertEquals("10.0.0.2", ips.get(0).rcip);
		assertEquals("9000", ips.get(0).rcport);
		assertEquals("10.0.0.3", ips.get(0).voiceip);
		assertNull(ips.get(1).voiceip);
		assertEquals("ct", cities.get("Shanghai").get(0).nettype);
	}

	/**
	 * Builds an address with all six fields set directly; voiceip may be null.
	 */
	private static IP ip(String nettype, String boip, String boport, String rcip, String rcport,
			String voiceip) {
		IP ip = new IP();
		ip.nettype = nettype;
		ip.boip = boip;
		ip.boport = boport;
		ip.rcip = rcip;
		ip.rcport = rcport;
		ip.voiceip = voiceip;
		return ip;
	}

	/**
	 * Wraps all given addresses in a single IPList, which is the only entry of the city's iplist.
	 */
	private static City city(String name, IP... ips) {
		City city = new City();
		city.city = name;
		IPList list = new IPList();
		list.ip = Arrays.asList(ips);
		city.iplist = Arrays.asList(list);
		return city;
	}
}
