/*
 * Selects whether DownloadStrategy sends the request as POST or GET.
 */
package com.quadatec.supervod.httprequest;

/**
 * 请求类型
 */
public enum HttpRequestType {
	Post, Get,
}
