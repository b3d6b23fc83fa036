/*
 * Full-screen controller for media playing on a cast receiver. onCreate reads the "meta" string
 * from the loaded media's custom data through ManifestParser and derives caption info and caption
 * tracks from it. It then either wires each control to the cast helper or hides it, according to
 * the server config's feature flags. Chapter and speed choices share one SelectionDialogFragment
 * listener that tells them apart by menu type, while the volume and caption-search dialogs are
 * plain AlertDialogs. The session manager the volume dialog needs is filled in only once onResume
 * obtains the CastContext.
 */
package com.ralronia.aegis.cast.internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import selection.SelectionDialogFragment;
import selection.SelectionListener;
import app.player.SubtitleList;

import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.cast.internal.volume.SeekBarCastAwareVolumizer;

import com.google.android.gms.cast.MediaSeekOptions;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import ui.R;

import media.CaptionInfo;
import media.CaptionTrack;
import media.Chapter;

import castui.CastUiHelper;

import castactivity.BaseCastActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lists.ListUtils;

import search.CaptionSearcher;

import arrays.IndexFinder;

import databinding.ExpandedControlsBinding;

import common.ManifestParser;

import org.json.JSONException;
import org.json.JSONObject;

import captions.Caption;
import captions.CaptionListener;

/**
 * State is built once in onCreate and read later by click handlers; mediaData, castMetadata and
 * speeds may each stay null when the receiver sent no usable metadata.
 */
public final class CustomExpandedControlsActivity extends BaseCastActivity {
  /**
   * Caption info built from castMetadata; it is null when there was no custom data or parsing
   * failed, and then every feature check falls through to setting the control up.
   */
  private CaptionInfo mediaData;
  private ManifestParser castMetadata;
  /**
   * Caption tracks parsed from the metadata; after onCreate this is an empty list rather than
   * null, so an empty result hides the search and playback buttons.
   */
  private ArrayList<CaptionTrack> mediaTracks;
  /**
   * Set in onCastContextReady, so it is null until the first onResume gets the CastContext.
   */
  private SessionManager castSessionManager;

  /**
   * Playback rates offered in the speed dialog, matched by index to speedLabels.
   */
  private List<Float> speeds;
  private List<String> speedLabels;
  /**
   * Starts at 1, but onCreate replaces it with the index IndexFinder.nearestIndex gives for 1f, or
   * with null when no speeds are configured.
   */
  private Integer selectedSpeedIndex = 1;

  public final ExpandedControlsBinding getBinding() {
    return this.viewBinding;
  }

  public final void setBinding(ExpandedControlsBinding expandedControlsBinding) {
    this.viewBinding = expandedControlsBinding;
  }

  public ExpandedControlsBinding viewBinding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ExpandedControlsBinding inflate = ExpandedControlsBinding.inflate(getLayoutInflater());
    setBinding(inflate);
    setContentView(getBinding().getRoot());

    RemoteMediaClient client = getCastHelper().getRemoteMediaClient();
    // Stays null when there is no client or no media info, so ManifestParser gets null.
    JSONObject customData = null;

    if (client != null && client.getMediaInfo() != null) {
      customData = client.getMediaInfo().getCustomData();
    }

    // ManifestParser is given null when customData is missing; getString throws if there is no
    // "meta" key, and then finish() is called while the rest of onCreate still runs with
    // castMetadata null.
    try {
      castMetadata = new ManifestParser(customData != null ? customData.getString("meta")
          : null);
    } catch (Exception e) {
      finish();
    }

    // mediaData stays null whenever castMetadata is.
    mediaData = castMetadata != null ? castMetadata.buildCaptionInfo(null, null)
        : null;

    mediaTracks = new ArrayList<>();
    if (castMetadata != null) {
      try {
        castMetadata.parseCaptions(mediaTracks);
      } catch (JSONException ignored) {
        // Keeps the tracks read before the bad one.
      }
    }

    // Title and subtitle are bound by the standard cast metadata keys, so they follow the
    // receiver's media info.
    getCastHelper().bindText(getBinding().tvTitle, "com.google.android.gms.cast.metadata.TITLE");
    getCastHelper().bindText(getBinding().tvSubtitle,
        "com.google.android.gms.cast.metadata.SUBTITLE");

    // The screen size in pixels sets the size requested for the background image.
    Point screenSize = getScreenSize(this.getSystemService(WindowManager.class));
    ImageHints imageHints = new ImageHints(4, screenSize.x, screenSize.y);

