/*
 * Shows and edits the user's profile, sends it to the CoveOnboarding update service, and keeps the
 * form's values in the "UserDetails" SharedPreferences between visits. Each picker dialog writes
 * its choice to those preferences through one shared editor, and onResume reads the same keys back
 * into the form. A new picture arrives in onActivityResult, either from the gallery (request code
 * SELECTED_pic) or from the camera (CAMERA_CAPTURE_IMAGE_REQUEST_CODE), whose target file URI is
 * kept in fileUri across recreation. updateAccount reads the form and the saved picture path and
 * posts the update. After a response code of 200 it posts height and weight to FitnessConfigApi,
 * saves the form and notifies the host's listener.
 */
package com.bratedex.reflexwav;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.fitness.config.FitnessConfigApi;
import com.renvaria.coveaccess.fitness.config.models.requestmodel.FitnessConfigRequest;
import com.renvaria.coveaccess.fitness.config.models.responsemodel.FitnessConfigResponse;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.onboarding.CoveOnboarding;
import com.renvaria.coveaccess.onboarding.model.UpdateUserReq;
import com.renvaria.coveaccess.onboarding.model.UpdateUserRes;
import com.renvaria.coveaccess.onboarding.model.UserByPhoneNumberRes;
import com.bratedex.reflexwav.DateWheel.DatePickerPopWin;
import com.bratedex.reflexwav.camera.BitmapUtils;
import com.bratedex.reflexwav.ui.MLRoundedImageView;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;
import com.bratedex.reflexwav.utility.SettingsDispatch;
import com.bratedex.reflexwav.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Handles clicks for the gender, height, weight and birth-date rows itself through onClick. The
 * other views get their own anonymous listeners in onCreateView.
 */
