/*
 * Exception carrying either a raw error code string or a parsed ErrorModel.
 */
package com.quadatec.supervod.error;

/**
 * 公共错误码异常
 */
public class ErrorCodeException extends Exception {

	public ErrorModel model;

	public ErrorCodeException(String errorInfo) {
		super(errorInfo);
	}

	public ErrorCodeException(ErrorModel model) {
		super(model.error);
		this.model = model;
	}

}
