/*
 * Turns exceptions from network, parsing and server calls into user-facing messages taken from
 * string-array resources. getErrorString picks a message by exception type. For an
 * ErrorCodeException it prefers the server's errorMsg; otherwise it treats the exception message
 * as a numeric code, and codeToString maps that code to an entry of the server or system arrays.
 * Unknown cases fall back to the default error text followed by the raw message or code.
 */
package com.quadatec.supervod.error;

import android.content.Context;

import com.quadatec.supervod.activity.R;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ErrorCode {

	/**
	 * Loaded once per instance; the fixed indices used below assume each resource array has at
	 * least that many entries.
	 */
	private String[] system_error_code;
	private String[] server_error_code;
	private String[] common_error_code;
	private String default_error;

	public ErrorCode(Context con) {
		system_error_code = con.getResources().getStringArray(
				R.array.system_error_code);
		server_error_code = con.getResources().getStringArray(
				R.array.server_error_code);
		common_error_code = con.getResources().getStringArray(
				R.array.common_error_code);

		default_error = con.getResources().getString(R.string.system_err_id);
	}
	/**
	 * 根据传入的Excetion 解析返回相关的描述信息
	 */
	public String getErrorString(Exception excetpion) {

		if (excetpion instanceof ErrorCodeException) {
			String result = null;
			ErrorModel ce = ((ErrorCodeException) excetpion).model;
			if (ce != null) {
				result = ce.errorMsg;
			} else {
				result = codeToString(excetpion.getMessage());
			}

			return result;

		} else if (excetpion instanceof ClientProtocolException) {
			return common_error_code[0];
		} else if (excetpion instanceof ConnectTimeoutException) {
			return common_error_code[3];
		} else if (excetpion instanceof FileNotFoundException) {
			return common_error_code[4];
		} else if (excetpion instanceof IOException) {

			// Reached only by IOExceptions not matched above; ClientProtocolException,
			// ConnectTimeoutException and FileNotFoundException are IOException subclasses, so
			// their branches must come first or they would get this message.
			return common_error_code[1];
		} else if (excetpion instanceof JSONException) {
			return common_error_code[2];
		} else if (excetpion instanceof XmlPullParserException) {
			return common_error_code[5];
		} else if (excetpion instanceof ClassNotFoundException) {
			return common_error_code[6];
		} 

		else {
			return default_error + excetpion.getMessage();
		}
	}

	private final String codeToString(String error_code) {

		int code = -1;
		try {
			// A non-numeric code such as "abc" returns the default text plus "abc" without
			// reaching the switch.
			code = Integer.parseInt(error_code);
		} catch (NumberFormatException e) {

			return default_error + error_code;
		}

		String errpr_str = null;
		// Codes 20001 to 20404 index server_error_code in listed order and 10001 to 10005 index
		// system_error_code; for example 20101 yields server_error_code[4].
		switch (code) {
		case 20001:
			errpr_str = server_error_code[0];
			break;
		case 20002:
			errpr_str = server_error_code[1];
			break;
		case 20003:
			errpr_str = server_error_code[2];
			break;
		case 20004:
			errpr_str = server_error_code[3];
			break;
		case 20101:
			errpr_str = server_error_code[4];
			break;

		case 20102:
			errpr_str = server_error_code[5];
			break;

		case 20103:
			errpr_str = server_error_code[6];
			break;

		case 20104:
			errpr_str = server_error_code[7];
			break;

		case 20105:
			errpr_str = server_error_code[8];
			break;
		case 20201:
			errpr_str = server_error_code[9];
			break;

		case 20202:
			errpr_str = server_error_code[10];
			break;

		case 20203:
			errpr_str = server_error_code[11];
			break;

		case 20301:
			errpr_str = server_error_code[12];
			break;

		case 20302:
			errpr_str = server_error_code[13];
			break;

		case 20303:
			errpr_str = server_error_code[14];
			break;
		case 20304:
			errpr_str = server_error_code[15];
			break;

		case 20401:
			errpr_str = server_error_code[16];
			break;

		case 20404:
			errpr_str = server_error_code[17];
			break;

		case 10001:
			errpr_str = system_error_code[0];
			break;
		case 10002:
			errpr_str = system_error_code[1];
			break;
		case 10003:
			errpr_str = system_error_code[2];
			break;
		case 10004:
			errpr_str = system_error_code[3];
			break;
		case 10005:
			errpr_str = system_error_code[4];
			break;

		default:
			// A numeric but unlisted code such as 99999 gives the default text followed by
			// "99999".
			errpr_str = default_error + error_code;
			break;
		}

		return errpr_str;

	}

}
