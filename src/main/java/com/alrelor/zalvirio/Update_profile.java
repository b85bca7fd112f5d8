/*
 * Lets a user edit profile details and picture, pre-filled from the extras of the intent that
 * opened it. onCreate fills the views and spinners, and one shared spinner listener copies each
 * choice into a field. The date picker stores the birth year, month and day in mYear, mMonth and
 * mDay. The update button runs UpdateData, whose background thread posts these fields and the text
 * inputs as a UTF-8 form, then keeps the JSON Respond text in Return for a toast. Picking an image
 * stores a downscaled PNG as Base64 in encodedString, which Uploadpicture later posts, so a
 * picture must be picked before it is uploaded.
 */
package com.alrelor.zalvirio;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Update_profile extends AppCompatActivity {
    TextView title, firstname, lastname, desgination, mobile;
    TextView email;
    ImageView profilepic;
    SharedPreferences preference;
    Toolbar toolbar;
    int success;
    /**
     * Endpoint for the profile form post. UpdateData passes it to UploadData, whose parameter of
     * the same name shadows this field.
     */
    String URL="https://www.portal.example/apps/webApi/portal/index.php/login/proupdate";
    byte[] image;
    /**
     * Reused for every picked image. onActivityResult resets it before each compress so the bytes
     * of an earlier picture do not sit in front of the new ones.
     */
    ByteArrayOutputStream stream =new ByteArrayOutputStream();
    Button btnCalendar;
    EditText txtDate;
    /**
     * Birth date parts set by the date picker and posted as byear, bmonth and bday. They keep the
     * int default 0 until a date is picked, and mMonth is zero-based, as Calendar and DatePicker
     * give it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    EditText yookos_id,card_number;
    EditText alternate_email,alternate_mobileone,alternate_mobiletwo;
    /**
     * Display text of the current item of each spinner, written by myOnItemSelectedListener and
     * read by UploadData. mobilenoone and mobilenotwo are put in front of the two alternate
     * numbers.
     */
    String gender;
    String Martial_status;
    String selected_country;
    String CARD;
    String[] country;
    String mobilenoone;
    String mobilenotwo;
    /**
     * Base64 text of the last picked picture, set in onActivityResult and sent by UploadPIC; it
     * stays null until a picture is picked.
     */
    String encodedString;
    String filename;
    /**
     * Value of the Respond key from the last update reply that parsed, shown by UpdateData's
     * toast.
     */
    String Return;
    EditText oldpwd,newpwd,retypepwd;
    Bundle extra;
    /**
     * Copies of the intent extras read in onCreate. The name parts and pictureid are used again
     * later, for the picture filename and the picture URL.
     */
    String extratitle,extrafirstname,extralastname,extraemail,extramobile,extradesgination,extrayookid,extracarddetail,extrawedding,extramartialstatus,extracounrty,extragender,extrabirthdate, extrapictureid;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    ImageLoader loader;
    DisplayImageOptions options;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Update Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Update_profile.this.finish();
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.icon);
        ImageView btnUpdateProfile = (ImageView) findViewById(R.id.btn_update_profile);
        title = (TextView) findViewById(R.id.pastr);
        firstname = (TextView) findViewById(R.id.paul);
        lastname = (TextView) findViewById(R.id.med);
        desgination = (TextView) findViewById(R.id.grad);
        mobile = (TextView) findViewById(R.id.User_mobile);
        email = (TextView) findViewById(R.id.email);
        mobile = (TextView) findViewById(R.id.User_mobile);

        alternate_email = (EditText) findViewById(R.id.alternate_email);
        alternate_mobileone = (EditText) findViewById(R.id.mobileone);
        alternate_mobiletwo = (EditText) findViewById(R.id.mobiletwo);
        yookos_id = (EditText) findViewById(R.id.user_yookosid);
        card_number = (EditText) findViewById(R.id.card_number);
        btnCalendar = (Button) findViewById(R.id.date);
        txtDate = (EditText) findViewById(R.id.dis);
        profilepic = (ImageView) findViewById(R.id.upprofilepic);
        Button bSelect = (Button) findViewById(R.id.ChangePicture);
        Button uPIC = (Button) findViewById(R.id.UpdatePicture);

        // Private preferences file holding USERID, which is read when the form is posted.
        preference = getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);


        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Update_profile.this.finish();
            }
        });

        // The adapters must be set before the preselection below, and chooseCountry fills the
        // country array that the country preselection searches.
        chooseCtegory();
        chooseStatus();
        chooseCard();
        chooseMobileCodeone();
        chooseMobileCodetwo();
        chooseCountry();
        // The activity must be started with extras, since getExtras returns null otherwise and
        // every getString below would throw. A missing key gives null, which setText shows as
        // empty text.
        extra = getIntent().getExtras();
         extratitle = extra.getString("Title");
       extrafirstname = extra.getString("firstname");
         extralastname = extra.getString("lastname");
        extraemail = extra.getString("EmailID");
       extradesgination = extra.getString("designation");
        extramobile = extra.getString("mobile");
         extragender=extra.getString("gender");
         extrabirthdate=extra.getString("birthdate");
        extrayookid=extra.getString("yookid");
        extracounrty=extra.getString("country");
        extramartialstatus=extra.getString("Martialstatus");
        extrawedding=extra.getString("Weddinganiversary");
         extracarddetail=extra.getString("carddetail");
       extrapictureid=extra.getString("pictureid");

        title.setText(extratitle);
        txtDate.setText(extrabirthdate);
        firstname.setText(extrafirstname);
        lastname.setText(extralastname);
        email.setText(extraemail);
        mobile.setText(extramobile);
        desgination.setText(extradesgination);
        yookos_id.setText(extrayookid);
        card_number.setText(extracarddetail);
        // The spinners start at the profile's values, so a save that leaves them sends those back.
        ((Spinner) findViewById(R.id.spin)).setSelection("m".equalsIgnoreCase(extragender) ? 1 : "f".equalsIgnoreCase(extragender) ? 2 : 0);
        ((Spinner) findViewById(R.id.spinr)).setSelection("s".equalsIgnoreCase(extramartialstatus) ? 1 : "m".equalsIgnoreCase(extramartialstatus) ? 2 : 0);
        ((Spinner) findViewById(R.id.country)).setSelection(Math.max(0, Arrays.asList(country).indexOf(extracounrty)));

        // The shared loader must be initialized before displayImage below; its default
        // configuration is built from this activity.
        loader= ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(this));

        BitmapFactory.Options option=new BitmapFactory.Options();
        option.inSampleSize=3;
        option.inScaled=true;

         // The no_profile stub shows while the picture downloads and an empty URI shows no_image.
         // Memory and disk caching let a later visit reuse the download.
         options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.no_profile)
                .showImageForEmptyUri(R.drawable.no_image)
                .cacheInMemory()
                .cacheOnDisc()
                .build();


        // Opens the gallery with request code 0, the code onActivityResult checks before it reads
        // the result.
        bSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
            }
        });

        // Posts whatever encodedString holds at tap time, so a picture must have been picked first
        // for the upload to carry one.
        uPIC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new Uploadpicture().execute();
            }
        });

        btnCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The dialog always opens on today's date, not on the birth date shown in txtDate
                // or on an earlier pick.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(Update_profile.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // The text shows a one-based month while mMonth keeps the picker's
                                // zero-based value, so picking the third month shows 3 and is
                                // later posted as bmonth 2.
                                txtDate.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        // Without a connection only an alert appears; setup goes on and the buttons stay active.
        ConnectiveCheckingActivity connection = new ConnectiveCheckingActivity(this);
        if (!(connection.getConnection())) {
            connection.showalert();
        }


        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UploadData reads the text boxes and spinner fields when the background thread
                // runs, so the post carries the form as it is at that moment.
                new UpdateData().execute();
            }
        });
        try {
            // The picture URL is the profile_pics folder followed by the pictureid extra. Any
            // exception from the call is ignored and the view keeps its current image.
            loader.displayImage("http://www.portal.example/V2/apps/profile/profile_pics/"+extrapictureid,profilepic,options);
        }catch (Exception e){

        }

    }

    /**
     * Both alternate-number code spinners read the same mobile_code array but keep separate
     * selections, stored in mobilenoone and mobilenotwo.
     */
    public void chooseMobileCodeone() {
        Spinner mySpinner = (Spinner) findViewById(R.id.mobile_codeone);
        String[] code = getResources().getStringArray(R.array.mobile_code);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(Update_profile.this, android.R.layout.simple_spinner_item, code);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
    }
    public void chooseMobileCodetwo() {
        Spinner mySpinner = (Spinner) findViewById(R.id.mobile_codetwo);
        String[] code = getResources().getStringArray(R.array.mobile_code);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(Update_profile.this, android.R.layout.simple_spinner_item, code);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
    }
    /**
     * Position 0 is a placeholder, and the preselection in onCreate maps m to 1 and f to 2, which
     * match Male and Female here. The chosen text is posted, not its index.
     */
    public void chooseCtegory() {
        Spinner mySpinner = (Spinner) findViewById(R.id.spin);
        ArrayList<String> list = new ArrayList<>();
        list.add("please select");
        list.add("Male");
        list.add("Female");
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(Update_profile.this, android.R.layout.simple_spinner_item, list);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
    }
    /**
     * Same layout as the gender list: placeholder at 0, Single at 1 and Married at 2, which match
     * the s and m mapping in onCreate.
     */
    public void chooseStatus() {
        Spinner mySpinner = (Spinner) findViewById(R.id.spinr);
        ArrayList<String> list = new ArrayList<>();
        list.add("please select");
        list.add("Single");
        list.add("Married");
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(Update_profile.this, android.R.layout.simple_spinner_item, list);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
    }
    /**
     * UploadData posts the selected text as lwcard_type. Nothing preselects this spinner from the
     * extras, so it starts at its placeholder.
     */
    public void chooseCard() {
        Spinner mySpinner = (Spinner) findViewById(R.id.card);
        ArrayList<String> list = new ArrayList<>();
        list.add("please selct");
        list.add("VISA");
        list.add("NEW");
        list.add("VERVE");
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(Update_profile.this, android.R.layout.simple_spinner_item, list);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
    }
    /**
     * Also stores the countries array in the country field, which onCreate then searches for the
     * country extra. If there is no match, the spinner falls back to position 0.
     */
    public void chooseCountry() {
        Spinner mySpinner = (Spinner) findViewById(R.id.country);
         country = getResources().getStringArray(R.array.countries_array);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(Update_profile.this, android.R.layout.simple_spinner_item, country);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setSelection(0);
        mySpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
    }
    /**
     * Runs UploadData off the main thread behind a dialog the user cannot cancel, then toasts
     * Return on the main thread.
     */
    public class UpdateData extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Update_profile.this);
            dialog.setMessage("Updating...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            if ("Your update was successfull".equals(Return)) {
                Toast.makeText(getBaseContext(), Return, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), Return, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            UploadData(URL);
            return null;
        }
    }

    /**
     * Window features must be requested before setContentView, so this only works when it is
     * called before the layout is set.
     */
    public void removeTitleBar()
    {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * Posts the profile form and stores the reply's Respond value in Return. Network, protocol and
     * encoding failures are logged and swallowed, as is a reply with no valid JSON or no Respond
     * key. In those cases Return keeps whatever it held before.
     */
    public void UploadData(String URL)
    {
        DefaultHttpClient client =new DefaultHttpClient(getHttpParameters());

        ResponseHandler<String> res=new BasicResponseHandler();
        HttpPost postMethod=new HttpPost(URL);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // With no date picked, all three parts are sent as 0.
            nameValuePairs.add(new BasicNameValuePair("byear", String.valueOf(mYear)));
            nameValuePairs.add(new BasicNameValuePair("bmonth",String.valueOf(mMonth)));
            nameValuePairs.add(new BasicNameValuePair("bday",String.valueOf(mDay)));
            nameValuePairs.add(new BasicNameValuePair("email_alt",alternate_email.getText().toString()));
            // Each alternate number is the selected code item's text joined straight to the typed
            // digits with no separator; an empty text box sends only the code.
            nameValuePairs.add(new BasicNameValuePair("mobile_alt", mobilenoone + alternate_mobileone.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("mobile_alt2", mobilenotwo + alternate_mobiletwo.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("country", selected_country));
            nameValuePairs.add(new BasicNameValuePair("yookos_id", yookos_id.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("marital_status", Martial_status));
            nameValuePairs.add(new BasicNameValuePair("lwcard_number", card_number.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("lwcard_type", CARD));
            // USERID comes from the ZALVIRIO preferences; if the entry is absent, an empty user_id
            // is sent.
            nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("USERID", "")));
            nameValuePairs.add(new BasicNameValuePair("gender", gender));
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            // Execute HTTP Post Request
            String responsePOST = client.execute(postMethod, res);
            Log.d("server response is :::::", responsePOST);
            try {
                JSONObject json = new JSONObject(responsePOST);
                 // getString throws JSONException when Respond is absent, which leaves Return
                 // unchanged.
                 Return = json.getString("Respond");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Exception","error Unsupported encoding exception");
        } catch (ClientProtocolException e) {
            Log.e("Exception","error client protocol exception");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Exception","error  io exception");
            e.printStackTrace();
        }
    }

    /**
     * Shared by both uploads: a 30-second limit both for connecting and for waiting on data, with
     * UTF-8 as the content and header charset.
     */
    public static HttpParams getHttpParameters()
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams,30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(httpParams, HTTP.UTF_8);
        return httpParams;
    }
    /**
     * Posts the picked picture as Base64 text along with a filename and the EmailID extra. The
     * reply is only logged, so the user never sees whether it succeeded.
     */
    public void UploadPIC(String URL)
    {
        DefaultHttpClient client =new DefaultHttpClient(getHttpParameters());
        ResponseHandler<String> res=new BasicResponseHandler();
        HttpPost postMethod=new HttpPost(URL);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("profile_pic",encodedString));
            nameValuePairs.add(new BasicNameValuePair("filename",filename));
            nameValuePairs.add(new BasicNameValuePair("email", extra.getString("EmailID")));
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            // Execute HTTP Post Request
            String responsePOST = client.execute(postMethod, res);
            Log.d("server response is :::::", responsePOST);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Exception","error Unsupported encoding exception");
        } catch (ClientProtocolException e) {
            Log.e("Exception","error client protocol exception");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Exception","error  io exception");
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the gallery request from bSelect. A cancelled pick returns a result code
        // other than RESULT_OK and is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK && data!=null) {
            Uri selectedImage = data.getData();
            // The content URI is turned into a file path through the MediaStore DATA column,
            // because the decoder below reads from a path.
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            Log.i("Picture Path", String.valueOf(picturePath));
            Bitmap thumbnail = decodeSampledBitmapFromResource(picturePath);
            if (thumbnail == null) {
                // no path, or not an image: the picture stays as it was
                return;
            }
            profilepic.setImageBitmap(thumbnail);
            // PNG is lossless, so the quality argument 90 has no effect. Base64.DEFAULT also puts
            // line breaks into the encoded text.
            stream.reset();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 90, stream);
            image = stream.toByteArray();
            encodedString = Base64.encodeToString(image, Base64.DEFAULT);
            Log.i("Encoded String", encodedString);
        }
    }
    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only reads the dimensions; the
     * second decodes at the computed sample size and returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String picturePath) {


        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);


        options.inSampleSize = calculateInSampleSize(options,400,300);


        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(picturePath, options);
    }
    /**
     * Returns the smallest power of two that brings half the image down to the requested size. For
     * a 4000x3000 image with 400x300 requested, the halves are 2000 and 1500. The loop goes 1, 2,
     * 4, 8, and at 8 we get 1500/8 = 187 and 2000/8 = 250, so 8 is returned and a 500x375 bitmap
     * is decoded. An image within 400x300 returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * One listener serves all six spinners and chooses the target field by the spinner's view id,
     * storing the item's display text. Spinners also report their first selection, so each field
     * gets a value once layout runs; that value is the placeholder when nothing was preselected.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.spin:
                    gender = parent.getItemAtPosition(position).toString();
                    break;
                case R.id.spinr:
                    Martial_status = parent.getItemAtPosition(position).toString();
                    break;
                case R.id.country:
                    selected_country = parent.getItemAtPosition(position).toString();
                    break;
                case R.id.card:
                    CARD = parent.getItemAtPosition(position).toString();
                    break;
                case R.id.mobile_codeone:
                    mobilenoone = parent.getItemAtPosition(position).toString();
                    break;
                case R.id.mobile_codetwo:
                    mobilenotwo = parent.getItemAtPosition(position).toString();
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Sends the picked picture on a background thread behind a dialog that cannot be cancelled; no
     * result is reported.
     */
    public class Uploadpicture extends  AsyncTask<Void,Void,Void>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(Update_profile.this);
            dialog.setMessage("Updating...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The filename is the title, first and last name run together plus .png, so T, F and L
            // give TFL.png. A missing extra adds the text null.
            filename=extratitle+extrafirstname+extralastname+".png";
            UploadPIC("https://www.members.example/V2/apps/profile/index.php?r=site/updateProfilePic");
            return null;
        }
    }
}
