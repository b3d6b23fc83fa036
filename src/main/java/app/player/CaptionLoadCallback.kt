/*
 * Implements the caption listener. A successful load hides the message view and passes the caption
 * list to the subtitle list. An error shows the view with a localized message for the error kind,
 * looked up through the caption panel's context.
 */
package app.player

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import captions.Caption
import captions.CaptionListener
import captions.CaptionListener.CaptionError
import ui.R

/**
 * Hides [view] and passes loaded captions to [subtitleList], or shows the
 * message for a caption loading error in [view].
 */
internal class CaptionLoadCallback(
    private val view: AppCompatTextView,
    private val subtitleList: SubtitleList,
    private val captionPanel: CaptionPanel
) : CaptionListener {
    /**
     * The view is hidden before the list is updated, and the captions, null included, are passed
     * straight to setCaptions.
     */
    override fun onCaptionsLoaded(captions: MutableList<out Caption?>?) {
        view.visibility = View.GONE
        subtitleList.setCaptions(captions)
    }

    override fun onCaptionError(error: CaptionError?) {
        view.visibility = View.VISIBLE
        // A null error, or any kind not listed, falls to else and leaves the visible view with
        // empty text.
        val errorMessage = when(error){
            CaptionError.CAPTION_NOT_SELECTED  -> captionPanel.context.getString(R.string.caption_not_selected)
            CaptionError.UNABLE_TO_PARSE_CAPTION_FILE -> captionPanel.context.getString(R.string.unable_to_parse_caption_file)
            CaptionError.INVALID_FILE_URL -> captionPanel.context.getString(R.string.invalid_file_url)
            CaptionError.NETWORK_ERROR -> captionPanel.context.getString(R.string.network_error)
            else -> ""
        }
        view.text = errorMessage
    }
}
