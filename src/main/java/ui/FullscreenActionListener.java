/*
 * One callback whose boolean answer is handed back to the player's controls.
 */
package ui;

/**
 * Told when the player's controls ask to enter or leave fullscreen; the host does the change.
 */
public interface FullscreenActionListener {
    boolean onFullscreenAction(boolean enterFullscreen);
}
