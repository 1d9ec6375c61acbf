/*
 * Holds the latest known place in static fields shared across the process. The setters are
 * package-private, so only code in this package updates them, while the public getters let
 * IFlyXmlResultParser copy the values into each result. Every field is null, or zero for
 * updateTime, until it is set.
 */
package com.oppo.speechassist.engine.service.impl;

public class LocationInfo {
	private static String district;
	private static String city;
	private static String province;
	private static String street;
	private static String address;
	private static String longitude;
	private static String latitude;
	/**
	 * Read only through getUpdateTime; the result parser copies the place fields but not this one.
	 */
	private static long updateTime;
	public static String getCity() {
		return city;
	}
	static void setCity(String city) {
		LocationInfo.city = city;
	}
	public static String getDistrict() {
		return district;
	}
	static void setDistrict(String district) {
		LocationInfo.district = district;
	}
	public static String getProvince() {
		return province;
	}
	static void setProvince(String province) {
		LocationInfo.province = province;
	}
	public static String getStreet() {
		return street;
	}
	static void setStreet(String street) {
		LocationInfo.street = street;
	}
	public static String getAddress() {
		return address;
	}
	static void setAddress(String address) {
		LocationInfo.address = address;
	}
	public static String getLongitude() {
		return longitude;
	}
	static void setLongitude(String longitude) {
		LocationInfo.longitude = longitude;
	}
	public static String getLatitude() {
		return latitude;
	}
	static void setLatitude(String latitude) {
		LocationInfo.latitude = latitude;
	}
	public static long getUpdateTime() {
		return updateTime;
	}
	static void setUpdateTime(long updateTime) {
		LocationInfo.updateTime = updateTime;
	}
}
