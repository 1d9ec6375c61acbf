package com.oppo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.iflytek.business.speech.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The voice shutter: the camera screen listens to the speech service that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceRecManagerTest {

    @Test
    public void wakePhraseShotTakesAPictureAndOtherWordsGoToTheSkinCallback() throws Exception {
        ServiceController<? extends Service> service = StartCamera.bindSpeechService();
        ActivityController<? extends Activity> controller = StartCamera.launch();
        final Camera camera = (Camera) controller.get();
        CameraTest.switchOn(camera, "Voice shutter");
        final VoiceRecManager voice = (VoiceRecManager) ReflectionHelpers.getField(camera, "mVoiceRecManager");
        // Records what reaches the skin callback, handing every call on to the camera.
        final List<Object> skins = new CopyOnWriteArrayList<Object>();
        final Object listener = ReflectionHelpers.getField(voice, "mVoiceRecManagerListener");
        voice.setVoiceRecManagerListnere((VoiceRecManager.VoiceRecManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VoiceRecManager.VoiceRecManagerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onSkinVoiceIdentified")) {
                        skins.add(String.valueOf(args[0]));
                    }
                    return method.invoke(listener, args);
                }));
        StartCamera.idleUntil(voice::getStartAwaitingWakedState);
        assertTrue(voice.getStartAwaitingWakedState());
        // The hint shows its words whole, above the mode drawer that lies over the preview's bottom.
        TextView hint = (TextView) camera.findViewById(R.id.speech_tip_indicator);
        int[] at = new int[2], drawer = new int[2];
        hint.getLocationOnScreen(at);
        camera.findViewById(R.id.mode_setting_bar).getLocationOnScreen(drawer);
        assertTrue(hint.isShown() && hint.getText().length() > 0);
        assertTrue(hint.getWidth() >= hint.getPaint().measureText(hint.getText().toString()));
        assertTrue(at[1] + hint.getHeight() <= drawer[1]);

        assertTrue(Microphone.say("cheese"));
        StartCamera.idleUntil(() -> camera.mCameraUIManager.getThumbnail() != null);
        String path;
        try (Cursor c = camera.getContentResolver().query(camera.mCameraUIManager.getThumbnail().getUri(),
                null, null, null, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        }
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(new File(path))) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);

        // The service listens again after the shot; the next word is not a shutter word.
        StartCamera.idleUntil(() -> Microphone.say("vivid"));
        StartCamera.idleUntil(() -> !skins.isEmpty());
        assertEquals(1, skins.size());

        controller.pause().stop().destroy();
        service.destroy();
    }
}
