/*
 * Drives the settings screens from a logged-in home screen and checks what each one saves, in the
 * store's "users" record 7 and in the user state held by Tools. openSettings waits for the
 * channels start screen before opening Settings from the drawer, and openEntry clicks one settings
 * entry and returns the activity it starts. The tests cover logging out, taking an avatar from the
 * gallery despite a later cancelled camera capture, changing the email and newsletter choice,
 * changing the password once it is confirmed, and editing profile info. The email, password and
 * profile tests first trigger a validation message.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.sections.settings.SettingsFragment;
import com.lorlerel.manager.sections.settings.changeavatar.ChangeAvatarActivity;
import com.lorlerel.manager.sections.settings.changeemail.ChangeEmailActivity;
import com.lorlerel.manager.sections.settings.changeinfo.ChangeInfoActivity;
import com.lorlerel.manager.sections.settings.changepassword.ChangePasswordActivity;
import com.lorlerel.manager.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Settings menu, avatar, email, password, profile info. */
public class SettingsTest extends AppTest {

    /** Drawer -> Settings, then one of its entries. */
    private SettingsFragment openSettings(HomeActivity home) {
        // Settings is opened only once ChannelsFragment is the home fragment, so the drawer acts
        // on the loaded start screen.
        waitFor("start screen", () -> homeFragment(home) instanceof ChannelsFragment);
        return openFromDrawer(home, 0, R.id.settings, SettingsFragment.class);
    }

    private <T extends Activity> T openEntry(HomeActivity home, int entry, Class<T> type) throws Exception {
        openSettings(home).getView().findViewById(entry).performClick();
        return nextOf(type);
    }

    /**
     * Looks up a dialog by fragment tag in the activity's own manager. If no dialog with that tag
     * is attached it returns null, and the chained getView calls then throw.
     */
    private DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void logOutFromSettingsReturnsToLogIn() throws Exception {
        HomeActivity home = logIn();
        openSettings(home).getView().findViewById(R.id.settings_log_out).performClick();
        // Logging out must start FirstActivity, clear the login state and finish the home screen.
        nextOf(FirstActivity.class);
        assertFalse(Tools.isUserLoggedIn());
        assertTrue(home.isFinishing());
    }

    @Test
    public void pickedPhotoBecomesTheAvatar() throws Exception {
        HomeActivity home = logIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSettings(home).getView().findViewById(R.id.settings_change_avatar).performClick();
        // A one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor("avatar screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(ChangeAvatarActivity.class.getName()));
        // The avatar screen is built by hand from the started intent, so the test holds its
        // controller and can pause and resume it around the gallery result.
        ActivityController<ChangeAvatarActivity> controller = Robolectric.buildActivity(ChangeAvatarActivity.class, started[0]).setup();
        ChangeAvatarActivity screen = controller.get();

        // Avatar -> "Open gallery"; the gallery answers with a photo; the editor saves it unchanged.
        screen.avatar.performClick();
        idle();
        dialog(screen, "MultipleChoiceDialog").getView().findViewById(R.id.option2).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real 40 by 30 JPEG into the cache, so the gallery result points at readable
        // image bytes; the same bytes are compared with the saved avatar at the end.
        File photo = new File(app.getCacheDir(), "gallery-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is paused while the result arrives and resumed after, as when control comes
        // back from another app.
        controller.pause();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        controller.resume();
        idle();
        // The editor's four buttons share the row, so Save shows on the narrowest screen.
        View save = dialog(screen, "ImageEditDialog").getView().findViewById(R.id.save_button);
        // A width above zero shows that Save was laid out with room in its row.
        assertTrue(save.getWidth() > 0);
        save.performClick();
        idle();
        // A picture started and cancelled in the camera leaves the picked photo.
        screen.avatar.performClick();
        idle();
        dialog(screen, "MultipleChoiceDialog").getView().findViewById(R.id.option1).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The cancelled capture comes back with no data intent.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_CANCELED, null);
        idle();

        screen.findViewById(R.id.save_button).performClick();
        waitFor("avatar saved", screen::isFinishing);
        JsonObject avatar = store.get("users", 7).getAsJsonObject("avatar");
        // store.files holds the uploaded bytes by avatar id; they must equal the picked file byte
        // for byte, so the editor saved the photo unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), store.files.get(avatar.get("id").getAsLong()));
        // The logged-in user held by Tools must carry the avatar path that was stored.
        assertEquals(avatar.get("path").getAsString(), Tools.getUser().getAvatar());
    }

