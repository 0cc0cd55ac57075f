/*
 * Drives three label-photo flows through the real screens under Robolectric and checks the results
 * in the backing store. A gallery pick is simulated by answering the camera screen's ACTION_PICK
 * request with a freshly written JPEG. A vintage is then picked in the dialog, and the match or
 * results screen that follows is driven by tapping list rows. Results from the match screen are
 * handed back to the camera activity by hand through its shadow. The manager screen's success
 * extra is then checked and upload job 126 is run before the store is inspected.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.ManagerUploadDirtyWines;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.findwines.captureimage.ImageRecWineDialog;
import com.lorlerel.manager.sections.findwines.captureimage.ManagerCaptureImageActivity;
import com.lorlerel.manager.sections.findwines.captureimage.ManagerCaptureImageFragment;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchActivity;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchFragment;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchTools;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.lttt.ImageRecResultsActivity;
import com.lorlerel.manager.sections.lttt.LTTTFragment;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Wines found by a label photo picked from the gallery, matched by the stand-in's imagerec. */
public class LabelPhotoTest extends WineFlowTest {

    /**
     * A label photo -> vintage -> a potential match is picked and submitted into the group (a submit
     * with no match picked is refused first).
     */
    @Test
    public void labelPhotoMatchIsAddedToGroup() throws Exception {
        // Opens label recognition from the Red group's header, which is group 42 in the placed
        // checks below.
        ManagerCaptureImageActivity camera = labelRecognitionForRed();
        ManagerCaptureImageFragment capture = photoFromGallery(camera);
        // The vintage dialog is a child of the capture fragment, so it is looked up in that
        // fragment's child manager rather than the activity's.
        ImageRecWineDialog vintage = dialog(capture.getChildFragmentManager(), ImageRecWineDialog.class);
        pick(vintage.getChildFragmentManager(), "2022");
        vintage.submit_button.performClick();
        // Runs the main looper so that the submit's posted work has started the match screen
        // before nextOf looks for it.
        idle();

        ImageRecMatchActivity match = nextOf(ImageRecMatchActivity.class);
        // Submitting before a match is picked (or details entered) is refused.
        page(match).getView().findViewById(R.id.submit_button).performClick();
        String refused = match.getString(R.string.select_match_error_manager);
        // Polls the whole decor view for the refusal text. The activity must also not be
        // finishing, which shows that the refusal kept the user on the page.
        waitFor("select_match_error_manager shown", () -> showsText(match.getWindow().getDecorView(), refused));
        assertFalse(match.isFinishing());

        RecyclerView matches = page(match).getView().findViewById(R.id.matchRV);
        // Selects the row whose potential match carries wine 102, the same id the placed check
        // uses.
        tapRow(matches, PotentialMatch.class, m -> m.getWine().getId() == 102);
        page(match).getView().findViewById(R.id.submit_button).performClick();
        idle();
        backToManager(camera, match, R.string.wine_added);
        // Checks the store with group 42, wine 102 and the vintage 2022 picked above. This only
        // holds after backToManager has run the upload job.
        assertTrue(placed(42, 102, 2022));
        // The media row gains its wine_id asynchronously, so this is polled rather than asserted
        // once.
        waitFor("photo linked to the wine", () -> store.all("media").stream()
                .anyMatch(m -> m.has("wine_id") && m.get("wine_id").getAsLong() == 102));
    }

