/*
 * Holds a temperature unit letter and a wind-speed unit name, defaulting to "C" and the Kmh
 * constant.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

public class AppSettings {
    public String temperature = "C";
    /**
     * Enum toString gives the constant name "Kmh", which here matches getValue().
     */
    public String windSpeed = WindSpeed.Kmh.toString(); //Km/h

    public AppSettings(){

    }

    public AppSettings(String temperature, String windSpeed){
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
