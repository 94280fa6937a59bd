package com.tallalio.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.service.MediaService;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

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
        // Android's HttpURLConnection is OkHttp's: a cancelled AsyncTask's read ends in an
        // InterruptedIOException there, as it does here with this factory.
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // set by an earlier test of this JVM
        }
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

    /** Lays the list out tall enough to show every row, as scrolling to its end would. */
    public static void showAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        idle();
    }

    /** The first fragment of the given type on the screen. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        until(() -> activity.getSupportFragmentManager().getFragments() != null
                && activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Row number position of a list, laid out. */
    public static View row(RecyclerView list, int position) {
        showAll(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's menu and picks item number position, as a tap on it does. */
    public static void pickFromMenu(RecyclerView list, int row, int position) throws Exception {
        showAll(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        holder.itemView.findViewById(com.tallalio.audio.R.id._more).performClick();
        Field popup = holder.getClass().getDeclaredField("_popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(holder)).performItemClick(position);
        idle();
    }

    /** Song number n (from 1) of the stub server's catalogue. */
    public static SongModel song(int n) throws Exception {
        return new Gson().fromJson(StubServer.songs().get(n - 1), SongModel.class);
    }

    /** Downloads the song as the song screen does, and waits for its tagged file. */
    public static SongModel download(int n) throws Exception {
        SongModel song = song(n);
        final boolean[] done = {false};
        ApiRepository.getInstance().download(song, new Callback<File>() {
            @Override
            public void onSuccess(File file) {
                done[0] = true;
            }
        }, percent -> { });
        until(() -> done[0]);
        // Each file a second newer than the one before, as downloads made one after another.
        song.getFile().setLastModified(System.currentTimeMillis() + n * 1000L);
        return song;
    }

    /** A callback that fails the test on anything but success. */
    public static class Callback<T> implements ResponseCallback<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(Exception e) {
            throw new AssertionError(e);
        }

        @Override
        public void onError(ErrorResponse error) {
            throw new AssertionError("error " + error.code);
        }

        @Override
        public void onCallStarted(Call call) {
        }

        @Override
        public void onTaskStarted(AsyncTask task) {
        }
    }

    /** The views of the given type at and below root. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
