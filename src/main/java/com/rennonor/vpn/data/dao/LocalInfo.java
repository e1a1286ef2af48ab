/*
 * Holds the geo-IP lookup result for the device's public address as an outer object wrapping one
 * nested LocalInfoFromMain that carries every detail. Each nested field is spelled exactly as its
 * JSON key, including the underscore in country_code, so renaming a field breaks the match with
 * its key. All values stay text as received, and nothing here checks or converts them.
 */
package com.rennonor.vpn.data.dao;

/**
 * Geo-IP details of the device's public address.
 */
public class LocalInfo {
    /**
     * Null until set, so callers reading the nested details must handle a missing object.
     */
    private LocalInfoFromMain localInfoFromMain;

    public LocalInfoFromMain getLocalInfoFromMain() {
        return localInfoFromMain;
    }

    public void setLocalInfoFromMain(LocalInfoFromMain localInfoFromMain) {
        this.localInfoFromMain = localInfoFromMain;
    }

    /**
     * Field names follow the geo-IP JSON.
     */
    public static class LocalInfoFromMain {
        private String ip;
        private String country_code;
        private String city;
        private String country;
        private String region;
        /**
         * Coordinates are kept as strings; a caller needing numbers parses them itself and must
         * cope with empty or malformed text.
         */
        private String latitude;
        private String longitude;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
