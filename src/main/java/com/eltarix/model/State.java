/*
 * A holder for one zone: code, name, zoneId and countryId, all Strings and all null until set. The
 * ids are kept as text, so comparing them means string equality, not numeric equality.
 */
package com.eltarix.model;

/**
 * One zone of a country, as listed in the shop's "zones".
 */
public class State {

    private String code;
    private String name;
    private String zoneId;
    private String countryId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
