/*
 * Plain holder pairing a parameter name with its value.
 */
package com.selrivo.controll;

public class HttpParams {
	public String name;
	public String value;
	public HttpParams(String paramName, String paramValue){
		this.name = paramName;
		this.value = paramValue;
	}
}