    getCastHelper().bindImage(getBinding().ivBackground, imageHints,
        R.drawable.cast_background_placeholder);

    // Each click lambda passes the activity explicitly to a static handler.
    getBinding().btnVolume.setOnClickListener((v) -> onVolumeClicked(this, v));

    // Every control block below reads currentFeatures() again; when it returns null the else
    // branch runs, so controls are set up by default.
    CaptionInfo.Features features = currentFeatures();
    if (features != null && Boolean.FALSE.equals(features.hidesTimer())) {
      getBinding().timerView.setVisibility(View.INVISIBLE);
    } else {
      // The timer view is refreshed every 1000 ms.
      getCastHelper().setupTimerView(getBinding().timerView, 1000L);
    }

    features = currentFeatures();
    if (features != null && Boolean.FALSE.equals(features.hidesSeekButtons())) {
      getBinding().seekEndView.setVisibility(View.INVISIBLE);
      getBinding().seekStartView.setVisibility(View.INVISIBLE);
    } else {
      getCastHelper().setEnabledState(getBinding().seekStartView, true);
      getCastHelper().setupButton(getBinding().seekEndView);
    }

    features = currentFeatures();
    if (features != null && Boolean.FALSE.equals(features.hidesForwardButton())) {
      getBinding().btnForward.setVisibility(View.INVISIBLE);
    } else {
      // The forward button gets a seek action only when skipSeconds is present; otherwise it stays
      // visible with no seek action set here.
      Number num = features != null
          ? features.getSkipSeconds()
          : null;
      if (num != null) {
        int skipSeconds = num.intValue();
        getCastHelper().setupSeekButton(getBinding().btnForward, skipSeconds);
      }
    }

    features = currentFeatures();
    if (features != null && Boolean.FALSE.equals(features.hidesRewindButton())) {
      getBinding().btnRewind.setVisibility(View.INVISIBLE);
    } else {
      // The rewind button follows the same rule, using the same skipSeconds value.
      Number num = features != null
          ? features.getSkipSeconds()
          : null;
      if (num != null) {
        int skipSeconds = num.intValue();
        getCastHelper().setupSkipButton(getBinding().btnRewind, skipSeconds);
      }
    }

