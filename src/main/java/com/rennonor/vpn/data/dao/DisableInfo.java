/*
 * Pairs a disable switch with a countries value kept as one unparsed String, which is null until
 * set; the two fields are independent.
 */
package com.rennonor.vpn.data.dao;

public class DisableInfo {
    private boolean disable;
    private String disableCountries;

    public String getDisableCountries() {
        return disableCountries;
    }

    public void setDisableCountries(String disableCountries) {
        this.disableCountries = disableCountries;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
