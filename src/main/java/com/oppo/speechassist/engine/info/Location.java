package com.oppo.speechassist.engine.info;

/**
 * Where the user was when a result was recognised.
 */
public class Location {
    public String address;
    public String city;
    public String district;
    public String latitude;
    public String longitude;
    public String province;
    public String street;
}
