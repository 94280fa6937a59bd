/*
 * Shows a server-sent notice. Check sends the device language and app version to
 * ApiRepository.check and, on success, hands any message to show. show builds an AlertDialog whose
 * OK button dismisses it and, when the message carries a non-empty redirect link, opens that link
 * through Utils.browse. Errors, failures and the start hooks do nothing, so a missing answer stays
 * silent.
 */
package com.tallalio.audio.generic.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.tallalio.audio.R;
import com.tallalio.audio.data.model.CheckModel;
import com.tallalio.audio.data.model.MessageModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;

import okhttp3.Call;

/**
 * Asks the server whether it has a message for this language and version, and shows it in a
 * dialog; no message, or no answer, shows nothing.
 */
public class MessageHelper {

    public static void Check(final Activity activity) {
        // The callback keeps the activity and uses it once the answer arrives, so the dialog is
        // built on the activity that started the check.
        ApiRepository.getInstance().check(
                Utils.getCountryBasedLanguage(activity),
                String.valueOf(Utils.version(activity)),
                new ResponseCallback<CheckModel>() {
                    @Override
                    public void onSuccess(CheckModel result) {
                        // A null result, or a result without a message, means there is nothing to
                        // show.
                        if (result != null && result.message != null) show(activity, result.message);
                    }

                    @Override
                    public void onFailure(Exception e) { }

                    @Override
                    public void onError(ErrorResponse error) { }

                    @Override
                    public void onCallStarted(Call httpCall) { }

                    @Override
                    public void onTaskStarted(AsyncTask asyncTask) { }
                });
    }

    private static void show(final Activity activity, final MessageModel message) {
        // cancelable decides whether back or a tap outside can close the dialog; when it is false,
        // only OK closes it.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(message.message)
                .setCancelable(message.cancelable)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first. A null or empty redirect link just closes
                        // it.
                        if (message.redirectUri != null && !message.redirectUri.equals("")) Utils.browse(activity, message.redirectUri);
                    }
                })
                .create()
                .show();
    }
}
