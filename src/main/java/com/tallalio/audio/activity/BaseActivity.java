/*
 * Base for activities that show the shared player bar. Each onStart binds to MediaService through
 * MediaServiceConnector and looks up the PlayerView; onBound, the connector listener method,
 * attaches that view; onStop unbinds the service and detaches the view. Subclasses that override
 * onBound should call super so the player view is still attached.
 */
package com.tallalio.audio.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.tallalio.audio.R;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.service.MediaService;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.tallalio.audio.view.PlayerView;

public class BaseActivity extends AppCompatActivity implements MediaServiceConnector.MediaServiceConnectorEventListener {

    private PlayerView _playerView;

    @Override
    public void onStart() {
        super.onStart();
        Intent serviceIntent = new Intent(this, MediaService.class);
        bindService(serviceIntent, MediaServiceConnector.getInstance(this), Context.BIND_AUTO_CREATE);

        _playerView = Utils.getView(this, R.id._player, PlayerView.class);
    }

    @Override
    public void onStop() {

        // unbindService must receive the same connection object that bindService got in onStart.
        unbindService(MediaServiceConnector.getInstance());

        try {
            if (_playerView != null) _playerView.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onBound() {
        try {
            if (_playerView != null) _playerView.bind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
