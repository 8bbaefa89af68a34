/*
 * Sends a GET or POST through HttpRequest and turns the response body into a result. If the body
 * is a JSON object with an error key, it is parsed into ErrorModel and thrown as
 * ErrorCodeException. Otherwise Gson parses the body into the requested type, or the body is
 * returned as a string when no type is given.
 */
package com.quadatec.supervod.httprequest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quadatec.supervod.bean.FilmAsset;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.error.ErrorCodeException;
import com.quadatec.supervod.error.ErrorModel;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核心下载流程：发送请求，服务器返回error时抛出ErrorCodeException，
 * 否则按传入的类型解析结果，类型为null时直接返回字符串
 */
public class DownloadStrategy {

	private HttpRequest request = null;
	private Gson gson = null;

	public DownloadStrategy() {

		if (request == null) {

			request = new HttpRequest();
		}
		gson = new Gson();
	}

	 
	 
	/**
	 * 核心下载流程
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param request_type
	 *            请求类型 Post/Get
	 * @param type
	 *            解析json字符串的目标类型，为null时直接返回字符串
	 * @return 解析后的结果
	 * @throws ErrorCodeException
	 *            服务返回error时抛出
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws ConnectTimeoutException
	 * @throws JSONException
	 */
	public Object download(String url, Map<String, Object> params,
			HttpRequestType request_type, Object type)
			throws ConnectTimeoutException, ClientProtocolException,
			IOException, ErrorCodeException, JSONException {

		StringBuilder result_builder = null;

		switch (request_type) {
		case Post:

			result_builder = request.post(params, url);
			break;
		case Get:

			result_builder = request.get(params, url);

			break;
		default:
			break;
		}
		Log.i("wanglin", url + "---" + result_builder.toString());
		if(params!=null&&params.containsKey("assetId")){
			Log.i("wanglin", "assetId---"+params.get("assetId"));
		}
		boolean hasError = false;
		try{
			JSONObject json = new JSONObject(result_builder.toString());
			
			// A body that is not a JSON object throws here and is caught, so it is treated as
			// having no error and goes on to normal parsing.
			hasError = json.has("error");
			
		}catch(Exception e){
			Log.i("wanglin", "error-------");
		}
		if (hasError) {

			JsonReader reader = new JsonReader(new StringReader(
					result_builder.toString()));
			// Lenient mode lets Gson accept JSON that does not strictly follow the standard, such
			// as unquoted names.
			reader.setLenient(true);
			ErrorModel error_model = gson.fromJson(reader,
					ErrorModel.class);

			throw new ErrorCodeException(error_model);
		}

		Object result = null;
		if (type != null) {
			// -1 means no template override, so the given type is used.
			int templateType=-1;
			// MediaAsset根据template字段决定解析成电影还是电视剧
			if(type instanceof MediaAsset){
				JSONObject json = new JSONObject(result_builder.toString());
				if(json.has("template")){
					templateType = json.optInt("template");
				}
			}
			JsonReader reader = new JsonReader(new StringReader(
					result_builder.toString()));
			reader.setLenient(true);
			// A template of 0 selects FilmAsset, and 1 or 2 selects TvAsset; for any other value,
			// or when type is not a MediaAsset instance, type is cast to a Gson Type, so the
			// caller must pass a Type in that case.
			if(templateType == 0){
				result = gson.fromJson(reader,
						FilmAsset.class);
			}else if(templateType == 1 || templateType == 2){
				result = gson.fromJson(reader,
						TvAsset.class);
			}else{
				
				result = gson.fromJson(reader,
						(Type) type);
			}
			
			
		} else {
			// With a null type the raw body text is returned unparsed.
			result = result_builder.toString();
		}

		

		return result;
	}

}
