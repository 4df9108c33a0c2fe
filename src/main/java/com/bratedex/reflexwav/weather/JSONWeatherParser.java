package com.bratedex.reflexwav.weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather server's answer, one JSON object such as
 * {"city":"Paris","temp":18.5,"max":22.0,"min":12.0,"cloud":1}. A missing or malformed field
 * throws JSONException and leaves the Weather as it was.
 */
public class JSONWeatherParser {

    // Current and today's forecast together
    public static void getPhtlWeather(String data, Weather weather) throws JSONException {
        JSONObject jObj = new JSONObject(data);
        float temp = getFloat("temp", jObj);
        float max = getFloat("max", jObj);
        float min = getFloat("min", jObj);
        int cloud = jObj.getInt("cloud");
        weather.temperature.setTemp(temp);
        weather.temperature.setMaxTemp(max);
        weather.temperature.setMinTemp(min);
        weather.setCloudCode(cloud);
    }

    // Current temperature and cloud code
    public static void getWeather(String data, Weather weather) throws JSONException {
        JSONObject jObj = new JSONObject(data);
        float temp = getFloat("temp", jObj);
        int cloud = jObj.getInt("cloud");
        weather.temperature.setTemp(temp);
        weather.setCloudCode(cloud);
    }

    // Today's maximum and minimum
    public static void getForecast(String data, Weather weather) throws JSONException {
        JSONObject jObj = new JSONObject(data);
        float max = getFloat("max", jObj);
        float min = getFloat("min", jObj);
        weather.temperature.setMaxTemp(max);
        weather.temperature.setMinTemp(min);
    }

    private static float getFloat(String tagName, JSONObject jObj) throws JSONException {
        return (float) jObj.getDouble(tagName);
    }
}
