package com.tallalio.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tallalio.audio.service.MediaService;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Plays Android's part for the start and the tests: starts the stub servers, lets MediaPlayer
 * prepare any source, creates MediaService and answers bindService with its binder, hands the
 * intents passed to startService to its onStartCommand, and runs the main looper while background
 * work finishes. A new test is a new process: reset() forgets the app's singletons.
 */
public class Host {

    public static MediaService service;
    private static ServiceController<MediaService> controller;

    public static void start() throws Exception {
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MediaService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(new Intent()));
    }

    /** Runs the main looper and started services until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) return;
            // Robolectric lists bindService's intents here too; only startService's carry an action.
            if (service != null && intent.getAction() != null && MediaService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 0);
            }
        }
    }

    /** Ends the process: the service is destroyed and every singleton of the app forgotten. */
    public static void reset() throws Exception {
        if (controller != null) controller.destroy();
        controller = null;
        service = null;
        Object handler = field("generic.helper.GeneralExceptionHandler", "_instance").get(null);
        if (handler != null) Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) field("generic.helper.GeneralExceptionHandler", "_previousHandler").get(handler));
        for (String name : new String[]{"data.repository.ApiRepository", "data.repository.MediaRepository",
                "data.repository.PlaylistRepository", "service.helper.CallManager", "service.helper.MediaServiceConnector",
                "generic.helper.GeneralExceptionHandler", "generic.helper.LruCacheHelper", "receiver.HeadSetBroadcast"}) {
            field(name, "_instance").set(null, null);
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName("com.tallalio.audio." + className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The views below root, of the given type, that show the given text. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
