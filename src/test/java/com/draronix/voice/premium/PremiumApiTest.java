/*
 * Exercises the HTTP calls of PremiumApi, obtained from TtsApi, against a Recorder that each
 * test's setUp starts and that points the app's premium URL at itself. Each call's callback runs
 * off the test thread and pushes its arguments into mResults, which result() polls for. The test
 * then reads what the Recorder captured (method, path, content type, device header and form body).
 * This checks both what was sent and how the reply's status header, HTTP status and body were
 * read. Tests change the Recorder's code, httpStatus and body between calls to vary the reply.
 */
package com.draronix.voice.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.bellatia.libjee.core.PremiumApi;
import com.bellatia.libjee.utils.BDSystem;
import com.bellatia.libjee.utils.Device;
import com.draronix.voice.core.TtsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** PremiumApi's calls through BDHttp: what each sends, and how it reads the answer. */
@RunWith(RobolectricTestRunner.class)
public class PremiumApiTest {
    /**
     * Callbacks arrive on HTTP threads, so their arguments cross to the test thread through this
     * bounded queue; add throws if more than four wait unread.
     */
    private final BlockingQueue<Object[]> mResults = new ArrayBlockingQueue<>(4);
    private Context mContext;
    private PremiumSupport.Recorder mRecorder;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The Recorder answers every request with status header 40000 until a test changes its
        // code.
        mRecorder = new PremiumSupport.Recorder(40000);
    }

    @After
    public void tearDown() {
        mRecorder.stop();
    }

    private PremiumApi api() {
        return TtsApi.instance(mContext);
    }

    private Object[] result() throws InterruptedException {
        // Waits up to ten seconds for the next callback and fails the test instead of returning
        // null.
        Object[] result = mResults.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    private Map<String, String> lastForm(String method, String name) {
        // Checks only the most recent request, and parses its body as a URL-encoded form.
        PremiumSupport.Recorder.Request r = mRecorder.requests.get(mRecorder.requests.size() - 1);
        assertEquals(method, r.method);
        assertEquals("/app/api/voice/" + name, r.path);
        return PremiumSupport.parseForm(r.body);
    }

    @Test
    public void verifyPaidUserSendsDeviceFieldsAndReadsStatusHeaderAndBody() throws Exception {
        mRecorder.body = "{\"purchaseState\":2}";
        // The callback gets the header value as its code, false for verified, and the
        // purchaseState read from the JSON body.
        api().verifyPaidUser((code, verified, state) -> mResults.add(new Object[]{code, verified, state}));

        Object[] result = result();
        assertEquals(40000, result[0]);
        assertEquals(false, result[1]);
        assertEquals(2, result[2]);
        assertTrue(mRecorder.requests.get(0).contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> form = lastForm("POST", "verifyPaidUser.php");
        assertEquals(Device.getDeviceId(mContext), form.get("deviceId"));
        // The device id travels twice, as a form field and as the x-voice-devId header.
        assertEquals(Device.getDeviceId(mContext), mRecorder.requests.get(0).devId);
        assertEquals(Build.MODEL, form.get("devModel"));
        assertEquals(BDSystem.getVersion(mContext), form.get("appver"));
        assertTrue(form.keySet().containsAll(java.util.Arrays.asList("requestTime", "lang", "country")));
    }

    @Test
    public void verifyPromoCodeEncodesUtf8AndReadsCampaign() throws Exception {
        mRecorder.code = 40001;
        mRecorder.body = "{\"campaignName\":\"봄\",\"promoMsg\":\"used\"}";
        // The promo code holds non-ASCII characters, a space, an ampersand and an equals sign;
        // getting it back whole from the form shows each character was encoded.
        api().verifyPromoCode("코드 1&x=2", (code, valid, campaign, msg) -> mResults.add(new Object[]{code, valid, campaign, msg}));
        Object[] result = result();
        assertEquals(40001, result[0]);
        assertEquals(false, result[1]);
        assertEquals("봄", result[2]);
        assertEquals("used", result[3]);
        assertEquals("코드 1&x=2", lastForm("POST", "verifyPromoCode.php").get("promoCode"));

        // Without the status header the HTTP status counts; a body that is no JSON leaves the fields empty.
        mRecorder.code = 0;
        mRecorder.httpStatus = 503;
        mRecorder.body = "busy";
        api().verifyPromoCode("A", (code, valid, campaign, msg) -> mResults.add(new Object[]{code, valid, campaign, msg}));
        result = result();
        assertEquals(503, result[0]);
        assertEquals("", result[2]);
        assertEquals("", result[3]);
    }

    @Test
    public void addPaidUserSendsOrderFieldsOnlyWithAToken() throws Exception {
        // The first call has no device id and the second no purchase token. Only the second
        // reaches the server, and without a token neither orderNo nor purchaseToken is sent,
        // although an order number is given.
        api().addPaidUser(null, "GPA.1", null, "subs", 5L, 0, code -> mResults.add(new Object[]{code}));
        api().addPaidUser("dev-1", "GPA.1", null, "promo_x", 5L, 3, code -> mResults.add(new Object[]{code}));
        assertEquals(40000, result()[0]);
        assertEquals(1, mRecorder.requests.size());
        Map<String, String> form = lastForm("POST", "addPaidUser.php");
        assertFalse(form.containsKey("orderNo"));
        assertFalse(form.containsKey("purchaseToken"));
        assertEquals("dev-1", form.get("deviceId"));
        assertEquals("promo_x", form.get("purchaseType"));
        // Numeric arguments arrive as decimal strings, and the store field reads "google".
        assertEquals("3", form.get("purchaseState"));
        assertEquals("google", form.get("appstore"));

        // updatePaidUser, given a token, sends it along with the new state.
        api().updatePaidUser("dev-1", "token-1", 1, code -> mResults.add(new Object[]{code}));
        assertEquals(40000, result()[0]);
        form = lastForm("POST", "updatePaidUser.php");
        assertEquals("token-1", form.get("purchaseToken"));
        assertEquals("1", form.get("purchaseState"));
    }

    @Test
    public void getPurchaseCountPassesTheBodyOrNullWithoutAServer() throws Exception {
        mRecorder.body = "17";
        // The callback receives the raw body text, not a parsed number.
        api().getPurchaseCount(count -> mResults.add(new Object[]{count}));
        assertEquals("17", result()[0]);
        lastForm("GET", "getPurchaseCount.php");

        // With the server stopped the connection fails and the callback gets null instead of a
        // body.
        mRecorder.stop();
        api().getPurchaseCount(count -> mResults.add(new Object[]{count}));
        assertNull(result()[0]);
    }

    @Test
    public void uploadFailsWithoutTheFileOrOnAServerError() throws Exception {
        // A missing local file fails the upload without any request being made.
        api().uploadFile(new File(mContext.getFilesDir(), "missing.txt").getPath(), "a.txt", ok -> mResults.add(new Object[]{ok}));
        assertEquals(false, result()[0]);
        assertTrue(mRecorder.requests.isEmpty());

        File file = new File(mContext.getFilesDir(), "log.txt");
        java.nio.file.Files.write(file.toPath(), "line\n".getBytes());
        mRecorder.httpStatus = 500;
        api().uploadFile(file.getPath(), "a.txt", ok -> mResults.add(new Object[]{ok}));
        assertEquals(false, result()[0]);
        // The upload is multipart. The part is named by the second argument, typed as
        // octet-stream, and holds the file bytes followed by CRLF and a boundary line.
        assertTrue(mRecorder.requests.get(0).contentType.startsWith("multipart/form-data; boundary="));
        assertTrue(mRecorder.requests.get(0).body.contains("filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nline\n\r\n--"));
    }
}