    /** Batch mode: two label photos, a match picked on each page, submitted together into the group. */
    @Test
    public void labelPhotoBatchIsAddedToGroup() throws Exception {
        ManagerCaptureImageActivity camera = labelRecognitionForRed();
        ManagerCaptureImageFragment capture = (ManagerCaptureImageFragment) camera.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // After this click, each photo is collected into a batch and the done button opens the
        // match pages for all of them at once.
        capture.multiButton.performClick();
        idle();
        String[] years = {"2022", "2021"};
        // Counts the media rows before any batch upload, so the second pass can tell when the
        // first photo's row has appeared.
        int stored = store.all("media").size();
        for (int i = 0; i < years.length; i++) {
            if (i == 1) {
                // Wine 104's label is the first photo as uploaded, so the second (the same label) matches it for certain.
                waitFor("first photo uploaded", () -> store.all("media").size() > stored);
                // Stores a second media row holding the same bytes as the first uploaded photo,
                // looked up by that photo's media id in store.files. Because photoFromGallery
                // writes identical content every call, the second pick matches this row.
                long label = store.addFile(7, "label.jpg", "image/jpeg", store.files.get(store.all("media").get(stored).get("id").getAsLong()), null).get("id").getAsLong();
                JsonObject ofWine = new JsonObject();
                ofWine.addProperty("wine_id", 104);
                store.update("media", label, ofWine);
            }
            photoFromGallery(camera);
            ImageRecWineDialog vintage = dialog(capture.getChildFragmentManager(), ImageRecWineDialog.class);
            pick(vintage.getChildFragmentManager(), years[i]);
            vintage.submit_button.performClick();
            idle();
        }
        // The photo_received snackbar confirms that the batch took the photos; only after it does
        // the done button have to be visible.
        waitForSnackbar(camera, R.string.photo_received);
        assertShown(capture.doneButton);
        capture.doneButton.performClick();

        ImageRecMatchActivity match = nextOf(ImageRecMatchActivity.class);
        // Holds, in page order, the wine id tapped on each page, so each can be paired with its
        // vintage after submitting.
        long[] picked = new long[years.length];
        for (int i = 0; i < years.length; i++) {
            ImageRecMatchFragment page = page(match, i);
            // The always-true predicate taps the first row on the page.
            PotentialMatch first = tapRow(page.getView().findViewById(R.id.matchRV), PotentialMatch.class, m -> true);
            picked[i] = first.getWine().getId();
            // Every page but the last moves on with nextButton and the last one submits the whole
            // batch. With two years, page 0 taps next and page 1 taps submit.
            page.getView().findViewById(i < years.length - 1 ? R.id.nextButton : R.id.submit_button).performClick();
            idle();
        }
        backToManager(camera, match, R.string.batch_submit_success);
        // The certain match is listed first.
        assertEquals(104, picked[1]);
        // page(match, i) looks pages up by the batch's file order, so picked[0] belongs to the
        // 2022 photo and picked[1] to the 2021 photo.
        assertTrue(placed(42, picked[0], 2022));
        assertTrue(placed(42, picked[1], 2021));
    }

    /** LTTT -> Wine -> camera: a label photo with no collection lists its matches; a tap picks the wine for LTTT. */
    @Test
    public void labelPhotoIdentifiesWineForLttt() throws Exception {
        HomeActivity home = openChannel();
        allowCamera();
        LTTTFragment lttt = openFromDrawer(home, 0, R.id.lttt, LTTTFragment.class);
        lttt.wineButtonView.performClick();
        ManagerWineSearchActivity search = nextOf(ManagerWineSearchActivity.class);
        // Fires the toolbar's camera action as if the menu item had been tapped.
        search.toolbar.getMenu().performIdentifierAction(R.id.action_camera, 0);
        idle();
        ManagerCaptureImageActivity camera = nextOf(ManagerCaptureImageActivity.class);
        // The instant_rec title marks the camera opened from search with no collection, unlike the
        // label recognition opened from a group header.
        assertEquals(camera.getString(R.string.instant_rec), camera.title.getText().toString());
        ManagerCaptureImageFragment capture = photoFromGallery(camera);
        ImageRecWineDialog vintage = dialog(capture.getChildFragmentManager(), ImageRecWineDialog.class);
        pick(vintage.getChildFragmentManager(), "2021");
        vintage.submit_button.performClick();

        ImageRecResultsActivity results = nextOf(ImageRecResultsActivity.class);
        // The tapped Wine is kept so that its name can later be compared with what LTTT shows.
        Wine wine = tapRow(results.findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 103);
        waitFor("results closed", results::isFinishing);
        // Both the camera and the search screen must close, so the chain returns to the LTTT
        // fragment.
        waitFor("camera and search closed", () -> camera.isFinishing() && search.isFinishing());
        TextView selected = lttt.getView().findViewById(R.id.selectedTV);
        // contentEquals compares the name with the TextView's CharSequence directly.
        waitFor("wine chosen for LTTT", () -> wine.getName().contentEquals(selected.getText()));
    }

