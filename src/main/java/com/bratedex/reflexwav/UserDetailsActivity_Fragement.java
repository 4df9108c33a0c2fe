/*
 * Collects a user's profile (name, phone number, email, birth date, gender, height, weight and
 * picture) and sends it to the onboarding API, either as a new registration or as an update of an
 * existing user; the Register button's text, set in onCreateView, decides which. The host passes
 * in a phone number and a lookup result through newInstance, and onCreateView prefills the form
 * from that result, or from the "UserDetails" preferences after a session expiry. The pickers and
 * dialogs write each choice to its view and also to those preferences. onRegisterClick later reads
 * the image path, height_CM and weight_KG back from there to build the request and the follow-up
 * fitness config call. A profile picture comes from the camera, the gallery, a download of the
 * existing picture or a bundled default, and the camera, gallery and download routes record their
 * file under "dpimagepath".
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
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.fitness.config.FitnessConfigApi;
import com.renvaria.coveaccess.fitness.config.models.requestmodel.FitnessConfigRequest;
import com.renvaria.coveaccess.fitness.config.models.responsemodel.FitnessConfigResponse;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.onboarding.CoveOnboarding;
import com.renvaria.coveaccess.onboarding.model.RegisterExistingUserReq;
import com.renvaria.coveaccess.onboarding.model.RegisterExistingUserRes;
import com.renvaria.coveaccess.onboarding.model.RegisterNewUserReq;
import com.renvaria.coveaccess.onboarding.model.RegisterNewUserRes;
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

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Clicks on the picture, gender, height, weight and birth-date rows come to this class's own
 * onClick; every other view gets an anonymous listener in onCreateView.
 */
public class UserDetailsActivity_Fragement extends Fragment implements View.OnClickListener
{


    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String MOBILE_NUMBER = "mobileNumber";
    private static final String USER_INFO = "userInfo";
    private String mMobileNumber;
    /**
     * Lookup result from the arguments. In onCreateView its isExistingUser flag chooses between
     * the update and register prefills, and the update branch of onRegisterClick reads its id and
     * picture URL.
     */
    UserByPhoneNumberRes userByPhoneNumberRes;

    /**
     * Host callback, set in onAttach and cleared in onDetach. Network callbacks check it for null
     * because they can arrive after the fragment is detached.
     */
    private OnRegistrationFragmentInteractionListener mListener;

    EditText mName,mEmail,mDob;
    Button mPhoneNumber;
    Button mRegister;
    LinearLayout layout_Gender,layout_Height,layout_weight, mLayout_dob;

    Button btnGender, btnHeight, btnWeight;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Target file the camera app writes the photo into. captureImage sets it, onSaveInstanceState
     * keeps it across recreation, and previewImage reads it once the capture returns.
     */
    private Uri fileUri;
    Bitmap bitmap;
    Matrix matrix;
    /**
     * Editor opened on the same "UserDetails" preferences as pref. Dialogs, the text watcher and
     * onRegisterClick all add to this one editor and apply through it.
     */
    SharedPreferences.Editor editor;
    AlertDialog.Builder alt_dilog;
    SharedPreferences pref;
    ProgressBar mProgressBar;
    MLRoundedImageView userImage;
    /**
     * Last picture file chosen from the camera or the gallery, used only for preview and decoding.
     */
    protected File selFile;
    Calendar myCalendar;



    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    String device_name = Build.MANUFACTURER;

    private static final int SELECTED_pic = 1;

    /**
     * Code passed with the permission requests and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1110;

    /**
     * File name inside the app's private files directory. The default image and the downsampled
     * gallery pick are both written there as JPEG.
     */
    private String profile_name = "_profile_img.jpg";
    /**
     * Picture file attached to the register or update request. imagedefaultselection, previewImage
     * and onRegisterClick assign it.
     */
    File dpFile = null;
    /**
     * Path of the picture to send. It is written back under "dpimagepath" at the end of
     * onRegisterClick, so a null here removes that key.
     */
    String imagepath = null;
    /**
     * An AsyncTask may be executed only once, so a fresh instance is created in each onCreateView
     * and started at most once there.
     */
    DownloadImageTask downloadImageTask;




    /**
     * Packs the phone number and the serializable lookup result into the fragment arguments so
     * they survive recreation. onCreate unpacks them.
     */
    public static UserDetailsActivity_Fragement newInstance(String phoneNumber, UserByPhoneNumberRes userByPhoneNumberRes)
    {
        UserDetailsActivity_Fragement fragment = new UserDetailsActivity_Fragement();
        Bundle args = new Bundle();
        args.putString(MOBILE_NUMBER, phoneNumber);
        args.putSerializable(USER_INFO, userByPhoneNumberRes);
        fragment.setArguments(args);
        return fragment;
    }