    features = currentFeatures();
    if (features != null && Boolean.FALSE.equals(features.hidesVolume())) {
      getBinding().btnMute.setVisibility(View.INVISIBLE);
    } else {
      // The unknown mute state reuses the mute icon.
      Drawable unmute = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_unmute, null);
      Drawable mute = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_mute, null);
      Drawable unknownMute = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_mute,
          null);

      getCastHelper().setupImageToggle(getBinding().btnMute, unmute, mute, unknownMute, null,
          false);
    }

    features = currentFeatures();
    // The chapters button is also hidden when the chapter list exists but is empty; with a null
    // list it stays, and a tap then opens no dialog.
    if ((features != null && Boolean.FALSE.equals(features.hidesChapters()))
        || (this.mediaData != null && this.mediaData.getChapters() != null
        && this.mediaData.getChapters().size() == 0)) {
      getBinding().btnChapters.setVisibility(View.GONE);
    } else {
      getBinding().btnChapters.setOnClickListener((v) -> showChapterDialog(this, v));
    }

    features = currentFeatures();
    // An empty track list hides search; mediaTracks is never null after onCreate.
    if ((features != null && Boolean.FALSE.equals(features.hidesSearch()))
        || (mediaTracks != null && mediaTracks.size() == 0)) {
      getBinding().btnSearch.setVisibility(View.GONE);
    } else {
      getBinding().btnSearch.setOnClickListener((v) -> onSearchClicked(this, v));
    }

    features = currentFeatures();
    if ((features != null && Boolean.FALSE.equals(features.hidesSearch()))
        || (mediaTracks != null && mediaTracks.size() == 0)) {
      getBinding().btnPlayback.setVisibility(View.GONE);
    } else {
      getCastHelper().setupPlaybackButton(getBinding().btnPlayback);
    }

    features = currentFeatures();
    if (features != null && Boolean.FALSE.equals(features.hidesSpeed())) {
      getBinding().tvSpeed.setVisibility(View.GONE);
    } else {
      getBinding().tvSpeed.setOnClickListener((v) -> showSpeedDialog(this, v));
    }

    features = currentFeatures();
    ArrayList<Double> speeds = features != null
        ? features.getSpeeds()
        : null;
    // parseSpeeds fills this.speeds and speedLabels from the configured rates; with none it
    // returns the current field, which is null here.
    this.speeds = parseSpeeds(speeds);
    selectedSpeedIndex = this.speeds != null
        ? Integer.valueOf(IndexFinder.nearestIndex(ListUtils.toFloatArray(this.speeds), 1f))
        : null;

    client = getCastHelper().getRemoteMediaClient();

    // Every creation resets the receiver's playback rate to 1.0.
    if (client != null) {
      client.setPlaybackRate(1.0);
    }
  }

  // Reads the feature flags of the current media config, or null when there are none.
  private CaptionInfo.Features currentFeatures() {
    if (this.mediaData == null) {
      return null;
    }
    CaptionInfo.ServerConfig config = this.mediaData.getServerConfig();
    return config != null ? config.getFeatures() : null;
  }

  /**
   * Shows the prefix string followed by the device's friendly name and refreshes the helper; a
   * missing session, device or name clears the text instead.
   */
  private void updateDeviceName(CastSession castSession) {
    if (castSession != null && castSession.getCastDevice() != null
        && !TextUtils.isEmpty(castSession.getCastDevice().getFriendlyName())) {
      this.getBinding().tvDeviceName.setText(this.getString(R.string.cast_device_prefix)
          + castSession.getCastDevice().getFriendlyName());
      this.getCastHelper().refresh();
    } else {
      this.getBinding().tvDeviceName.setText("");
    }
  }

  private Point getScreenSize(WindowManager windowManager) {
    Point size;
    // On API 30 and above the size is taken from the current window bounds; below that it comes
    // from the default display's metrics.
    if (Build.VERSION.SDK_INT >= 30) {
      WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
      WindowInsets windowInsets = windowMetrics.getWindowInsets();
      WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets,
          this.getWindow().getDecorView().getRootView());
      Insets insets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
      DisplayCutoutCompat displayCutoutCompat = insetsCompat.getDisplayCutout();
      if (displayCutoutCompat != null) {
        Insets.max(insets,
            Insets.of(displayCutoutCompat.getSafeInsetLeft(),
                displayCutoutCompat.getSafeInsetTop(), displayCutoutCompat.getSafeInsetRight(),
                displayCutoutCompat.getSafeInsetBottom()));
      }
      size = new Point(windowMetrics.getBounds().width(), windowMetrics.getBounds().height());
    } else {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(displayMetrics);
      size = new Point();
      size.x = displayMetrics.widthPixels;
      size.y = displayMetrics.heightPixels;
    }
    return size;
  }

  /**
   * Converts each Double to a Float and adds a label at the same index. With null or empty input
   * nothing changes, and the current field value is returned.
   */
  private final List<Float> parseSpeeds(ArrayList<Double> speeds) {
    if (speeds != null && !speeds.isEmpty()) {
      this.speeds = new ArrayList<>();
      this.speedLabels = new ArrayList<>();
      Iterator<Double> iterator = speeds.iterator();

      while (iterator.hasNext()) {
        Double eachSpeed = iterator.next();
        List<Float> speedList = this.speeds;
        if (speedList != null) {
          speedList.add(Float.valueOf((float) eachSpeed.doubleValue()));
        }

        // Fractional speeds are labelled as floats, whole ones as integers.
        if (((int) (eachSpeed * 10) % 10) != 0) {
          List<String> labels = this.speedLabels;
          if (labels == null) {
            continue;
          }

          // Only the first decimal digit is tested, e.g. 1.5 gives (int) 15.0 % 10 = 5, so the
          // label is 1.5x.
          String strFormat = String.format("%sx", Float.valueOf((float) eachSpeed.doubleValue()));
          labels.add(strFormat.toString());
        } else {
          List<String> labels = this.speedLabels;
          if (labels == null) {
            continue;
          }

          // For whole speeds the int cast drops the fraction, e.g. 2.0 gives 20 % 10 = 0 and the
          // label 2x.
          String strFormat = String.format("%sx",
              Integer.valueOf((int) eachSpeed.doubleValue()));
          labels.add(strFormat.toString());
        }
      }
    }

    return this.speeds;
  }

  /**
   * Offers the chapter list under menu type 2 with an empty preselection; no dialog opens when
   * mediaData or its chapters are null.
   */
  private static final void showChapterDialog(CustomExpandedControlsActivity activity, View it) {
    ArrayList options;
    SelectionDialogFragment dialog = null;

    if (activity.mediaData != null) {
      ArrayList chapters = activity.mediaData.getChapters();

      if (chapters != null) {
        options = new ArrayList(chapters);
        dialog = SelectionDialogFragment.FACTORY.create(2, "", options);
      }
    }

    if (dialog != null) {
      dialog.setSelectionListener(activity.selectionListener);
    }

    if (dialog != null) {
      dialog.show(activity.getSupportFragmentManager(), SelectionDialogFragment.class.getName());
    }
  }

  /**
   * Shared by the chapter and speed dialogs, which it tells apart by menuType: 2 seeks to a
   * chapter and 1 changes speed. Without a remote media client the selection is dropped.
   */
  private final SelectionListener selectionListener = new SelectionListener() {
    @Override
    public void onSelected(Object selected, int index, Integer menuType) {
      if (CustomExpandedControlsActivity.this.getCastHelper().getRemoteMediaClient() != null) {
        if (menuType != null && 2 == menuType && selected instanceof Chapter) {
          try {
            // Chapter positions are parsed as integer seconds and turned into milliseconds, e.g.
            // "90" seeks to 90000 ms; a non-numeric position throws and is ignored.
            MediaSeekOptions seekOptions = new MediaSeekOptions.Builder().setPosition(
                Integer.parseInt(((Chapter) selected).getPosition()) * 1000L).build();

            RemoteMediaClient client = CustomExpandedControlsActivity.this.getCastHelper()
                .getRemoteMediaClient();

            client.seek(seekOptions);
          } catch (Exception ignored) {
          }
        }

        if (menuType != null && 1 == menuType && selected instanceof Float) {
          try {
            // The chosen Float is mapped back to an index in speeds, and the label at that index
            // becomes the speed text.
            CustomExpandedControlsActivity.this.selectedSpeedIndex =
                CustomExpandedControlsActivity.this.speeds != null
                    ? Integer.valueOf(IndexFinder.nearestIndex(
                    ListUtils.toFloatArray(CustomExpandedControlsActivity.this.speeds),
                    ((Number) selected).floatValue())) : null;

            TextView speedView = CustomExpandedControlsActivity.this.getBinding().tvSpeed;

            StringBuilder builder = (new StringBuilder()).append(
                CustomExpandedControlsActivity.this.speedLabels != null
                    ? CustomExpandedControlsActivity.this.speedLabels.get(
                    CustomExpandedControlsActivity.this.selectedSpeedIndex) : null);

            String text = builder.append("").toString();

            speedView.setText(text);

            // The rate sent to the receiver is read from speeds at the index the dialog reported.
            if (CustomExpandedControlsActivity.this.speeds != null) {
              float speedValue = CustomExpandedControlsActivity.this.speeds.get(index)
                  .floatValue();

              RemoteMediaClient mediaClient = CustomExpandedControlsActivity.this.getCastHelper()
                  .getRemoteMediaClient();

              mediaClient.setPlaybackRate(speedValue);
            }

          } catch (Exception ignored) {
          }
        }
      }
    }
  };

  /**
   * Each call registers one more volumizer in the volume listeners, removed again when its dialog
   * closes. castSessionManager is only set after onResume gets the CastContext.
   */
  private final void showVolumeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    int layoutId = R.layout.vdo_cast_volume;
    View view = this.getLayoutInflater().inflate(layoutId, null);
    SeekBar seek = view.findViewById(R.id.volume_seek_bar);
    builder.setView(view);
    SessionManager sessionManager = this.castSessionManager;

    // The volumizer gets the seek bar and the session manager at the moment the dialog opens.
    SeekBarCastAwareVolumizer volumizer = new SeekBarCastAwareVolumizer(this,
        sessionManager, seek);
    this.getVolumeListeners().add(volumizer);
    builder.setOnDismissListener(dialog -> this.getVolumeListeners().remove(volumizer));
    builder.create();
    builder.setCancelable(true);
    builder.show();
  }

  private static final void onVolumeClicked(CustomExpandedControlsActivity activity, View it) {
    activity.showVolumeDialog();
  }

  /**
   * Offers a copy of speeds under menu type 1, preselecting the current index as a string, which
   * becomes "null" when no index is set; with no speeds no dialog opens.
   */
  private static final void showSpeedDialog(CustomExpandedControlsActivity activity, View it) {
    SelectionDialogFragment dialog = null;
    if (activity.speeds != null) {
      List speed = ListUtils.copy(activity.speeds);
      if (speed != null) {
        ArrayList listSpeed = new ArrayList(speed);

        String selected = String.valueOf(activity.selectedSpeedIndex);
        dialog = SelectionDialogFragment.FACTORY.create(1, selected, listSpeed);
      }
    }

    if (dialog != null) {
      dialog.setSelectionListener(activity.selectionListener);
    }

    if (dialog != null) {
      dialog.show(activity.getSupportFragmentManager(), SelectionDialogFragment.class.getName());
    }
  }

  private static final void onSearchClicked(CustomExpandedControlsActivity activity, View it) {
    activity.showSearchDialog();
  }

  /**
   * Builds a caption search dialog: typing searches the first caption track and fills the
   * SubtitleList adapter, and tapping a result seeks the receiver.
   */
  private void showSearchDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = this.getLayoutInflater()
        .inflate(R.layout.search_dialog_view, null, false);

    SearchView searchView = view.findViewById(R.id.et_search);

    RecyclerView resultView = view.findViewById(R.id.rv_search_result);

    AppCompatTextView errorView = view.findViewById(R.id.tv_error_msg);

    builder.setView(view);

    AlertDialog dialog = builder.create();

    Window window = dialog.getWindow();

    if (window != null) {
      // Asks for the soft keyboard to be shown when the dialog window takes focus.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    SubtitleList adapter = new SubtitleList(this,
        caption -> onSearchResultSelected(this, dialog, caption));

    resultView.setAdapter(adapter);
    // Orientation 1 is LinearLayoutManager's vertical orientation, not reversed.
    resultView.setLayoutManager(new LinearLayoutManager(this, 1, false));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; searching happens on
        // each text change instead.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        boolean hasText = false;

        // Each non-empty change starts a new CaptionSearcher with a new SearchResultListener,
        // while clearing the text empties the list and hides the error.
        if (newText.length() > 0) {
          hasText = true;
        }

        if (hasText) {
          CaptionSearcher captionSearcher = new CaptionSearcher();

          CaptionTrack track = mediaTracks != null ? mediaTracks.get(0) : null;

          CaptionListener searchListener = new SearchResultListener(errorView, adapter,
              CustomExpandedControlsActivity.this);

          captionSearcher.search(track, newText, searchListener);
        } else {
          adapter.clear();

          errorView.setVisibility(View.GONE);
        }

        return true;
      }
    });

    // The layout direction is applied once the dialog is shown.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public final void onShow(DialogInterface dialogInterface) {
        CustomExpandedControlsActivity.applyRtlLayout(dialog, searchView, dialogInterface);
      }
    });

    dialog.show();
  }

  /**
   * Sets both the dialog's decor view and the search view to follow the locale's direction, so
   * right-to-left locales are mirrored.
   */
  private static final void applyRtlLayout(AlertDialog dialog, SearchView searchView,
      DialogInterface it) {
    Window window = dialog.getWindow();

    View decorView = window.getDecorView();

    decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

    searchView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
  }

  /**
   * Seeks the receiver to the caption's position and closes the dialog; a null caption leaves the
   * dialog open.
   */
  private static final void onSearchResultSelected(CustomExpandedControlsActivity activity,
      AlertDialog dialog, Caption caption) {
    if (caption != null) {
      MediaSeekOptions seekOptions = new MediaSeekOptions.Builder().setPosition(caption.getPosition()).build();

      RemoteMediaClient client = activity.getCastHelper().getRemoteMediaClient();

      // The session may have ended while the dialog was open.
      if (client != null) {
        client.seek(seekOptions);
      }

      dialog.dismiss();
    }
  }

  /**
   * Stores the session manager for later volume dialogs and shows the current session's device
   * name.
   */
  private static final void onCastContextReady(CustomExpandedControlsActivity activity,
      CastContext castContext) {
    SessionManager sessionManager = castContext.getSessionManager();

    activity.castSessionManager = sessionManager;
    sessionManager = castContext.getSessionManager();
    activity.updateDeviceName(sessionManager != null ? sessionManager.getCurrentCastSession() : null);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Attaches the cast route button to the cast_menu_item entry; returning true lets the menu be
    // shown.
    CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.cast_menu_item);

    return true;
  }

  /**
   * Runs the task on the calling thread; it serves as the executor for
   * CastContext.getSharedInstance.
   */
  private static final void runDirectly(Runnable runnable) {
    runnable.run();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Every resume requests the shared CastContext again, so the session manager and device name
    // are refreshed after coming back to the foreground.
    CastContext.getSharedInstance(this, runnable -> runDirectly(runnable))
        .addOnSuccessListener(castContext -> onCastContextReady(this, castContext));
  }

  /**
   * Returns the activity's own list, not a copy.
   */
  public final ArrayList<CaptionTrack> getMediaTracks() {
    return this.mediaTracks;
  }
}
