package com.torlano.torlano;

// This class contains enum-style response code Strings
public class ResponseCodes {
	
	public static String ERROR_AUTH = "ERROR_AUTH";
	/**
	 * The constant name differs from its value; the value is the server's text,
	 * "ERROR_EMAIL_ALREADY_IN_USE".
	 */
	public static String ERROR_EMAIL_ALREADY_EXISTS = "ERROR_EMAIL_ALREADY_IN_USE";

}
