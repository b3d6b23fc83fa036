/*
 * A RecyclerView adapter over its own copy of the caption list it is given. Rows are plain
 * TextViews showing minutes and seconds, then the caption text. Each bind sets the row's click
 * listener to pass that row's caption to the callback.
 */
package app.player

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import captions.Caption
import java.util.Locale

/**
 * Lists caption search results, one row per caption with its start time; a click on a row hands
 * its caption, which may be null, to [onCaptionClick].
 */
class SubtitleList(
    private val context: Context,
    private val onCaptionClick: OnCaptionClickListener
) : RecyclerView.Adapter<SubtitleList.Row>() {

    fun interface OnCaptionClickListener {
        fun onCaptionClick(caption: Caption?)
    }

    class Row(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * Items may be null; such rows show empty text and still report their click.
     */
    private val captions = ArrayList<Caption?>()

    /** Replaces the list; a null list empties it. */
    fun setCaptions(list: List<Caption?>?) {
        captions.clear()
        /**
         * The elements are copied, so later changes to the caller's list do not show until
         * setCaptions runs again.
         */
        if (list != null) captions.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() = setCaptions(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(TextView(context))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val caption = captions[position]
        holder.textView.text = if (caption == null) "" else {
            // Truncates to whole seconds and never wraps minutes into hours: 3,725,400 ms gives
            // 3725 s and shows "62:05".
            val seconds = caption.position / 1000
            String.format(Locale.US, "%02d:%02d  %s", seconds / 60, seconds % 60, caption.text)
        }
        // The listener is set again on every bind, so a recycled row reports the caption it now
        // shows.
        holder.textView.setOnClickListener { onCaptionClick.onCaptionClick(caption) }
    }

    override fun getItemCount() = captions.size
}
