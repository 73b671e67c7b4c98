/*
 * Hosts the single FlipperFragment and acts as its image source. requestImageUri starts either the
 * camera, which writes to a new MediaStore entry, or a gallery picker. onActivityResult hands the
 * outcome back to the fragment through setPhotoUri. The activity also creates the shared
 * DatabaseHelper at start, closes its database on destroy and passes back presses to the fragment.
 */
package com.selnovex.ecoventsystemdesigner;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements ImageSource {

  private FlipperFragment flipperFragment;

  @Override
  public Uri requestImageUri() {
    Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Stays null on the gallery path, where the picked image comes back only through
    // onActivityResult.
    Uri outputUri = null;
    // check that there is a camera app installed
    if (photoCaptureIntent.resolveActivity(getPackageManager()) != null) {
      // create the output
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, String.format(Locale.US,
        "%d.JPG", System.currentTimeMillis()));
      outputUri = getContentResolver().insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
      startActivityForResult(photoCaptureIntent, 1000);
    } else {
      // if there's no camera on this device let the user choose another image from gallery
      Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
      chooserIntent.setType("image/*");
      startActivityForResult(chooserIntent, 1001);
    }
    // return the created output Uri
    return outputUri;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
                               Intent data) {
    // Request code 1000 is the camera and 1001 the gallery. On success the fragment gets a Uri
    // only when the returned intent carries one, while a cancelled or failed request clears it
    // with null.
    if ((requestCode == 1000 || requestCode == 1001) && resultCode == RESULT_OK) {
      if (data != null && data.getData() != null) {
        flipperFragment.setPhotoUri(data.getData());
      }
    } else if (requestCode == 1000 || requestCode == 1001) {
      flipperFragment.setPhotoUri(null);
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back handling is left wholly to the fragment and the activity's
    // default of finishing is skipped.
    flipperFragment.onBack();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.b.a.d.a(this);
    // Created before the fragment is added, so the shared helper already exists when the fragment
    // starts.
    DatabaseHelper.createInstance(this);
    setContentView(R.layout.activity_main);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // After a restart with saved state, the fragment manager has restored the fragment already.
    flipperFragment = savedInstanceState == null ? new FlipperFragment() : (FlipperFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    // Set on both new and restored fragments, since a plain field does not survive recreation.
    flipperFragment.imageSource = this;
    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.container, flipperFragment).commit();
  }
  
  @Override
  public void onDestroy() {
  
    // Closes the shared database that DatabaseHelper's data methods opened.
    DatabaseHelper.getInstance().closeDatabase();
    super.onDestroy();
  }
}
