/*
 * A vertical panel holding a search box, a result list and an error text, tied to a player that is
 * set from outside. Each change of the query calls the player's getCaptions with a
 * CaptionLoadCallback that gets the error view, the result list and this panel. An empty query
 * instead clears the list and hides the error here, without asking the player. Picking a result
 * seeks the player to that caption's position.
 */
package app.player

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralronia.aegis.player.CalvaRix
import ui.R

/**
 * Searches the captions of the player's selected caption track: each change of the query starts a
 * search, an empty query clears the results and hides the error, and a picked caption seeks the
 * player to it.
 */
class CaptionPanel(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * May be null; until it is set, typing searches nothing and picking a result does nothing,
     * because both calls go through ?.
     */
    var player: CalvaRix? = null

    /**
     * A null row, which SubtitleList shows as empty text, is ignored instead of seeking.
     */
    private val subtitleList = SubtitleList(context) { caption ->
        if (caption != null) player?.seekTo(caption.position)
    }
    private val errorView: AppCompatTextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.caption_panel, this)
        errorView = requireViewById(R.id.caption_error)
        val results = requireViewById<RecyclerView>(R.id.caption_results)
        results.setAdapter(subtitleList)
        results.setLayoutManager(LinearLayoutManager(context, VERTICAL, false))
        requireViewById<SearchView>(R.id.caption_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false keeps the SearchView's own submit handling; searching already
            // happens on every change.
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isEmpty()) {
                    subtitleList.clear()
                    errorView.visibility = GONE
                } else {
                    player?.getCaptions(newText, CaptionLoadCallback(errorView, subtitleList, this@CaptionPanel))
                }
                return true
            }
        })
    }
}