    /**
     * The match screen's result reaches the camera, which hands it to the manager screen with its success message;
     * the upload job then runs.
     */
    private void backToManager(ManagerCaptureImageActivity camera, ImageRecMatchActivity match, int success) throws Exception {
        // receiveResult needs the intent the camera actually started for a result in order to
        // route the reply, so it is taken from the shadow first.
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Replays the match activity's setResult intent to the camera as RESULT_OK, which triggers
        // the camera to forward it to the manager.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, shadowOf(match).getResultIntent());
        ManagerCollectionDetailsActivity back = nextOf(ManagerCollectionDetailsActivity.class);
        assertEquals(back.getString(success), back.getIntent().getStringExtra("successSnack"));
        // Runs the queued dirty-wine upload; the placed and media checks in the callers depend on
        // it having run.
        runQueuedJob(126, ManagerUploadDirtyWines.class);
    }

    /** The managed collection's "Red" group header -> label recognition, the camera allowed. */
    private ManagerCaptureImageActivity labelRecognitionForRed() throws Exception {
        ManagerCollectionDetailsActivity manager = openManager();
        allowCamera();
        tapHeader(managerList(manager), "Red", R.id.buttonOne);
        Fragment managerFragment = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The label recognition choice is a dialog owned by the manager fragment, so the option is
        // looked up in that fragment's child manager.
        choose(managerFragment.getChildFragmentManager(), manager.getString(R.string.label_recognition));
        return nextOf(ManagerCaptureImageActivity.class);
    }

    /** The user has allowed the camera and storage (the screen's permission prompt). */
    private void allowCamera() {
        // Granted on the application shadow, so the screen's permission checks pass without
        // showing a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user taps the last-picture button and picks a label photo in the gallery. */
    private ManagerCaptureImageFragment photoFromGallery(ManagerCaptureImageActivity camera) throws Exception {
        ManagerCaptureImageFragment capture = (ManagerCaptureImageFragment) camera.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The last-picture button must start an ACTION_PICK for a result; the assert below fails
        // if it starts anything else.
        capture.previousPictureButton.performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The same cache file is rewritten with the same 300 by 400 image on every call, so
        // repeated picks give identical photo content.
        File photo = new File(app.getCacheDir(), "label.jpg");
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        image.setRGB(150, 200, 0xAA2233);
        ImageIO.write(image, "jpg", photo);
        // Answers the pick with a file: Uri, as a gallery would return the chosen image.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        return capture;
    }

    /** The match page of the batch's photo at the index, once resumed. */
    private ImageRecMatchFragment page(ImageRecMatchActivity match, int index) {
        // The ImageRecMatchTools singleton lists the batch's files in order, so the index selects
        // the photo and then the page built for it.
        File photo = ImageRecMatchTools.getInstance().getFiles().get(index);
        // A one-element array lets the polling lambda hand the found fragment back out.
        ImageRecMatchFragment[] page = new ImageRecMatchFragment[1];
        waitFor("match page " + (index + 1), () -> {
            for (Fragment f : match.getSupportFragmentManager().getFragments()) {
                // Other match fragments may be in the manager too; only a resumed one whose "file"
                // argument is this photo is accepted.
                if (f instanceof ImageRecMatchFragment && f.isResumed() && photo.equals(f.getArguments().getSerializable("file"))) {
                    page[0] = (ImageRecMatchFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /**
     * Single-photo variant that takes any resumed match fragment; if several are resumed, the last
     * one listed wins.
     */
    private ImageRecMatchFragment page(ImageRecMatchActivity match) {
        ImageRecMatchFragment[] page = new ImageRecMatchFragment[1];
        waitFor("match page", () -> {
            for (Fragment f : match.getSupportFragmentManager().getFragments()) {
                if (f instanceof ImageRecMatchFragment && f.isResumed()) page[0] = (ImageRecMatchFragment) f;
            }
            return page[0] != null;
        });
        return page[0];
    }
}
