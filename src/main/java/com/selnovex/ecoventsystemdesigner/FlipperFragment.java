/*
 * Runs a paged sizing wizard inside one ViewFlipper, with the displayed child index as the
 * wizard's state. Order details are stored in SharedPreferences and posted to the server, whose
 * session ID then unlocks the vent pages. Each vent takes a name and shape, a height and width or
 * a square size, and a photo, then is confirmed and posted. Every accepted vent goes into the
 * local DatabaseHelper store, which feeds both the vent list and the "same as" spinner. onNext and
 * onBack map each page index to its successor or predecessor. The stored preference keys,
 * currentVent, photoUri and the vents list are shared by the page handlers and the asynchronous
 * request callbacks.
 */
package com.selnovex.ecoventsystemdesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FlipperFragment extends Fragment {
    public static final String PREFERENCE = "preference";
    public static final String PREF_CODE = "code";
    public static final String PREF_SESSION_ID = "session_id";
    public static final String PREF_VENT_NUMBER = "vent_number";
    public static final String PREF_VENT_HEIGHT = "vent_height";
    public static final String PREF_VENT_WIDTH = "vent_width";

    /**
     * Read once when the class loads, so the "designer.url" system property must be set before
     * then to take effect. buildUrl prefixes every request path with this value.
     */
    private static final String BASE_URL = System.getProperty("designer.url", "https://cloud.vendor.example");
    /**
     * Sent as "version" in the authentication body only.
     */
    private static final String VERSION_NAME = "1.2.2";

    /**
     * Assigned in onCreateView before anything reads it; it holds the order details, session ID,
     * next vent number and any typed custom sizes under the keys above.
     */
    SharedPreferences preferences;

    ViewFlipper mainFlipper;
    ViewFlipper orderInfoFlipper;

    private EditText orderNameField;
    private EditText orderEmailField;
    private EditText orderNumberField;
    Button noOrderNumberButton;
    private TextView orderInfoContents;

    EditText ventNameField;
    NumberPicker ventTypePicker;
    SwitchCompat ventShapeSwitch;
    Spinner sameAsSpinner;
    private NumberPicker heightPicker;
    private NumberPicker widthPicker;
    ImageView widthPhotoImage;
    private NumberPicker squarePicker;
    ImageView squarePhotoImage;

    /**
     * Number the next new vent will get. It is loaded from PREF_VENT_NUMBER or derived from the
     * stored vents in onCreateView, then replaced after each accepted submission.
     */
    int ventNumber = 1;
    public ImageSource imageSource;
    TextView ventConfirmText;
    ImageView ventConfirmImage;
    TextView ventSubmittedContents;

    List<Vent> vents;
    private RecyclerView ventRecycler;
    VentAdapter ventAdapter;

    /**
     * Vent waiting to be posted by submitVent, which reads every field from it. It is set when a
     * copy is made on page 2, and set back to null after a successful post, when the user declines
     * a retry, or when a new photo arrives.
     */
    Vent currentVent;
    public Uri photoUri;

    private MenuItem nextMenuItem;

    /**
     * Shared between showSubmittingDialog and the submitVent callbacks, which dismiss whatever
     * dialog this field holds. A submission must therefore be preceded by showSubmittingDialog.
     */
    ProgressDialog progressDialog;

    private RequestQueue requestQueue;

    AmazonS3Client s3Client;

    /**
     * The Done key acts as "next" only while page 1 (order details) is showing. Returning false
     * everywhere else lets the field apply its default Done handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                switch (mainFlipper.getDisplayedChild()) {
                    case 1:
                        onNext();
                        return true;
                }
            }

            return false;
        }
    };

    /**
     * Both the welcome start button and the submitted page's done button jump straight to page 9.
     */
    private View.OnClickListener navigateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.welcome_button_start:
                case R.id.vent_submitted_button_done:
                    goToPage(9);
                    break;
            }
        }
    };

    /**
     * The image source's camera URI becomes the photo; on the gallery path it is null, and the
     * pick arrives later through setPhotoUri.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setPhotoUri(imageSource.requestImageUri());
        }
    };

    /**
     * Sends either the stored order code or, when no code is stored, the stored name and email,
     * plus app version and device string. onNext writes those preferences before calling here.
     * Only a non-empty "session_id" in the reply counts as success; it is committed synchronously
     * before moving to page 2, so a later restart resumes at page 2. A reply without it and a
     * network error both show the same toast and leave the user on the order page.
     */
    private void authenticate() {
        JSONObject userInfo = new JSONObject();
        try {
            if (preferences.contains(PREF_CODE)) {
                userInfo.put(PREF_CODE, preferences.getString(PREF_CODE, null));
            } else {
                userInfo.put("name", preferences.getString("name", null));
                userInfo.put("email", preferences.getString("email", null));
            }
            userInfo.put("version", VERSION_NAME);
            userInfo.put("device", deviceName());
        } catch (JSONException e) { /* it's fine */ }

        // Non-cancelable, so the user cannot trigger a second authentication while this one is in
        // flight.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Checking Order Info...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = buildUrl("designer/auth");
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, userInfo,
                response -> {
                    progressDialog.dismiss();

                    String sessionId = response.optString(PREF_SESSION_ID);
                    if (!TextUtils.isEmpty(sessionId)) {
                        preferences.edit() // Save the session ID for later
                                .putString(PREF_SESSION_ID, sessionId)
                                .commit();
                        goToPage(2);
                    } else {
                        Toast.makeText(getActivity(), R.string.error_order_info, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_order_info, Toast.LENGTH_SHORT).show();
                })
        );
    }

    /**
     * Example: a manufacturer "Acme" and product "x1" give "Android Acme x1". If either value is
     * empty, the model alone is used, as in "Android <model>".
     */
    private String deviceName() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) && !TextUtils.isEmpty(Build.PRODUCT)
                ? String.format(Locale.US, "Android %s %s", Build.MANUFACTURER, Build.PRODUCT)
                : String.format(Locale.US, "Android %s", Build.MODEL);
    }

    /**
     * Fire-and-forget GET carrying the stored session ID. Success and failure are only logged in
     * debug builds, and the stored session ID is left in preferences.
     */
    private void finishSession() {
        requestQueue.add(new SessionRequest(Request.Method.GET,
                buildUrl("designer/finish"),
                preferences.getString(PREF_SESSION_ID, null),
                null,
                response -> {
                    if (BuildConfig.DEBUG) {
                        Log.d("Finish", "Finished");
                    }
                },
                error -> {
                    if (BuildConfig.DEBUG) {
                        Log.e("FinishError", error.toString());
                    }
                }));
    }

    /**
     * Turns the first occurrence of the exact phrase "privacy policy" in the string resource into
     * a tappable link. If the phrase is absent, the text view keeps the text from its layout and
     * has no link.
     */
    private void showPrivacyLink() {
        String text = getResources().getString(R.string.order_info_contents_2);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        int index = text.indexOf("privacy policy");
        if (index >= 0) {
            int end = index + "privacy policy".length();
            // All four spans cover the same range. NoUnderlineSpan clears the underline and adds
            // fake bold on top of the URLSpan's styling.
            spannableBuilder.setSpan(new URLSpan("https://www.vendor.example/privacy"), index, end, 0);
            spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_primary)), index, end, 0);
            spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, end, 0);
            spannableBuilder.setSpan(new NoUnderlineSpan(), index, end, 0);
            orderInfoContents.setText(spannableBuilder);
            // Without LinkMovementMethod the URLSpan would be drawn but taps on it would do
            // nothing.
            orderInfoContents.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Position 0 is always "New Vent" and position i + 1 stands for vents.get(i). onNext depends
     * on that offset when it resolves the selected vent with ventPosition - 1.
     */
    final void populateSameAsSpinner() {
        List<String> ventList = new ArrayList<>(vents.size() + 1);
        ventList.add("New Vent");
        for (Vent vent : vents) {
            ventList.add(String.format("Same as %s", vent.toString()));
        }

        sameAsSpinner.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, ventList));
    }

    /**
     * Loads photoUri through Picasso into the photo view of the displayed photo page (7 for
     * square, 5 for rectangle) and always into the confirm image. One RequestCreator is reused for
     * each target.
     */
    private void loadVentPhoto() {
        RequestCreator requestCreator = Picasso.with(getActivity()).load(photoUri)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        // Caps the longer side at 1600 px and keeps the aspect ratio. Example:
                        // 4000x3000 gives ratio 0.4 and a 1600x1200 result; a 1200x900 image
                        // passes through unchanged.
                        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
                        if (max > 1600) {
                            double ratio = 1600D / max;

                            int width = (int) (bitmap.getWidth() * ratio);
                            int height = (int) (bitmap.getHeight() * ratio);

                            Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, false);
                            // createScaledBitmap can hand back its input, so the source is
                            // recycled only when a distinct bitmap was produced.
                            if (result != bitmap) {
                                bitmap.recycle();
                            }
                            bitmap = result;
                        }
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key to tell transformed results apart in its cache, so
                        // it must change if the size cap changes.
                        return "max1600";
                    }
                });

        if (mainFlipper.getDisplayedChild() == 7) {
            requestCreator.into(squarePhotoImage);
            squarePhotoImage.setVisibility(View.VISIBLE);
        } else if (mainFlipper.getDisplayedChild() == 5) {
            requestCreator.into(widthPhotoImage);
            widthPhotoImage.setVisibility(View.VISIBLE);
        }

        requestCreator.into(ventConfirmImage);
    }

    /**
     * Creates the S3 client lazily, at most once per fragment instance, with Cognito cached
     * credentials for the given identity pool and region.
     */
    final void initS3Client() {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(
                    getActivity(),
                    "us-east-1:YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            ));
        }
    }

    /**
     * Stored in the field rather than a local so that the submitVent callbacks, which run later,
     * can dismiss it.
     */
    final void showSubmittingDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Submitting vent...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds the text for the confirm page from the display arrays, indexed by the current picker
     * values. Example: a square vent numbered 3 named "Kitchen" gives "Vent #3\nKitchen\n<type>
     * Vent\n<size> Square". A typed custom size is not read here; the picker's last label is shown
     * instead.
     */
    private String buildVentSummary() {
        if (ventShapeSwitch.isChecked()) {
            return String.format("Vent #%d\n%s\n%s Vent\n%s Square",
                    ventNumber,
                    ventNameField.getText().toString(),
                    getResources().getStringArray(R.array.vent_types)[ventTypePicker.getValue()],
                    getResources().getStringArray(R.array.vent_square_list)[squarePicker.getValue()]);
        } else {
            return String.format("Vent #%d\n%s\n%s Vent\n%s x %s Rectangle",
                    ventNumber,
                    ventNameField.getText().toString(),
                    getResources().getStringArray(R.array.vent_types)[ventTypePicker.getValue()],
                    getResources().getStringArray(R.array.vent_height_list)[heightPicker.getValue()],
                    getResources().getStringArray(R.array.vent_width_list)[widthPicker.getValue()]);
        }
    }

    /**
     * Example: "designer/auth" becomes BASE_URL + "/designer/auth". The path must not start with a
     * slash or the result gets two.
     */
    private static String buildUrl(String path) {
        return String.format(Locale.US, "%s/%s", BASE_URL, path);
    }

    /**
     * Both null checks matter. nextMenuItem is null until the options menu is created, and
     * mainFlipper is nulled in onDestroyView while network callbacks can still call here.
     */
    private void showPage(int index) {
        // The welcome, thanks and done pages have no "next" action
        switch (index) {
            case 0:
            case 9:
            case 10:
            case 11:
                if (nextMenuItem != null) {
                    nextMenuItem.setVisible(false);
                }
                break;
            default:
                if (nextMenuItem != null) {
                    nextMenuItem.setVisible(true);
                }
                break;
        }

        if (mainFlipper != null) {
            mainFlipper.setDisplayedChild(index);
        }
    }

    /**
     * Sends DELETE to designer/vent/<number>, with the stored session ID passed to SessionRequest
     * and also in the body. Only after the server accepts does it remove the vent locally, reload
     * the list, refresh the spinner and adapter, and return to page 2. On error it only logs in
     * debug builds, so the local copy stays.
     */
    void deleteVent(final Vent vent) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Deleting Vent...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("session_id", preferences.getString(PREF_SESSION_ID, null));
        } catch (JSONException e) { /* it's fine */ }

        requestQueue.add(new SessionRequest(Request.Method.DELETE,
                buildUrl(String.format(Locale.US, "designer/vent/%d", vent.ventNumber)),
                preferences.getString(PREF_SESSION_ID, null),
                params,
                response -> {
                    if (BuildConfig.DEBUG) {
                        Log.d("DeleteVent", "Vent Deleted " + response.toString());
                    }

                    progressDialog.dismiss();
                    DatabaseHelper.getInstance().deleteVent(vent);
                    vents = DatabaseHelper.getInstance().getVents();
                    if (vents.isEmpty()) {
                        sameAsSpinner.setVisibility(View.GONE);
                    } else {
                        sameAsSpinner.setVisibility(View.VISIBLE);
                        populateSameAsSpinner();
                    }
                    ventAdapter.setVents(vents);
                    goToPage(2); // Go to add vent page
                },
                error -> {
                    progressDialog.dismiss();
                    if (BuildConfig.DEBUG) {
                        Log.e("DeleteVentError", error.toString());
                    }
                }));
    }

    /**
     * ViewFlipper uses whichever animations are set when the child changes, so the reverse pair
     * must be in place before showPage. Restoring the forward pair afterwards keeps later goToPage
     * calls sliding forward.
     */
    private void animatePage(int index) {
        // Slide backwards for this change, then restore the forward animations
        Context context = getActivity();
        mainFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_left));
        mainFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_right));

        showPage(index);

        mainFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
        mainFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));
    }

    /**
     * Forward moves rely on the forward animations set in onCreateView and restored by
     * animatePage.
     */
    private void goToPage(int index) {
        showPage(index);
    }

    /**
     * Asks for a custom size when the picker on page 3, 4 or 6 is on its last entry, stores it
     * under the key for that page, and advances to that page's successor. A blank entry stores
     * nothing but still advances, so getMeasureValue then returns whatever value was stored
     * earlier under that key, or the array's last entry if none. Cancel just closes the dialog.
     */
    private void showOtherSizeDialog(final int page) {
        final Activity activity = getActivity();

        // Show a dialog to enter the other vent size
        final EditText editText = (EditText) activity.getLayoutInflater()
                .inflate(R.layout.dialog_other_vent_size, null);
        new AlertDialog.Builder(activity)
                .setView(editText)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(value)) {
                            // For a single character the loop leaves index at 0 if it is a digit
                            // and at -1 otherwise. So "7" becomes 07" and "x" is kept as "x";
                            // longer entries are stored exactly as typed, after trimming.
                            if (value.length() == 1) {
                                int index = -1;
                                Pattern numericPattern = Pattern.compile("\\d");
                                Matcher numericMatcher = numericPattern.matcher(value);

                                while (numericMatcher.find()) {
                                    index = numericMatcher.start();
                                    break;
                                }

                                if (index != -1) {
                                    value = String.format(Locale.US, "0%s\"", value);
                                }
                            }

                            if (page == 3) {
                                preferences.edit().putString(PREF_VENT_HEIGHT, value).commit();
                                goToPage(4);
                            } else if (page == 4) {
                                preferences.edit().putString(PREF_VENT_WIDTH, value).commit();
                                goToPage(5);
                            } else if (page == 6) {
                                // A square vent keeps its side as the width
                                preferences.edit().putString(PREF_VENT_WIDTH, value).commit();
                                goToPage(7);
                            } else {
                                Toast.makeText(getActivity(), R.string.error_vent_size, Toast.LENGTH_SHORT).show();
                            }
                        } else if (page == 3) {
                            goToPage(4);
                        } else if (page == 4) {
                            goToPage(5);
                        } else if (page == 6) {
                            goToPage(7);
                        } else {
                            Toast.makeText(getActivity(), R.string.error_vent_size, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setCancelable(true)
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Returns the data-format string for page 3 (height), 4 (width) or 6 (square), and null for
     * any other page. A picker on its last entry yields the stored custom value when one exists.
     * Otherwise the picker value indexes the *_data_format array, for example height value 2 gives
     * vent_height_list_data_format[2]. Each data-format array must therefore line up index for
     * index with its display array.
     */
    String getMeasureValue(int page) {
        switch (page) {
            case 3:
                if (heightPicker.getValue() == heightPicker.getMaxValue() && preferences.contains(PREF_VENT_HEIGHT)) {
                    return preferences.getString(PREF_VENT_HEIGHT, null);
                } else {
                    return getResources().getStringArray(R.array.vent_height_list_data_format)[heightPicker.getValue()];
                }

            case 4:
                if (widthPicker.getValue() == widthPicker.getMaxValue() && preferences.contains(PREF_VENT_WIDTH)) {
                    return preferences.getString(PREF_VENT_WIDTH, null);
                } else {
                    return getResources().getStringArray(R.array.vent_width_list_data_format)[widthPicker.getValue()];
                }

            case 6:
                if (squarePicker.getValue() == squarePicker.getMaxValue() && preferences.contains(PREF_VENT_WIDTH)) {
                    return preferences.getString(PREF_VENT_WIDTH, null);
                } else {
                    return getResources().getStringArray(R.array.vent_square_list_data_format)[squarePicker.getValue()];
                }
        }

        return null;
    }

    /**
     * Posts currentVent, which must be non-null, to designer/vent, and expects the submitting
     * dialog to be showing. On success the vent is added to the local store, the list, spinner and
     * adapter are refreshed, and page 11 reports the result. On failure a non-cancelable dialog
     * offers a retry or dropping the vent.
     */
    void submitVent(int sameAs) {
        JSONObject jsonVent = new JSONObject();
        try {
            jsonVent.put("room_name", currentVent.name);
            jsonVent.put("vent_number", currentVent.ventNumber);
            jsonVent.put("vent_type", currentVent.type);
            jsonVent.put("vent_width", currentVent.width);
            jsonVent.put("vent_height", currentVent.height);
            jsonVent.put("photo_url", currentVent.photoUrl);

            // Only a positive vent number is sent as same_as. Callers pass -1 when the vent is not
            // a copy, which omits the field, and a retry passes the same value again.
            if (sameAs > 0) {
                jsonVent.put("same_as", sameAs);
            }
        } catch (JSONException e) { /* it's fine */ }

        requestQueue.add(new SessionRequest(Request.Method.POST,
                buildUrl("designer/vent"),
                preferences.getString(PREF_SESSION_ID, null),
                jsonVent,
                response -> {
                    if (BuildConfig.DEBUG) {
                        Log.d("SendVent", "Vent Sent " + response.toString());
                    }

                    progressDialog.dismiss();
                    DatabaseHelper.getInstance().insertVent(currentVent);
                    currentVent = null; // The next vent starts without a vent to copy
                    vents = DatabaseHelper.getInstance().getVents();
                    if (vents.isEmpty()) {
                        sameAsSpinner.setVisibility(View.GONE);
                    } else {
                        sameAsSpinner.setVisibility(View.VISIBLE);
                        populateSameAsSpinner();
                    }
                    ventAdapter.setVents(vents);
                    // The reply's "added" replaces the counter, and the message shows one less.
                    // Example: {"added":5} sets ventNumber to 5 and reports "Vent #4 saved"; with
                    // no "added", 3 becomes 4 and reports "Vent #3".
                    ventNumber = response.optInt("added", ventNumber + 1);
                    ventSubmittedContents.setText(String.format(Locale.US,
                            "Vent #%d saved.\nWould you like to add another Vent?",
                            ventNumber - 1));
                    goToPage(11); // Go to the "Vent Submitted" page
                    // Persisted so that the next launch continues numbering from here instead of
                    // recomputing it from the stored vents.
                    preferences.edit().putInt(PREF_VENT_NUMBER, ventNumber).commit();
                },
                error -> {
                    progressDialog.dismiss();

                    final Activity activity = getActivity();
                    if (BuildConfig.DEBUG) {
                        Log.e("SendVentError", error.toString());
                    }

                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.error_vent_submit)
                            .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The retry reposts the same currentVent and does not open a
                                    // new submitting dialog, so the dismiss call on the next
                                    // response targets the dialog that is already closed.
                                    submitVent(sameAs);
                                }
                            })
                            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining leaves ventNumber and the submitted-page text as
                                    // they were.
                                    currentVent = null; // The next vent starts without this one
                                    goToPage(11); // Go to the "Vent Submitted" page
                                }
                            })
                            .setCancelable(false)
                            .show();
                }));
    }

    /**
     * Advances the wizard from the displayed page, checking that page's input first. Some branches
     * do not move immediately: the order page waits for authentication, the size pages may open
     * the custom-size dialog, and the confirm page waits for a submission or upload.
     */
    public void onNext() {
        int currentPage = mainFlipper.getDisplayedChild();
        switch (currentPage) {
            case 1: {
                String orderName = orderNameField.getText().toString();
                String orderEmail = orderEmailField.getText().toString();
                String orderNumber = orderNumberField.getText().toString().trim();
                boolean emptyName = TextUtils.isEmpty(orderName);
                boolean emptyEmail = TextUtils.isEmpty(orderEmail);

                // Child 0 of orderInfoFlipper is the order-number form and child 1 the name/email
                // form. Each branch commits its values and removes the other form's keys before
                // authenticate, which reads them back from preferences. Only the order number is
                // trimmed.
                if (orderInfoFlipper.getDisplayedChild() == 0) {
                    if (!TextUtils.isEmpty(orderNumber)) {
                        preferences.edit().remove("name")
                                .remove("email")
                                .putString(PREF_CODE, orderNumber)
                                .commit();

                        authenticate();
                    } else {
                        Toast.makeText(getActivity(), R.string.error_order_number, Toast.LENGTH_SHORT).show();
                    }
                } else if (emptyName) {
                    // When both fields are empty, one combined message replaces the two separate
                    // ones.
                    Toast.makeText(getActivity(), emptyEmail ? R.string.error_order_both : R.string.error_order_name,
                            Toast.LENGTH_SHORT).show();
                } else if (emptyEmail) {
                    Toast.makeText(getActivity(), R.string.error_order_email, Toast.LENGTH_SHORT).show();
                } else {
                    preferences.edit()
                            .putString("name", orderName)
                            .putString("email", orderEmail)
                            .remove(PREF_CODE)
                            .commit();

                    authenticate();
                }
                break;
            }

            case 2: {
                String ventName = ventNameField.getText().toString();
                if (!TextUtils.isEmpty(ventName)) {
                    // Make sure the IME is hidden
                    ventNameField.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    int ventPosition = sameAsSpinner.getSelectedItemPosition();
                    // The size check matters because, with no stored vents, the spinner may have
                    // no adapter and report -1. A copy skips the size and photo pages and is
                    // posted right away with the copied vent's number as same_as.
                    if (vents.size() > 0 && ventPosition != 0) { // Add a same as vent
                        showSubmittingDialog();
                        currentVent = new Vent(ventName, ventNumber, vents.get(ventPosition - 1));
                        submitVent(vents.get(ventPosition - 1).ventNumber);
                    } else { // Set a new vent
                        // Square vents go to page 6 and rectangles to page 3, height first.
                        if (ventShapeSwitch.isChecked()) { // Square
                            goToPage(6);
                        } else { // Rectangle
                            goToPage(currentPage + 1);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_vent_name, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 3:
                // The last picker entry is the custom-size choice; the dialog moves to the next
                // page itself once confirmed.
                if (heightPicker.getValue() == heightPicker.getMaxValue()) {
                    showOtherSizeDialog(3);
                } else {
                    goToPage(currentPage + 1);
                }
                break;
            case 4:
                if (widthPicker.getValue() == widthPicker.getMaxValue()) {
                    showOtherSizeDialog(4);
                } else {
                    goToPage(currentPage + 1);
                }
                break;

            case 5:
            case 7:
                // A photo, or a vent already waiting in currentVent, is required before the
                // confirm page.
                if (currentVent != null || photoUri != null) {
                    ventConfirmText.setText(buildVentSummary());
                    goToPage(8);
                } else {
                    Toast.makeText(getActivity(), R.string.error_no_photo, Toast.LENGTH_SHORT).show();
                }
                break;

            case 6:
                if (squarePicker.getValue() == squarePicker.getMaxValue()) {
                    showOtherSizeDialog(6);
                } else {
                    goToPage(currentPage + 1);
                }
                break;

            case 8:
                // A pending vent is posted with no same_as. Otherwise the photo is handed to
                // PhotoUploadTask along with this fragment.
                if (currentVent != null) {
                    showSubmittingDialog();
                    submitVent(-1);
                } else if (photoUri != null) {
                    new PhotoUploadTask(this).execute(photoUri);
                } else {
                    Toast.makeText(getActivity(), R.string.error_no_photo, Toast.LENGTH_SHORT).show();
                }
                break;

            // The session is closed before moving on, without waiting for the server's reply.
            case 9:
            case 10:
                finishSession();
                goToPage(11);
                break;
            case 11:
                goToPage(0);
                break;

            // Reached from page 0, which moves to page 1.
            default:
                int nextPage = currentPage + 1;
                goToPage(nextPage);
        }
    }

    /**
     * Steps back one page with the reverse slide, except in these cases. Pages 0 and 9 close the
     * activity. Page 2 closes it too once a session exists, so the order page can't be reopened.
     * Size pages return to page 2, the confirm page returns to the photo page for the current
     * shape, and page 11 returns to page 9.
     */
    public void onBack() {
        int currentPage = mainFlipper.getDisplayedChild();
        switch (currentPage) {
            case 0:
            case 9:
                getActivity().finish();
                break;
            case 2:
                if (!preferences.contains(PREF_SESSION_ID)) {
                    animatePage(1);
                } else {
                    getActivity().finish();
                }
                break;
            case 3:
            case 6:
                animatePage(2);
                break;
            case 8:
                animatePage(ventShapeSwitch.isChecked() ? 7 : 5);
                break;
            case 11:
                animatePage(9);
                break;
            default:
                int previousPage = currentPage - 1;
                animatePage(previousPage);
        }
    }

    /**
     * Order matters here: preferences are loaded before anything reads them, and vents before the
     * adapter and spinner are built. The request queue is created before the view is returned, so
     * every click handler that posts finds it ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flipper, container, false);

        setHasOptionsMenu(true);
        preferences = getActivity().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);

        Context context = getActivity();
        mainFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mainFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
        mainFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));

        orderInfoFlipper = (ViewFlipper) view.findViewById(R.id.order_info_flipper);
        orderInfoFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
        orderInfoFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));

        orderNameField = (EditText) view.findViewById(R.id.order_name);
        orderEmailField = (EditText) view.findViewById(R.id.order_email);
        orderNumberField = (EditText) view.findViewById(R.id.order_number);

        // Set the "no order number" button
        noOrderNumberButton = (Button) view.findViewById(R.id.order_info_no_order_number);
        orderInfoContents = (TextView) view.findViewById(R.id.order_info_contents_2);

        ventNameField = (EditText) view.findViewById(R.id.vent_name);
        ventTypePicker = (NumberPicker) view.findViewById(R.id.vent_type_picker);
        ventShapeSwitch = (SwitchCompat) view.findViewById(R.id.vent_shape_switch);
        sameAsSpinner = (Spinner) view.findViewById(R.id.vent_same_as_spinner);
        heightPicker = (NumberPicker) view.findViewById(R.id.vent_measure_height_picker);
        widthPicker = (NumberPicker) view.findViewById(R.id.vent_measure_width_picker);
        widthPhotoImage = (ImageView) view.findViewById(R.id.vent_photo_width_user_image);
        squarePicker = (NumberPicker) view.findViewById(R.id.vent_measure_square_picker);
        squarePhotoImage = (ImageView) view.findViewById(R.id.vent_photo_square_user_image);
        ventConfirmText = (TextView) view.findViewById(R.id.vent_confirm);
        ventConfirmImage = (ImageView) view.findViewById(R.id.vent_confirm_image);
        ventSubmittedContents = (TextView) view.findViewById(R.id.vent_submitted_contents);

        ventRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        // Set up pickers
        String[] ventTypes = getResources().getStringArray(R.array.vent_types);
        String[] ventHeights = getResources().getStringArray(R.array.vent_height_list);
        String[] ventWidths = getResources().getStringArray(R.array.vent_width_list);
        String[] ventSquares = getResources().getStringArray(R.array.vent_square_list);
        // Type
        ventTypePicker.setMaxValue(ventTypes.length - 1);
        ventTypePicker.setDisplayedValues(ventTypes);
        ventTypePicker.setValue(1);
        // Height
        heightPicker.setMaxValue(ventHeights.length - 1);
        heightPicker.setDisplayedValues(ventHeights);
        heightPicker.setValue(2);
        // Width
        widthPicker.setMaxValue(ventWidths.length - 1);
        widthPicker.setDisplayedValues(ventWidths);
        widthPicker.setValue(2);
        // Square
        squarePicker.setMaxValue(ventSquares.length - 1);
        squarePicker.setDisplayedValues(ventSquares);
        squarePicker.setValue(2);

        // Each picker saves its own state instead of through its parent
        ventTypePicker.setSaveFromParentEnabled(false);
        ventTypePicker.setSaveEnabled(true);
        heightPicker.setSaveFromParentEnabled(false);
        heightPicker.setSaveEnabled(true);
        widthPicker.setSaveFromParentEnabled(false);
        widthPicker.setSaveEnabled(true);
        squarePicker.setSaveFromParentEnabled(false);
        squarePicker.setSaveEnabled(true);

        // Remember the order info
        String name = preferences.getString("name", null);
        String email = preferences.getString("email", null);
        String number = preferences.getString(PREF_CODE, null);

        // Shows the name/email form only when no code is stored and both name and email are.
        // Otherwise the code form is shown, and the "no order number" button stays visible only
        // while that field is empty.
        if (TextUtils.isEmpty(number) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(email)) {
            // Previous was name/email, so let's remember that
            orderInfoFlipper.setDisplayedChild(1);
            orderNameField.setText(name);
            orderEmailField.setText(email);
        } else {
            // Probably previous was order code
            orderNumberField.setText(number);
            noOrderNumberButton.setVisibility(TextUtils.isEmpty(number)
                    ? View.VISIBLE : View.INVISIBLE);
        }
        orderNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button visible only while the order-number field is empty, hiding it
                // as soon as anything is typed.
                noOrderNumberButton.setVisibility(s.length() > 0
                        ? View.INVISIBLE : View.VISIBLE);
            }
        });

        orderNumberField.setOnEditorActionListener(editorActionListener);
        orderEmailField.setOnEditorActionListener(editorActionListener);

        noOrderNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderInfoFlipper.setDisplayedChild(1);
            }
        });

        view.findViewById(R.id.welcome_button_magnet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored order details and the fields, but not the session ID, then
                // opens the order page.
                preferences.edit().remove(PREF_CODE)
                        .remove("name")
                        .remove("email")
                        .commit();
                orderNumberField.setText(null);
                orderNameField.setText(null);
                orderEmailField.setText(null);
                goToPage(1);
            }
        });

        view.findViewById(R.id.welcome_button_start).setOnClickListener(navigateListener);

        // Make the vent shape labels set the switch
        view.findViewById(R.id.vent_shape_switch_disabled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ventShapeSwitch.setChecked(false);
            }
        });
        view.findViewById(R.id.vent_shape_switch_enabled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ventShapeSwitch.setChecked(true);
            }
        });

        // Handle the photo buttons
        view.findViewById(R.id.vent_photo_square_button_camera).setOnClickListener(cameraClickListener);
        view.findViewById(R.id.vent_photo_width_button_camera).setOnClickListener(cameraClickListener);

        view.findViewById(R.id.vent_submitted_button_add_another_vent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(2); // Back to the "Vent Room" page
            }
        });
        view.findViewById(R.id.vent_submitted_button_done).setOnClickListener(navigateListener);
        view.findViewById(R.id.vent_submitted_button_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(2); // Back to the "Vent Room" page
            }
        });

        view.findViewById(R.id.done_button_insider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor.example/trials"));
                startActivity(detailsIntent);
            }
        });

        sameAsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type picker is usable only for "New Vent". A copy is built from the chosen
                // earlier vent, not from the pickers.
                ventTypePicker.setEnabled(position == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        showPrivacyLink();

        vents = DatabaseHelper.getInstance().getVents();
        ventRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ventAdapter = new VentAdapter(this, vents);
        ventRecycler.setAdapter(ventAdapter);
        if (vents.isEmpty()) {
            sameAsSpinner.setVisibility(View.GONE);
        } else {
            populateSameAsSpinner();
        }

        // A stored session skips the welcome and order pages. The page is set directly, without
        // animation.
        if (preferences.contains(PREF_SESSION_ID)) {
            mainFlipper.setDisplayedChild(2);
        }

        // Without a stored counter, the next number is one more than the highest stored vent
        // number, or 1 when none are stored. Example: stored numbers 1, 4, 2 give 2, then 5, and 5
        // is kept.
        if (preferences.contains(PREF_VENT_NUMBER)) {
            ventNumber = preferences.getInt(PREF_VENT_NUMBER, 1);
        } else {
            for (Vent vent : vents) {
                if (vent.ventNumber >= ventNumber) {
                    ventNumber = vent.ventNumber + 1;
                }
            }
            preferences.edit().putInt(PREF_VENT_NUMBER, ventNumber).apply();
        }

        requestQueue = Volley.newRequestQueue(getActivity());

        return view;
    }

    /**
     * A non-null photo discards any pending currentVent, so the confirm page uploads the photo
     * instead of reposting a copy. A null photo leaves currentVent as it was.
     */
    public void setPhotoUri(Uri photoUri) {
        if (photoUri != null) {
            currentVent = null;
        }
        this.photoUri = photoUri;
        loadVentPhoto();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The lookup prevents inflating the menu a second time. The next item starts visible only
        // once a session exists; showPage manages it after that.
        if (menu != null && menu.findItem(R.id.action_next) == null) {
            inflater.inflate(R.menu.menu_main, menu);
            nextMenuItem = menu.findItem(R.id.action_next);
            nextMenuItem.setVisible(preferences.contains(PREF_SESSION_ID));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next:
                onNext();
                break;
            case R.id.action_help:
                // Opens a mailto intent to the support address; the subject includes the stored
                // order code when one exists.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:support@vendor.example"));
                if (preferences.contains(PREF_CODE)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            String.format(Locale.US, "Android System Designer Help for Sizing Code %s",
                                    preferences.getString(PREF_CODE, null)));
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            "Android System Designer Help");
                }
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the photo whenever the fragment returns to the foreground, so the photo views
        // show the current photoUri.
        if (photoUri != null) {
            loadVentPhoto();
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling these makes showPage skip them when request callbacks arrive after the view is
        // gone. The other view fields keep their old references.
        mainFlipper = null;
        nextMenuItem = null;
        super.onDestroyView();
    }

    /**
     * Applied over the privacy link so its text is drawn fake-bold with no underline.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(false);
            textPaint.setFakeBoldText(true);
        }
    }
}
