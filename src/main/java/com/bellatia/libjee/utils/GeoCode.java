/*
 * Translates between coordinates and addresses. Reverse lookup runs Geocoder on the calling thread
 * and reports the first match. Forward lookup runs Geocoder on a new thread, and when that throws
 * IOException it retries through a web geocoding service via BDHttp, reading the first result's
 * location from the JSON reply. A listener hears back only when a result is found; range errors,
 * empty results and I/O or JSON failures end without a callback.
 */
package com.bellatia.libjee.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCode {

    private static final String TAG = "GeoCode";

    public interface OnGetAddressFromLocationListener {
        void onGetAddressFromLocation(int requestCode, Address address);
    }

    /**
     * Blocks the calling thread for the Geocoder call, so the listener runs before this method
     * returns. Coordinates outside ±90 latitude or ±180 longitude return at once without a
     * callback.
     */
    public static void getAddressFromLocation(final Context context, final int requestCode, final double lat, final double lng, final Locale locale, final OnGetAddressFromLocationListener listener) {
        BDLog.i(TAG, "getAddressFromLocation() called: " + lat + ", " + lng);
        if (lat < -90  || lat > 90 || lng < -180 || lng > 180)
            return;

        List<Address> list = null;
        Geocoder geocoder = new Geocoder(context, locale);

        try {
            list = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (list != null && list.size() > 0 && listener != null) {
            Address address = list.get(0);
            listener.onGetAddressFromLocation(requestCode, address);
        }
    }
    /**
     * Same lookup, with the returned address text in the default locale.
     */
    public static void getAddressFromLocation(Context context, int requestCode, double lat, double lng, OnGetAddressFromLocationListener listener) {
        getAddressFromLocation(context, requestCode, lat, lng, Locale.getDefault(), listener);
    }

    public interface OnGetLocationFromAddressListener {
        void onGetLocationFromAddress(double lat, double lng);
    }

    /**
     * Geocoder 로 찾지 못하고 IOException 이 나면 웹 geocode API 로 다시 찾는다.
     */
    public static void getLocationFromAddress(final Context context, final String addressString, final OnGetLocationFromAddressListener listener) {

        // Geocoder results reach the listener on this new thread, not on the caller's thread.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    List<Address> addressList = null;
                    Geocoder coder = new Geocoder(context, Locale.getDefault());

                    addressList = coder.getFromLocationName(addressString, 1);

                    if (addressList != null && addressList.size() > 0) {

                        Address address = addressList.get(0);
                        BDLog.i(TAG, "getLocationFromAddress: " + address);

                        double lat = address.getLatitude();
                        double lng = address.getLongitude();
                        if (listener != null) {
                            listener.onGetLocationFromAddress(lat, lng);
                        }
                    }

                } catch (IOException ex) {
                    // Falls back to the web service with the raw address string; a result found
                    // there goes to the same listener.
                    getLocationFromAddress(addressString, listener);
                }
            }
        });
        thread.start();
    }

    /**
     * Encodes the address as UTF-8 for the query string, and keeps the raw text if encoding fails.
     */
    public static void getLocationFromAddress(String addressString, final OnGetLocationFromAddressListener listener) {
        String encodedAddr;
        try {
            encodedAddr = URLEncoder.encode(addressString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedAddr = addressString;
        }
        String url = "http://maps.google.com/maps/api/geocode/json?address=" + encodedAddr +"&ka&sensor=false";
        BDLog.i(TAG, "getLocationFromAddress: " + url);
        new BDHttp().get(url, null, new BDHttp.OnHttpMethodListener() {
            @Override
            public void onHttpMethodResult(BDHttp.HttpNotifyCode code, int requestCode, String response) {
                if (response == null) {
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(response);
                    // Reads results[0].geometry.location; an empty or missing results array throws
                    // JSONException, which is caught, so no callback follows.
                    double lon = ((JSONArray)json.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location")
                            .getDouble("lng");
                    double lat = ((JSONArray)json.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location")
                            .getDouble("lat");

                    if (listener != null) {
                        listener.onGetLocationFromAddress(lat, lon);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Plain mutable holder for a latitude and longitude pair.
     */
    public static class LatLng {
        public double latitude;
        public double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

}
