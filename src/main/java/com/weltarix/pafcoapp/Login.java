/*
 * Runs the login screen. On start, a background thread posts a SOAP request for the list of
 * customer centres, parses each PhoneCustomer element and binds the result to the spinner;
 * choosing a centre then fetches a captcha image from that centre's base URL through Retrofit.
 * btnLoginClick checks the form, gives the selected centre's URLs to RequestManager and runs the
 * login call on a worker thread. Failed attempts are counted in the stored UserInfo row with id 1,
 * and a success replaces that row before the main activity opens. The login sends the token and
 * encrypted text from the last fetched captchaResponse, so a captcha has to be loaded first.
 */
package com.weltarix.pafcoapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.weltarix.App;
import com.weltarix.db.UserInfo;
import com.weltarix.db.UserInfoDao;
import com.weltarix.network.RequestManager;
import com.weltarix.network.login.LoginData;
import com.weltarix.network.login.requests.CaptchaResponse;
import com.weltarix.network.login.requests.LoginRequests;
import com.weltarix.utilities.Security;
import com.weltarix.utilities.UserInterfaceOperations;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements View.OnClickListener, but its onClick is empty. The buttons are handled by the public
 * btnLoginClick and btnRefreshCaptchaClick methods, which take a View argument, and by anonymous
 * listeners set in onCreate.
 */
public class Login extends Activity implements View.OnClickListener {

    private EditText txtUserName;
    private EditText txtPassword;
    private EditText txtSearch;
    private EditText txtCaptcha;
    /**
     * Assigned only when parsing yields at least one customer, and always as a fresh copy of the
     * parsed list, which the adapter is then built over.
     */
    private List<PhoneCustomer> customerList;
    private Spinner spinnerUniName;
    private RelativeLayout layoutCaptcha;
    private ImageView imageViewCaptcha;
    /**
     * The last captcha fetched for the selected centre. The Retrofit callback writes it and the
     * login worker thread reads it. A failed fetch leaves the previous value in place.
     */
    private CaptchaResponse captchaResponse;

    /**
     * Stays null until the customer list arrives. While it is null or empty, requestCaptcha
     * returns at once, so no captcha can be requested before the list loads.
     */
    private UniNameListAdapter uniNameListAdapter;