    public UserDetailsActivity_Fragement() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refuses any host that does not implement the callback, so mListener, when set, is always
        // the host context.
        if (context instanceof OnRegistrationFragmentInteractionListener) {
            mListener = (OnRegistrationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnRegistrationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Replace the VM policy with an empty one
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Arguments are absent only when the fragment is built through the bare constructor. The
        // fields then stay null and onCreateView takes its blank-form branch.
        if (getArguments() != null) {
            mMobileNumber = getArguments().getString(MOBILE_NUMBER);
            userByPhoneNumberRes = (UserByPhoneNumberRes) getArguments().getSerializable(USER_INFO);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_user_details_fragement, container, false);

        userImage = (MLRoundedImageView) v.findViewById(R.id.user_image);
        layout_Gender = (LinearLayout)v.findViewById(R.id.layout_gander);
        layout_Height = (LinearLayout)v.findViewById(R.id.layout_height);
        layout_weight = (LinearLayout)v.findViewById(R.id.layout_weight);
        mLayout_dob= (LinearLayout) v.findViewById(R.id.layout_dob_id);
        btnGender = (Button) v.findViewById(R.id.gender_button);
        btnHeight = (Button) v.findViewById(R.id.height_button);
        btnWeight = (Button) v.findViewById(R.id.weight_button);

        mName = (EditText) v.findViewById(R.id.nickname__edttxt);
        mPhoneNumber = (Button) v.findViewById(R.id.phoneNmumber);
        mEmail = (EditText) v.findViewById(R.id.email_id);
        mDob = (EditText) v.findViewById(R.id.dob_id_edtxt);
        mRegister = (Button) v.findViewById(R.id.register);
        // The progress bar is tinted here and shown only while downloadImageTask fetches an
        // existing picture.
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBarimage);
        int color = Color.parseColor("#FF7612");
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        myCalendar= Calendar.getInstance();

        //dialoge create for Resetting Phone number
        alt_dilog = new AlertDialog.Builder(getActivity());
        // "UserDetails" is the one preferences file this fragment reads and writes; the
        // session-expiry refill further down depends on the keys onRegisterClick stores in it.
        pref = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        editor = pref.edit();

        downloadImageTask=new DownloadImageTask();

        //Checking availability of the camera in the device
        if (!isDeviceSupportCamera())
        {
            Toast.makeText(getActivity(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
        }

        // restoring the url(path) of captured image after when screen orientation changes
        if (savedInstanceState != null) {
            // Restores the capture target when the view is rebuilt while the camera app was open.
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        // Keeps this Fragment object, with fileUri, the pickers and the other fields, across
        // configuration changes of the host activity.
        setRetainInstance(true);

        // Three prefill cases. An existing user fills every field and turns the button into
        // "Update". A new user gets only the phone number and "Register". No lookup result gives
        // only the default birth date.
        if(userByPhoneNumberRes != null)
        {
            if(userByPhoneNumberRes.isExistingUser())
            {
                // Null values from the lookup become empty strings, except the birth date, which
                // falls back to 2000-01-01.
                mName.setText(userByPhoneNumberRes.getName() == null ? "" : userByPhoneNumberRes.getName());
                mPhoneNumber.setText(userByPhoneNumberRes.getMobileNumber() == null ? "" : userByPhoneNumberRes.getMobileNumber());
                mEmail.setText(userByPhoneNumberRes.getEmailId() == null ? "" : userByPhoneNumberRes.getEmailId());
                mDob.setText(userByPhoneNumberRes.getBirthDate() == null ? "2000-01-01" : userByPhoneNumberRes.getBirthDate());
               String gender = userByPhoneNumberRes.getGender() == null ? "" : userByPhoneNumberRes.getGender();
              // Upper-cased to the "MALE"/"FEMALE" form that selectGender tests and
              // onRegisterClick sends.
              btnGender.setText(gender.toUpperCase());

              String imageUrl = "";
              if(userByPhoneNumberRes.getDpUrl() != null)
                  imageUrl = userByPhoneNumberRes.getDpUrl();


                Log.w("image ...:",imageUrl);


              // imageUrl is never null at this point; only the empty check matters, and an empty
              // URL skips both the download and the display.
              if(imageUrl != null)
              {
                  if(!imageUrl.isEmpty())
                  {

                      // The picture is fetched twice. Glide loads it for display, while
                      // downloadImageTask downloads the bytes so saveImage can keep a local file
                      // for a later update; onPostExecute hides the bar again.
                      mProgressBar.setVisibility(View.VISIBLE);
                      downloadImageTask.execute(imageUrl);

                      Glide.with(getActivity()).load(imageUrl)
                              .asBitmap()
                              .into(userImage);

                  }
              }

                // The button text is the mode switch: onRegisterClick sends a new registration
                // only when it reads "Register" and an update for anything else.
                mRegister.setText("Update");
            }
            else
            {
                mPhoneNumber.setText(userByPhoneNumberRes.getMobileNumber() == null ? "" : userByPhoneNumberRes.getMobileNumber());
                mRegister.setText("Register");
            }

        }
        else
        {
            mDob.setText("2000-01-01");
        }



        // These rows are dispatched by view id in onClick.
        layout_Gender.setOnClickListener(this);
        layout_Height.setOnClickListener(this);
        layout_weight.setOnClickListener(this);
        userImage.setOnClickListener(this);
        mLayout_dob.setOnClickListener(this);

        mDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDatePickerDialog();
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onRegisterClick();
            }
        });

        // onTextChanged captures the whole field, and afterTextChanged stores it under
        // "userNameSave", so that key follows the name on every keystroke.
        mName.addTextChangedListener(new TextWatcher() {
            String userName;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userName= mName.getText().toString();
            }
            @Override
            public void afterTextChanged(Editable s) {
                        editor.putString("userNameSave",userName);
                        editor.apply();
            }
        });


