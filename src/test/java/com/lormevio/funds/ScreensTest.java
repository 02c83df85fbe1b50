/*
 * Runs one test per activity declared in the app manifest, creating each with Robolectric and
 * checking that it either shows content or finishes itself. The parameter list is read from the
 * manifest file at run time, so screens added there are covered without changes here. Screens that
 * need extras are started with the intent their callers build, looked up in CALLER_INTENTS by
 * class name; every other screen gets a bare intent naming its class.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.PaymentBasicInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

/** Each activity the manifest declares is created and shown with its layout. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws Exception {
        List<Object[]> all = new ArrayList<>();
        // The manifest is read with the plain DOM parser from a path relative to the directory the
        // tests run in; android:name is read by its literal prefixed name, which works because the
        // default factory is not namespace-aware.
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            String name = ((Element) activities.item(i)).getAttribute("android:name");
            // Names starting with a dot are relative to the package, so .PaymentDetailActivity
            // becomes com.lormevio.funds.PaymentDetailActivity.
            all.add(new Object[] {name.startsWith(".") ? "com.lormevio.funds" + name : name});
        }
        return all;
    }

    /** The screens that need what their callers put in the intent, built as the callers build it. */
    private static final Map<String, Function<Context, Intent>> CALLER_INTENTS = new HashMap<>();

    static {
        Gson gson = new Gson();
        // Each entry calls the caller's own starter, and payloads are parsed by Gson into the same
        // data types the callers pass.
        CALLER_INTENTS.put(AddAccountStepActivity.class.getName(), c -> AddAccountStepActivity.getIntent(c,
                gson.fromJson("{\"results\":{\"title\":\"西安公积金\",\"addressCode\":\"029\",\"businessType\":0,"
                        + "\"viewConfig\":[]}}", GjjLoginStepConfig.class), false, 0));
        CALLER_INTENTS.put(ForumDetailActivity.class.getName(), c -> ForumDetailActivity.getIntent(c, "1"));
        CALLER_INTENTS.put(LoanCalcActivity.class.getName(),
                c -> LoanCalcActivity.getStartIntent(c, LoanCalcActivity.UserCalcType.LoanCalc));
        CALLER_INTENTS.put(LoanDetailCallActivity.class.getName(), c -> {
            // This starter starts the activity itself instead of returning an intent, so the
            // intent is taken back from what the application was asked to start.
            LoanDetailCallActivity.startLoanDetailCallActivity(c, "1");
            return shadowOf((Application) c).getNextStartedActivity();
        });
        CALLER_INTENTS.put(PaymentDetailActivity.class.getName(), c -> PaymentDetailActivity.getStartIntent(c, "1"));
        CALLER_INTENTS.put(PaymentStep2Activity.class.getName(), c -> PaymentStep2Activity.getStartIntent(c,
                gson.fromJson("{\"isAFAvailable\":1,\"afMinNumber\":300,\"afMaxNumber\":3000,\"afAllowStartMonth\":[\"2026-12\"],"
                        + "\"isSIAvailable\":0,\"userInfo\":{\"paymentCityId\":\"1\",\"paymentCityName\":\"西安\","
                        + "\"paymentPeriodList\":[{\"duration\":3,\"serviceFee\":\"30\"}],\"ssPaymentPeriodList\":[]}}",
                        PaymentBasicInfoData.class)));
    }

    /**
     * The fully qualified activity class for this run, also used as the test's display name.
     */
    private final String name;

    public ScreensTest(String name) {
        this.name = name;
    }

    @Test
    public void isCreatedAndShowsItsLayout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Screens found in the map get their caller's intent, and all others an empty intent aimed
        // at the class.
        Intent intent = CALLER_INTENTS.containsKey(name)
                ? CALLER_INTENTS.get(name).apply(app) : new Intent().setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        // A screen that finishes itself during setup passes without needing content.
        assertTrue(name + " shows its layout", activity.isFinishing() || content.getChildCount() > 0);
    }
}
