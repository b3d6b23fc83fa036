/*
 * Stream formats a session may report; createPlayer builds a DashPlayer only for DASH.
 */
package dash.player;

enum StreamFormat {
    DASH("dash"),
    HLSE("hlse");

    private final String value;

    StreamFormat(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
