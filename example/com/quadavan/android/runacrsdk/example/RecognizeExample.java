/*
 * Runs the SDK end to end as an app would, inside a Robolectric test. The microphone reads the WAV
 * named by -Dwav, init gets the key and the data file, and recognition is started from init's
 * onSuccess. The test thread then sleeps 50 ms and idles the main looper in turn, since that is
 * where the SDK's callbacks are delivered. It stops once onStop or a failed init sets done.
 */
package com.quadavan.android.runacrsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadavan.android.runacrsdk.InitListener;
import com.quadavan.android.runacrsdk.QuadaVan;
import com.quadavan.android.runacrsdk.RecognizeListener;
import com.quadavan.android.runacrsdk.RecognizeOptions;
import com.quadavan.android.runacrsdk.RecognizeResult;
import com.quadavan.android.runacrsdk.stubs.WavAudioSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

/**
 * The app's part, under Robolectric: plays a WAV file through the microphone stand-in, initialises
 * the SDK with a data file and a licence key, recognises, and prints every callback. Run it with
 * mvn test -Dtest=RecognizeExample -Ddata=FILE -Dkey=KEY -Dwav=FILE [-Dmode=serial]
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizeExample {

    /**
     * Set by onStop or by init's onFailure and read by the loop in run; volatile, so a write made
     * on any thread is seen by that loop.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        // A missing -Dwav gives new File(null), which throws NullPointerException before the SDK
        // is touched.
        ShadowAudioRecord.setSource(new WavAudioSource(new File(System.getProperty("wav"))));
        // Stays null, and is passed to init as null, unless -Dmode is given.
        RecognizeOptions options = null;
        if (System.getProperty("mode") != null) {
            options = RecognizeOptions.create();
            // valueOf matches the name exactly and throws IllegalArgumentException for any other,
            // so -Dmode=serial selects Mode.serial.
            options.mode = RecognizeOptions.Mode.valueOf(System.getProperty("mode"));
        }
        QuadaVan.init(RuntimeEnvironment.getApplication(), System.getProperty("key"), System.getProperty("data"), new InitListener() {
            @Override
            public void onSuccess() {
                System.out.println("init onSuccess");
                // Recognition starts only from here, because recognize throws before a successful
                // init.
                QuadaVan.recognize(recognizeListener);
            }

            @Override
            public void onFailure(int errorCode) {
                System.out.println("init onFailure " + errorCode);
                done = true;
            }
        }, options);
        // Idles once more after the end, for a callback that the SDK posts right after onStop.
        for (boolean last = false; !last; ) {
            last = done;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private final RecognizeListener recognizeListener = new RecognizeListener() {
        @Override
        public void onStart() {
            System.out.println("onStart");
        }

        @Override
        public void onStop() {
            System.out.println("onStop");
            done = true;
        }

        @Override
        public void onSuccess(RecognizeResult result) {
            System.out.println("onSuccess id " + result.id + ", absoluteTimeOffset " + result.absoluteTimeOffset
                    + ", relativeTimeOffset " + result.relativeTimeOffset);
        }

        @Override
        public void onFailure(int errorCode) {
            System.out.println("onFailure " + errorCode);
        }
    };
}