public class MyAccount_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the host Context implements the interface. It is cleared on detach, so
     * callbacks check it for null before calling onUpdateSuccess.
     */
    private OnUpdateFragmentInteractionListener mListener;

    /**
     * Passed to BitmapUtils.getOutputMediaFile to ask for an image file. Its value is 1, the same
     * as SELECTED_pic, but the two are never compared with each other.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * The request code that onActivityResult uses to tell a camera result apart from a gallery
     * pick, which uses SELECTED_pic.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    TextView Photo_txt;
    Button btnHeight, btnWeight, mPhoneNumber, btnGender, mRegister;
    EditText mDob, mName, mEmail;
    LinearLayout layout_Height, layout_weight, mLayout_dob, layout_Gender;
    /**
     * Argument keys used by newInstance to pack the phone number and the serialized user response
     * into the fragment's arguments Bundle.
     */
    private static final String USER_INFO = "userInfo";
    private static final String MOBILE_NUMBER = "mobileNumber";
    AlertDialog.Builder alt_dilog;
    ProgressBar mProgressBar;
    /**
     * The request code for the gallery pick intent started in imageSelector and matched in
     * onActivityResult.
     */
    private static final int SELECTED_pic = 1;
    /**
     * The preferences file "UserDetails" and a single editor obtained once in onCreateView. Every
     * dialog, text watcher and save path writes through this one editor, using apply or commit.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Calendar myCalendar;
    private String mMobileNumber;
    /**
     * Hold the number pickers of whichever height or weight dialog was opened last. They are
     * reassigned each time selectHeight or selectWeight runs, and the setMinMax helpers read them.
     */
    NumberPicker npFT, np1Inch, np3Type, npKG, np1grm, np2Type;
    /**
     * The unit suffix ("ft", "cm", "kg" or "lbs") set by setMinMaxHeight or setMinMaxWeight. It is
     * appended to the label text when a dialog is confirmed.
     */
    String mUnitsString;
    /**
     * Values read back from preferences in onResume, each with its own default, before they are
     * copied into the form views.
     */
    String savedName, savedEmail, savedDob, savedPhoneNumber, savedGender, savedHeight, savedWeight;
    MLRoundedImageView userImage;
    Matrix matrix;
    /**
     * Public and never assigned in this class, so any caller that sets it must do so from outside
     * the fragment.
     */
    public UserByPhoneNumberRes userByPhoneNumberRes = null;

    /**
     * The picture file attached to the update request. The camera path and imagedefaultselection
     * point it at _profile_img.jpg in the app files directory, and updateAccount may instead point
     * it at the saved gallery or camera path.
     */
    File dpFile = null;
    /**
     * The picture path that saveData stores under "dpimagepath". It is set by a gallery pick, by
     * saveImage, or by updateAccount reading that same key back.
     */
    String imagepath = null;
    /**
     * The file URI given to the camera app as EXTRA_OUTPUT. It is written to and read from the
     * saved state under "file_uri" so that previewImage can still find the photo if the fragment
     * is recreated while the camera app is open.
     */
    private Uri fileUri;
    /**
     * The last picture file chosen or captured. previewImage and the gallery branch of
     * onActivityResult set it before they decode it.
     */
    protected File selFile;
    /**
     * The file name in the app files directory that the gallery branch and the camera path both
     * use for the profile picture copy.
     */
    private String profile_name = "_profile_img.jpg";
    /**
     * Created in onCreateView; when executed, it downloads the bitmap at the given URL and hands
     * it to saveImage.
     */
    DownloadImageTask downloadImageTask;


    public MyAccount_Fragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the phone number and user response stored in its arguments. The
     * Bundle lets the platform recreate the fragment with the same arguments.
     */
    public static MyAccount_Fragment newInstance(String mobileNumber, UserByPhoneNumberRes registerUserResponse) {
        MyAccount_Fragment fragment = new MyAccount_Fragment();
        Bundle args = new Bundle();
        args.putString(MOBILE_NUMBER, mobileNumber);
        args.putSerializable(USER_INFO, registerUserResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host receives onUpdateSuccess only if it implements the listener interface; any
        // other host gets no update callback.
        if (context instanceof OnUpdateFragmentInteractionListener) {
            mListener = (OnUpdateFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_user_details_fragement, container, false);

        userImage = (MLRoundedImageView) v.findViewById(R.id.user_image);
        layout_Gender = (LinearLayout) v.findViewById(R.id.layout_gander);
        layout_Height = (LinearLayout) v.findViewById(R.id.layout_height);
        layout_weight = (LinearLayout) v.findViewById(R.id.layout_weight);
        mLayout_dob = (LinearLayout) v.findViewById(R.id.layout_dob_id);
        btnGender = (Button) v.findViewById(R.id.gender_button);
        btnHeight = (Button) v.findViewById(R.id.height_button);
        btnWeight = (Button) v.findViewById(R.id.weight_button);

        mName = (EditText) v.findViewById(R.id.nickname__edttxt);
        mPhoneNumber = (Button) v.findViewById(R.id.phoneNmumber);
        mEmail = (EditText) v.findViewById(R.id.email_id);
        mDob = (EditText) v.findViewById(R.id.dob_id_edtxt);
        mRegister = (Button) v.findViewById(R.id.register);
        myCalendar = Calendar.getInstance();
        // Every preference key read or written anywhere in this class lives in this one private
        // "UserDetails" file.
        pref = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        editor = pref.edit();
        downloadImageTask = new DownloadImageTask();
        alt_dilog = new AlertDialog.Builder(getActivity());
        // Restores the camera target URI if the fragment was recreated, so the camera result can
        // still be matched to its file.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        // Keeps this instance, with its fields such as fileUri and dpFile, across configuration
        // changes instead of building a new one.
        setRetainInstance(true);
        if (!isDeviceSupportCamera()) {
            Toast.makeText(getActivity(), "Sorry! Your device doesn't support camera",
                    Toast.LENGTH_LONG).show();
        }
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        setRetainInstance(true);

        // Reuses the registration layout, so the submit button is relabelled to show that this
        // screen updates the account.
        mRegister.setText("Update");
        layout_Gender.setOnClickListener(this);
        layout_Height.setOnClickListener(this);
        layout_weight.setOnClickListener(this);
        mLayout_dob.setOnClickListener(this);

        // Tapping the birth-date field opens the same wheel picker as tapping the birth-date row.
        mDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDatePickerDialog();
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAccount();
            }
        });

        // Keeps the typed name under "userNameSave" on every edit. onTextChanged captures the full
        // text and afterTextChanged writes it, because those two callbacks always run in that
        // order for each change.
        mName.addTextChangedListener(new TextWatcher() {
            String userName;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                userName = mName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                editor.putString("userNameSave", userName);
                editor.apply();
            }

        });

        mPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder in alt_dilog is shared across taps, so each tap sets the title,
                // message and buttons again before showing the dialog. Cancelling by tapping
                // outside is turned off, so the user must choose Yes or No.
                alt_dilog.setTitle("Reset Phone Number");
                alt_dilog.setMessage("Do you want to reset phone number? ");
                alt_dilog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Bundle bundle = new Bundle();
                        // On Yes, opens RegisterPhoneNumber with the current number under the
                        // "mobilenumber" extra so that it can be replaced.
                        Intent intent = new Intent(getActivity(), RegisterPhoneNumber.class);
                        bundle.putString("mobilenumber", mPhoneNumber.getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                alt_dilog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alt_dilog.setCancelable(false);
                alt_dilog.show();
            }
        });

        // The email is checked only when the field loses focus; an invalid address shows a toast
        // but is not cleared.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isValidEmaillId(mEmail.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "Invalid Email Address.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Tapping the avatar opens the dialog that offers camera, gallery or cancel.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageSelector();

            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target URI so that the restore code in onCreateView can find it after
        // recreation.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (fileUri != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fileUri != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    /**
     * Opens the wheel date picker covering 1935 through the current year, starting at the date
     * already in mDob. On confirm, the picker's formatted date string replaces the field text.
     */
    public void openDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        new DatePickerPopWin.Builder(getActivity(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                mDob.setText(dateDesc);
            }
        })
                .textConfirm("CONFIRM") //text of confirm button
                .textCancel("CANCEL") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#FF7612"))//color of confirm button
                .minYear(1935) //min year in loop
                .maxYear(currentYear) // max year in loop
                .dateChose(mDob.getText().toString()) // date chose when init popwindow
                .build()
                .showPopWin(getActivity());
    }


    public void onUpdateClick() {

        UpdateUserReq registerUser = new UpdateUserReq();

        registerUser.setBirthDate("2018-09-22");
        registerUser.setEmailId("test.user@mail.example");
        registerUser.setName("jfhkjfsdkjhsd");
        registerUser.setCloveDeviceBleId("22:99");
        registerUser.setDeviceID("19:00");
        registerUser.setBleId("12:00");
        String fileName = "_profile_img.jpg";
        File file = new File(getActivity().getCacheDir(), fileName);
        // Copy the raw placeholder image into the cache file
        try {
            InputStream ims = getResources().openRawResource(R.raw.contact);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = ims.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream fos = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.contacts_64);


            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 70, bs);

            bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            selFile = new File(getActivity().getFilesDir() + "/" + fileName);
            registerUser.setDpFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CoveOnboarding.updateUser(registerUser, new CoveApiListener<UpdateUserRes, CoveApiErrorModel>() {

            @Override
            public void onSuccess(UpdateUserRes updateUserRes) {
                Toast.makeText(getActivity(), "Updated", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(CoveApiErrorModel coveApiErrorModel) {
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks that name and phone are filled in, builds an UpdateUserReq from the form and the
     * saved picture, and sends it. The submit button is greyed out and disabled for the whole
     * request and enabled again only on failure or missing fields.
     */
    public void updateAccount() {
        mRegister.setEnabled(false);
        mRegister.setAlpha(0.6f);
        // The name and the phone button text are the only required fields; email and birth date
        // may be empty.
        if (!mName.getText().toString().isEmpty() && !mPhoneNumber.getText().toString().isEmpty()) {
            UpdateUserReq registerUser = new UpdateUserReq();
            if (registerUser != null) {
                registerUser.setName(mName.getText().toString());
                registerUser.setBirthDate(mDob.getText().toString());
                // An address that fails isValidEmaillId only produces a toast; the request is
                // still sent, without an email id set.
                if (isValidEmaillId(mEmail.getText().toString().trim())) {
                    registerUser.setEmailId(mEmail.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "Invalid Email Address.", Toast.LENGTH_SHORT).show();
                }
                // Gender labels are written with a trailing space ("MALE "), so the text is
                // trimmed and uppercased before it is sent.
                registerUser.setGender(btnGender.getText().toString().trim().toUpperCase());
                registerUser.setBleId("12:12:12:12:12:12");
                registerUser.setDeviceID("564344332434");
                registerUser.setCloveDeviceBleId("12:12:12:12:12:12");

                // Uploads the last chosen picture path. With none saved, the bundled default
                // picture is written to the files directory and sent instead; if that write fails,
                // dpFile keeps whatever it held before.
                imagepath = pref.getString("dpimagepath", null);
                if (imagepath != null) {
                    dpFile = new File(imagepath);
                    Log.w("image Path ...", dpFile.toString());
                    registerUser.setDpFile(dpFile);
                } else {

                    imagedefaultselection();
                    registerUser.setDpFile(dpFile);
                }


                // Both callbacks use mRegister's context for their toasts rather than
                // getActivity(), so they do not depend on the fragment still being attached.
                CoveOnboarding.updateUser(registerUser, new CoveApiListener<UpdateUserRes, CoveApiErrorModel>() {

                    @Override
                    public void onSuccess(final UpdateUserRes registeredUser) {

                        // Only a response code of 200 counts as success; any other code is treated
                        // like an error and enables the button again.
                        if (registeredUser.getCode() == 200) {

                            Toast.makeText(mRegister.getContext(), "successfully updated", Toast.LENGTH_SHORT).show();

                            // Height and weight in metric come from the keys written by the picker
                            // dialogs, height_CM and weight_KG. If neither picker has ever been
                            // confirmed, they fall back to 165 cm and 55 kg.
                            int heightValue = pref.getInt("height_CM", 165);//165
                            int weightValue = pref.getInt("weight_KG", 55);//55
                            Log.w("height \t weight", String.valueOf(heightValue) + "  " + weightValue);
                            // The fitness config request is sent after the profile update
                            // succeeds, and its result is only shown as a toast. It does not
                            // affect saveData or the listener call below.
                            FitnessConfigRequest fitnessConfigRequest = new FitnessConfigRequest(String.valueOf(pref.getInt("height_CM", 165)),
                                    String.valueOf(pref.getInt("weight_KG", 55)), "70", "77");
                            FitnessConfigApi.saveFitnessConfigData(fitnessConfigRequest, new CoveApiListener<FitnessConfigResponse, CoveApiErrorModel>() {
                                @Override
                                public void onSuccess(FitnessConfigResponse response) {
                                    Toast.makeText(mRegister.getContext(), "fitness config set height and weight successfully: ", Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onError(CoveApiErrorModel coveApiErrorModel) {

                                    Toast.makeText(mRegister.getContext(), "fitness config set height and weight fail: ", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // The form is saved to preferences only after the server accepts it,
                            // so a failed update leaves the previously saved values for onResume
                            // to show.
                            saveData();
                            mRegister.setEnabled(false);
                            mRegister.setAlpha(0.6f);
                            // The button stays disabled after success; the host is told through
                            // onUpdateSuccess if it implements the listener.
                            if (mListener != null)
                                mListener.onUpdateSuccess();

                        } else {
                            Toast.makeText(mRegister.getContext(), " Failed update ", Toast.LENGTH_SHORT).show();
                            mRegister.setEnabled(true);
                            mRegister.setAlpha(0.9f);
                        }


                    }

                    @Override
                    public void onError(CoveApiErrorModel coveApiErrorModel) {
                        // A transport or API error enables the button again so that the user can
                        // retry with the same form contents.
                        Toast.makeText(mRegister.getContext(), " Failed ErrorModel update ", Toast.LENGTH_SHORT).show();
                        mRegister.setEnabled(true);
                        mRegister.setAlpha(0.9f);
                    }
                });

            }
        } else {

            // Missing name or phone enables the button again right away, because no request was
            // started.
            Toast.makeText(getActivity(), "Please enter mandatory fields", Toast.LENGTH_SHORT).show();
            mRegister.setEnabled(true);
            mRegister.setAlpha(0.9f);
        }
    }

    /**
     * Writes the form's current text and the picture path under the keys that onResume reads back.
     * Editor.putString with a null imagepath removes the "dpimagepath" entry.
     */
    public void saveData() {

        editor.putString("username", mName.getText().toString());
        editor.putString("Email_id", mEmail.getText().toString());
        editor.putString("dateofbirth", mDob.getText().toString());
        editor.putString("user_phoneNo", mPhoneNumber.getText().toString());
        editor.putString("user_Gender", btnGender.getText().toString());
        editor.putString("dpimagepath", imagepath);
        editor.putString("height_txt", btnHeight.getText().toString());
        editor.putString("weight_txt", btnWeight.getText().toString());
        editor.apply();

    }


    /**
     * Refills the form from preferences each time the fragment resumes, so values saved by dialogs
     * or saveData show up after returning from other screens.
     */
    public void onResume() {
        super.onResume();
        // "imageFile" holds the Base64 JPEG written by previewCapturedImage. An empty or missing
        // value leaves the avatar's current image unchanged.
        String previouslyEncodedImage = pref.getString("imageFile", "");
        if (!previouslyEncodedImage.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            userImage.setImageBitmap(bitmap);
        }

        // Defaults apply only when a key is missing, for example "2000-01-01" for the birth date
        // and "55KG" for the weight label.
        savedName = pref.getString("username", "");
        savedEmail = pref.getString("Email_id", "");
        savedDob = pref.getString("dateofbirth", "2000-01-01");
        savedPhoneNumber = pref.getString("user_phoneNo", "");
        savedGender = pref.getString("user_Gender", "MALE");
        savedHeight = pref.getString("height_txt", "5.10FT");
        savedWeight = pref.getString("weight_txt", "55KG");


        if (savedName != null) {

            mName.setText(savedName);
        }
        if (savedEmail != null) {
            mEmail.setText(savedEmail);
        }
        if (savedDob != null) {
            mDob.setText(savedDob);
        }
        if (savedPhoneNumber != null) {
            mPhoneNumber.setText(savedPhoneNumber);
        }

        if (savedGender != null) {
            btnGender.setText(savedGender.toUpperCase());
        }

        if (savedWeight != null) {
            btnWeight.setText(savedWeight);
        }
        if (savedHeight != null) {
            btnHeight.setText(savedHeight);
        }

        // Paired with activityPaused in onPause, which tells the application class when this
        // screen becomes visible and when it stops being visible.
        GfitApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        GfitApplication.activityPaused();
    }


    /**
     * Decodes a camera photo at one eighth of its size in each dimension and rotates it upright
     * using the EXIF orientation. It stores the result as a Base64 JPEG under "imageFile" for
     * onResume and shows it in the avatar.
     */
    private void previewCapturedImage(String path) {
        try {


            int rotationAngle = 0;
            Bitmap bitmap;

            // bitmap factory, bounds only
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills options.outWidth and outHeight, which size the rotated
            // bitmap built below; no pixels are decoded.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 8;
            BitmapFactory.decodeFile(path, options);


            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // A sample size of 8 means a 4000×3000 photo decodes to 500×375, which keeps memory
            // use small.
            options2.inSampleSize = 8;
            bitmap = BitmapFactory.decodeFile(path, options2);
            ExifInterface exif = new ExifInterface(path);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as normal. Orientation values other than the four
            // rotations handled below, such as mirrored ones, leave the angle at 0.
            int orientation = orientString != null ? Integer.parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationAngle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }

            // Rotates about the bitmap's centre. Passing true to createBitmap filters the pixels
            // while transforming them.
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    options.outWidth, options.outHeight, matrix, true);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            // The preferences hold the image as Base64 text because SharedPreferences cannot store
            // raw bytes; commit writes it out before the method returns.
            String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            editor.putString("imageFile", image_str);
            editor.commit();

            String previouslyEncodedImage = pref.getString("imageFile", "");
            if (!previouslyEncodedImage.equalsIgnoreCase("")) {
                byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                Bitmap savedBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                userImage.setImageBitmap(savedBitmap);

            }
            // The rotated bitmap in memory is what stays on screen, replacing the copy decoded
            // from preferences just above.
            userImage.setImageBitmap(rotatedBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows the platform date dialog limited to 1 January 1950 through today and writes the chosen
     * date into mDob as yyyy-MM-dd.
     */
    void selectdatePickerDilog() {
        final Calendar mcurrentDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        int year = mcurrentDate.get(Calendar.YEAR);
        int month = mcurrentDate.get(Calendar.MONTH);
        int day = mcurrentDate.get(Calendar.DATE);
        // Calendar months count from zero, so JANUARY is 0; the picker cannot go earlier than this
        // date.
        minDate.set(1950, Calendar.JANUARY, 01, 00, 00);
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                mcurrentDate.set(Calendar.YEAR, selectedyear);
                mcurrentDate.set(Calendar.MONTH, selectedmonth);
                mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);
                // Locale.US keeps the digits ASCII whatever the device locale, for example
                // "1990-05-14".
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                mDob.setText(sdfDate.format(mcurrentDate.getTime()));
            }
        }, year, month, day);
        // Limits the picker to dates between the minimum above and the current time.
        mDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());       //set Minimum date
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.setTitle("DATE PICKER ");
        mDatePicker.show();

    }

    /**
     * FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera also gets
     * the warning toast.
     */
    private boolean isDeviceSupportCamera() {
        if (getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes clicks on the four rows registered in onCreateView; clicks on any other id fall
     * through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_gander:
                selectGender();
                break;

            case R.id.layout_height:
                selectHeight();
                break;

            case R.id.layout_weight:
                selectWeight();
                break;

            case R.id.layout_dob_id:
                openDatePickerDialog();
                break;
        }
    }


    /**
     * Display image from a path to ImageView
     */

    private void previewImage() {
        try {

            // fileUri is the path that captureImage gave the camera app, so the photo is read from
            // there and its path is saved as "dpimagepath" for updateAccount.
            String path = fileUri.getPath();
            selFile = new File(path);
            editor.putString("dpimagepath", path);
            editor.apply();

            String savedImagePath = pref.getString("dpimagepath", "");
            if (!savedImagePath.equalsIgnoreCase("")) {

                selFile = new File(savedImagePath);
                // A missing file, for example a camera app that did not write to the requested
                // URI, shows a toast and leaves the avatar unchanged.
                if (selFile.exists()) {
                    previewCapturedImage(selFile.getPath());
                } else {
                    Toast.makeText(getActivity(), "Previous Photo Missing! Please take new photo", Toast.LENGTH_SHORT).show();
                }
            }

            // Points dpFile at the files-directory copy, which this method itself does not write.
            dpFile = new File(getActivity().getFilesDir() + "/" + profile_name);

        } catch (Exception e) {

            e.printStackTrace();


        }

    }

    /**
     * Decodes a file with a power-of-two sample size chosen so that the longer side comes out near
     * 400 pixels. It returns null if the file cannot be read.
     */
    public static Bitmap decodeFiletoBitmap(File f) {
        Bitmap b = null;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int IMAGE_MAX_SIZE = 400;

            int scale = 1;
            // Images whose sides are both 400 or less decode at full size, with a scale of 1.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {

                // The scale is 2 raised to log base one-half of (400 / longer side), rounded. For
                // 1600×1200: 400/1600 is 0.25, which gives exponent 2 and scale 4, so the image
                // decodes at 400×300. For 1000 pixels the exponent 1.32 rounds to 1, giving scale
                // 2.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));

            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The stream is opened a second time because the bounds pass has already consumed the
            // first one.
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }
        return b;
    }


    /**
     * Overwrites _profile_img.jpg in the app files directory with the bundled default picture at
     * JPEG quality 70 and points dpFile at it; on failure dpFile is left unchanged.
     */
    public void imagedefaultselection() {


        // The same name as profile_name, so this overwrites any picture copied there by the
        // gallery branch of onActivityResult.
        String fileName = "_profile_img.jpg";

        try {
            FileOutputStream fos = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 70, bs);
            bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();

            dpFile = new File(getActivity().getFilesDir() + "/" + fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows a dialog without a title and with a transparent background, offering camera capture,
     * gallery pick or cancel. Each button closes the dialog before acting.
     */
    public void imageSelector() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog_camera);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button takePictureButton;
        Button chooseAlbumButton;
        Button cancel;

        takePictureButton = (Button) dialog.findViewById(R.id.dialog_takepicture);
        chooseAlbumButton = (Button) dialog.findViewById(R.id.dialog_chooseAlbum);
        cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        takePictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                captureImage();

            }
        });

        chooseAlbumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // ACTION_PICK on external image media returns a content URI in the result's data;
                // onActivityResult resolves it to a file path.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, SELECTED_pic);


            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(BitmapUtils.getOutputMediaFile(type));
    }

    /**
     * A confirm dialog in which OK runs the given listener and Cancel just closes it, since that
     * button has a null listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Launches the camera app to capture an image
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is kept in a field because the camera result's intent does not carry the file
        // location back to onActivityResult.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Extra hints that ask the camera app to open the front-facing camera; the capture flow
        // works the same if a camera app ignores them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Dispatches on request code: gallery picks are copied and shown here, and camera results go
     * to previewImage only when the result is RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECTED_pic:

                // A null intent, which is what a cancelled gallery pick returns, only shows a
                // toast; resultCode itself is not checked in this branch.
                if (data == null) {
                    Toast.makeText(getActivity(), " image is not selected",Toast.LENGTH_SHORT).show();

                } else if (data != null) {

                    try {

                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Looks up the file path of the chosen media item through the DATA column.
                        // A null cursor or a missing path raises an exception, which is caught
                        // below and shown as an alert.
                        Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        // The path is stored under "dpimagepath" and in imagepath, so both
                        // updateAccount and saveData see the new picture.
                        editor.putString("ImagePath", picturePath);
                        cursor.close();
                        selFile = new File(picturePath);
                        imagepath = picturePath;
                        editor.putString("dpimagepath", picturePath);
                        editor.apply();
                        // Downscales the image to about 400 pixels on its longer side before
                        // showing it and copying it.
                        Bitmap bitmap = decodeFiletoBitmap(selFile);
                        userImage.setImageBitmap(bitmap);

                        // Also writes a JPEG copy at quality 70 to the app's own files directory
                        // under profile_name.
                        FileOutputStream fos = getActivity().openFileOutput(profile_name, Context.MODE_PRIVATE);
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bs);
                        fos.flush();
                        fos.close();

                    } catch (NullPointerException e) {
                        Utility.displayAlert(getActivity(),"Image Selected "," image selected not saved in phone");
                    }  catch (Exception e) {
                        Utility.displayAlert(getActivity(),"Image Selected "," image selected not saved in phone");
                    }
                }
                break;

            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                // Only RESULT_OK means the camera app wrote the photo to fileUri; cancellation and
                // other results each show their own toast.
                if (resultCode == Activity.RESULT_OK) {
                    // successfully captured the image
                    // display it in image view
                    previewImage();

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // user cancelled Image capture
                    Toast.makeText(getActivity(),
                            "Cancelled image capture", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // failed to capture image
                    Toast.makeText(getActivity(),
                            "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                            .show();
                }
        }
    }


    /**
     * An age wheel from 5 to 100 that starts at the saved "currenAgeValue", or 20 if none is
     * saved. Confirm stores the value locally and through ReadSettingData, then closes the dialog.
     */
    public void selectAge() {

        final Dialog dialog = new Dialog(getActivity());
        final NumberPicker agePicker;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog_agepicker);
        agePicker = (NumberPicker) dialog.findViewById(R.id.numberpickerAge);
        agePicker.setMinValue(5);
        agePicker.setMaxValue(100);
        agePicker.setValue(pref.getInt("currenAgeValue", 20));
        agePicker.setWrapSelectorWheel(true);
        agePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Button dialogConfirm = (Button) dialog.findViewById(R.id.dialogConfirm);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int SenderAgeVal = agePicker.getValue();
                editor.putInt("currenAgeValue", SenderAgeVal);
                editor.commit();
                ReadSettingData.saveAgeSettingData(getActivity(), Integer.toString(SenderAgeVal));
                String view_Val = Integer.toString(CommonDataArea.age_Value);
                if (!CommonDataArea.sppConnected) {
                    dialog.cancel();
                }
                dialog.cancel();
            }
        });
        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialogcancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Sets the wheel ranges for a unit: 3–7 feet with 0–11 inches, or 90–240 cm with a 0–9 tenths
     * wheel. It also records the unit suffix used in the label.
     */
    private void setMinMaxHeight(boolean ft) {
        if (ft) {
            mUnitsString = "ft";
            npFT.setMinValue(3);
            npFT.setMaxValue(7);
            np1Inch.setMinValue(0);
            np1Inch.setMaxValue(11);
        } else {
            mUnitsString = "cm";
            npFT.setMinValue(90);
            npFT.setMaxValue(240);
            np1Inch.setMinValue(0);
            np1Inch.setMaxValue(9);
        }
    }

    /**
     * Opens the height dialog with a value wheel, a fraction wheel and a unit wheel, restored from
     * "footFT", "footInch" and "footState". Switching units converts the shown value, and
     * confirming saves it in picker units and also as whole centimetres under "height_CM".
     */
    public void selectHeight() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog_heightpicker);
        npFT = (NumberPicker) dialog.findViewById(R.id.numberpickerTarget);
        np1Inch = (NumberPicker) dialog.findViewById(R.id.numberpickerTarget1);
        np3Type = (NumberPicker) dialog.findViewById(R.id.numberpickerTarget2);
        // The defaults of 5 and 7 give 5 ft 7 in when no height has been saved yet.
        int savedFt = pref.getInt("footFT", 5);//5
        npFT.setWrapSelectorWheel(true);
        npFT.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int savedInch = pref.getInt("footInch", 7);//7
        np1Inch.setWrapSelectorWheel(true);
        np1Inch.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np3Type.setMinValue(0);
        np3Type.setMaxValue(1);
        int savedUnit = pref.getInt("footState", 0);
        np3Type.setValue(savedUnit);
        np3Type.setDisplayedValues(new String[]{"ft", "cm"});
        np3Type.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mUnitsString = " ";
        // The ranges must be set before the saved values are applied, because a NumberPicker fits
        // setValue into its current min and max.
        setMinMaxHeight((np3Type.getValue() == 0) ? true : false);
        npFT.setValue(savedFt);
        np1Inch.setValue(savedInch);
        np3Type.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            double totHt, totHtFt;
            int whole, fraction;

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads both wheels before setMinMaxHeight changes their ranges, since changing a
                // range can move the current values.
                whole = npFT.getValue();
                fraction = np1Inch.getValue();
                if (picker.getValue() == 0) { // ft <- cm
                    setMinMaxHeight(true);
                    // cm to feet: 170.2 cm becomes 170.2 / 30.48 = 5.584 ft, so the value wheel
                    // shows 5 and the inch wheel shows (0.584 × 12 + 0.5) truncated, which is 7.
                    totHt = whole + (double) fraction / 10;
                    totHtFt = totHt / 30.48;
                    whole = (int) totHtFt;
                    fraction = (int) ((totHtFt - whole) * 12 + .5); //inch
                    if (fraction >= 12) {
                        fraction = 0;
                        whole++;
                    }
                } else { // cm <- ft
                    // Feet to cm: 5 ft 7 in is 67 in × 2.54 = 170.18 cm, so the value wheel shows
                    // 170 and the tenths wheel shows (0.18 × 10 + 0.5) truncated, which is 2.
                    setMinMaxHeight(false);
                    totHt = whole * 12 + fraction;
                    totHt = totHt * 2.54;
                    whole = (int) totHt;
                    fraction = (int) ((totHt - whole) * 10 + 0.5); //cm
                    npFT.setDisplayedValues(null);
                    // Rounding can reach a full unit, for example x.96 gives 10 tenths. That
                    // carries into the whole part and keeps the fraction wheel inside its 0–9
                    // range; the feet branch does the same at 12 inches.
                    if (fraction >= 10) {
                        fraction = 0;
                        whole++;
                    }
                }
                npFT.setValue(whole);
                np1Inch.setValue(fraction);
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_datepicker_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_datepicker_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int savenumberft = npFT.getValue();
                int savenumberinch = np1Inch.getValue();
                int savenumberType = np3Type.getValue();

                // The wheel positions and the unit are saved so that the next opening of the
                // dialog restores the same state.
                editor.putInt("footFT", savenumberft);
                editor.putInt("footInch", savenumberinch);
                editor.putInt("footState", savenumberType);
                editor.commit();

                // The label joins the two wheels with a dot, so 5 ft 7 in reads "5.7 ft" rather
                // than decimal feet, and 170 cm with 2 tenths reads "170.2 cm".
                String heightValue = npFT.getValue() + "." + np1Inch.getValue() + " " + mUnitsString;
                btnHeight.setText(heightValue);
                ReadSettingData.saveHeightSettingData(getActivity(), heightValue);
                int height_Ft = npFT.getValue();
                int height_Inch = np1Inch.getValue();
                int heightCm;
                int heightOf = np3Type.getValue();
                if (heightOf == 0) {
                    // feet and inches to cm
                    double Height = height_Ft + ((double) height_Inch / 12);
                    // 5 ft 7 in gives 5 + 7/12 = 5.583 ft × 30.48 = 170.18, stored as 170 cm.
                    heightCm = (int) (Height * 30.48);
                } else {
                    // already in cm
                    double Height = (double) height_Ft + height_Inch / 10;
                    heightCm = (int) (Height);
                }
                // In cm mode the value stored is the whole-centimetre wheel value. This is the
                // height that updateAccount later sends to FitnessConfigApi.
                editor.putInt("height_CM", heightCm);
                editor.apply();
                dialog.cancel();
            }


        });

        dialog.show();

    }

    /**
     * Lets the user choose male or female. The choice goes to CommonDataArea.Gender, to
     * ReadSettingData and to the gender label, which updateAccount trims before sending.
     */
    public void selectGender() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog_gender);
        final Button buttonMale, buttonFemale;

        buttonMale = (Button) dialog.findViewById(R.id.dialog_male);
        buttonFemale = (Button) dialog.findViewById(R.id.dialog_female);
        // Highlights the button that matches the gender held in CommonDataArea before the dialog
        // opens.
        String checkGander = CommonDataArea.Gender;
        if (checkGander == "MALE") {
            buttonMale.setTextColor(Color.parseColor("#FF7612"));
            buttonMale.setAlpha(0.99f);
            buttonFemale.setTextColor(Color.parseColor("#000000"));
        } else if (checkGander == "FEMALE") {
            buttonFemale.setTextColor(Color.parseColor("#FF7612"));
            buttonFemale.setAlpha(0.99f);
            buttonMale.setTextColor(Color.parseColor("#000000"));
        }
        // Each choice dims the other button, highlights its own and closes the dialog. Nothing is
        // written to these preferences until saveData runs after a successful update.
        buttonFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonMale.setAlpha(0.3f);
                buttonFemale.setAlpha(0.99f);
                CommonDataArea.Gender = "FEMALE";
                ReadSettingData.saveGenderSettingData(getActivity(), "FEMALE");
                btnGender.setText("FEMALE" + " ");
                buttonMale.setTextColor(Color.parseColor("#000000"));
                buttonFemale.setTextColor(Color.parseColor("#FF7612"));
                dialog.cancel();
            }

        });

        buttonMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonFemale.setAlpha(0.3f);
                CommonDataArea.Gender = "MALE";
                ReadSettingData.saveGenderSettingData(getActivity(), "MALE");
                btnGender.setText("MALE" + " ");
                buttonMale.setAlpha(0.99f);
                buttonFemale.setTextColor(Color.parseColor("#000000"));
                buttonMale.setTextColor(Color.parseColor("#FF7612"));
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sets ranges from the unit wheel's current value: 35–200 for kg or 77–440 for lbs, each with
     * a 0–9 tenths wheel, and records the matching suffix.
     */
    private void setMinMaxWeight(boolean metric) {
        if (np2Type.getValue() == 0) {
            mUnitsString = "kg";
            npKG.setMinValue(35);
            npKG.setMaxValue(200);
            np1grm.setMinValue(0);
            np1grm.setMaxValue(9);
        } else {
            mUnitsString = "lbs";
            npKG.setMinValue(77);
            npKG.setMaxValue(440);
            np1grm.setMinValue(0);
            np1grm.setMaxValue(9);
        }
    }

    /**
     * Opens the weight dialog with a value wheel, a tenths wheel and a unit wheel, restored from
     * "wtKG", "wtgrm" and "wtState". Switching units converts the value, and confirming saves it
     * along with a rounded kilogram value under "weight_KG".
     */
    public void selectWeight() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog_weightpicker);
        npKG = (NumberPicker) dialog.findViewById(R.id.numberpickerTarget);
        np1grm = (NumberPicker) dialog.findViewById(R.id.numberpickerTarget1);
        np2Type = (NumberPicker) dialog.findViewById(R.id.numberpickerTarget2);
        int savedKg = pref.getInt("wtKG", 55);//55
        np1grm.setWrapSelectorWheel(true);
        npKG.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2Type.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int savedTenths = pref.getInt("wtgrm", 0);//0
        np1grm.setWrapSelectorWheel(true);
        np1grm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2Type.setMinValue(0);
        np2Type.setMaxValue(1);
        // The unit wheel must hold its saved value before setMinMaxWeight runs, because that
        // method reads np2Type directly to pick the range.
        int savedUnit = pref.getInt("wtState", 0);
        np2Type.setValue(savedUnit);
        np2Type.setDisplayedValues(new String[]{"kg", "lbs"});
        np2Type.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mUnitsString = " ";
        setMinMaxWeight((np2Type.getValue() == 0) ? true : false);
        // These values are applied after the ranges so that the restored weight is fitted into the
        // range for the current unit.
        npKG.setValue(savedKg);
        np1grm.setValue(savedTenths);
        np2Type.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The weight is rebuilt from both wheels before the ranges change; 55 and 0 give
                // 55.0.
                double weight = (double) npKG.getValue() + (double) np1grm.getValue() / 10;
                int whole, tenths;
                double temp;
                // 121.3 lbs becomes 121.3 / 2.2046 = 55.02 kg, which shows as 55 and 0. Going the
                // other way, 55.0 kg becomes 121.25 lbs, which shows as 121 and 3.
                if (picker.getValue() == 0) { // Kg <- Lbs
                    setMinMaxWeight(true);
                    temp = weight / 2.2046;
                    whole = (int) temp;
                    tenths = (int) ((temp - whole) * 10 + 0.5);

                } else {                                    // Lbs <- Kg
                    setMinMaxWeight(false);
                    temp = weight * 2.2046;
                    whole = (int) temp;
                    tenths = (int) ((temp - whole) * 10 + 0.5);
                }
                // A tenths value rounded up to 10 carries into the whole part, so the tenths wheel
                // stays within 0–9.
                if (tenths >= 10) {
                    tenths = 0;
                    whole++;
                }
                npKG.setValue(whole);
                np1grm.setValue(tenths);
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_datepicker_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }

        });

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_datepicker_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheel positions and the unit are saved first so that the dialog reopens in
                // the same state whatever the conversions below produce.
                int savenumberKg = npKG.getValue();
                int savenumberTenths = np1grm.getValue();
                int savenumberType = np2Type.getValue();
                editor.putInt("wtKG", savenumberKg);
                editor.putInt("wtgrm", savenumberTenths);
                editor.putInt("wtState", savenumberType);
                editor.commit();
                // For 55 kg and 0 tenths the label reads "55.0 kg". The button text gets an extra
                // trailing space, and saveData later stores that text as "weight_txt".
                String WeightValue = npKG.getValue() + "." + np1grm.getValue() + " " + mUnitsString;
                btnWeight.setText(WeightValue + " ");
                ReadSettingData.saveWeightSettingData(getActivity(), WeightValue);
                int weight_Kg = npKG.getValue();
                int weight_gm = np1grm.getValue();
                int weightLbs;
                double weight = weight_Kg + (double) weight_gm / 10;
                int weightOf = np2Type.getValue();
                // weightLbs holds whole pounds in both branches: 55.0 kg gives 55.0 × 2.2046 + 0.5
                // = 121.75, truncated to 121.
                if (weightOf == 0) { // Kg to lbs
                    weightLbs = (int) (weight * 2.2046 + 0.5);
                } else { // already in lbs
                    weightLbs = (int) (weight + 0.5);
                }
                // SettingsDispatch receives the pounds value; weight_KG is derived back from it,
                // rounded, so 121 lbs stores 121 / 2.2046 = 54.88, i.e. 55.
                SettingsDispatch.Weight(getActivity(), String.valueOf(weightLbs));
                int wtKg;
                wtKg = (int) (weightLbs / 2.2046 + 0.5);
                editor.putInt("weight_KG", wtKg);
                editor.apply();
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * An empty or null string is rejected before the platform email pattern is applied.
     */
    private boolean isValidEmaillId(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Writes the bitmap as a JPEG at quality 70 to profileImage_.jpg in the external storage root,
     * replacing any existing file. The path is then stored in imagepath and under "dpimagepath",
     * so updateAccount uploads this file.
     */
    private void saveImage(Bitmap bmp) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root);
        myDir.mkdirs();

        File external = getActivity().getExternalFilesDir(null);
        String fname = "profileImage_.jpg";
        File file = new File(myDir, fname);
        imagepath = file.getPath();
        // The existing file is deleted before it is rewritten; if compression or the write fails,
        // the exception is printed and the preference is not updated.
        if (file.exists()) {
            file.delete();
        }
        Log.i("filePath.....", imagepath);
        try {

            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            editor.putString("dpimagepath", imagepath);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads one image off the main thread and saves it through saveImage in onPostExecute,
     * which runs on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Returns null when the URL cannot be opened or decoded; the exception is logged and
            // onPostExecute still runs.
            return bitmap;
        }

        /**
         * Runs on the main thread once the download finishes, passing the result straight to
         * saveImage and hiding the progress bar.
         */
        protected void onPostExecute(Bitmap result) {
            saveImage(result);
            mProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Implemented by the host activity to learn that the server accepted the update and the form
     * has been saved.
     */
    public interface OnUpdateFragmentInteractionListener {
        void onUpdateSuccess();
    }
}
