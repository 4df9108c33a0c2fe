package com.bratedex.reflexwav.weather;

import android.content.Context;

import com.bratedex.reflexwav.R;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the weather server (base URL: the string resource weather_base_url) for the weather at a
 * location given as "lat=..&lon=..". Each call blocks, so it runs off the main thread, and returns
 * the JSON text, or null when the server cannot be reached or answers with an error.
 */
public class WeatherHttpClient {
    private static final String TAG = "WeatherHttpClient";

    // Current weather and today's maximum and minimum in one answer
    public String getPhtlWeatherHttp(String query) {
        return getJson("report?" + query);
    }

    public String getWeatherData(String query) {
        return getJson("weather?" + query);
    }

    public String getWeatherForecast(String query) {
        return getJson("forecast?" + query);
    }

    private String getJson(String path) {
        // The app context that the application keeps for everything without its own
        Context context = CommonDataArea.getInstance().context;
        if (context == null) {
            Utility.writeLogMonitors(TAG, "No context to read the weather server address");
            return null;
        }
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            URL url = new URL(context.getString(R.string.weather_base_url) + path);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Utility.writeLogMonitors(TAG, "Weather server answered " + code + " to " + path);
                return null;
            }
            StringBuilder buffer = new StringBuilder();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null)
                buffer.append(line).append("\r\n");
            return buffer.toString();
        } catch (Exception e) {
            Utility.writeLogException(TAG, e);
            return null;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            if (con != null) con.disconnect();
        }
    }
}
