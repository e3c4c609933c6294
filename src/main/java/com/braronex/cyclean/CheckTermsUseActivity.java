/*
 * Loads the terms of use text from the server and displays it. init sets up a spinner dialog and
 * starts the inner task. onPreExecute writes the request JSON and shows the dialog, doInBackground
 * sends it encrypted and parses the decrypted reply into mTermsUseJsonResponse, and onPostExecute
 * shows the content, an error message, or closes the screen. The steps share the request and
 * response fields, and AsyncTask's pre, background, post order ensures each field is set before it
 * is read.
 */
package com.braronex.cyclean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.braronex.cyclean.Util.PublicString;
import com.braronex.cyclean.Util.RijndaelCrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTermsUseActivity extends Activity {

	public CheckTermsUseActivity() {

	}

	private TextView mTvTermsUse; // 약관 내용 화면 표시

	JSONObject mTermsUseJsonResponse; // 서버 응답 JSON
	JSONObject mTermsUseJson = new JSONObject();

	/**
	 * The same cipher object, keyed from PublicString.PASS_WORD, encrypts the request and decrypts
	 * the reply.
	 */
	RijndaelCrypt crypt = new RijndaelCrypt(PublicString.PASS_WORD);

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_terms_use_activity);
		init();
	}

	private void init() {

		mDialog = new ProgressDialog(this);

		mDialog.setCancelable(false); // 백키로 취소하지 못하게
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("로딩중입니다.");

		mTvTermsUse = (TextView) findViewById(R.id.tv_terms_use);

		// The dialog field is already set at this point, so onPreExecute can show it and
		// onPostExecute can dismiss it.
		new myAsyncTermsUse().execute();
	}

	// 비동기 작업
	private class myAsyncTermsUse extends
			AsyncTask<String, String, String> {

		protected String doInBackground(String... str) {
			HttpURLConnection urlConnection = null;
			try {
				String url = PublicString.BASE_URL;
				urlConnection = (HttpURLConnection) new URL(url)
						.openConnection();
				urlConnection.setDefaultUseCaches(false);

				// InputStream을 사용
				urlConnection.setDoInput(true);
				// OutputStream을 사용해서 request URI에 포스트 데이터를 쓴다.
				urlConnection.setDoOutput(true);
				// * HttpURLConnection
				// 의 default로 GET 방식이 적용되어 있으므로 POST로 명시적으로 써준다.
				// 명시적으로 써주지 않으면 기본 GET 형식으로 전송된다.
				urlConnection.setRequestMethod("POST");

				urlConnection.setRequestProperty("content-type",
						"application/x-www-form-urlencoded");

				OutputStream os = urlConnection.getOutputStream();
				PrintWriter pw = new PrintWriter(os);
				// The form body is "request=" plus the encrypted text of {"TermsUse":{}}, and
				// getBytes() encodes with the platform default charset.
				pw.write("request="
						+ crypt.encrypt(mTermsUseJson.toString().getBytes()));
				// The flush sends the buffered body before getResponseCode() completes the
				// request.
				pw.flush();

				int responseCode = urlConnection.getResponseCode();

				if (responseCode == 200) {
					// Stream 생성
					InputStreamReader tmp = new InputStreamReader(
							urlConnection.getInputStream(), "UTF-8");

					// 버퍼를 생성하고 넣음
					BufferedReader reader = new BufferedReader(tmp);

					StringBuilder builder = new StringBuilder();

					String str1;

					// 서버로부터 전송받은 JSON 데이터를 builder에 넣는다.
					while ((str1 = reader.readLine()) != null) {
						// A newline is added after every line, so "p" and "q" become "p\nq\n", and
						// then the whole string is decrypted once.
						builder.append(str1 + "\n");
					}
					try {
						String deResult = crypt.decrypt(builder.toString());
						mTermsUseJsonResponse = new JSONObject(deResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (IOException e) {
				// Json으로 만들어진 이후에 http방식의 exception은 모두 IOException 이다.
			}
			// "ok" is returned in every case. The response field stays null after a non-200 code,
			// an IOException or a JSONException, and that null is what onPostExecute tests.
			return "ok";
		}

		protected void onPostExecute(String result) {
			try {
				// If the field is null, a dialog with the same settings as in init is built so
				// that dismiss() has an object to call.
				if (mDialog == null) {
					mDialog = new ProgressDialog(CheckTermsUseActivity.this);
					mDialog.setCancelable(false); // 백키로 취소하지 못하게
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mDialog.setMessage("로딩중입니다.");

				}
				mDialog.dismiss();
				// A null reply covers any failed fetch: the user gets a retry message and the
				// activity finishes.
				if (mTermsUseJsonResponse == null) {
					Toast.makeText(CheckTermsUseActivity.this, "통신오류 입니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
					CheckTermsUseActivity.this.finish();
					return;
				}
				// The reply must carry an object under the request's key. A missing key throws
				// JSONException, which is only printed, so the text stays empty and no message is
				// shown.
				JSONObject termsUseObject = (JSONObject) mTermsUseJsonResponse
						.get("TermsUse");
				String deResult;
				if (termsUseObject.has("Error") == true) {
					// This cast works only for an Integer value; a code of 7 is passed on as "7".
					int errorCode = (int) termsUseObject.get("Error");
					deResult = PublicString.ReturnMessage(String
							.valueOf(errorCode));
					Toast.makeText(CheckTermsUseActivity.this, deResult,
							Toast.LENGTH_SHORT).show();
				} else {
					deResult = (String) termsUseObject.get("content");
					mTvTermsUse.setText(deResult);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			JSONObject contentObject = new JSONObject();

			try {
				// The empty object under "TermsUse" makes up the whole request body before
				// encryption.
				mTermsUseJson.put("TermsUse", contentObject);

				mDialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