        // Tapping the number asks for confirmation before leaving this form to enter a different
        // phone number.
        mPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shared builder is reconfigured on every tap, so title, message and both
                // buttons are set again before each show.
                alt_dilog.setTitle("Reset Phone Number");
                alt_dilog.setMessage("Do you want to reset phone number? ");
                alt_dilog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the content of R.id.fragment with PhoneNumberReciveFragment and
                        // hands it the current number under "mobilenumber".
                        Bundle bundle = new Bundle();
                        bundle.putString("mobilenumber", mPhoneNumber.getText().toString());
                        PhoneNumberReciveFragment fragobj = new PhoneNumberReciveFragment();
                        fragobj.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.fragment, fragobj).commit();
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

        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the field loses focus. An empty field counts as
                // invalid, so tabbing past a blank email also shows the toast.
                if (!hasFocus) {

                    String emailString = mEmail.getText().toString().trim();
                    if(!isValidEmaillId(emailString))
                    {

                        Toast.makeText(getActivity(), "Invalid Email Address.",
                               Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });

        // After a session expiry the form is refilled from the values onRegisterClick stored,
        // overriding the lookup prefill above. The flag is cleared at once, so only this creation
        // refills. Missing keys fall back to defaults such as "2000-01-01", "MALE", "5.10FT" and
        // "55KG".
        if(CommonDataArea.isSessionExpired)
        {
            pref = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
            editor = pref.edit();
            CommonDataArea.isSessionExpired = false;
            String username = pref.getString("username", "");
            String userEmail = pref.getString("Email_id", "");
            String userDOB = pref.getString("dateofbirth", "2000-01-01");
            String userPhoneNumber = pref.getString("user_phoneNo", "");
            String userGender = pref.getString("user_Gender","MALE");
            String userHeight = pref.getString("height_txt", "5.10FT");
            String userWeight = pref.getString("weight_txt", "55KG");

            if(username != null)
                mName.setText(username);
            if(userEmail != null)
                mEmail.setText(userEmail);
            if(userDOB != null)
                mDob.setText(userDOB);
            if(userPhoneNumber != null)
                mPhoneNumber.setText(userPhoneNumber);
            if(userGender != null)
                btnGender.setText(userGender.toUpperCase());
            if(userHeight != null)
                btnHeight.setText(userHeight);
            if(userWeight != null)
                btnWeight.setText(userWeight);
        }


        return v;
    }


    /**
     * Shows the wheel date picker for years 1935 through the current year, always starting at
     * 2000-01-01 whatever the field holds. The confirmed dateDesc goes into mDob unchanged, and
     * that text is what the request sends as the birth date.
     */
    public void openDatePickerDialog()
    {
        final Calendar mCalendar = java.util.Calendar.getInstance();
        int currentYear =mCalendar.get(Calendar.YEAR);

        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(getActivity(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                mDob.setText(dateDesc);
            }
        }).textConfirm("CONFIRM") //text of confirm button
                .textCancel("CANCEL") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#FF7612"))//color of confirm button
                .minYear(1935)  //min year in loop
                .maxYear(currentYear) // max year in loop
                .dateChose("2000-01-01") // date chose when init popwindow
                .build();
        pickerPopWin.showPopWin(getActivity());


    }




    /**
     * Called before the activity may be destroyed, so fileUri survives a rotation that happens
     * while the camera app is in front.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Re-reads the capture target from saved state, but only when a value is already present.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // get the file url
        if (fileUri != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same guarded restore as onViewStateRestored: a null fileUri is left as it is.
        if (fileUri != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Empty weight and height texts are filled from the shared CommonDataArea values.
        // Otherwise only a hint is set, which shows if the text is cleared later.
        if (btnWeight.getText().toString().trim().isEmpty()) {
            btnWeight.setText("" + CommonDataArea.Weight);
        }else {
            btnWeight.setHint("enter weight");
        }
        if (btnHeight.getText().toString().trim().isEmpty()) {
            btnHeight.setText("" + CommonDataArea.Height);
        }else {
            btnHeight.setHint("enter height");
        }

        matrix = new Matrix();

        /**Show the stored profile image*/
        String imagesaved = pref.getString("imageFile", "");

        if(!imagesaved.equalsIgnoreCase(""))
        {
            // "imageFile" holds the Base64 JPEG that previewCapturedImage wrote. Decoding it on
            // every resume brings a camera photo back after the fragment returns to the screen.
            byte[] decodedString = Base64.decode(imagesaved, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            userImage.setImageBitmap(decodedBitmap);
        }


        // Paired with activityPaused in onPause, so GfitApplication is told when this screen is in
        // front.
        GfitApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        GfitApplication.activityPaused();
    }

    /***For Dob Date picker dilaog creation**/
    void selectdatePickerDilog() {
        // Opens the system DatePickerDialog at today's date, limited to the range 1950-01-01
        // through now. The pick is formatted as yyyy-MM-dd with Locale.US, keeping ASCII digits
        // and the "2000-01-01" shape used elsewhere. Calendar months count from zero: year 1990,
        // month 2, day 7 becomes "1990-03-07".
        final Calendar mcurrentDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        minDate.set(1950, Calendar.JANUARY, 1, 0, 0);

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear,int selectedmonth, int selectedday) {
                mcurrentDate.set(Calendar.YEAR, selectedyear);
                mcurrentDate.set(Calendar.MONTH, selectedmonth);
                mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                mDob.setText(sdf.format(mcurrentDate.getTime()));
            }
        }, mYear, mMonth, mDay);

        mDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.setTitle("DATE PICKER ");
        mDatePicker.show();
    }




    /**
     * Checking device has camera hardware or not
     * */
    private boolean isDeviceSupportCamera() {
        // Tests PackageManager.FEATURE_CAMERA. onCreateView only shows a toast on a false result;
        // the camera option stays in imageSelector.
        if (getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }




    /**
     * Runs after a successful capture. It stores the capture path under "dpimagepath", which
     * onRegisterClick later attaches, reads it back, and previews the file if it exists or toasts
     * if it is gone. Any exception, such as a null fileUri, is printed and the preview is skipped.
     */
    private void previewImage()
    {
        try {
                        String filePath = fileUri.getPath();
                        selFile = new File(filePath);
                        editor.putString("dpimagepath", filePath);
                        editor.apply();
                        String savedimagepath = pref.getString("dpimagepath", "");
                        if (!savedimagepath.equalsIgnoreCase("")) {
                            selFile = new File(savedimagepath);
                            if (selFile.exists()){
                                previewCapturedImage(selFile.getPath());
                            }else {
                                Toast.makeText(getActivity(), "Previous Photo Missing! Please take new photo", Toast.LENGTH_SHORT).show();
                            }
                        }

            // Points dpFile at the private profile_name path, the same path imagedefaultselection
            // writes to.
            dpFile = new File(getActivity().getFilesDir()+"/"+profile_name);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a file at a power-of-two sample size, chosen so the longer side lands near 400
     * pixels. It returns null when the file cannot be opened or read.
     */
    public static Bitmap decodeFiletoBitmap(File f){
        Bitmap b = null;
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions. The stream is closed and reopened for the
        // second pass because the first decode has consumed it.
        o.inJustDecodeBounds = true;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            final int REQUIRED_SIZE = 400;
            if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
                // The scale is 2 raised to round(log(400 / longest side) / log 0.5). A 4000x3000
                // photo gives 0.1, log ratio 3.32, rounded to 3, so scale 8 and a 500x375 bitmap.
                // Images whose sides are all 400 or less keep scale 1.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(REQUIRED_SIZE /
                        (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }
        return b;
    }


    /**
     * Decodes the capture at one eighth size and rotates it upright from its EXIF orientation. The
     * JPEG is stored as Base64 under "imageFile", where onResume finds it later, and the rotated
     * bitmap is shown.
     */
    private void previewCapturedImage(String FilePath)
    {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 8;
            BitmapFactory.decodeFile(FilePath, options);
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = 8;

            Bitmap bitmap = BitmapFactory.decodeFile(FilePath, options1);

            final ExifInterface exifInterface = new ExifInterface(FilePath);
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            // A missing orientation tag leaves ORIENTATION_NORMAL. Only the three rotate values
            // change the angle; any other value, such as a mirrored one, gives 0.
            String orientString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientString != null)
                orientation = Integer.parseInt(orientString);
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

            Matrix matrix = new Matrix();
            // Rotating about the bitmap's centre turns the image in place, and createBitmap with
            // filtering builds the upright copy.
            matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps the stored copy close to the decoded pixels. commit, unlike apply,
            // writes synchronously, so the read-back just below sees the new value.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            editor.putString("imageFile", encoded);
            editor.commit();
            String imagesaved = pref.getString("imageFile", "");
            if(!imagesaved.equalsIgnoreCase(""))
            {
                 byte[] decodedString = Base64.decode(imagesaved, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userImage.setImageBitmap(decodedBitmap);
            }
            userImage.setImageBitmap(rotatedBitmap);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

@Override
    public void onClick(View v) {
    // Routes the rows registered in onCreateView by view id. Any other id does nothing.
    switch (v.getId())
    {
        case R.id.user_image:
            imageSelector();
        break;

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
     * Validates the form and sends either RegisterNewUserReq or RegisterExistingUserReq through
     * CoveOnboarding. On a 200 response it saves the fitness config and tells the host. Whatever
     * the outcome, it then stores every form text in preferences for a later session-expiry
     * refill.
     */
    public void onRegisterClick()
    {
        // Disabled and dimmed while a request runs. Validation failures, non-200 codes and errors
        // re-enable it at alpha 0.90; a successful registration leaves it disabled.
        mRegister.setEnabled(false);
        mRegister.setAlpha(0.60f);

        if(mRegister.getText().toString().equalsIgnoreCase("Register"))
        {
            // Name and phone number are the only mandatory fields. Birth date, email, gender and
            // picture are added only when present or valid.
            if(!mName.getText().toString().isEmpty() && !mPhoneNumber.getText().toString().isEmpty() )
            {

                RegisterNewUserReq userReq = new RegisterNewUserReq();

                userReq.setName(mName.getText().toString());
                userReq.setMobileNumber(mPhoneNumber.getText().toString());

                if(!mDob.getText().toString().isEmpty())
                    userReq.setBirthDate(mDob.getText().toString());


                // An invalid or empty email shows a toast, but the request is still sent without
                // an email.
                if (isValidEmaillId(mEmail.getText().toString().trim()))
                {
                    userReq.setEmailId(mEmail.getText().toString());
                } else
                    {
                    Toast.makeText(getActivity(), "Invalid Email Address.",
                            Toast.LENGTH_SHORT).show();

                    }
                // trim drops the trailing space selectGender appends, so "FEMALE " is sent as
                // "FEMALE".
                userReq.setGender(btnGender.getText().toString().trim().toUpperCase());


                // Picture precedence: a stored "dpimagepath" from camera, gallery or download
                // comes first, otherwise the bundled default is written out and attached.
                imagepath = pref.getString("dpimagepath", null);

                if (imagepath != null) {

                    dpFile = new File(imagepath);
                    Log.w("image Path ...", dpFile.toString());
                    userReq.setDpFile(dpFile);

                }else {
                    //Use default image selected
                    imagedefaultselection();
                    userReq.setDpFile(dpFile);
                }

                CoveOnboarding.registerNewUser(userReq, new CoveApiListener<RegisterNewUserRes, CoveApiErrorModel>()
                {
                    @Override
                    public void onSuccess(RegisterNewUserRes registerNewUserRes)
                    {

                        // Only code 200 counts as success. Any other code delivered to onSuccess
                        // is handled like a failure.
                        if(registerNewUserRes.getCode() == 200)
                        {

                            int height=pref.getInt("height_CM",165);
                            int weight=pref.getInt("weight_KG",55);
                            Log.w("height \t weight",String.valueOf(height)+ "  "+  weight);
                            // Sends height_CM and weight_KG as the height and weight dialogs
                            // stored them, with defaults of 165 and 55 when they were never
                            // confirmed. Its result only raises a toast and does not change the
                            // registration outcome.
                            FitnessConfigApi.saveFitnessConfigData(new FitnessConfigRequest(String.valueOf(pref.getInt("height_CM",165)), String.valueOf(pref.getInt("weight_KG",55)), "70",  "77"), new CoveApiListener<FitnessConfigResponse, CoveApiErrorModel>() {
                                @Override
                                public void onSuccess(FitnessConfigResponse fitnessConfigResponse)
                                {
                                    Toast.makeText(mRegister.getContext(), "fitness config set height and weight successfully: ", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(CoveApiErrorModel coveApiErrorModel) {
                                    Toast.makeText(mRegister.getContext(), "fitness config set height and weight fail: ", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Toast.makeText(mRegister.getContext(), "Registration Success", Toast.LENGTH_SHORT).show();
                            // The response can arrive after onDetach has cleared mListener, hence
                            // the null check.
                            if (mListener != null)
                                mListener.onRegistrationSuccess();
                            mRegister.setEnabled(false);
                            mRegister.setAlpha(0.60f);
                        }
                        else
                            {
                            Toast.makeText(mRegister.getContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
                            mRegister.setEnabled(true);
                            mRegister.setAlpha(0.90f);
                        }
                    }

                    @Override
                    public void onError(CoveApiErrorModel coveApiErrorModel) {
                        Toast.makeText(mRegister.getContext(), "Error", Toast.LENGTH_SHORT).show();
                        mRegister.setEnabled(true);
                        mRegister.setAlpha(0.90f);
                    }
                });
            }
            else
                {
                Toast.makeText(getActivity(), "Please enter mandatory fields", Toast.LENGTH_SHORT).show();
                mRegister.setEnabled(true);
                mRegister.setAlpha(0.90f);
            }
        }
        else // Update fields with existing user
            {
            if(!mName.getText().toString().isEmpty() && !mPhoneNumber.getText().toString().isEmpty() )
            {
                RegisterExistingUserReq userReq = new RegisterExistingUserReq();


                userReq.setName(mName.getText().toString());
                userReq.setMobileNumber(mPhoneNumber.getText().toString());


                if(!mDob.getText().toString().isEmpty())
                    userReq.setBirthDate(mDob.getText().toString());

                if (isValidEmaillId(mEmail.getText().toString().trim()))
                {
                    userReq.setEmailId(mEmail.getText().toString());

                } else
                {
                    Toast.makeText(getActivity(), "Invalid Email Address.",
                            Toast.LENGTH_SHORT).show();

                }
                userReq.setGender(btnGender.getText().toString().trim().toUpperCase());
                // The update is keyed by the id from the lookup result passed to newInstance.
                userReq.setUserId(String.valueOf(userByPhoneNumberRes.getId()));
                imagepath = pref.getString("dpimagepath", null);

                // Update precedence: a stored "dpimagepath", then, if the user already has a
                // picture URL, the path stored under "currenturlDPImage", and otherwise the
                // bundled default.
                if (imagepath != null) {

                    dpFile = new File(imagepath);
                    Log.w("image Path ...", dpFile.toString());
                    userReq.setDpFile(dpFile);

                }
                else if(userByPhoneNumberRes.getDpUrl() != null)
                {
                    String oldImagePath = "";
                    if(userByPhoneNumberRes.getDpUrl() != null)
                        oldImagePath = userByPhoneNumberRes.getDpUrl();

                    if(oldImagePath != null)
                    {

                        imagepath = pref.getString("currenturlDPImage","");//Get old image
                        if(imagepath != null)
                        {
                            dpFile = new File(imagepath);
                            userReq.setDpFile(dpFile);
                        }
                    }

                }
                else {
                    //Use default image selected
                    imagedefaultselection();
                    userReq.setDpFile(dpFile);
                }


                // Same response handling as registration, except that a successful update does not
                // disable the button again.
                CoveOnboarding.registerExistingUser(userReq, new CoveApiListener<RegisterExistingUserRes, CoveApiErrorModel>() {
                    @Override
                    public void onSuccess(RegisterExistingUserRes registerExistingUserRes)
                    {
                        if(registerExistingUserRes.getCode() == 200)
                        {

                            int height=pref.getInt("height_CM",165);
                            int weight=pref.getInt("weight_KG",55);
                            Log.w("height \t weight",String.valueOf(height)+ "  "+  weight);
                            FitnessConfigApi.saveFitnessConfigData(new FitnessConfigRequest(String.valueOf(pref.getInt("height_CM",165)), String.valueOf(pref.getInt("weight_KG",55)), "70",  "77"), new CoveApiListener<FitnessConfigResponse, CoveApiErrorModel>() {
                                @Override
                                public void onSuccess(FitnessConfigResponse fitnessConfigResponse)
                                {
                                    Toast.makeText(mRegister.getContext(), "fitness config set height and weight successfully: ", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(CoveApiErrorModel coveApiErrorModel) {
                                    Toast.makeText(mRegister.getContext(), "fitness config set height and weight fail: ", Toast.LENGTH_SHORT).show();
                                }
                            });

                            Toast.makeText(mRegister.getContext(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                            if (mListener != null)
                                mListener.onRegistrationSuccess();
                        }
                        else
                        {
                            Toast.makeText(mRegister.getContext(), "Updated failed", Toast.LENGTH_SHORT).show();
                                mRegister.setEnabled(true);
                                mRegister.setAlpha(0.90f);
                        }
                    }

                    @Override
                    public void onError(CoveApiErrorModel model)
                    {
                        Toast.makeText(mRegister.getContext(), "Updated Error", Toast.LENGTH_SHORT).show();
                        mRegister.setEnabled(true);
                        mRegister.setAlpha(0.90f);
                    }
                });
            }
            else
            {
                Toast.makeText(getActivity(), "Please enter mandatory fields", Toast.LENGTH_SHORT).show();
                mRegister.setEnabled(true);
                mRegister.setAlpha(0.90f);
            }
        }


        // Runs right after the request is started, before any response, and also after a
        // validation failure. These keys are exactly what the session-expiry branch of
        // onCreateView reads back.
        String userName = mName.getText().toString();
        String userEmail = mEmail.getText().toString();
        String userDOB = mDob.getText().toString();
        String userPhoneNumber = mPhoneNumber.getText().toString();
        String userGender = btnGender.getText().toString();
        String userHeight = btnHeight.getText().toString();
        String userWeight = btnWeight.getText().toString();
        editor.putString("username",userName);
        editor.putString("Email_id",userEmail);
        editor.putString("dateofbirth",userDOB);
        editor.putString("user_phoneNo",userPhoneNumber);
        // Passing a null imagepath to putString removes "dpimagepath", so the next submission
        // falls back to the other picture sources.
        editor.putString("dpimagepath",imagepath);
        editor.putString("user_Gender",userGender);
        editor.putString("height_txt",userHeight);
        editor.putString("weight_txt",userWeight);
        editor.apply();
    }



    /**
     * Writes the bundled R.drawable.photo as a quality-70 JPEG into the private profile_name file.
     * It points dpFile at that file so the request can attach it. On failure dpFile keeps
     * its previous value.
     */
    public void imagedefaultselection() {

        FileOutputStream outStream ;
        try {
             outStream = getActivity().openFileOutput(profile_name, Context.MODE_PRIVATE);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.flush();
            outStream.close();
            dpFile = new File(getActivity().getFilesDir()+"/"+profile_name);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Shows a borderless dialog with camera, album and cancel buttons. Each button closes the
     * dialog first. The camera goes through captureImage, and the album starts a MediaStore image
     * pick whose result comes back under SELECTED_pic.
     */
    public void imageSelector(){

        final Dialog finalDialog = new Dialog(getActivity());
        finalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finalDialog.setContentView(R.layout.custom_dilog_camera);
        Button btnCamera, btnSelectPhoto, btnCancel;
        finalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        btnCamera = (Button) finalDialog.findViewById(R.id.dialog_takepicture);
        btnSelectPhoto  = (Button) finalDialog.findViewById(R.id.dialog_chooseAlbum);
        btnCancel  = (Button) finalDialog.findViewById(R.id.dialog_cancel);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finalDialog.cancel();
                captureImage();


            }
        });

        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finalDialog.cancel();
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECTED_pic);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finalDialog.cancel();
            }
        });

        finalDialog.show();

    }
    private void captureImage()
    {
        // The camera app writes the photo to fileUri instead of returning it in the result intent,
        // which is why previewImage reads the file. The three facing extras ask the camera app for
        // the front camera.
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

        startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }
    public Uri getOutputMediaFileUri(int type)
    {
        return Uri.fromFile(BitmapUtils.getOutputMediaFile(type));
    }

    /**
     * True only when write storage, read storage and camera have all been granted.
     */
    private boolean checkPermission() {


        int writeResult = ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(getContext(), CAMERA);

        return (writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED
                && cameraResult == PackageManager.PERMISSION_GRANTED);

    }

    private void requestPermission()
    {
        // Requested through ActivityCompat on the activity, so this result goes to the activity's
        // callback. The fragment's own requestPermissions in the rationale dialog is the request
        // this class's onRequestPermissionsResult answers.
        ActivityCompat.requestPermissions(getActivity(),new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA},
                PERMISSION_REQUEST_CODE);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {

        // The grant entries follow the order the permissions were requested in. The check below
        // needs all three at once, so the order the re-request uses does not matter.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0)
                {

                    boolean firstGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean secondGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean thirdGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (firstGranted && secondGranted && thirdGranted) {
                        Toast.makeText(getActivity(), "Permission Granted, Now you can access location data and camera.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "Permission Denied, You cannot access location data and camera.", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // The rationale dialog appears only while the system still allows
                            // asking again; otherwise the denial toast is the only feedback.
                            // Choosing OK asks for all three permissions again, and return then
                            // skips the remaining handling.
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                {

                                                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }

                                            }
                                        });
                                return;
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Cancel has no listener and only dismisses the dialog; the caller's listener runs on OK.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }







    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode)
        {

            case SELECTED_pic:

                // A cancelled gallery pick returns no intent, so only a toast is shown.
                if(imageReturnedIntent==null){
                    Toast.makeText(getActivity()," image is not selected" , Toast.LENGTH_SHORT).show();


                }else{

                    if (imageReturnedIntent != null){
                        try {
                            Uri selectedImage = imageReturnedIntent.getData();
                            // The MediaStore DATA column gives a file system path for the picked
                            // image. It is stored under "ImagePath" and under "dpimagepath" so the
                            // next submission attaches this file.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String userSelectedImagePath = cursor.getString(columnIndex);
                            editor.putString("ImagePath", userSelectedImagePath);
                            cursor.close();
                            selFile=new File(userSelectedImagePath);
                            editor.putString("dpimagepath", userSelectedImagePath);
                            editor.apply();
                            imagepath=userSelectedImagePath;

                            if(selFile != null)
                            {

                                // The preview uses the roughly 400-pixel downsampled bitmap, and
                                // the same bitmap is written as a quality-70 JPEG into the private
                                // profile_name file.
                                Bitmap thumbnail =decodeFiletoBitmap(selFile);
                                userImage.setImageBitmap(thumbnail);

                                FileOutputStream outStream = getActivity().openFileOutput(profile_name, Context.MODE_PRIVATE);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                try {
                                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                                    outStream.flush();
                                } finally {
                                    // The finally block closes the private file even when
                                    // compressing or flushing throws.
                                    outStream.close();
                                }
                            }

                        } catch (NullPointerException e) {

                            // A null cursor, null data Uri or null path ends here. Both handlers
                            // show the same alert and leave the preview unchanged.
                            Utility.displayAlert(getActivity(),"Image Selected "," image selected not saved in phone");
                        } catch (Exception e)
                        {
                            Utility.displayAlert(getActivity(),"Image Selected "," image selected not saved in phone");
                        }


                    }

                }

                break;
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:

                // OK hands the file at fileUri to previewImage. Cancel and any other result code
                // only show a toast.
                if (resultCode == Activity.RESULT_OK)
                {
                    //Preview image
                    previewImage();

                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Cancelled image capture", Toast.LENGTH_SHORT).show();
                    // user cancelled Image capture
                } else {

                    Toast.makeText(getActivity(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }

    /**
     * Writes the bitmap as a quality-70 JPEG named "profileImage_.jpg" in the external storage
     * root, deleting any older copy first. Only after a successful write does "dpimagepath" point
     * at it; imagepath is set before the attempt.
     */
    private void saveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root);
        myDir.mkdirs();
        mRegister.getContext().getExternalFilesDir(null);
        String fname = "profileImage_" + ".jpg";
        File file = new File(myDir, fname);
        String filepath = file.getPath();
        imagepath=filepath;
        if (file.exists())
        {
            file.delete();
        }
        Log.i("filePath.....",filepath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            editor.putString("dpimagepath", filepath);
            editor.apply();


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Downloads one image off the main thread and hands it to saveImage on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {

        @Override
        protected Bitmap doInBackground(String... urls)
        {
            // Only the first URL is read. Any failure is logged and null is returned.
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            try
            {
                InputStream in = new URL(urlDisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
            protected void onPostExecute(Bitmap result)
           {
                // Runs on the main thread, stores the result through saveImage, and hides the
                // progress bar shown in onCreateView.
                saveImage(result);
                mProgressBar.setVisibility(View.INVISIBLE);
               }

    }


    //Height calculation

    NumberPicker np1Inch, npFT;


    /**
     * Unit label shared by the height and weight dialogs. setMinMaxHeight and setMinMaxWeight set
     * it, and each confirm button appends it to the displayed value.
     */
    String mUnitsString ;

    NumberPicker np2Type, np3Type;


    /**
     * Feet mode shows 3 to 7 on the main wheel and 0 to 11 inches on the second. Centimetre mode
     * shows 90 to 240 on the main wheel and 0 to 9 tenths. npFT and np1Inch must already be looked
     * up in the current dialog.
     */
    private void setMinMaxHeight(boolean ft)
    {
        int tenthFactor = 10;
        if(ft) {
            tenthFactor = 12;
            mUnitsString="ft";
            npFT.setMinValue(3);
            npFT.setMaxValue(7);
            np1Inch.setMinValue(0);
            np1Inch.setMaxValue(tenthFactor - 1);
        } else {
            mUnitsString = "cm";
            npFT.setMinValue(90);
            npFT.setMaxValue(240);
            np1Inch.setMinValue(0);
            np1Inch.setMaxValue(tenthFactor - 1);
        }
    }



    /**
     * Builds the height dialog from the last confirmed picks, converts the wheels in place when
     * the unit changes, and on confirm stores the picks, the display text and a whole-centimetre
     * value.
     */
    public void selectHeight()
    {

        final Dialog finalDialog = new Dialog(getActivity());
        finalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finalDialog.setContentView(R.layout.custom_dilog_heightpicker);

        npFT = (NumberPicker) finalDialog.findViewById(R.id.numberpickerTarget);
        np1Inch = (NumberPicker) finalDialog.findViewById(R.id.numberpickerTarget1);
        np3Type=(NumberPicker) finalDialog.findViewById(R.id.numberpickerTarget2);

        // Last confirmed picks, 5 ft 7 in by default, with unit index 0.
        int setFT  = pref.getInt("footFT",5);
        npFT.setWrapSelectorWheel(true);
        npFT.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        int setInch  = pref.getInt("footInch",7);
        np1Inch.setWrapSelectorWheel(true);
        np1Inch.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np3Type.setMinValue(0);
        np3Type.setMaxValue(1);
        int setCmFt  = pref.getInt("footState",0);
        np3Type.setValue(setCmFt);
        // Index 0 is feet and 1 is centimetres; every unit test in this dialog relies on that
        // order.
        np3Type.setDisplayedValues(new String[]{"ft", "cm"});
        np3Type.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mUnitsString = " ";
        boolean useFeetInches = (np3Type.getValue() == 0) ? true : false;
        // The range is set before the stored values, because NumberPicker keeps its value inside
        // its current range.
        setMinMaxHeight(useFeetInches);

        npFT.setValue(setFT);
        np1Inch.setValue(setInch);

        np3Type.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            int  whole=0, fraction=0;
            double temp = 0;

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Read before setMinMaxHeight changes the ranges, since changing a range can move
                // the current value.
                whole = npFT.getValue();
                fraction = np1Inch.getValue();

                if(picker.getValue() == 0) {
                    // cm to ft-in
                    setMinMaxHeight(true);
                    // 175.0 cm gives 175 / 30.48 = 5.741 ft, so 5 ft, and 0.741 × 12 + 0.5 = 9.4
                    // gives 9 in.
                    temp = whole + fraction/10.0; // value in cm
                    temp /= 30.48; // converting to feet
                    whole = (int) temp;
                    fraction = (int) (((temp - whole) * 12) + 0.5); // rounding-off
                    // Rounding can reach a whole foot: 182.0 cm is 5.971 ft, and 11.65 + 0.5
                    // truncates to 12, which carries to 6 ft 0 in.
                    if(fraction >= 12) {
                        whole += 1;
                        fraction = 0;
                    }
                } else {
                    // ft-in to cm
                    setMinMaxHeight(false);
                    // 5 ft 9 in is 69 in × 2.54 = 175.26 cm. The tenths are 2.6 + 0.5 = 3.1,
                    // truncated to 3, so the wheels show 175.3.
                    temp = whole * 12 + fraction; // value in inches
                    temp *= 2.54;

                    whole = (int) temp;
                    fraction = (int) (((temp - whole ) * 10) + 0.5); // rounding-off
                    npFT.setDisplayedValues(null);
                    if(fraction >= 10) {
                        whole += 1;
                        fraction = 0;
                    }
                }
                npFT.setValue(whole);
                np1Inch.setValue(fraction);
            }
        });



        Button btnDateCancel = (Button) finalDialog.findViewById(R.id.btn_datepicker_cancel);
        btnDateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finalDialog.cancel();
            }
        });

        Button btnDateConfirm = (Button) finalDialog.findViewById(R.id.btn_datepicker_confirm);
        btnDateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The raw picks and the unit are stored so the next opening restores them. The
                // text joins the wheels with a dot, so 5 ft 7 in shows as "5.7 ft" and 5 ft 10 in
                // as "5.10 ft".
                int footFT = npFT.getValue();
                int footInch = np1Inch.getValue();
                int footcmFT=np3Type.getValue();
                editor.putInt("footFT", footFT);
                editor.putInt("footInch", footInch);
                editor.putInt("footState", footcmFT);
                editor.commit();
                String height = npFT.getValue()+"."+np1Inch.getValue()+" "+mUnitsString;
                btnHeight.setText(height);
                ReadSettingData.saveHeightSettingData(getActivity(), height);

                int heightCM;
                // Feet mode: 5 ft 7 in is (5 + 7/12) × 30.48 = 170.18, truncated to 170.
                // Centimetre mode: 175.3 is truncated to 175.
                if(np3Type.getValue() == 0) {
                    // ft
                    heightCM =(int) ((footFT + (footInch/12.0)) * 30.48);
                } else {
                    // cm
                    heightCM = (int)(footFT + (footInch/10.0));
                }

                // height_CM is what onRegisterClick sends in the fitness config request.
                editor.putInt("height_CM",heightCM);
                editor.apply();

                finalDialog.cancel();
            }
        });

        finalDialog.show();
    }



    //Gender Calculation
    private void selectGender()
    {
        // Builds a two-button gender dialog that highlights the value held in
        // CommonDataArea.Gender. A tap stores the new value there and in the settings, and writes
        // it to btnGender.
        final Dialog finalDialog = new Dialog(getActivity());
        finalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finalDialog.setContentView(R.layout.custom_dilog_gender);
        Button buttonMale, buttonFemale;
        buttonMale = (Button) finalDialog.findViewById(R.id.dialog_male);
        buttonFemale = (Button) finalDialog.findViewById(R.id.dialog_female);
        String gender=CommonDataArea.Gender;
        // "FEMALE" does not start with "MALE", so it reaches the contains branch. Any other value
        // leaves both buttons in their layout colours.
        if(gender.startsWith("MALE"))
        {
            buttonMale.setTextColor(Color.parseColor("#FF7612"));
            buttonMale.setAlpha(0.99f);
            buttonFemale.setTextColor(Color.parseColor("#000000"));
        }else if(gender.contains("FEMALE")){
            buttonFemale.setTextColor(Color.parseColor("#FF7612"));
            buttonFemale.setAlpha(0.99f);
            buttonMale.setTextColor(Color.parseColor("#000000"));
        }
        buttonFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonMale.setAlpha(0.3f);
                buttonFemale.setAlpha(0.99f);
                CommonDataArea.Gender = "FEMALE";
                ReadSettingData.saveGenderSettingData(getActivity(), CommonDataArea.Gender);
                // The trailing space is removed by trim in onRegisterClick before the gender is
                // sent.
                btnGender.setText("" + CommonDataArea.Gender + " ");
                buttonMale.setTextColor(Color.parseColor("#000000"));
                buttonFemale.setTextColor(Color.parseColor("#FF7612"));
                finalDialog.cancel();
            }
        });

        buttonMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFemale.setAlpha(0.3f);
                CommonDataArea.Gender = "MALE";
                ReadSettingData.saveGenderSettingData(getActivity(), CommonDataArea.Gender);
                btnGender.setText("" + CommonDataArea.Gender + " ");
                buttonMale.setAlpha(0.99f);
                buttonFemale.setTextColor(Color.parseColor("#000000"));
                buttonMale.setTextColor(Color.parseColor("#FF7612"));
                finalDialog.cancel();
            }
        });

        finalDialog.show();
    }




    // Weight calculation ...................
    NumberPicker npKG,np1grm;



    /**
     * The unit comes from np2Type's current value: 0 is kilograms with 35 to 200 on the main
     * wheel, otherwise pounds with 77 to 440. The second wheel is 0 to 9 tenths in both. np2Type
     * must be set before this is called.
     */
    private void setMinMaxWeight(boolean kg)
    {
        int tenthFactor = 10;
        if(np2Type.getValue() == 0) { // show kg
            tenthFactor = 10; // in kg dot grams range is (0 to 9)
            mUnitsString = "kg";
            npKG.setMinValue(35);
            npKG.setMaxValue(200);
            np1grm.setMinValue(0);
            np1grm.setMaxValue(tenthFactor-1);
        } else {  // lbs
            tenthFactor = 10;
            mUnitsString = "lbs";
            npKG.setMinValue(77);
            npKG.setMaxValue(440);
            np1grm.setMinValue(0);
            np1grm.setMaxValue(tenthFactor-1);
        }
    }

    /**
     * Builds the weight dialog from the last confirmed picks, converts the wheels when the unit
     * changes, and on confirm stores the picks and the text and sends a whole-pound value through
     * SettingsDispatch.
     */
    private void selectWeight()
    {
        final Dialog finalDialog = new Dialog(getActivity());
        finalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finalDialog.setContentView(R.layout.custom_dilog_weightpicker);

        npKG = (NumberPicker) finalDialog.findViewById(R.id.numberpickerTarget);
        np1grm = (NumberPicker) finalDialog.findViewById(R.id.numberpickerTarget1);
        np2Type=(NumberPicker) finalDialog.findViewById(R.id.numberpickerTarget2);


        // Last confirmed picks, 55.0 kg by default, with unit index 0.
        int setKg  = pref.getInt("wtKG",55);
        np1grm.setWrapSelectorWheel(true);
        npKG.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2Type.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        int setKgGrm  = pref.getInt("wtgrm",0);
        np1grm.setWrapSelectorWheel(true);
        np1grm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        np2Type.setMinValue(0);
        np2Type.setMaxValue(1);
        int setKgLbs  = pref.getInt("wtState",0);
        np2Type.setValue(setKgLbs);
        np2Type.setDisplayedValues(new String[]{"kg", "lbs"});
        np2Type.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mUnitsString = " ";
        // As with height, the range is applied before the stored values so they land inside it.
        boolean useMetric = (np2Type.getValue() == 0) ? true : false;
        setMinMaxWeight(useMetric);

        npKG.setValue(setKg);
        np1grm.setValue(setKgGrm);


        np2Type.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                int whole = 0, tenths = 0;
                // The current value is combined into one number before setMinMaxWeight changes the
                // ranges.
                double temp = npKG.getValue() + np1grm.getValue()/10.0;

                if(picker.getValue() == 0) {
                    // lb to kg
                    setMinMaxWeight(true);
                    // 121.2 lbs / 2.2046 = 54.976 kg. The tenths come to 9.76 + 0.5 = 10.26,
                    // truncated to 10, which carries to 55.0.
                    temp /= 2.2046; // kgs
                    whole = (int) temp;
                    tenths = (int) (((temp - whole) * 10) + 0.5); // rounding-off
                    if (tenths >= 10) {
                        whole++;
                        tenths = 0;
                    }

                } else {
                    setMinMaxWeight(false);
                    // 55.0 kg × 2.2046 = 121.253 lbs, whose tenths 2.53 + 0.5 truncate to 3,
                    // giving 121.3.
                    temp *= 2.2046; // lbs
                    whole =(int) temp;
                    tenths = (int) (((temp - whole) * 10) + 0.5); // rounding-off
                    if (tenths >= 10) {
                        whole++;
                        tenths = 0;
                    }

                }
                npKG.setValue(whole);
                np1grm.setValue(tenths);
            }
        });


        Button btnDateCancel = (Button) finalDialog.findViewById(R.id.btn_datepicker_cancel);
        btnDateCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalDialog.cancel();
            }
        });

        Button btnDateConfirm = (Button) finalDialog.findViewById(R.id.btn_datepicker_confirm);
        btnDateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw picks and unit are stored for the next opening. The text, for example
                // "55.0 kg", goes under weight_txt and onto the button with a trailing space.
                int Weightkg = npKG.getValue();
                int Weightgrm = np1grm.getValue();
                int Weightkglbs = np2Type.getValue();
                editor.putInt("wtKG", Weightkg);
                editor.putInt("wtgrm", Weightgrm);
                editor.putInt("wtState", Weightkglbs);
                editor.commit();
                String weight= npKG.getValue()+"."+np1grm.getValue()+" "+mUnitsString;
                btnWeight.setText(weight+" ");
                editor.putString("weight_txt",weight);
                editor.apply();
                ReadSettingData.saveWeightSettingData(getActivity(),weight);

                int weightLbs;
                double tempLbs = 0.0;
                tempLbs += Weightkg + Weightgrm/10.0;
                // Pounds mode only rounds: 121.3 + 0.5 = 121.8, truncated to 121.
                if(np2Type.getValue() == 0) {    // Kg
                    tempLbs = (tempLbs*2.2046 + 0.5);
                } else {    // lbs
                    tempLbs += 0.5;
                }

                weightLbs = (int) tempLbs;    // back to integer from double
                // In kg mode the weight, tenths included, is multiplied by 2.2046 before the +0.5
                // rounding. A 55.0 kg entry passes 55 × 2.2046 + 0.5 = 121.75, sent as "121".
                SettingsDispatch.Weight(getActivity(), String.valueOf(weightLbs));
                // The whole-pound value is converted back for the fitness config: 121 / 2.2046 +
                // 0.5 = 55.39, stored as 55.
                editor.putInt("weight_KG", (int) (weightLbs / 2.2046 + 0.5)).apply();

                finalDialog.cancel();
            }
        });
        finalDialog.show();
    }




    /**
     * Null or empty input fails before the pattern is tried; otherwise the whole string must match
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean isValidEmaillId(String email){

        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * The host must implement this; onAttach enforces it. It is called after the server returns
     * code 200, for a new registration or an update.
     */
    public interface OnRegistrationFragmentInteractionListener
    {
        void onRegistrationSuccess();
    }
}
