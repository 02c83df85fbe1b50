/*
 * Robolectric tests of the network layer that the other tests depend on. Config is expected to
 * rebuild its URLs from the SP_DOMAIN preference. LormevioEncrypt should round-trip text and give
 * an empty string for input it cannot decrypt. OkhttpUtils.postRequest should hand a RequestMsg to
 * its callback on the main thread. Wait.until keeps idling the main looper until that callback has
 * recorded an answer.
 */
package com.lormevio.nets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lormevio.data.RequestMsg;
import com.lormevio.funds.TestFund;
import com.lormevio.funds.Wait;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules of the net layer that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void configRereadsTheDomainSettingAndBuildsUrlsFromIt() {
        Config config = Config.getInstanceConfig(app);
        Utility.setSpData(app, "SP_DOMAIN", "http://127.0.0.1:9");
        config.reloadConfig();
        assertEquals("http://127.0.0.1:9", Config.DOMAIN);
        assertEquals("http://127.0.0.1:9/gjj/start.go", config.getURL_START());

        // An empty setting is not expected to become the domain; the test only requires some other
        // domain, still used as the URL prefix.
        Utility.setSpData(app, "SP_DOMAIN", "");
        config.reloadConfig();
        assertNotEquals("http://127.0.0.1:9", Config.DOMAIN);
        assertTrue(config.getURL_START().startsWith(Config.DOMAIN));
    }

    @Test
    public void encryptionRoundTripsAndRejectsGarbage() {
        // The plain text mixes JSON quotes with non-ASCII characters, so the round trip also
        // covers character encoding.
        String plain = "{\"caccount\":\"6101234\",\"pwd\":\"密码123\"}";
        String sealed = LormevioEncrypt.encryptStr(plain);
        assertNotEquals(plain, sealed);
        assertEquals(plain, LormevioEncrypt.dencryptStr(sealed));
        // Input that is not cipher text is expected to give an empty string, not an exception.
        assertEquals("", LormevioEncrypt.dencryptStr("not a cipher text"));
    }

    @Test
    public void postRequestHandsTheParsedAnswerBackOnTheMainThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RequestMsg> answers = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        FormEncodingBuilder form = new FormEncodingBuilder().add("releaseVersion", "2.0.0");
        // The callback records the message and whether it ran on the main looper; Wait.until below
        // keeps idling that looper so a callback posted to it can run.
        OkhttpUtils.postRequest(activity, Config.getInstanceConfig(app).getURL_START(), form, msg -> {
            answers.add(msg);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        Wait.until(() -> !answers.isEmpty());

        RequestMsg msg = answers.get(0);
        // Code 1 marks a successful answer; the parsed JSON body is read back through getResult().
        assertEquals(1, msg.getCode());
        assertTrue(onMain.get(0));
        assertEquals("2.0.0", msg.getResult().optJSONObject("results").optJSONObject("app").optString("appversion"));
        // the stand-in saw the form fields that the app posted (sent gzip-compressed)
        assertEquals("2.0.0", TestFund.backend.last.get("/gjj/start.go").get("releaseVersion"));
    }

    @Test
    public void aBrokenAnswerComesBackAsANetworkError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RequestMsg> answers = new ArrayList<>();
        // An unknown path with a null form is expected to come back as code -1 with no result, so
        // callers can test the code alone.
        OkhttpUtils.postRequest(activity, Config.DOMAIN + "/no/such/path.go", null, answers::add);
        Wait.until(() -> !answers.isEmpty());

        assertEquals(-1, answers.get(0).getCode());
        assertEquals(null, answers.get(0).getResult());
    }
}
