/*
 * Records crashes so they can be reported later. build installs one instance as the process-wide
 * default uncaught-exception handler and remembers the handler it replaces. Each crash adds its
 * stack trace to a string set in the default SharedPreferences and is then passed on to that
 * previous handler. Later, sendErrors sends each kept trace through the Tracker as a fatal
 * exception hit and deletes the key. setContext swaps the Context used to reach those preferences.
 */
package com.tallalio.audio.generic.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Default handler for uncaught exceptions: it keeps each stack trace in the default
 * SharedPreferences and then lets the previous handler run. sendErrors later sends the kept traces
 * to the tracker as exception hits and forgets them.
 */
public class GeneralExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String ERRORS_KEY = "general_exception_handler_errors";

    private static GeneralExceptionHandler _instance;

    private Context _context;
    private final Tracker _tracker;
    private final Thread.UncaughtExceptionHandler _previousHandler;

    private GeneralExceptionHandler(Context context, Tracker tracker) {
        _context = context;
        _tracker = tracker;
        // Captured before build installs this instance, so it holds whatever handler was the
        // default until then.
        _previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static GeneralExceptionHandler build(Context context, GoogleAnalytics analytics, Tracker tracker) {
        // Calling build again replaces the static instance. The new instance then chains to the
        // old one, because the old one is the default at that moment.
        _instance = new GeneralExceptionHandler(context, tracker);
        Thread.setDefaultUncaughtExceptionHandler(_instance);
        return _instance;
    }

    public static GeneralExceptionHandler getInstance() {
        return _instance;
    }

    public void setContext(Context context) {
        _context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            // getStringSet's returned set must not be modified, hence the copy. Identical traces
            // collapse into one entry.
            Set<String> errors = new HashSet<>(getErrors());
            errors.add(trace.toString());
            // commit writes synchronously, so the trace is stored before control passes to the
            // previous handler.
            PreferenceManager.getDefaultSharedPreferences(_context).edit().putStringSet(ERRORS_KEY, errors).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (_previousHandler != null) _previousHandler.uncaughtException(thread, throwable);
    }

    public void sendErrors() {
        for (String error : getErrors()) {
            _tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(error)
                    .setFatal(true)
                    .build());
        }
        // Removing the key drops every kept trace at once, after the loop has sent them all.
        PreferenceManager.getDefaultSharedPreferences(_context).edit().remove(ERRORS_KEY).commit();
    }

    private Set<String> getErrors() {
        return PreferenceManager.getDefaultSharedPreferences(_context).getStringSet(ERRORS_KEY, new HashSet<String>());
    }
}
