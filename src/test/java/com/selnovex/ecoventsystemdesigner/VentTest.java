package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4, add a rectangular or square vent; job 5, the photo; job 10, failures. */
public class VentTest extends AppTest {

  /** The photo that the gallery serves: 2000 x 1000 px; null makes openFile fail. */
  static File galleryPhoto;

  /** The gallery app's provider, as a test plays it. */
  public static class GalleryProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                        String order) {
      MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.SIZE});
      // One row whose SIZE is the file's length, or null once a test clears galleryPhoto.
      cursor.addRow(new Object[]{galleryPhoto == null ? null : galleryPhoto.length()});
      return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      if (galleryPhoto == null) {
        // Clearing galleryPhoto makes reading the photo fail, which
        // failedUploadGivesAnErrorAndClearsThePhoto uses.
        throw new FileNotFoundException();
      }
      return ParcelFileDescriptor.open(galleryPhoto, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
      // Every Uri is reported as a JPEG.
      return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // The app only queries and opens the photo, so the write operations do nothing.
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private static final Uri GALLERY_PICK = Uri.parse("content://gallery/photo.jpg");

  @Before
  public void makeGallery() throws IOException {
    // A new file for each test, since one test sets the field to null.
    galleryPhoto = File.createTempFile("photo", ".jpg");
    // A blank 2000 by 1000 image, whose size photoShowsScaledAndACancelClearsIt checks after
    // scaling.
    ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", galleryPhoto);
    Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
  }

  /**
   * Installs an app for ACTION_IMAGE_CAPTURE, so the camera button sends a capture intent instead
   * of the gallery picker.
   */
  private void installCamera() {
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "com.example.camera";
    camera.activityInfo.name = "Camera";
    shadowOf(activity.getPackageManager())
      .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
  }

  /** Clicks the camera button; without a camera app, the gallery answers with its photo. */
  private void pickFromGallery(int cameraButton) {
    click(cameraButton);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
    // The gallery path sets no output Uri in advance; photoUri is set only when the result
    // arrives.
    assertNull(fragment.photoUri);
    // Returns the pick as the gallery would, with its Uri in the data.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(GALLERY_PICK));
  }

  /** Signs in, names the room and walks a rectangle with the gallery's photo to page 8. */
  private void rectangleToConfirmPage(String session) throws Exception {
    start(session);
    // A stored session skips the sign-in, and start already opens on page 2.
    if (session == null) {
      signIn("R1");
    }
    type(R.id.vent_name, "Den");
    next();
    // With the default sizes, these Nexts lead from the height page through the width page to the
    // photo page.
    next();
    next();
    pickFromGallery(R.id.vent_photo_width_button_camera);
    next();
    assertEquals(8, page());
  }

  /** Picks Other on this page's picker, then types the size into the dialog that Next opens. */
  private void enterOtherSize(int pickerId, String size) {
    NumberPicker picker = view(pickerId);
    // The picker's last value is Other, which makes Next ask for the size in a dialog.
    picker.setValue(picker.getMaxValue());
    next();
    AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(sizeDialog).getView()).setText(size);
    sizeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  private Vent savedVent() {
    List<Vent> vents = DatabaseHelper.getInstance().getVents();
    assertEquals(1, vents.size());
    return vents.get(0);
  }

  @Test
  public void rectangleWithACameraPhotoIsUploadedSentAndSaved() throws Exception {
    start(null);
    signIn("R1");
    String sessionId = preferences().getString(FlipperFragment.PREF_SESSION_ID, null);
    installCamera();
    type(R.id.vent_name, "Living Room");
    next();
    assertEquals(3, page());
    next();
    assertEquals(4, page());
    // Height keeps its default of 8; Other with 9 for the width shows as "Other Rectangle" and is
    // stored as "09\"".
    enterOtherSize(R.id.vent_measure_width_picker, "9");
    assertEquals(5, page());

    click(R.id.vent_photo_width_button_camera);
    Intent capture = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
    // The fragment keeps the output Uri it gave the camera, and the result that follows carries no
    // data.
    assertEquals(output, fragment.photoUri);
    // Writes the photo into that Uri, as a camera app would.
    try (OutputStream camera = activity.getContentResolver().openOutputStream(output)) {
      camera.write(Files.readAllBytes(galleryPhoto.toPath()));
    }
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    assertEquals(output, fragment.photoUri);
    next();
    assertEquals(8, page());
    assertEquals("Vent #1\nLiving Room\nWall Vent\n8\" x Other Rectangle",
                 fragment.ventConfirmText.getText().toString());

    next();
    waitFor(() -> page() == 11);
    assertEquals("Vent #1 saved.\nWould you like to add another Vent?",
                 fragment.ventSubmittedContents.getText().toString());
    Vent vent = savedVent();
    assertEquals(1, vent.ventNumber);
    // The typed Other width is stored as two digits with an inch mark, while the picked height
    // stays "8".
    assertEquals("09\"", vent.width);
    assertEquals("8", vent.height);
    // Type 2 is shown as "Wall Vent" on the confirm page.
    assertEquals(2, vent.type);
    JSONObject sent = server.vents(sessionId).get(1);
    assertEquals("Living Room", sent.getString("room_name"));
    // The key follows the bucket URL: photos/R1/R1_1_LivingRoom_ plus digits plus .JPG, which is
    // the order, the vent number and the room name without its space.
    String key = vent.photoUrl.substring("https://s3.amazonaws.com/ventsizing/".length());
    assertTrue(key, key.matches("photos/R1/R1_1_LivingRoom_\\d+\\.JPG"));
    File stored = new File(new File(System.getProperty("designer.s3.folder"), "ventsizing"), key);
    assertArrayEquals(Files.readAllBytes(galleryPhoto.toPath()), Files.readAllBytes(stored.toPath()));
    // After a vent is saved, the next vent number goes from 1 to 2.
    assertEquals(2, preferences().getInt(FlipperFragment.PREF_VENT_NUMBER, 0));
  }

  @Test
  public void squareWithAGalleryPhotoIsUploadedSentAndSaved() throws Exception {
    start(null);
    signIn("S1");
    type(R.id.vent_name, "Hall");
    // The square path's Next goes to page 6, not 3.
    click(R.id.vent_shape_switch_enabled);
    next();
    assertEquals(6, page());
    next();
    assertEquals(7, page());
    pickFromGallery(R.id.vent_photo_square_button_camera);
    // A gallery pick is used as photoUri directly.
    assertEquals(GALLERY_PICK, fragment.photoUri);
    next();
    assertEquals("Vent #1\nHall\nWall Vent\n10\" Square", fragment.ventConfirmText.getText().toString());
    next();
    waitFor(() -> page() == 11);
    Vent vent = savedVent();
    assertTrue(vent.isSquare());
    assertEquals("10", vent.width);
  }

  @Test
  public void photoShowsScaledAndACancelClearsIt() throws Exception {
    rectangleToConfirmPage(null);
    ImageView confirmImage = view(R.id.vent_confirm_image);
    waitFor(() -> confirmImage.getDrawable() instanceof BitmapDrawable);
    // The 2000 by 1000 photo is shown at 1600 wide, keeping its ratio: 1000 × 1600 / 2000 = 800
    // high.
    assertEquals(1600, ((BitmapDrawable) confirmImage.getDrawable()).getBitmap().getWidth());
    assertEquals(800, ((BitmapDrawable) confirmImage.getDrawable()).getBitmap().getHeight());

    // Back from the confirm page leads to the rectangle photo page 5.
    fragment.onBack();
    assertEquals(5, page());
    click(R.id.vent_photo_width_button_camera);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                                     Activity.RESULT_CANCELED, null);
    // A cancelled camera or picker result clears the photo already chosen.
    assertNull(fragment.photoUri);
    next();
    assertEquals(activity.getString(R.string.error_no_photo), ShadowToast.getTextOfLatestToast());
    assertEquals(5, page());
  }

  @Test
  public void emptyRoomNameStaysOnTheRoomPage() throws Exception {
    start("any");
    next();
    assertEquals(activity.getString(R.string.error_vent_name), ShadowToast.getTextOfLatestToast());
    assertEquals(2, page());
  }

  @Test
  public void otherSizeDialogStoresTheTypedHeight() throws Exception {
    start("any");
    type(R.id.vent_name, "Den");
    next();
    enterOtherSize(R.id.vent_measure_height_picker, "7.5");
    assertEquals(4, page());
    // getMeasureValue takes the page index, and page 3 holds the height.
    assertEquals("7.5", fragment.getMeasureValue(3));
  }

  @Test
  public void failedUploadGivesAnErrorAndClearsThePhoto() throws Exception {
    rectangleToConfirmPage(null);
    // The photo can no longer be read, so the upload started by the next Next fails.
    galleryPhoto = null;
    next();
    waitFor(() -> activity.getString(R.string.error_uploading_photo)
      .equals(ShadowToast.getTextOfLatestToast()));
    // The failure clears the photo, stays on page 8 and stores nothing.
    assertNull(fragment.photoUri);
    assertEquals(8, page());
    assertTrue(DatabaseHelper.getInstance().getVents().isEmpty());
  }

  @Test
  public void refusedVentOffersRetryAndNo() throws Exception {
    // The server doesn't know this session, so every submission is refused.
    rectangleToConfirmPage("unknown-session");
    next();
    AlertDialog refused = refusalDialog();
    // Yes sends again with the same session, which brings a second refusal dialog.
    refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // The new dialog is a different object, so the wait ends when it appears.
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    // No gives up: page 11 opens and no vent is stored.
    again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(11, page());
    assertTrue(DatabaseHelper.getInstance().getVents().isEmpty());
  }
}
