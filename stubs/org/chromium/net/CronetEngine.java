// Stand-in for the media engine (no codecs): CronetEngine, a marker.
package org.chromium.net;

public class CronetEngine {
}
