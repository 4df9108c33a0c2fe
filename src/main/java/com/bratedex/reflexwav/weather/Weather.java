package com.bratedex.reflexwav.weather;

import com.bratedex.reflexwav.ble.BluetoothCommandService;

import java.util.Locale;

/**
 * The weather at the phone's location as the weather server reports it: current, today's maximum
 * and minimum temperature in degrees Celsius, and the cloud code (the band's weather icon number).
 */
public class Weather {
    public Temperature temperature = new Temperature();
    private int cloudCode;

    public int getCloudCode() {
        return cloudCode;
    }

    public void setCloudCode(int cloudCode) {
        this.cloudCode = cloudCode;
    }

    /**
     * The band's weather command (SEND_WEATHER, 22): current temperature, cloud code in two
     * digits, maximum, minimum, temperatures rounded to whole degrees. For example 21.6, 2, 24.0
     * and -1.2 are sent as "22 22 02 24 -1".
     */
    public String getWeatherString() {
        return String.format(Locale.US, "%d %d %02d %d %d", BluetoothCommandService.SEND_WEATHER,
                Math.round(temperature.getTemp()), cloudCode,
                Math.round(temperature.getMaxTemp()), Math.round(temperature.getMinTemp()));
    }

    public static class Temperature {
        private float temp;
        private float minTemp;
        private float maxTemp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public float getMinTemp() {
            return minTemp;
        }

        public void setMinTemp(float minTemp) {
            this.minTemp = minTemp;
        }

        public float getMaxTemp() {
            return maxTemp;
        }

        public void setMaxTemp(float maxTemp) {
            this.maxTemp = maxTemp;
        }
    }
}
