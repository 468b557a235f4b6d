/*
 * Finds whether the device's public IP is flagged as anonymous. One request gets that IP from a
 * web service, and a second asks a lookup service about it. Both run on a single background
 * thread. Anonymity becomes true only when the reply is exactly "Y", and stays false until then,
 * or if either request fails. It is volatile so other threads see the write.
 */
package com.evvovan.bubblefall.ManageAds;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrafficQuality {
    public static volatile boolean Anonymity;

    public interface RequestComplete {
        void onRequestComplete();
    }

    public static void checkAnonymity() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String ipAddress = getIpAddress();
            Log.d("ipAddress: ", "" + ipAddress);
            if (ipAddress != null) {
                String lookupReply = checkAnonymity(ipAddress);
                Anonymity = Objects.equals(lookupReply, "Y");

                Log.d("Status: ", "" + lookupReply);
            }
        });
        executor.shutdown();
    }

    /**
     * Returns null when the request fails, which leaves Anonymity false.
     */
    public static String checkAnonymity(String ipAddress) {
        return httpRequest("https://blackbox.ipinfo.app/lookup/" + ipAddress);
    }

    // Gets the client IP address so it can be checked for anonymity.
    public static String getIpAddress() {
        return httpRequest("https://api.seeip.org/");
    }

    /**
     * Sends a GET and returns the whole body with line breaks removed, so "Y" followed by a
     * newline yields "Y". An error status makes getInputStream throw IOException, and null is
     * returned.
     */
    public static String httpRequest(String url) {
        HttpURLConnection con = null;
        try {
            URL myURL = new URL(url);
            con = (HttpURLConnection) myURL.openConnection();
            con.setRequestMethod("GET");

            // Sends the request; the status is only printed.
            int responseCode = con.getResponseCode();
            System.out.println("Response Code: " + responseCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder content = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }

            in.close();

            return content.toString();
        } catch (IOException ignored) {
        } finally {
            // Also reached on an error status or a failed read, and closes the stream with it.
            if (con != null) con.disconnect();
        }

        return null;
    }
}
