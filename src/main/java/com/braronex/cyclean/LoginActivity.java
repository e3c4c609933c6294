/*
 * Runs a login screen that checks the app version with the server and then lets the user accept
 * two terms screens and sign in, passing the server's account data on to ScanActivity. Startup
 * goes in a fixed order: onCreate prepares folders on external storage and asks for coarse
 * location, and only once that permission is granted does myAsyncGetVersion run. Only after its
 * reply, or after the user declines an update, does init wire up the views, so no listener exists
 * before the version check ends. Both AsyncTasks POST one encrypted "request" form field to the
 * same base URL, decrypt the reply into a field, and read that field in onPostExecute on the UI
 * thread. Shared preferences keep the two consent flags and the saved id and password, which init
 * uses to log in at once.
 */
package com.braronex.cyclean;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braronex.cyclean.Util.PublicString;
import com.braronex.cyclean.Util.RijndaelCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private RelativeLayout mPage_1;
    private View mPage_2;

    private Animation translateLeft;
    private Animation translateLeft_2;
    private Animation translateRight;

    //로그인 전역변수
    private EditText mEtId, mEtPw;
    private ImageView mIvBtn_1, mIvBtn_2;
    private TextView mTvBtnLogin, mTvBtnLink, mTvBtnInJeung;
    private LinearLayout mLinearRadio_1, mLinearRadio_2, mLinearAutoLoginCheck;
    /**
     * Spinner shared by both tasks; it is created only in myAsyncGetVersion.onPreExecute, and
     * myAsyncLogin shows and dismisses the same instance.
     */
    private ProgressDialog mDialog;
    /**
     * Holds the last intent started from this screen, so tv_injeung can reopen it; it stays null
     * until a terms row is tapped.
     */
    private Intent mIntent;

    private ImageView mIvAutoLogin;

    /**
     * Assigned in init; click handling and the login result both depend on it, and both only run
     * after init.
     */
    private SharedPreferences pref;

    /**
     * Static, so other classes can read them; they are set to true when the matching terms row is
     * tapped and are never set back to false here.
     */
    public static boolean mIsCheckRadio_1, mIsCheckRadio_2;

    /**
     * True only while both the id and password fields are non-empty, kept current by the two text
     * watchers in init.
     */
    private boolean misLoginPossible = false;
    /**
     * Starts true, so a successful login saves the id and password unless the user turns
     * auto-login off first.
     */
    private boolean mIsAutoLoginCheck = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //타이틀바 제거
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);

        // The results of mkdirs are ignored; the folders may already exist or may fail to be
        // created without any effect on the login flow.
        File pathc = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Zeroner/zeroner_3/aaaaa/");
        pathc.mkdirs();

        File bleLogFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Zeroner/zeroner_3/blelog/ddd.txt");
        bleLogFile.getParentFile().mkdirs();


        // Creates an empty file only when it is missing; an IOException is printed and startup
        // goes on.
        if (!bleLogFile.exists()) {
            try {
                bleLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Request code 1 is the value onRequestPermissionsResult matches; until the result
        // arrives, neither the version check nor init runs.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Both branches make the same request, so no rationale is ever shown before the
                // system prompt.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        } else {
            // Permission has already been granted
            new myAsyncGetVersion().execute();
        }


    }


    /**
     * Handles request code 1 only. A grant starts the version check, and a denial or a cancelled
     * request (empty grantResults) shows a dialog whose button closes this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new myAsyncGetVersion().execute();

                } else {
                    AlertDialog.Builder localeErr = new AlertDialog.Builder(LoginActivity.this);
                    localeErr.setMessage("권한이 없으면 앱을 실행할 수 없습니다. 앱을 종료합니다.");
                    localeErr.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    localeErr.show();
                }
            }
            break;

        }
    }

    /**
     * A single listener serves the two terms rows, the login button, the auto-login toggle and
     * tv_injeung, told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.linear_radio_1:
                    // Consent is written with commit (synchronous) before the terms screen opens,
                    // so the login branch below sees it at once; tapping the row counts as
                    // consent.
                    SharedPreferences.Editor editor_radio_1 = pref.edit();
                    editor_radio_1.putBoolean("check_1", true);
                    editor_radio_1.commit();
                    mIsCheckRadio_1 = true;
                    mIvBtn_1.setVisibility(View.VISIBLE);
                    mIntent = new Intent(LoginActivity.this, CheckTermsPrivacyActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.linear_radio_2:
                    SharedPreferences.Editor editor_radio_2 = pref.edit();
                    editor_radio_2.putBoolean("check_2", true);
                    editor_radio_2.commit();
                    mIsCheckRadio_2 = true;
                    mIvBtn_2.setVisibility(View.VISIBLE);
                    mIntent = new Intent(LoginActivity.this, CheckTermsLocationActivity.class);
                    startActivity(mIntent);
                    break;
                // Reopens whatever mIntent last held, usually the last terms screen opened; it
                // does nothing while mIntent is null.
                case R.id.tv_injeung:
                    if (mIntent != null) {
                        startActivity(mIntent);
                    }
                    break;

                case R.id.tv_btn_login:
                    // Consent is read from preferences rather than the static flags, so it
                    // survives a restart of the app.
                    if (pref.getBoolean("check_1", false) && pref.getBoolean("check_2", false)) {
                        if (misLoginPossible) {
                            new myAsyncLogin().execute();
                        } else {
                            Toast.makeText(LoginActivity.this, "아이디와 패스워드를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Shown when either consent flag is missing; the empty button handler only
                        // closes the dialog.
                        AlertDialog.Builder localeErr = new AlertDialog.Builder(LoginActivity.this);
                        localeErr.setMessage("개인정보처리방침, 위치정보기반서비스 약관을 확인 하셔야 로그인이 가능합니다.");
                        localeErr.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        localeErr.show();
                    }
                    break;
                // Turning auto-login off needs confirmation in a non-cancellable dialog, while
                // turning it back on is immediate; the flag is only read when a login succeeds.
                case R.id.linear_auto_login_check:
                    if (mIsAutoLoginCheck) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("자동 로그인 해제 안내");
                        builder.setMessage("자동 로그인 해제시, 로그인시마다 인증절차를 재진행하는 번거로움이 있을 수 있습니다. 계속하시겠습니까?");
                        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mIsAutoLoginCheck = false;
                                mIvAutoLogin.setImageDrawable(getResources().getDrawable(R.drawable.login_off));
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();

                    } else {
                        mIsAutoLoginCheck = true;
                        mIvAutoLogin.setImageDrawable(getResources().getDrawable(R.drawable.login_on));
                    }
                    break;

            }
        }
    };


    /**
     * Called only from myAsyncGetVersion, either when no update is needed or when the user
     * declines one. It finds the views, attaches the watchers and listeners, and may start an
     * automatic login.
     */
    private void init() {
        mPage_1 = (RelativeLayout) findViewById(R.id.page_1);
        mPage_2 = findViewById(R.id.page_2);
        mEtId = (EditText) findViewById(R.id.et_id);
        // This watcher also reads mEtPw, which is assigned further down, so it relies on no text
        // change happening before init has finished.
        mEtId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //어떠한 변화에 반응하여 로그인 버튼 제어
                String id = mEtId.getText().toString();
                String pw = mEtPw.getText().toString();

                // For example, id "kim" with an empty password greys out the button and blocks
                // login, and typing any password character enables it.
                if (id.equals("") || pw.equals("")) {
                    mTvBtnLogin.setBackgroundColor(getResources().getColor(R.color.login_disable));
                    misLoginPossible = false;
                } else {
                    mTvBtnLogin.setBackgroundColor(getResources().getColor(R.color.green_cyclean));
                    misLoginPossible = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same check as the id watcher, so it does not matter which field is edited last.
        mEtPw = (EditText) findViewById(R.id.et_pw);
        mEtPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String id = mEtId.getText().toString();
                String pw = mEtPw.getText().toString();

                if (id.equals("") || pw.equals("")) {
                    mTvBtnLogin.setBackgroundColor(getResources().getColor(R.color.login_disable));
                    misLoginPossible = false;
                } else {
                    mTvBtnLogin.setBackgroundColor(getResources().getColor(R.color.green_cyclean));
                    misLoginPossible = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mIvBtn_1 = (ImageView) findViewById(R.id.iv_radio_btn_1);
        mIvBtn_2 = (ImageView) findViewById(R.id.iv_radio_btn_2);
        mTvBtnLogin = (TextView) findViewById(R.id.tv_btn_login);
        mLinearRadio_1 = (LinearLayout) findViewById(R.id.linear_radio_1);
        mLinearRadio_2 = (LinearLayout) findViewById(R.id.linear_radio_2);

        mIvAutoLogin = (ImageView) findViewById(R.id.iv_auto_login);


        mLinearAutoLoginCheck = (LinearLayout) findViewById(R.id.linear_auto_login_check);

        mLinearRadio_1.setOnClickListener(mOnClickListener);
        mLinearRadio_2.setOnClickListener(mOnClickListener);

        mTvBtnLogin.setOnClickListener(mOnClickListener);

        mLinearAutoLoginCheck.setOnClickListener(mOnClickListener);
        mTvBtnLink = (TextView) findViewById(R.id.tv_btn_link);
        mTvBtnLink.setText(Html.fromHtml("<a href=\"https://www.sample-service.example\">(sample-service.example)</a>"));
        mTvBtnLink.setMovementMethod(LinkMovementMethod.getInstance());

        mTvBtnInJeung = (TextView) findViewById(R.id.tv_injeung);
        mTvBtnInJeung.setOnClickListener(mOnClickListener);

        // Loaded after the listeners are attached; that is harmless, since clicks are handled on
        // the UI thread only after init returns.
        pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        // setText fires both watchers, so misLoginPossible becomes true before the login starts;
        // this path does not check the check_1 or check_2 flags.
        if (pref.getBoolean("auto_login", false)) {
            String id = pref.getString("id", "");
            String pw = pref.getString("pw", "");

            mEtId.setText(id);
            mEtPw.setText(pw);

            new myAsyncLogin().execute();
        }

    }

    /**
     * Every callback is empty, so attaching this listener has no effect.
     */
    class SlidingAnmationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    //////////비동기 코드
    RijndaelCrypt crypt = new RijndaelCrypt(PublicString.PASS_WORD);
    /**
     * One request object reused on every login; onPreExecute replaces its "Login" entry each time.
     */
    JSONObject mLoginJson = new JSONObject();
    /**
     * Null means no usable reply: a failed connection, a non-200 status, or a body that did not
     * parse as JSON.
     */
    JSONObject mLoginJsonResponse, mGetVersionResponse;
    JSONObject mGetVersionJson = new JSONObject();
    /**
     * Static account id, set only after a successful login.
     */
    public static String mPid;

    /**
     * Static copy of the version string the server reported, set whenever the version reply has no
     * Error.
     */
    public static String mVersionCode;

    /**
     * Runs one login round trip. onPreExecute builds the request and shows the spinner,
     * doInBackground does the network call, and onPostExecute either shows an error or saves the
     * credentials and opens ScanActivity.
     */
    private class myAsyncLogin extends AsyncTask<String, String, String> {
        /**
         * The returned string is always "ok"; the real outcome reaches onPostExecute only through
         * mLoginJsonResponse.
         */
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(PublicString.BASE_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStream os = conn.getOutputStream();
                PrintWriter writer = new PrintWriter(os);
                // The body is "request=" followed by the encrypt output, with no URL encoding
                // here; getBytes uses the platform's default charset.
                writer.write("request=" + crypt.encrypt(mLoginJson.toString().getBytes()));
                writer.flush();

                // Any status other than 200 leaves mLoginJsonResponse null, which onPostExecute
                // reports as a connection error.
                if (conn.getResponseCode() == 200) {

                    InputStreamReader tmp = new InputStreamReader(
                            conn.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(tmp);
                    StringBuilder builder = new StringBuilder();
                    String str;
                    while ((str = reader.readLine()) != null) {
                        // A newline is added after every line, including the last, so decrypt
                        // receives the body with a trailing newline.
                        builder.append(str + "\n");
                    }
                    try {

                        String decryptStr = crypt.decrypt(builder.toString());
                        mLoginJsonResponse = new JSONObject(decryptStr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
            }
            // IOException is swallowed above, so a network failure only shows up as a null
            // response.
            return "ok";
        }

        protected void onPostExecute(String str) {
            try {
                mDialog.dismiss();
                // 응답을 받지 못한 경우
                if (mLoginJsonResponse == null) {
                    Toast.makeText(LoginActivity.this, "통신오류 입니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Expects the reply to hold a "Login" object; a missing key throws a
                // JSONException, which is printed, and nothing else happens.
                JSONObject mLoginJsonResponseSub = (JSONObject) mLoginJsonResponse.get("Login");

                if (mLoginJsonResponseSub.has("Error")) {

                    // Error must be a JSON integer; for example, 3 becomes "3", which
                    // ReturnMessage maps to the text shown in the toast.
                    String errorCode = String.valueOf(((Integer) mLoginJsonResponseSub.get("Error")).intValue());

                    String message = PublicString.ReturnMessage (errorCode);

                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                } else {
                    SharedPreferences.Editor editor = pref.edit();

                    // With auto-login off, only the password is removed, so the id survives;
                    // auto_login is then saved as false, so init will not log in by itself.
                    if (mIsAutoLoginCheck) {
                        editor.putString("id", mEtId.getText().toString());
                        editor.putString("pw", mEtPw.getText().toString());
                    } else {
                        editor.remove("pw");
                    }

                    editor.putBoolean("auto_login", mIsAutoLoginCheck);
                    editor.commit();

                    // All six values are read as strings; if any key is missing, a JSONException
                    // skips the navigation and leaves the user on this screen.
                    String pid = (String) mLoginJsonResponseSub.get("pid");
                    mPid = pid;
                    String email = (String) mLoginJsonResponseSub.get("email");
                    String health_status = (String) mLoginJsonResponseSub.get("Health_Status");
                    String band_status = (String) mLoginJsonResponseSub.get("Band_Status");
                    String ccl = (String) mLoginJsonResponseSub.get("ccl");
                    String macAddr = (String) mLoginJsonResponseSub.get("MacAddr");
                    mIntent = new Intent(LoginActivity.this, ScanActivity.class);
                    mIntent.putExtra("pid", pid);
                    mIntent.putExtra("email", email);

                    mIntent.putExtra("Health_Status", health_status);
                    mIntent.putExtra("Band_Status", band_status);
                    mIntent.putExtra("ccl", ccl);
                    mIntent.putExtra("macAddr", macAddr);

                    startActivity(mIntent);
                    // Finishing here keeps the back button from returning to the login screen.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(str);
        }

        /**
         * Runs on the UI thread before doInBackground. Resetting the response to null keeps a
         * reply from an earlier attempt from being reused if this one fails.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            JSONObject mLoginJsonRequest = new JSONObject();
            mLoginJsonResponse = null;

            try {
                String str_id = mEtId.getText().toString();
                String str_pw = mEtPw.getText().toString();

                mLoginJsonRequest.put("User_ID", str_id);
                mLoginJsonRequest.put("User_PW", str_pw);
                mLoginJson.put("Login", mLoginJsonRequest);
                // Relies on mDialog having been created by myAsyncGetVersion, which always runs
                // before init enables login.
                mDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


//--------------------------------------------------------------------------------------------------------------------------------------------------
    private class myAsyncGetVersion extends AsyncTask<String, String, String> {
        /**
         * Same transport as the login task, but it sends {"GetVersionCode":{}} and stores the
         * decrypted reply in mGetVersionResponse.
         */
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(PublicString.BASE_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStream os = conn.getOutputStream();
                PrintWriter writer = new PrintWriter(os);
                writer.write("request=" + crypt.encrypt(mGetVersionJson.toString().getBytes()));
                writer.flush();

                // Non-200 replies and IOExceptions both leave mGetVersionResponse null, and
                // onPostExecute then closes the app.
                if (conn.getResponseCode() == 200) {

                    InputStreamReader tmp = new InputStreamReader(
                            conn.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(tmp);
                    StringBuilder builder = new StringBuilder();
                    String str;
                    while ((str = reader.readLine()) != null) {
                        builder.append(str + "\n");
                    }
                    try {
                        String decryptStr = crypt.decrypt(builder.toString());
                        mGetVersionResponse = new JSONObject(decryptStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
            }
            return "ok";
        }

        /**
         * Decides whether the app may go on. A server error shows a toast, and init is never
         * reached. A newer server version asks for an update. Otherwise init runs. A null reply
         * ends the task.
         */
        protected void onPostExecute(String str) {
            try {
                mDialog.dismiss();
                if(mGetVersionResponse != null){
                    JSONObject mGetVersionResponseSub = (JSONObject) mGetVersionResponse.get("GetVersionCode");
                    if (mGetVersionResponseSub.has("Error")) {
                        String errorCode = String.valueOf(((Integer) mGetVersionResponseSub.get("Error")).intValue());
                        String message = PublicString.ReturnMessage (errorCode);
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                    } else {
                        // Stays 0 if the package lookup fails, so any positive server version then
                        // triggers the update prompt.
                        int versionCode=0;
                        try {
                            versionCode = LoginActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String GotVersionCode = (String) mGetVersionResponseSub.get("VersionCode");
                        // The server string is parsed as an integer; for example, "12" against an
                        // installed 11 shows the prompt, while "11" or lower goes straight to
                        // init.
                        if(Integer.valueOf(GotVersionCode) > versionCode){
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("알림");
                            builder.setMessage("최신버전으로 업데이트해야 이용하실 수 있습니다. \n확인을 누르면 구글스토어로 이동합니다");
                            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Opens the store listing for this package, then
                                    // finishAffinity closes every activity in this task.
                                    intent.setData(Uri.parse("market://details?id=com.braronex.cyclean"));
                                    startActivity(intent);
                                    ActivityCompat.finishAffinity(LoginActivity.this);
                                }
                            });
                            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the update still lets the user log in with the
                                    // current build.
                                    init();
                                }
                            });
                            builder.show();
                        }
                        else{
                            init();
                        }
                        // Recorded in both the update and no-update branches.
                        mVersionCode = GotVersionCode;
                    }
                }
                else{
                    // With no usable reply, the only option is to close all of this task's
                    // activities.
                    AlertDialog.Builder localeErr = new AlertDialog.Builder(LoginActivity.this);
                    localeErr.setMessage("통신상태가 좋지 않습니다.\n앱을 종료합니다.");
                    localeErr.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.finishAffinity(LoginActivity.this);
                        }
                    });
                    localeErr.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(str);
        }

        /**
         * Creates the non-cancellable spinner that both tasks share; myAsyncLogin never creates
         * its own.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            JSONObject mGetVersionRequest = new JSONObject();

            mDialog = new ProgressDialog(LoginActivity.this);
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("로딩중입니다.");

            try {
                // The request is an empty object under "GetVersionCode"; put replaces any earlier
                // value if the task runs again.
                mGetVersionJson.put("GetVersionCode", mGetVersionRequest);
                mDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
