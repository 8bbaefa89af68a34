/*
 * Holds a server error reply: its error code and message text.
 */
package com.quadatec.supervod.error;

public class ErrorModel {

	public String error;
	public String errorMsg;
}
