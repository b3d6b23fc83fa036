// Stand-in for Flutter's FlutterFragmentActivity: a FragmentActivity that creates its Flutter
// engine and attaches the engine to itself.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No configureFlutterEngine call and no plugin registration happen here, unlike the real
        // activity.
        flutterEngine = new FlutterEngine();
        flutterEngine.attachToActivity(this);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
