/*
 * Robolectric tests of the feedback screen opened from home's drawer. A complete feedback with a
 * picture is posted, and the screen closes with a thank-you toast. An unreachable backend keeps
 * the screen open, and empty content or a malformed email is refused before anything is sent.
 * Utils.getBitmapFromUri is also checked for scaling and compressing large pictures. Pictures are
 * PNGs built in memory and served through Robolectric's content resolver under content addresses,
 * the way the system picker returns them.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.rennonor.vpn.ui.activity.FeedBackActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.Utils;
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Pictures are encoded and decoded as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends HomeTestBase {
    /** The feedback screen as the drawer's feedback row opens it. */
    private FeedBackActivity openFeedback() {
        // launchHomeKept keeps the controller, so endProcess destroys this home when the test
        // ends.
        MainActivity main = launchHomeKept();
        main.findViewById(R.id.ll_feedback).performClick();
        return startedScreen(main, FeedBackActivity.class);
    }

    private static void fill(Activity feedback, String email, String content) {
        ((EditText) feedback.findViewById(R.id.et_feedback_email)).setText(email);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText(content);
    }

    @Test
    public void feedbackWithAPictureIsPostedAndThanked() {
        FeedBackActivity feedback = openFeedback();
        feedback.findViewById(R.id.ll_select).performClick();
        // The type list opens and its row tv2 is picked; the posted title below shows that this
        // row is "Slow speed".
        feedback.findViewById(R.id.tv2).performClick();
        fill(feedback, "user@example.com", "Pages load slowly in the evening.");
        // The picker hands back a content address of the chosen picture.
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // This is a 40×30 solid blue picture, encoded as a PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier builds a fresh stream over the same bytes each time, so the picture can be
        // read more than once.
        shadowOf(feedback.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        feedback.findViewById(R.id.iv_image).performClick();
        // Tapping the image has to start an ACTION_PICK request, and answering it with RESULT_OK
        // and the picture's address is how the screen receives the choice.
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        feedback.findViewById(R.id.iv_submit).performClick();
        // The screen finishing within 5000 ms marks a successful post.
        assertTrue(runUntil(feedback::isFinishing, 5000));
        assertEquals(feedback.getString(R.string.string_feedback_toast_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> posted = backend.received("app/v2/feedback/add").get(0);
        assertEquals("Slow speed", posted.get("title"));
        assertEquals("user@example.com", posted.get("email"));
        assertEquals("Pages load slowly in the evening.", posted.get("content"));
        // The deviceId sent must equal the app's unique id for this context.
        assertEquals(GetSomeUniqueKeys.getUniqueId(feedback), posted.get("deviceId"));
        // A non-empty imageData shows that the chosen picture was encoded into the request.
        assertFalse(posted.get("imageData").isEmpty());
        assertNotNull(((ImageView) feedback.findViewById(R.id.iv_image)).getDrawable());
    }

    @Test
    public void feedbackThatCannotBeSentKeepsTheScreenOpen() throws IOException {
        FeedBackActivity feedback = openFeedback();
        feedback.findViewById(R.id.ll_select).performClick();
        feedback.findViewById(R.id.tv2).performClick();
        fill(feedback, "user@example.com", "Pages load slowly in the evening.");
        // The backend cannot be reached.
        int port = backend.port();
        backend.stop();
        try {
            feedback.findViewById(R.id.iv_submit).performClick();
            assertFalse(runUntil(feedback::isFinishing, 3000));
            assertFalse(feedback.getString(R.string.string_feedback_toast_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarting in finally means later tests in the process can reach the backend even if
            // an assertion above fails.
            backend = BackendServer.start(port);
        }
    }

    @Test
    public void largePicturesAreScaledDownAndCompressed() throws IOException {
        // get() without setup is enough here, because the activity is only needed as a Context.
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class).get();
        // A square photo is scaled down by its width, as a wide one is.
        assertEquals(500, Utils.getBitmapFromUri(activity, noise(activity, 1000, 1000)).getWidth());
        // A picture too detailed to come under 100 KB even at quality 0 is kept at quality 0.
        assertNotNull(Utils.getBitmapFromUri(activity, noise(activity, 959, 958)));
    }

    /** A picture of black and white dots of this size, as the picker hands it over. */
    private static Uri noise(Activity activity, int width, int height) {
        // Seeding with the width gives the same dots on every run for a given size.
        Random random = new Random(width);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextBoolean() ? Color.BLACK : Color.WHITE;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The address ends in the width, so the two pictures in one test get distinct addresses.
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + width);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        return picture;
    }

    @Test
    public void emptyFieldsAndABadEmailAreRefusedWithTheirToasts() {
        // The count taken now must be unchanged at the end, proving that neither refused attempt
        // was posted.
        int before = backend.received("app/v2/feedback/add").size();
        FeedBackActivity feedback = openFeedback();
        feedback.findViewById(R.id.ll_select).performClick();
        feedback.findViewById(R.id.tv0).performClick();
        fill(feedback, "user@example.com", "");
        feedback.findViewById(R.id.iv_submit).performClick();
        // Empty content is refused with the general failure toast.
        assertEquals(feedback.getString(R.string.string_feedback_toast_failed), ShadowToast.getTextOfLatestToast());

        fill(feedback, "user@example", "It does not connect.");
        feedback.findViewById(R.id.iv_submit).performClick();
        // With the content filled in, the address user@example is refused with the email toast.
        assertEquals(feedback.getString(R.string.string_feedback_toast_failed_email), ShadowToast.getTextOfLatestToast());

        // The looper is advanced 1000 ms so a post, had one been made, would be recorded before
        // the count is compared.
        runUntil(() -> false, 1000);
        assertFalse(feedback.isFinishing());
        assertEquals(before, backend.received("app/v2/feedback/add").size());
    }
}