    /**
     * Bundle keys under which onSaveInstanceState stores the typed user name and password;
     * onCreate reads them back when the activity is recreated.
     */
    private final static String USER_NAME_TEXT = "UserNameText";
    private final static String PASSWORD_TEXT = "PasswordText";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the status bar visible on this screen: it forces non-fullscreen and also clears
        // any fullscreen flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);
        txtUserName = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtCaptcha = (EditText) findViewById(R.id.btnCaptchaText);
        spinnerUniName = (Spinner) findViewById(R.id.spinnerUniName);
        txtSearch = (EditText) findViewById(R.id.searchViewUniName);
        // The same asset font is applied to all four text inputs below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        imageViewCaptcha = (ImageView) findViewById(R.id.imgCaptcha);
        txtUserName.setTypeface(typeface);
        txtPassword.setTypeface(typeface);
        txtCaptcha.setTypeface(typeface);
        txtSearch.setTypeface(typeface);
        layoutCaptcha = (RelativeLayout) findViewById(R.id.layoutCaptcha);
        // Enter in the user name field moves focus to the password field. Returning false lets the
        // key event continue to the view's normal handling.
        txtUserName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        txtPassword.requestFocus();
                        break;
                }
                return false;
            }
        });
        // Enter in the password field starts a login. It passes null because btnLoginClick never
        // reads its View argument.
        txtPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        btnLoginClick(null);
                        break;
                }
                return false;
            }
        });

        // Tapping the captcha image loads a new one. The spinner's selected item id is cast to int
        // and used as the adapter position.
        imageViewCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha((int) spinnerUniName.getSelectedItemId());
            }
        });
        // initValues only starts a thread, so this catch covers only starting it. Network and
        // parse errors are caught inside the thread itself.
        try {
            initValues();
        } catch (Exception e) {
            Toast.makeText(this, "امکان اتصال به سرور آرتان فراهم نمی باشد", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // On a fresh start, the stored row supplies the saved user name and password, and blank
        // values are skipped. After recreation the bundle values are used instead, so text typed
        // before the recreation is kept.
        if (savedInstanceState == null) {
            // limit(1) reads the one stored row. Every UserInfo this class inserts uses id 1, and
            // a successful login deletes all rows before inserting.
            List<UserInfo> userInfoList = App.getNewDaoSession().getUserInfoDao().queryBuilder().limit(1).list();
            if (!userInfoList.isEmpty()) {
                UserInfo userInfo = userInfoList.get(0);
                if (userInfo.getUserName() != null && !userInfo.getUserName().trim().isEmpty())
                    txtUserName.setText(userInfo.getUserName());
                if (userInfo.getPassword() != null && !userInfo.getPassword().trim().isEmpty())
                    txtPassword.setText(userInfo.getPassword());
            }
        } else {
            CharSequence username = savedInstanceState.getCharSequence(USER_NAME_TEXT);
            if (username != null)
                txtUserName.setText(username);

            CharSequence pass = savedInstanceState.getCharSequence(PASSWORD_TEXT);
            if (pass != null)
                txtPassword.setText(pass);
        }
    }

    /**
     * Fetches the active centre list on a new thread: it posts a fixed SOAP envelope and parses
     * the reply with XmlPullParser. On the UI thread it then binds the list to the spinner, along
     * with the search filter and the selection listener. Any failure shows a toast and hides the
     * captcha panel.
     */
    private void initValues() {
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    URL httpURL = new URL("https://directory.vendorsuite.example/misserver.asmx/GetActiveOfficeAutomationCustomers");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) httpURL.openConnection();
                    httpURLConnection.setDoOutput(true);
                    // Only the connect timeout is set, 15000 ms, which is 15 s; reading the reply
                    // uses the connection's default timeout.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
                    httpURLConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                    httpURLConnection.setRequestProperty("Host", "directory.vendorsuite.example");
                    httpURLConnection.setRequestMethod("POST");

                    // With doOutput set, the bytes written here become the POST body. The stream
                    // is closed before getResponseCode so that the request is complete before the
                    // reply is read.
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    String requestXml =
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                                    "  <soap:Body>\n" +
                                    "    <GetActiveOfficeAutomationCustomers xmlns=\"http://tempuri.org/\" />\n" +
                                    "  </soap:Body>\n" +
                                    "</soap:Envelope>";
                    outputStream.write(requestXml.getBytes("UTF-8"));
                    outputStream.close();

                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The captcha panel is shown as soon as the server answers 200, before the
                        // body is parsed.
                        setLayoutCaptchaVisibility(true);
                        InputStream inputStream = httpURLConnection.getInputStream();

                        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                        XmlPullParser myParser = xmlFactoryObject.newPullParser();
                        // The whole body is read into a string first. getStringFromInputStream
                        // joins lines with no separator, so line breaks inside element text are
                        // lost.
                        myParser.setInput(new ByteArrayInputStream((getStringFromInputStream(inputStream).getBytes("UTF-8"))), "UTF-8");
                        // Each PhoneCustomer element becomes one entry of the customer list
                        List<PhoneCustomer> tempCustomerList = new ArrayList<>();
                        // This starting object lets a field tag that appears before any
                        // PhoneCustomer start still be written somewhere. Each PhoneCustomer start
                        // tag replaces it with a new instance, and the matching end tag appends it
                        // to the list.
                        PhoneCustomer temp = new PhoneCustomer();
                        int event = myParser.getEventType();
                        while (event != XmlPullParser.END_DOCUMENT) {
                            // getName returns null on text events, but equals is only called in
                            // the START_TAG and END_TAG cases, where a tag name is present.
                            String name = myParser.getName();
                            switch (event) {
                                case XmlPullParser.END_TAG:
                                    if (name.equals("PhoneCustomer")) {
                                        tempCustomerList.add(temp);
                                    }
                                    break;
                                case XmlPullParser.START_TAG:
                                    if (name.equals("PhoneCustomer")) {
                                        temp = new PhoneCustomer();
                                        break;
                                    } else if (name.equals("Uni_id")) {
                                        // readText moves through the text to the field's own end
                                        // tag, so the loop's next() then steps past that end tag.
                                        // The END_TAG case therefore meets only tags this loop did
                                        // not consume, such as PhoneCustomer.
                                        temp.setUni_id(readText(myParser));
                                        break;
                                    } else if (name.equals("Name")) {
                                        temp.setName(readText(myParser));
                                        break;
                                    } else if (name.equals("BaseUrl")) {
                                        temp.setBaseUrl(readText(myParser));
                                        break;
                                    } else if (name.equals("PublishBaseUrl")) {
                                        temp.setPublishBaseUrl(readText(myParser));
                                        break;
                                    } else if (name.equals("SubsystemId")) {
                                        temp.setSubsystemId(readText(myParser));
                                        break;
                                    }

                            }

                            event = myParser.next();
                        }
                        // If nothing was parsed, nothing is bound and the spinner stays empty,
                        // even though the captcha panel was already shown.
                        if (tempCustomerList.size() != 0) {
                            customerList = new ArrayList<>(tempCustomerList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter and its listeners are created inside
                                    // runOnUiThread because views may only be changed on the UI
                                    // thread.
                                    uniNameListAdapter = new UniNameListAdapter(Login.this, R.layout.spinner_uni_name_row, customerList);
                                    spinnerUniName.setAdapter(uniNameListAdapter);
                                    txtSearch.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // After every edit, the adapter is filtered again by
                                            // the full current text of the search field.
                                            uniNameListAdapter.getFilter().filter(s.toString());
                                        }
                                    });
                                    spinnerUniName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Choosing a centre fetches that centre's captcha and
                                            // moves focus to the captcha field.
                                            requestCaptcha(position);
                                            txtCaptcha.requestFocus();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });

                                }
                            });
                        }
                    } else {
                        // The non-200 path reads the error body if there is one. Any exception
                        // while reading it, for example from a null error stream, leaves err null,
                        // and then only the general toast is shown.
                        String err;
                        try {
                            err = getStringFromInputStream(httpURLConnection.getErrorStream());
                        } catch (Exception e) {
                            err = null;
                        }
                        final String errorText = err;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Login.this, "امکان اتصال به صرور آرتان فراهم نمی باشد." +
                                        "لطفا مجددا تلاش کنید", Toast.LENGTH_LONG).show();
                                if (errorText != null)
                                    Toast.makeText(Login.this, errorText, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Hiding the panel is posted to the UI thread by
                        // setLayoutCaptchaVisibility, so it is safe to call from this worker
                        // thread.
                        setLayoutCaptchaVisibility(false);
                    }
                } catch (IOException | XmlPullParserException e) {
                    // Covers failures in connecting, writing the request and parsing; each one
                    // ends with a toast and a hidden captcha panel.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Login.this, "امکان اتصال به سرور آرتان فراهم نمی باشد", Toast.LENGTH_SHORT).show();
                        }
                    });
                    setLayoutCaptchaVisibility(false);
                }
            }
        }).start();
    }

    /**
     * Loads a captcha for the adapter item at position. It returns silently before the list has
     * loaded, and hides the panel when the base URL is unusable. Otherwise it shows a progress
     * dialog that cannot be cancelled and enqueues the request. That dialog is dismissed on
     * success, on an error response and on failure.
     */
    private void requestCaptcha(int position) {
        if (uniNameListAdapter == null || uniNameListAdapter.getCount() == 0) return;
        String baseUrl = uniNameListAdapter.getItem(position).getBaseUrl();
        // A plain host name with no scheme fails URLUtil.isValidUrl and lands here, as do null and
        // empty values.
        if (baseUrl == null || baseUrl.isEmpty() || !URLUtil.isValidUrl(baseUrl)) {
            Toast.makeText(Login.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
            setLayoutCaptchaVisibility(false);
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(Login.this);
        dialog.setMessage("در حال بارگزاری");
        dialog.setCancelable(false);
        dialog.show();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        // A new Retrofit client is built on each call because each centre has its own base URL.
        Call<CaptchaResponse> call = builder.build().create(LoginRequests.class).getCaptcha();
        call.enqueue(new Callback<CaptchaResponse>() {
            @Override
            public void onResponse(Response<CaptchaResponse> response) {
                try {
                    // An unsuccessful response keeps the previous captchaResponse and hides the
                    // panel; the finally block below still dismisses the dialog.
                    if (!response.isSuccess() || response.errorBody() != null) {
                        setLayoutCaptchaVisibility(false);
                        return;
                    }
                    captchaResponse = response.body();
                    // The image arrives as Base64 text. Decoding gives the raw bytes, which
                    // BitmapFactory turns into a bitmap; it returns null if the bytes are not a
                    // supported image.
                    byte[] decodedString = Base64.decode(captchaResponse.Base64Image, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imageViewCaptcha.setImageBitmap(decodedByte);
                    setLayoutCaptchaVisibility(true);
                } finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(Login.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
                setLayoutCaptchaVisibility(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the text of the current element and leaves the parser on that element's end tag. For
     * an empty element such as <Name/>, next() returns END_TAG at once, so the result is the empty
     * string and the parser already sits on the end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Reads the stream line by line and joins the lines with nothing between them, so "a\nb"
     * becomes "ab". The InputStreamReader has no charset argument, so it uses the platform
     * default. A read error is logged, and whatever was read up to that point is returned.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Starts a login. It shows a progress dialog and checks the inputs on the UI thread. A worker
     * thread then does the lockout check, the login call and the bookkeeping. The paths that
     * return after blockLogin leave the progress dialog open behind the exit dialog; the other
     * paths close it through operations.dismissDialog.
     */
    public void btnLoginClick(View view) {

        final ProgressDialog progressDialog = new ProgressDialog(Login.this);
        progressDialog.setMessage(Login.this.getResources().getString(R.string.loggingIn));
        progressDialog.show();
        // Input made only of whitespace counts as empty; the dialog is dismissed before each early
        // return.
        if (txtUserName.getText().toString().trim().length() == 0 || txtPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "نام کاربری و رمز عبور وارد شود", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            return;
        }
        if (spinnerUniName.getSelectedItem() == null) {
            Toast.makeText(this, "لطفا یک مرکز را انتخاب کنید", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            return;
        }
        final PhoneCustomer customer = (PhoneCustomer) spinnerUniName.getSelectedItem();
        // The selected centre's base and publish URLs are passed to RequestManager before the
        // command is generated.
        RequestManager.setBaseUrl(customer.getBaseUrl());
        RequestManager.setPublishBaseUrl(customer.getPublishBaseUrl());
        final LoginRequests command = RequestManager.generateCommand(LoginRequests.class, RequestManager.RequestMode.Normal);

        // Created with id 1 and filled in only on the success path.
        final UserInfo newUserInfo = new UserInfo(1L);
        final UserInfoDao userInfoDao = App.getNewDaoSession().getUserInfoDao();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final UserInterfaceOperations operations = new UserInterfaceOperations(this);
        // The captcha text is read here on the UI thread. The worker thread still reads the user
        // name and password fields directly.
        final String captchaText = txtCaptcha.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the stored row and stops before any network call if
                    // Security.checkLoginAccess refuses it.
                    List<UserInfo> list = userInfoDao.queryBuilder().limit(1).list();
                    if (!list.isEmpty() && blockLogin(list.get(0)))
                        return;
                    // The password goes through Security.encrypt before it is sent. The captcha
                    // text is sent together with the encrypted text and token of the last fetched
                    // captcha.
                    Call<LoginData> call = command.doLogin(txtUserName.getText().toString(), Security.encrypt(txtPassword.getText().toString()), "password",
                            captchaText, captchaResponse.EncryptedText, captchaResponse.CaptchaToken);
                    Response<LoginData> result = call.execute();
                    // A missing body or a non-2xx status counts as a failure. The response headers
                    // InvalidLogin and invalidCaptcha tell the two known kinds apart; any other
                    // failure is reported as an unhandled error.
                    if (result.body() == null || !result.raw().isSuccessful()) {
                        // Wrong credentials: the attempt count becomes the stored count plus one,
                        // or 1 if there is no row, and the time is recorded. For example, a stored
                        // count of 2 is updated to 3, the form and captcha are reset, and
                        // blockLogin then decides from the new count whether to lock.
                        if (result.raw().headers().names().contains("InvalidLogin")) {
                            UserInfo userInfo = new UserInfo(1L);
                            userInfo.setUserName(txtUserName.getText().toString());
                            userInfo.setUni_name(customer.getName());
                            userInfo.setBase_url(customer.getBaseUrl());
                            userInfo.setPublish_base_url(customer.getPublishBaseUrl());
                            userInfo.setUni_id(customer.getUni_id());
                            userInfo.setLast_login_attempt(Calendar.getInstance().getTime());
                            if (list.isEmpty()) {
                                userInfo.setLogin_attempts(1);
                                userInfoDao.insert(userInfo);
                            } else {
                                userInfo.setLogin_attempts(list.get(0).getLogin_attempts() + 1);
                                userInfoDao.update(userInfo);
                            }
                            reset();
                            operations.showMessage(builder, getResources().getString(R.string.invalidLoginError));
                            if (blockLogin(userInfo))
                                return;
                        } else if (result.raw().headers().names().contains("invalidCaptcha")) {
                            UserInfo userInfo = new UserInfo(1L);
                            userInfo.setUserName(txtUserName.getText().toString());
                            userInfo.setUni_name(customer.getName());
                            userInfo.setBase_url(customer.getBaseUrl());
                            userInfo.setPublish_base_url(customer.getPublishBaseUrl());
                            userInfo.setUni_id(customer.getUni_id());
                            userInfo.setLast_login_attempt(Calendar.getInstance().getTime());
                            if (list.isEmpty()) {
                                userInfo.setLogin_attempts(1);
                                userInfoDao.insert(userInfo);
                            } else {
                                userInfo.setLogin_attempts(list.get(0).getLogin_attempts() + 1);
                                userInfoDao.update(userInfo);
                            }
                            operations.showMessage(builder, getResources().getString(R.string.invalidCaptchaError));
                            // Captcha reload and field clearing are posted to the UI thread
                            // because this code runs on the worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestCaptcha((int) spinnerUniName.getSelectedItemId());
                                    txtCaptcha.setText("");
                                }
                            });
                            if (blockLogin(userInfo))
                                return;
                        } else {
                            operations.showMessage(builder, getResources().getString(R.string.unhanldledError));
                        }
                        operations.dismissDialog(progressDialog);
                    } else {
                        RequestManager.setLoginData(result.body());
                        // A different user logs in: drop the previous user's letter and app preferences
                        if (!list.isEmpty()) {
                            UserInfo userInfo = list.get(0);
                            // The comparison is exact, so the same name typed in a different case
                            // counts as a different user.
                            if (!userInfo.getUserName().equals(txtUserName.getText().toString())) {
                                App.getNewDaoSession().getLetterPrefDao().deleteAll();
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Login.this);
                                sharedPreferences.edit().clear().apply();
                            }
                        }
                        // All rows are deleted before row id 1 is inserted again. This resets the
                        // attempt count to 0 and stores the new access token.
                        userInfoDao.deleteAll();
                        newUserInfo.setUserName(txtUserName.getText().toString());
                        newUserInfo.setUni_name(customer.getName());
                        newUserInfo.setBase_url(customer.getBaseUrl());
                        newUserInfo.setPublish_base_url(customer.getPublishBaseUrl());
                        newUserInfo.setUni_id(customer.getUni_id());
                        newUserInfo.setLast_login_attempt(Calendar.getInstance().getTime());
                        newUserInfo.setLogin_attempts(0);
                        newUserInfo.setAccess_token(result.body().getAccess_token());
                        userInfoDao.insert(newUserInfo);
                        RequestManager.initAccessRightHandler();
                        // Starts the main screen through an implicit intent by action string. This
                        // activity is finished afterwards, so Back does not return to the login
                        // screen.
                        Login.this.startActivity(new Intent("com.weltarix.pafcoapp.MainActivity"));
                        operations.dismissDialog(progressDialog);
                        Login.this.finish();
                    }
                } catch (SocketTimeoutException e) {
                    // A socket timeout gets the connection message; any other exception on the
                    // worker thread gets the general error message.
                    operations.showMessage(builder, getResources().getString(R.string.connectionError));
                    operations.dismissDialog(progressDialog);
                } catch (Exception e) {
                    operations.showMessage(builder, getResources().getString(R.string.unhanldledError));
                    operations.dismissDialog(progressDialog);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Posted to the UI thread because it is called from the login worker thread. It loads a new
     * captcha and clears all three input fields.
     */
    private void reset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestCaptcha((int) spinnerUniName.getSelectedItemId());
                txtUserName.setText("");
                txtPassword.setText("");
                txtCaptcha.setText("");
            }
        });
    }

    // Shows an exit-only dialog when too many login attempts were made
    private boolean blockLogin(UserInfo userInfo) {
        // Returns true when Security.checkLoginAccess refuses the row, and then shows a dialog
        // whose only button ends the process with System.exit(0). The dialog is posted to the UI
        // thread, because this method is called from the worker thread.
        if (!Security.checkLoginAccess(userInfo)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(Login.this)
                            .setMessage(R.string.loginAttemptsExceededError)
                            .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.exit(0);
                                }
                            }).show();
                }
            });
            return true;
        }
        return false;
    }

    public void btnRefreshCaptchaClick(View view) {
        // Does the same captcha reload as tapping the image.
        requestCaptcha((int) spinnerUniName.getSelectedItemId());
    }

    /**
     * Required by the implemented interface; clicks on this screen are handled by the listeners
     * set in onCreate and by the public button methods.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current field contents under the keys that onCreate reads when the activity
        // is recreated.
        outState.putCharSequence(USER_NAME_TEXT, txtUserName.getText());
        outState.putCharSequence(PASSWORD_TEXT, txtPassword.getText());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Slides the captcha panel back to offset 0 and fades it in, or slides it right by its own
     * width and fades it out, each over 500 ms. The panel becomes visible when a show animation
     * starts and gone when a hide animation ends, so it stays on screen while it moves. Posted to
     * the UI thread so that worker threads can call it.
     */
    public void setLayoutCaptchaVisibility(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible)
                    layoutCaptcha.animate().translationX(0).alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            layoutCaptcha.setVisibility(View.VISIBLE);
                        }
                    });
                else
                    layoutCaptcha.animate().translationX(layoutCaptcha.getWidth()).alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Setting GONE only after the fade-out means the panel takes no layout
                            // space once it is hidden.
                            layoutCaptcha.setVisibility(View.GONE);
                        }
                    });
            }
        });

    }
}
