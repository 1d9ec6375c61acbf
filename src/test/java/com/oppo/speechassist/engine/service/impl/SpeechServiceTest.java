package com.oppo.speechassist.engine.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.iflytek.business.speech.Microphone;
import com.oppo.speechassist.engine.info.EngineType;
import com.oppo.speechassist.engine.info.EngineTypeSet;
import com.oppo.speechassist.engine.info.ModuleType;
import com.oppo.speechassist.engine.info.RecognizeResult;
import com.oppo.speechassist.engine.info.ResultInfo;
import com.oppo.speechassist.engine.service.IAwaitingWakeListener;
import com.oppo.speechassist.engine.service.INLPTextListener;
import com.oppo.speechassist.engine.service.ISpeechBinderInfo;
import com.oppo.speechassist.engine.service.ISpeechRecognizeListener;
import com.oppo.speechassist.engine.service.ISpeechService;
import com.oppo.speechassist.engine.service.ISpeechServiceBinder;
import com.oppo.speechassist.engine.service.ISpeechServiceBinderListener;
import com.oppo.speechassist.engine.service.ISpeechSynthesizerListener;

import hoststubs.ShadowReverseGeocoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The speech service's jobs, through the binders a client gets from the service that the manifest
 * registers for the action "com.oppo.speechassist.speechservice".
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<? extends Service> controller;
    private ISpeechService service;
    /** What the callbacks reported, in order. */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<RecognizeResult> results = new CopyOnWriteArrayList<RecognizeResult>();

    @Before
    public void bindService() throws Exception {
        Intent intent = new Intent("com.oppo.speechassist.speechservice").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        controller = build(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
        service = ISpeechService.Stub.asInterface(controller.get().onBind(intent));
    }

    private static <T extends Service> ServiceController<T> build(Class<T> type, Intent intent) {
        return Robolectric.buildService(type, intent);
    }

    @After
    public void destroyService() {
        controller.destroy();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A client that binds and waits for the engine, recording its arbitration callbacks. */
    private ISpeechServiceBinder client(final String name, final int level, final boolean isTransient) throws Exception {
        ISpeechServiceBinder binder = service.generateSpeechServiceBinder(new ISpeechBinderInfo.Stub() {
            public int getLevel() {
                return level;
            }

            public String getName() {
                return name;
            }

            public boolean isTransient() {
                return isTransient;
            }

            public EngineTypeSet initType() {
                return EngineTypeSet.of(EngineType.SIMPLE);
            }
        });
        binder.bindHandler(new ISpeechServiceBinderListener.Stub() {
            public void onSuccess() {
                events.add(name + " success");
            }

            public void onLoss(boolean temporary) {
                events.add(name + " loss");
            }

            public void onFree() {
                events.add(name + " free");
            }

            public void onError(int which) {
                events.add(name + " error");
            }
        });
        await(() -> events.contains(name + " success"));
        return binder;
    }

    private final ISpeechRecognizeListener recognizeListener = new ISpeechRecognizeListener.Stub() {
        public void onError(int error) {
            events.add("error " + error);
        }

        public void onStopSpeech() {
            events.add("stop speech");
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onResults(RecognizeResult result) {
            results.add(result);
        }

        public void onVolumeChanged(int volume) {
        }

        public void onStartSpeech() {
            events.add("start speech");
        }
    };

    private RecognizeResult recognize(ISpeechServiceBinder binder, Intent request, String words) throws Exception {
        events.clear();
        results.clear();
        binder.startRecognize(request, recognizeListener);
        await(() -> events.contains("start speech"));
        assertTrue(Microphone.say(words));
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void recognitionGivesTheClientAResult() throws Exception {
        ISpeechServiceBinder binder = client("client", 1, false);

        RecognizeResult result = recognize(binder, new Intent().putExtra("engine_type", 2), "who wrote hamlet");

        assertTrue(events.contains("stop speech"));
        assertEquals(ModuleType.OTHER, result.getType());
        assertEquals("who wrote hamlet", result.getRawText());
        assertEquals(3, result.getAction().size());
        assertEquals("who wrote hamlet", ((ResultInfo) result.getExtras()[0]).getString("question"));
        assertEquals(1, binder.isIdle());
    }

    @Test
    public void firstBindPutsLauncherAppsIntoTheGrammar() throws Exception {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.notes";
        launcher.activityInfo.name = "org.example.notes.Main";
        launcher.activityInfo.nonLocalizedLabel = "Sky Notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        ISpeechServiceBinder binder = client("client", 1, false);
        await(() -> app.getSharedPreferences("com.oppo.speechassist.service", 0).getInt("dic_update_state", 0) == 3);
        Intent appScene = new Intent().putExtra("engine_type", 1).putExtra("scene_type", 1);

        RecognizeResult result = recognize(binder, appScene, "please open sky notes");
        RecognizeResult fromAsset = recognize(binder, appScene, "start the calculator");

        assertEquals(ModuleType.APP, result.getType());
        assertEquals("Sky Notes", ((ResultInfo) result.getExtras()[0]).getString("name"));
        assertEquals("Calculator", ((ResultInfo) fromAsset.getExtras()[0]).getString("name"));
    }

    @Test
    public void wakePhraseOfTheCameraSceneGivesShot() throws Exception {
        ISpeechServiceBinder binder = client("camera", 1, false);
        binder.startAwaitingWakedWithScene(new IAwaitingWakeListener.Stub() {
            public boolean onError(int error) {
                return false;
            }

            public boolean onStartAwaitingWaked() {
                events.add("awaiting");
                return false;
            }

            public boolean onStopAwaitingWaked() {
                return false;
            }

            public boolean onWakedSucess(RecognizeResult result) {
                results.add(result);
                return false;
            }
        }, 9);
        await(() -> events.contains("awaiting"));
        assertEquals(1, binder.isAwaitingWake());

        Microphone.say("hello");
        Microphone.say("cheese");
        await(() -> !results.isEmpty());

        assertEquals(1, results.size());
        assertEquals("shot", results.get(0).getAction().get(1));
    }

    @Test
    public void textToSpeechRunsToCompletion() throws Exception {
        ISpeechServiceBinder binder = client("client", 1, false);

        binder.startSpeak("call Tom", new ISpeechSynthesizerListener.Stub() {
            public boolean onStartSynthesize() {
                events.add("start");
                return false;
            }

            public boolean onInterrupted() {
                events.add("interrupted");
                return false;
            }

            public boolean onCompletedSynthesize() {
                events.add("completed");
                return false;
            }
        }, null);
        assertEquals(1, binder.isSpeaking());
        await(() -> events.contains("completed"));

        assertTrue(events.indexOf("start") < events.indexOf("completed"));
        assertEquals(0, binder.isSpeaking());
    }

    @Test
    public void nlpTextQueryGivesAResult() throws Exception {
        ISpeechServiceBinder binder = client("client", 1, false);

        binder.sendNLPText("how high is the tower", new INLPTextListener.Stub() {
            public void onStart() {
                events.add("start");
            }

            public void onCancel() {
            }

            public void onResults(RecognizeResult result) {
                results.add(result);
            }

            public void onError(int error) {
            }
        });
        await(() -> !results.isEmpty());

        assertTrue(events.contains("start"));
        assertEquals(ModuleType.OTHER, results.get(0).getType());
        assertEquals("how high is the tower", ((ResultInfo) results.get(0).getExtras()[0]).getString("question"));
    }

    @Test
    public void locationFillsLocationInfoAndTellsTheCity() throws Exception {
        Location here = new Location("network");
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("network", here);
        Address address = new Address(Locale.US);
        address.setLatitude(48.858);
        address.setLongitude(2.294);
        address.setAddressLine(0, "5 Avenue Anatole France, Paris");
        address.setLocality("Paris");
        address.setThoroughfare("Avenue Anatole France");
        ShadowReverseGeocoder.addAddress(address);
        final List<String> cities = new CopyOnWriteArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cities.add(intent.getStringExtra("current_city"));
            }
        }, new IntentFilter("locate_success"));
        ISpeechServiceBinder binder = client("client", 1, false);

        binder.location();
        await(() -> !cities.isEmpty() && app.getSharedPreferences("Location", 0).contains("City"));

        assertEquals("Paris", cities.get(0));
        assertEquals("48.8584", LocationInfo.getLatitude());
        assertEquals("Avenue Anatole France", LocationInfo.getStreet());
        assertEquals("Paris", app.getSharedPreferences("Location", 0).getString("City", null));
    }

    @Test
    public void transientClientTakesTheEngineAndGivesItBack() throws Exception {
        ISpeechServiceBinder first = client("first", 1, false);
        ISpeechServiceBinder second = client("second", 0, true);

        assertTrue(events.contains("first loss"));
        assertEquals(-1, first.isIdle());
        assertEquals(1, second.isIdle());

        second.unBindHandler();
        await(() -> events.contains("first free"));
        assertTrue(first.isBound());
    }

    @Test
    public void roleVoiceBroadcastIsStored() {
        app.sendBroadcast(new Intent("com.oppo.speechassist.settings.role_voice").putExtra("role_voice", 24));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(app).getInt("role_voice", 0));
        assertEquals(24, ServiceConfig.ROLE_VOICE);
    }
}
