/*
 * Tests the contact editor that the next button opens from the start screen: name validation and
 * saving, taking a photo, picking from the gallery, and turning the picture. Activity results come
 * back through Robolectric's activity shadow, and permission results are passed straight to
 * onRequestPermissionsResult. Outcomes are read from the views and from the "WCGPersistentData"
 * preference. Native graphics mode makes real bitmaps get written and decoded, so widths and
 * rotations can be checked.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ixriria.chatgeneratorforwhatsapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.common.android.utils.ObjectStore;
import com.ixriria.chatgeneratorforwhatsapp.model.PersistentData;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditUserFragmentTest {

    /**
     * Each test gets a new activity, since field initializers run for every instance.
     */
    private final WhatsAppChatGeneratorActivity activity = start().get();

    /**
     * Next on the start screen swaps the container to the user editor; inside it, the same id is
     * the editor's own next button.
     */
    private EditUserFragment userEditor() {
        click(activity, R.id.next);
        return (EditUserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static PersistentData saved(Activity activity) {
        return ObjectStore.loadPreference(activity, "WCGPersistentData");
    }

    @Test
    public void anEmptyNameStaysAndANameIsSavedAndGoesOn() {
        userEditor();
        click(activity, R.id.next);
        EditText name = shown(activity).findViewById(R.id.userNameEditText);
        // An empty name sets an error and keeps the editor open. Only after a name is entered is
        // it saved and the chat editor shown.
        assertEquals(activity.getString(R.string.error_no_name_text), name.getError());
        name.setText("Ann");
        click(activity, R.id.next);
        assertEquals("Ann", saved(activity).userName);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatGeneratorFragment);
    }

    @Test
    public void photoAsksForPermissionsThenTakesAWidePictureTurned() throws Exception {
        userEditor();
        click(activity, R.id.btnTakePhoto);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The camera needs all three permissions, asked for in this order in a single request.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, request.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED, given here for each of the three, which must end
        // in the refusal toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_permissions_accepted_edit_user)));
        // The grant array is empty when the request is interrupted: that is a refusal too.
        ShadowToast.reset();
        click(activity, R.id.btnTakePhoto);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_permissions_accepted_edit_user)));

        // Once the permissions are granted, the capture intent starts at once, with an
        // EXTRA_OUTPUT content URI under the app's file provider authority.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        click(activity, R.id.btnTakePhoto);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.ixriria.chatgeneratorforwhatsapp.provider", output.getScheme() + "://" + output.getAuthority());

        // The camera result is a 400 by 200 image, wider than tall. On RESULT_OK with no data, the
        // editor shows it turned 270 degrees and saves that path and rotation.
        File photo = image(new File(Environment.getExternalStorageDirectory(), "img.jpg"), 400, 200);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        CircleImageView picture = shown(activity).findViewById(R.id.profileImage);
        assertEquals(270f, picture.getRotation(), 0f);
        assertEquals(photo.getPath(), saved(activity).imagePath);
        assertEquals(270f, saved(activity).imageRotation, 0f);
    }

    /** What the media provider answers for a picked image: the DATA column with that path. */
    private static BaseCursor dataColumn(final String path) {
        // Only the members the lookup uses are overridden: the DATA column is index 0, any other
        // column name is -1, and every getString returns the given path, null included.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return path;
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    public void galleryShowsThePickedImage() throws Exception {
        // Only the two storage permissions are granted here, enough for the gallery.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        userEditor();
        click(activity, R.id.btnOpenGallery);
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent accepts any image type.
        assertEquals("image/*", pick.getType());

        File file = image(new File(activity.getCacheDir(), "picked.jpg"), 100, 300);
        Uri picked = Uri.parse("content://gallery/images/7");
        // Queries on this URI get the fake cursor, so the editor resolves the pick to the cached
        // file.
        shadowOf(activity.getContentResolver()).setCursor(picked, dataColumn(file.getPath()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        CircleImageView picture = shown(activity).findViewById(R.id.profileImage);
        // Width 100 matches the picked file, showing that this file itself was decoded and set on
        // the picture.
        assertEquals(100, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(file.getPath(), saved(activity).imagePath);

        // A provider that gives no file path leaves the picture as it was.
        Uri cloud = Uri.parse("content://cloud/images/8");
        // A null DATA path must leave both the shown bitmap and the saved path unchanged.
        shadowOf(activity.getContentResolver()).setCursor(cloud, dataColumn(null));
        click(activity, R.id.btnOpenGallery);
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(100, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(file.getPath(), saved(activity).imagePath);
    }

    @Test
    public void tapsTurnThePictureAndComingBackRestoresIt() throws Exception {
        File file = image(new File(activity.getCacheDir(), "face.jpg"), 100, 100);
        EditUserFragment editor = userEditor();
        // imagePath is set directly on the fragment, without going through a picker.
        editor.imagePath = file.getPath();
        ((EditText) shown(activity).findViewById(R.id.userNameEditText)).setText("Ann");
        // Two taps give -180, so each tap turns the picture by -90 degrees.
        click(activity, R.id.profileImage);
        click(activity, R.id.profileImage);
        assertEquals(-180f, shown(activity).findViewById(R.id.profileImage).getRotation(), 0f);

        // Going back and reopening the editor must restore the name, the rotation and the bitmap
        // from what was saved on the way out.
        activity.onBackPressed();
        idle();
        userEditor();
        assertEquals("Ann", ((EditText) shown(activity).findViewById(R.id.userNameEditText)).getText().toString());
        CircleImageView picture = shown(activity).findViewById(R.id.profileImage);
        assertEquals(-180f, picture.getRotation(), 0f);
        assertEquals(100, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }
}
