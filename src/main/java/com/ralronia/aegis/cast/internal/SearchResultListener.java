/*
 * Receives caption search results for the search dialog: loaded captions go into the SubtitleList
 * adapter with the error text hidden, and a failure shows a localized message for its error kind.
 */
package com.ralronia.aegis.cast.internal;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.player.SubtitleList;

import ui.R;

import captions.Caption;
import captions.CaptionListener;

import java.util.List;

public final class SearchResultListener implements CaptionListener {
  final AppCompatTextView errorView;
  final SubtitleList subtitleList;

  final CustomExpandedControlsActivity activity;

  SearchResultListener(AppCompatTextView errorView, SubtitleList subtitleList,
      CustomExpandedControlsActivity activity) {
    this.errorView = errorView;
    this.subtitleList = subtitleList;
    this.activity = activity;
  }

  @Override
  public void onCaptionsLoaded(List<? extends Caption> captions) {
    // Hides any earlier error before the new results are shown.
    this.errorView.setVisibility(View.GONE);
    this.subtitleList.setCaptions(captions);
  }

  @Override
  public void onCaptionError(CaptionListener.CaptionError error) {
    // The view is made visible before the text is chosen; a null error or an unmatched kind leaves
    // the empty string, so the view shows blank.
    this.errorView.setVisibility(View.VISIBLE);
    AppCompatTextView textView = this.errorView;
    String value = "";
    if (error != null) {
      switch (error) {
        case INVALID_FILE_URL:
          value = this.activity.getString(R.string.invalid_file_url);
          break;
        case NETWORK_ERROR:
          value = this.activity.getString(R.string.network_error);
          break;
        case CAPTION_NOT_SELECTED:
          value = this.activity.getString(R.string.caption_not_selected);
          break;
        case UNABLE_TO_PARSE_CAPTION_FILE:
          value = this.activity.getString(R.string.unable_to_parse_caption_file);
      }
    }

    textView.setText(value);
  }
}
