/*
 * Plain holder for one place in a location result: address parts, postcodes, area code,
 * area-of-interest and point-of-interest names and type, and a phone number. Only the country,
 * postcodeExtra and district setters are public. From setPostcode on, the setters are
 * package-private, so code in other packages can read those fields but cannot set them.
 */
package unnamed;

public class LocationEntry {
    private String country;
    private String postcodeExtra;
    private String district;
    private String postcode;
    private String city;
    /**
     * Area-of-interest name for the place, kept alongside the point-of-interest name and type
     * below.
     */
    private String aoiName;
    private String adCode;
    private String street;
    private String streetNumber;
    private String poiName;
    private String poiType;
    private String address;
    private String phone;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostcodeExtra() {
        return postcodeExtra;
    }

    public void setPostcodeExtra(String postcodeExtra) {
        this.postcodeExtra = postcodeExtra;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * Package-private, like all the setters after it.
     */
    void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public String getAoiName() {
        return aoiName;
    }

    void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAdCode() {
        return adCode;
    }

    void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getStreet() {
        return street;
    }

    void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getPoiName() {
        return poiName;
    }

    void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiType() {
        return poiType;
    }

    void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    void setPhone(String phone) {
        this.phone = phone;
    }
}
