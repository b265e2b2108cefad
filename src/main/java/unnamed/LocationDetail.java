/*
 * Plain holder for one resolved location: the address parts, location type, area and city codes,
 * and any location SDK error. Only locationType, adCode and cityCode have public setters. The
 * other setters are package-private, so code in other packages can read those fields but cannot
 * change them.
 */
package unnamed;

import com.amap.api.location.core.AMapLocException;

public class LocationDetail {
    private String address;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    /**
     * Location SDK error for this lookup; it stays null unless a setter in this package stores
     * one.
     */
    private AMapLocException exception;
    private String locationType;
    private String adCode;
    private String cityCode;

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public AMapLocException getException() {
        return exception;
    }

    void setException(AMapLocException exception) {
        this.exception = exception;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    void setStreet(String street) {
        this.street = street;
    }
}
