package example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import castframework.CastSession;

import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;
import com.ralronia.aegis.cast.internal.Sender;

import databinding.ExpandedControlsBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the project's parts as their hosts do and prints what they show. Run one with
 * {@code mvn -B -q test -Dtest=Example#castScreen}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A sender loads the backend's "Ocean" video on a receiver; the Cast framework opens the cast
     * screen; a pick in the speed dialog and in the chapter dialog reach the receiver.
     */
    @Test
    public void castScreen() throws Exception {
        CastSession session = Sender.load(Sender.playbackInfo("vid-dash", "tok-dash"));
        CustomExpandedControlsActivity screen = Sender.openScreen();
        ExpandedControlsBinding b = screen.getBinding();
        System.out.println("title: " + b.tvTitle.getText() + " | subtitle: " + b.tvSubtitle.getText()
                + " | " + b.tvDeviceName.getText());
        Map<String, View> controls = new LinkedHashMap<>();
        controls.put("timer", b.timerView);
        controls.put("rewind", b.btnRewind);
        controls.put("play/pause", b.btnPlayback);
        controls.put("forward", b.btnForward);
        controls.put("mute", b.btnMute);
        controls.put("volume", b.btnVolume);
        controls.put("chapters", b.btnChapters);
        controls.put("search", b.btnSearch);
        controls.put("speed", b.tvSpeed);
        List<String> visible = new ArrayList<>();
        controls.forEach((name, view) -> {
            if (view.getVisibility() == View.VISIBLE) visible.add(name);
        });
        System.out.println("visible controls: " + visible);
        System.out.println("speed label: " + b.tvSpeed.getText());

        b.tvSpeed.performClick();
        ShadowAlertDialog speeds = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("speed dialog: " + Arrays.toString(speeds.getItems()) + ", picks 1.5");
        speeds.clickOnItem(2);
        System.out.println("speed label: " + b.tvSpeed.getText() + ", receiver rate: "
                + session.getRemoteMediaClient().getPlaybackRate());

        b.btnChapters.performClick();
        ShadowAlertDialog chapters = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("chapter dialog: " + Arrays.toString(chapters.getItems()) + ", picks the second");
        chapters.clickOnItem(1);
        System.out.println("receiver position: " + session.getRemoteMediaClient().getApproximateStreamPosition()
                + " ms");
    }
}