    @Test
    public void newEmailAndNewsletterChoiceAreSaved() throws Exception {
        HomeActivity home = logIn();
        ChangeEmailActivity screen = openEntry(home, R.id.settings_change_email, ChangeEmailActivity.class);
        assertEquals(EMAIL, screen.emailInputView.getText());

        // A single space is refused with email_error, and the screen stays open.
        screen.emailInputView.setText(" ");
        screen.saveButton.performClick();
        waitForSnackbar(screen, R.string.email_error);
        assertFalse(screen.isFinishing());

        // An email in use is refused, and the app's user keeps the saved one.
        screen.emailInputView.setText("sommelier@example.com");
        screen.saveButton.performClick();
        // The refusal is matched by its literal snackbar text.
        waitFor("refusal", () -> snackbarShown(screen, "That email is already in use"));
        assertEquals(EMAIL, Tools.getUser().getEmail());

        screen.emailInputView.setText("dana@harborstreet.example");
        // Unchecking the newsletter box must store subscribed as false.
        screen.emailUpdateCheckBox.setChecked(false);
        screen.saveButton.performClick();
        waitFor("email saved", screen::isFinishing);
        JsonObject user = store.get("users", 7);
        assertEquals("dana@harborstreet.example", user.get("email").getAsString());
        assertFalse(user.get("subscribed").getAsBoolean());
        waitForSnackbar(home, R.string.change_email_success);
    }

    @Test
    public void newPasswordIsSavedOnceConfirmed() throws Exception {
        HomeActivity home = logIn();
        ChangePasswordActivity screen = openEntry(home, R.id.settings_change_password, ChangePasswordActivity.class);

        // Saving with both password fields empty shows password_error.
        screen.saveButton.performClick();
        waitForSnackbar(screen, R.string.password_error);
        screen.newPasswordInputView.setText("merlot77");
        screen.confirmPasswordInputView.setText("merlot78");
        screen.saveButton.performClick();
        idle();
        // A confirmation that does not match marks the confirm field and leaves the stored
        // password at PASSWORD.
        assertTrue(marked(screen.confirmPasswordInputView));
        assertEquals(PASSWORD, store.get("users", 7).get("password").getAsString());

        screen.confirmPasswordInputView.setText("merlot77");
        screen.saveButton.performClick();
        waitFor("password saved", screen::isFinishing);
        assertEquals("merlot77", store.get("users", 7).get("password").getAsString());
    }

    @Test
    public void changedProfileInfoIsSaved() throws Exception {
        HomeActivity home = logIn();
        ChangeInfoActivity screen = openEntry(home, R.id.settings_change_info, ChangeInfoActivity.class);
        assertEquals("Dana", screen.firstNameEditText.getText());

        screen.firstNameEditText.setText("");
        screen.updateButton.performClick();
        waitForSnackbar(screen, R.string.please_fill_required_fields);
        // The emptied required field must be marked as well as the snackbar shown.
        assertTrue(marked(screen.firstNameEditText));

        screen.firstNameEditText.setText("Danielle");
        screen.zipcodeEditText.setText("10001");
        screen.updateButton.performClick();
        waitFor("info saved", screen::isFinishing);
        JsonObject user = store.get("users", 7);
        assertEquals("Danielle", user.get("first_name").getAsString());
        assertEquals("10001", user.get("zip_code").getAsString());
        // The birth year, which was not edited, must keep its stored 1984.
        assertEquals(1984, user.get("birth_year").getAsInt());
        // The new first name must also be written to the app's shared preferences.
        assertEquals("Danielle", Tools.getSharedPreferences().getString("first_name", ""));
    }
}
