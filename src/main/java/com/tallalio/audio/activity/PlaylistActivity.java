/*
 * Shows one playlist passed in the launching intent and lets the user reorder or remove its songs,
 * add downloaded songs through a multi-choice dialog, and start, pause or resume its playback.
 * onCreate reads the model, then builds the toolbar, the list and the blurred cover background in
 * that order. It then registers a repository change listener and a player event listener, which
 * onDestroy removes again. Edits from the adapter and from the dialog are written into
 * _model.songs and saved through the PlaylistRepository singleton. The play button's icon follows
 * player events only while this playlist is the repository's current one.
 */
package com.tallalio.audio.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.ChoiceAdapter;
import com.tallalio.audio.data.adapter.PlaylistAdapter;
import com.tallalio.audio.data.adapter.helper.ItemTouchHelperCallback;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.generic.model.ChoiceItem;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.tallalio.audio.view.ErrorView;
import com.tallalio.audio.view.ProgressFABView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class PlaylistActivity extends BaseActivity
{
  /**
   * The playlist shown here; its songs list is replaced by the adapter's collection on every
   * adapter change, appended to by the add-songs dialog, and saved after each of these.
   */
  private PlaylistModel _model;

  private PlaylistAdapter _adapter;

  private RecyclerView _recycler;
  private ProgressFABView _play;
  private ErrorView _errorView;
  private CoordinatorLayout _coordinatorLayout;
  
  /**
   * If this playlist is current and the player is playing or streaming, it pauses. If it is
   * current and paused, it resumes. In every other case, such as another playlist being current or
   * the player stopped, it makes this playlist current and starts from its first song; an empty
   * playlist does nothing there.
   */
  View.OnClickListener _playClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      if((
        MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING || 
        MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.STREAMING
      ) && 
        PlaylistRepository.getInstance().isCurrent(_model))
        MediaServiceConnector.getInstance().getMediaWrapper().pause();
      else if(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED && PlaylistRepository.getInstance().isCurrent(_model))
        MediaServiceConnector.getInstance().getMediaWrapper().play();
      else
      {
        if(_model.songs.size() > 0)
        {
          // Current is set before play so that the onPlay handler's isCurrent check already sees
          // this playlist and switches the icon to pause.
          PlaylistRepository.getInstance().setCurrent(_model.id);
          MediaServiceConnector.getInstance().getMediaWrapper().play(_model.songs.get(0));
        }
      }
    }
  };
  
  /**
   * Copies the adapter's list back into the model and persists it, so each change made in the list
   * is saved at once.
   */
  private PlaylistAdapter.ChangeListener _changeListener = new PlaylistAdapter.ChangeListener()
  {
    @Override
    public void onChange()
    {
      _model.songs = _adapter.getCollection();
      PlaylistRepository.getInstance().save(_model);
    }
  };
  
  /**
   * Switches between the play button and the empty-playlist message on any repository change,
   * judging by this activity's own _model rather than by reloading the playlist.
   */
  private PlaylistRepository.OnChangeListener _onPlaylistChangedListener = new PlaylistRepository.OnChangeListener()
  {
    @Override
    public void onChange()
    {
      if(_model.songs.size() == 0)
      {
        _play.setVisibility(View.GONE);
        
        _errorView.setException(new Exception(getString(R.string.text_playlist_empty)));
      }
      else
      {
        _play.setVisibility(View.VISIBLE);
        
        _errorView.hide();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Setting the status bar colour needs API 21 or later.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.black));
    }
    
    setContentView(R.layout.activity_playlist);
    
    // A missing extras bundle or a value of another type throws here, and the activity closes; the
    // return keeps the prepare methods from running with a null _model.
    try
    {
      _model = (PlaylistModel)getIntent().getExtras().getSerializable(PlaylistModel.class.getName());
    }
    catch(Exception e)
    {
      finish();
      return;
    }
    
    prepareToolbar();
    
    prepare();
    
    prepareBackground();
    
    // Registered after prepare so that _play and _errorView already exist when the listener first
    // fires.
    PlaylistRepository.getInstance().registerOnChangeListener(_onPlaylistChangedListener);
    
    MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
  }
  
  private void prepareToolbar()
  {
    Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
    
    Utils.getView(this, R.id._title, TextView.class).setText(_model.name);
    
    // The title is cleared because the playlist name is shown in the separate _title view.
    toolbar.setTitle(""); 
    toolbar.setBackgroundColor(Color.TRANSPARENT);
    
    setSupportActionBar(toolbar);
    
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    
    toolbar.setNavigationIcon(R.drawable.ic_action_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View view) 
      {
        onBackPressed();
      }
    });
  }
  
  /**
   * Builds a collage from the embedded pictures of at most the first three songs under an opaque
   * black cover. One second later it blurs the container and makes the cover translucent. It runs
   * again after songs are added, so it first deletes any earlier blur and removes the old images.
   */
  private void prepareBackground()
  {
    Utils.getView(this, R.id._closer, View.class).setBackgroundColor(Color.parseColor("#000000"));
    Utils.getView(this, R.id._closer, View.class).setVisibility(View.VISIBLE);
    
    Blurry.delete((RelativeLayout)findViewById(R.id._backgroundContainer));
    
    LinearLayout background = Utils.getView(this, R.id._background, LinearLayout.class);
    background.removeAllViews();
    
    // The bound caps the collage at three: five songs give three images, two songs give two, and
    // an empty playlist gives none.
    for(int i = 0; i < (_model.songs.size() > 3 ? 3 : _model.songs.size()); i ++)
    {
      ImageView view = new ImageView(this);
      // Zero width with weight 1 splits the row evenly, so three images each take a third and two
      // take half.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
      lp.weight = 1;
      view.setLayoutParams(lp);
      view.setScaleType(ImageView.ScaleType.CENTER_CROP);
      
      view.setImageBitmap(_model.songs.get(i).getEmbeddedPicture());
      background.addView(view);
    }
    
    // Blur the cover collage after a delay, then lighten the dark overlay
    new Handler(getMainLooper()).postDelayed(new Runnable() {
      public void run() 
      {
        // Whether blurring throws or not, the cover ends at the same translucent black, so the
        // screen never stays fully dark.
        try
        {
          Blurry.with(PlaylistActivity.this).radius(25).sampling(2).onto((RelativeLayout)findViewById(R.id._backgroundContainer));
          
          Utils.getView(PlaylistActivity.this, R.id._closer, View.class).setBackgroundColor(Color.parseColor("#66000000"));
        }
        catch(Exception e)
        {
          Utils.getView(PlaylistActivity.this, R.id._closer, View.class).setBackgroundColor(Color.parseColor("#66000000"));
        }
      }
    }, 1000);
  }
  
  /**
   * Binds the views, wires the list with ItemTouchHelperCallback for touch gestures, fills the
   * adapter, and shows the empty message when there are no songs.
   */
  private void prepare()
  {
    _recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
    _play = Utils.getView(this, R.id._play, ProgressFABView.class);
    _errorView = Utils.getView(this, R.id._errorView, ErrorView.class);
    _coordinatorLayout = Utils.getView(this, R.id._coordinatorLayout, CoordinatorLayout.class);
    
    _play.setOnClickListener(_playClickListener);
    
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    
    // The adapter receives the model here and its song list again through setCollection below.
    _adapter = new PlaylistAdapter(this, _model);
    
    _adapter.setChangeListener(_changeListener);
    
    ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(_adapter);
    
    ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
    
    touchHelper.attachToRecyclerView(_recycler);
    
    _recycler.setHasFixedSize(true);
    _recycler.setLayoutManager(manager);
    _recycler.setAdapter(_adapter);
    
    _errorView.setAdapter(_adapter);
    
    _adapter.setCollection(_model.songs);
    
    // This applies the same empty-state rule as _onPlaylistChangedListener once at start, because
    // that listener only reacts to later repository changes.
    if(_model.songs.size() == 0)
    {
      _play.setVisibility(View.GONE);
      
      _errorView.setException(new Exception(getString(R.string.text_playlist_empty)));
    }
    
    // The key defaults to true, so the hint appears until its action stores false; after that,
    // later visits skip it.
    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_playlist_hint_snack", true))
      Snackbar.make(_coordinatorLayout, getString(R.string.hint_playlist), Snackbar.LENGTH_INDEFINITE)
              .setAction(getString(R.string.text_got_it), new View.OnClickListener() 
              {
                @Override
                public void onClick(View view) 
                {
                  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("show_playlist_hint_snack", false).commit();
                }
              })
              .setActionTextColor(Color.parseColor("#8BC34A"))
              .show();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_playlist, menu);
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    switch(item.getItemId())
    {
      case R.id.action_add_songs:
        {
          // The choice items are built in the same order as this list, so a checked choice's index
          // maps back to the song at that position.
          final List<SongModel> songs = MediaRepository.getInstance().getDownloadedSongs(true);
          
          List<ChoiceItem> choices = new ArrayList<>();
          
          int i = 0;
          while(i < songs.size())
          {
            choices.add(new ChoiceItem(false, songs.get(i).title));
            
            i ++;
          }
          
          final ChoiceAdapter choiceAdapter = new ChoiceAdapter();
          
          RelativeLayout relativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog_multi_choice, null);
          
          AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
          .setView(relativeLayout)
          .setTitle(R.string.text_add_songs)
          .setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener()
                  {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                      // Relies on items having the same order and size as songs; checked songs
                      // already in the playlist are skipped, so adding never duplicates.
                      // Afterwards the adapter is refreshed and the background rebuilt, since new
                      // songs can change the first three covers.
                      List<ChoiceItem> items = choiceAdapter.getCollection();
                      
                      int i = 0;
                      while(i < items.size())
                      {
                        ChoiceItem item = items.get(i);
                        
                        if(item.checked && !_model.isInPlaylist(songs.get(i)))
                          _model.songs.add(songs.get(i));
                       
                        i ++;
                      }
                      
                      PlaylistRepository.getInstance().save(_model);
                      
                      _adapter.setCollection(_model.songs);
                      
                      prepareBackground();
                    }
                  })
          .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() 
                  {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                      dialog.dismiss();
                    }
                  })
          .create();
          
          // The dialog's list gets its collection before show, so it opens with every choice
          // unchecked.
          LinearLayoutManager manager = new LinearLayoutManager(this);
          manager.setOrientation(LinearLayoutManager.VERTICAL);
          
          RecyclerView recyclerView = (RecyclerView)relativeLayout.findViewById(R.id._recycler);
          recyclerView.setHasFixedSize(true);
          recyclerView.setLayoutManager(manager);
          recyclerView.setAdapter(choiceAdapter);
          
          choiceAdapter.setCollection(choices);
          
          dialog.show();
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * Removes both listeners added in onCreate so the singletons stop calling into this destroyed
   * activity.
   */
  @Override
  protected void onDestroy()
  {
    PlaylistRepository.getInstance().unregisterOnChangeListener(_onPlaylistChangedListener);
    
    MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
    
    super.onDestroy();
  }
  
  /**
   * Only play, pause and stop events affect this screen; progress, buffering and change events are
   * ignored.
   */
  MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener()
  {
    @Override
    public void onUpdate(int second)
    {

    }

    @Override
    public void onBuffering(int percent)
    {

    }

    @Override
    public void onChange()
    {

    }

    @Override
    public void onPlay()
    {
      // Playback of another playlist resets this screen's icon to play, since it may still show
      // pause from earlier playback.
      if(PlaylistRepository.getInstance().isCurrent(_model))
        _play.setIcon(R.drawable.ic_action_pause);
      else
        _play.setIcon(R.drawable.ic_action_play);
    }

    @Override
    public void onPause()
    {
      // Pause and stop change the icon only when this playlist is current.
      if(PlaylistRepository.getInstance().isCurrent(_model))
        _play.setIcon(R.drawable.ic_action_play);
    }

    @Override
    public void onStop()
    {
      if(PlaylistRepository.getInstance().isCurrent(_model))
        _play.setIcon(R.drawable.ic_action_play);
    }
  };
}
