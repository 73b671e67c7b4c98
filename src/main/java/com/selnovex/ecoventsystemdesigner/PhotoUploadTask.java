/*
 * Uploads one photo to an S3 bucket off the main thread and then records the vent it belongs to.
 * onPreExecute shows the fragment's submitting dialog, and doInBackground runs upload. upload
 * builds the object key from fragment fields, sends the stream with server-side encryption and
 * sets fragment.currentVent with the public URL. onPostExecute runs applyResult, which reports a
 * failure or submits the vent. The task reads and writes the fragment's fields directly and holds
 * no other state.
 */
package com.selnovex.ecoventsystemdesigner;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.util.Locale;

class PhotoUploadTask extends AsyncTask<Uri, Void, UploadResult> {
  
  final FlipperFragment fragment;
  
  PhotoUploadTask(FlipperFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  protected void onPreExecute() {
    fragment.showSubmittingDialog();
  }
  
  protected UploadResult upload(Uri... uris) {
    final UploadResult result;
    // Anything but exactly one non-null Uri gives a null result, which applyResult treats as a
    // failure.
    if (uris == null || uris.length != 1 || uris[0] == null) result = null;
    else {
      final Uri uri = uris[0];
      ContentResolver resolver = fragment.getActivity().getContentResolver();
      fragment.initS3Client();
      result = new UploadResult(fragment);
      final String email = fragment.preferences.getString("email", "");
      // With no stored code, the email with each @ replaced by AT is used as the key's folder and
      // prefix.
      final String code = fragment.preferences.getString("code", email.replaceAll("@", "AT"));
      // With code ABC, vent 7 and room name "Living Room 2", the key is
      // photos/ABC/ABC_7_LivingRoom_<millis>.JPG, because the name keeps only ASCII letters.
      String key = String.format(Locale.US, "photos/%s/%s_%d_%s_%d.JPG", code, code, fragment.ventNumber,
                                 fragment.ventNameField.getText().toString().replaceAll("[^A-Za-z]+", ""), System.currentTimeMillis());
      try {
        Cursor returnCursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        String sizeStr = null;
        try {
          returnCursor.moveToFirst();
          int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
          if (!returnCursor.isNull(sizeIndex)) sizeStr = returnCursor.getString(sizeIndex);
        } finally {
          returnCursor.close();
        }

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(resolver.getType(uri));
        // The length is set only when the provider reports a size; otherwise it is left unset.
        if (sizeStr != null) metadata.setContentLength(Long.parseLong(sizeStr));
        metadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
        PutObjectRequest request = new PutObjectRequest("ventsizing", key, resolver.openInputStream(uri), metadata);
        fragment.s3Client.putObject(request);
        String ventUrl = String.format(Locale.US, "https://s3.amazonaws.com/%s/%s", "ventsizing", key);
        result.setUrl(Uri.parse(ventUrl));
        // A checked switch builds a square vent that uses measure 6 for both sides; otherwise
        // measure 4 becomes the width and measure 3 the height.
        if (fragment.ventShapeSwitch.isChecked()) {
          fragment.currentVent = new Vent(fragment.ventNameField.getText().toString(), fragment.ventNumber,
                                 Vent.encodeType(fragment.ventTypePicker.getValue()), fragment.getMeasureValue(6), ventUrl);
        } else fragment.currentVent = new Vent(fragment.ventNameField.getText().toString(), fragment.ventNumber,
                                      Vent.encodeType(fragment.ventTypePicker.getValue()), fragment.getMeasureValue(4),
                                      fragment.getMeasureValue(3), ventUrl);
      } catch (Exception e) {
        // Any exception here is stored as the error, even one without a message, and the current
        // vent is left unchanged.
        result.setError(e.toString());
      }
    }
    return result;
  }
  
  protected void applyResult(UploadResult result) {
    // The photo Uri is cleared whether or not the upload worked.
    fragment.photoUri = null;
    // On failure the dialog is dismissed here; on success it is left to submitVent.
    if (result == null || !TextUtils.isEmpty(result.getError())) {
      fragment.progressDialog.dismiss();
      Toast.makeText(fragment.getActivity(), R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
    } else fragment.submitVent(-1);
  }
  
  @Override
  protected UploadResult doInBackground(Uri... uris) {
    return upload(uris);
  }
  
  @Override
  protected void onPostExecute(UploadResult result) {
    applyResult(result);
  }
}
