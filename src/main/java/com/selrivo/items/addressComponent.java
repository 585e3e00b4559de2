/*
 * Holds four public address strings, each defaulting to empty.
 */
package com.selrivo.items;

public class addressComponent {
	public String street = "";
	public String district = "";
	public String city = "";
	public String province = "";
}
