/*
 * Four key-source constants, each carrying its own name as its string value.
 */
package dash.player;

enum KeySource {
    SDK("SDK"),
    SERVER("SERVER"),
    CLIENT("CLIENT"),
    NONE("NONE");

    private final String value;

    KeySource(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

}
