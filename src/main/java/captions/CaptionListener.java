/*
 * Callback for a caption search: it receives either the matching captions or one CaptionError
 * value.
 */
package captions;

import java.util.List;

/**
 * Receives a caption search on the main thread.
 */
public interface CaptionListener {

    enum CaptionError {
        CAPTION_NOT_SELECTED,
        UNABLE_TO_PARSE_CAPTION_FILE,
        INVALID_FILE_URL,
        NETWORK_ERROR
    }

    void onCaptionsLoaded(List<? extends Caption> captions);

    void onCaptionError(CaptionError error);
}
