/*
 * Tests GeoCode's reverse and forward lookups against a shadowed Geocoder and, for the web
 * fallback, a local HTTP server used as an HTTP proxy. GeoCode builds its own Geocoder, so
 * FakeGeocoder keeps its answer, failure flag and received queries in static fields, and setUp
 * resets them before each test. Callbacks are collected in mGot, a CopyOnWriteArrayList because
 * forward lookups can answer from another thread; waitFor idles the main looper until they arrive.
 * tearDown clears the proxy properties and stops the server so later tests connect directly.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeoCodeTest.FakeGeocoder.class)
public class GeoCodeTest {
    /** The host's Geocoder shadow keeps its answers per instance; GeoCode makes its own. */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * Replaced in setUp, filled by each test, and returned as is to GeoCode.
         */
        static List<Address> sAnswer = new ArrayList<>();
        static boolean sFail;
        static final List<String> sAsked = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // The query is recorded as Java prints the doubles, so longitude 127 appears as
            // "127.0".
            sAsked.add(lat + "," + lng);
            if (sFail) throw new IOException("down");
            return sAnswer;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            sAsked.add(name);
            if (sFail) throw new IOException("down");
            return sAnswer;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mGot = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private String mBody;

    @Before
    public void setUp() {
        FakeGeocoder.sAnswer = new ArrayList<>();
        FakeGeocoder.sFail = false;
        FakeGeocoder.sAsked.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (mServer != null) mServer.stop(0);
    }

    private static Address address(double lat, double lng) {
        Address a = new Address(Locale.KOREA);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setLocality("Seoul");
        return a;
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 s, stopping early once count callbacks have arrived. It
     * never fails by itself; callers assert afterwards.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 200 && mGot.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void addressFromLocationComesFromTheGeocoder() {
        FakeGeocoder.sAnswer.add(address(37.5, 127.0));
        // The assertions right after the call pass without waiting, so in this setup both the
        // query and the callback happen before the call returns.
        GeoCode.getAddressFromLocation(mContext, 7, 37.5, 127.0, (code, a) -> mGot.add(code + ":" + a.getLocality()));
        assertEquals(List.of("37.5,127.0"), FakeGeocoder.sAsked);
        assertEquals(List.of("7:Seoul"), mGot);
    }

    @Test
    public void outOfRangeEmptyOrFailedLookupsGiveNoCallback() {
        GeoCode.OnGetAddressFromLocationListener l = (code, a) -> mGot.add("called");
        // Latitude 90.5 and longitude -180.5 lie outside ±90 and ±180, so nothing is asked. The
        // boundary point -90,180 is asked but gets an empty answer, and the failing lookup also
        // gives no callback, which makes two queries and no callbacks.
        GeoCode.getAddressFromLocation(mContext, 1, 90.5, 0, l);
        GeoCode.getAddressFromLocation(mContext, 1, 0, -180.5, l);
        assertTrue(FakeGeocoder.sAsked.isEmpty());
        GeoCode.getAddressFromLocation(mContext, 1, -90, 180, l);
        FakeGeocoder.sFail = true;
        FakeGeocoder.sAnswer.add(address(1, 2));
        GeoCode.getAddressFromLocation(mContext, 1, 10, 20, l);
        assertEquals(2, FakeGeocoder.sAsked.size());
        assertTrue(mGot.isEmpty());
    }

    @Test
    public void locationFromAddressUsesTheGeocoderFirst() throws Exception {
        FakeGeocoder.sAnswer.add(address(35.1, 129.0));
        GeoCode.getLocationFromAddress(mContext, "Busan", (lat, lng) -> mGot.add(lat + "," + lng));
        waitFor(1);
        assertEquals(List.of("35.1,129.0"), mGot);
    }

    private void startServer() throws IOException {
        // Port 0 lets the system pick a free port on loopback.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request's URI is recorded, and the body is read from mBody at request time, so the
        // test can change it between lookups.
        mServer.createContext("/", ex -> {
            mRequests.add(ex.getRequestURI().toString());
            byte[] out = mBody.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        // With these properties, plain-http connections go through the local server, which then
        // receives the full absolute URL. That is why the request check below starts with the host
        // name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    @Test
    public void aFailingGeocoderFallsBackToTheWebLookup() throws Exception {
        startServer();
        // There are two results, and only the first one's location is expected to be reported.
        mBody = "{\"results\":[{\"geometry\":{\"location\":{\"lat\":37.56,\"lng\":126.97}}},"
                + "{\"geometry\":{\"location\":{\"lat\":1,\"lng\":2}}}]}";
        FakeGeocoder.sFail = true;
        GeoCode.getLocationFromAddress(mContext, "Seoul City", (lat, lng) -> mGot.add(lat + "," + lng));
        waitFor(1);
        assertEquals(List.of("37.56,126.97"), mGot);
        assertEquals(1, mRequests.size());
        // The address is form-encoded, so the space in "Seoul City" becomes '+'.
        assertTrue(mRequests.get(0), mRequests.get(0).startsWith(
                "http://maps.google.com/maps/api/geocode/json?address=Seoul+City&"));

        // no result: no callback
        mBody = "{\"results\":[]}";
        // This overload takes no Context, and the request count reaching 2 shows it still queries
        // the web service.
        GeoCode.getLocationFromAddress("Nowhere", (lat, lng) -> mGot.add("called"));
        // Waits for the request, then 300 ms more and a looper idle, so that a late callback would
        // land before checking that mGot stayed at 1.
        for (int i = 0; i < 200 && mRequests.size() < 2; i++) Thread.sleep(25);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mRequests.size());
        assertEquals(1, mGot.size());
    }
}
