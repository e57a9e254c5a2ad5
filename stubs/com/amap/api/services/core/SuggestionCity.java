// Stand-in for AMap's SuggestionCity: another city where the searched keyword has places (a bound search, the only kind the app makes, suggests none).
package com.amap.api.services.core;

public class SuggestionCity {
    private String cityName;
    private String cityCode;
    private String adCode;

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
