/*
 * Plain holder for a location fix's area names, code and coordinates. Only state, province, city
 * and district have getters; aoiName, code, latitude and longitude can only be set here.
 */
package com.mmll.ddddee;

/** A location fix: state 1 is a fix, 0 none. */
public class CityInfo {
    /**
     * State is a boxed Integer, so an unset state is null rather than 0, and unboxing it then
     * throws NullPointerException.
     */
    private Integer state;
    private String province;
    private String city;
    private String district;
    private String aoiName;
    private String code;
    private double latitude;
    private double longitude;

    public Integer getState() { return state; }
    public void setState(Integer state) { this.state = state; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public void setCode(String code) { this.code = code; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
