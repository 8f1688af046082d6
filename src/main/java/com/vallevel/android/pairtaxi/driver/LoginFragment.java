/*
 * Logs a driver in by phone in two requests. The get code button validates only the phone and
 * posts it to API.GETCODE; the login button validates both fields and posts the phone and code to
 * API.LOGIN. isGetCode tells the listener callbacks which button started the validation. A
 * successful login saves the driver JSON, drops the cached UserInfo and opens the home screen.
 */
package com.vallevel.android.pairtaxi.driver;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerel.android.BaseFragment;
import com.alrerel.android.http.HttpMessageStatus;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.loopj.android.http.JacksonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Numeric;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.vallevel.android.pairtaxi.driver.domain.UserInfo;

import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with the phone number and the code the login server sends to it.
 */
@EFragment(R.layout.fragment_login)
public class LoginFragment extends BaseFragment implements Constant, Validator.ValidationListener {

	/**
	 * Order 1 puts the phone first, so validateTill(edit_phone) checks it alone.
	 */
	@Numeric
	@Order(1)
	@ViewById
	EditText edit_phone;

	@Numeric
	@Order(2)
	@ViewById
	EditText edit_code;

	Validator validator;

	/**
	 * True while the validation runs for the get code button, which checks the phone alone.
	 */
	boolean isGetCode;

	@AfterViews
	void afterOnCreate() {
		removeSelf();
		buildActionBarView();
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	private void buildActionBarView() {
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(false);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title)).setText("Login");
		overlay.findViewById(R.id.action_home).setVisibility(View.GONE);
		overlay.findViewById(R.id.action_do).setVisibility(View.GONE);
	}

	@Click
	void action_get_code() {
		isGetCode = true;
		validator.validateTill(edit_phone);
	}

	@Click
	void action_login() {
		isGetCode = false;
		validator.validate();
	}

	@Override
	public void onValidationSucceeded() {
		// Hides the keyboard before the progress dialog comes up.
		KeyBoardCancle();
		try {
			JSONObject phoneInfo = new JSONObject().put("phone", edit_phone.getText().toString());
			if (isGetCode) {
				post(API.GETCODE, phoneInfo);
			} else {
				// The login body is the same object with "code" added, for example
				// {"phone":"123","code":"45"}.
				post(API.LOGIN, phoneInfo.put("code", edit_code.getText().toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// validateTill gives an empty list when the fields up to the phone pass and a later one
		// does not.
		if (errors.isEmpty()) {
			onValidationSucceeded();
		}
		// Each failed field shows the collated message of its rules as its error.
		for (ValidationError error : errors) {
			((EditText) error.getView()).setError(error.getCollatedErrorMessage($CONTEXT));
		}
	}

	private void post(final String url, JSONObject phoneInfo) {
		RequestParams variables = new RequestParams();
		// The JSON is DES-encoded and written as Base64 by encode, then sent as the single form
		// field "phoneInfo".
		variables.put("phoneInfo", encode(phoneInfo.toString()));
		$ASYNC_CLIENT.post(url, variables, new JacksonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Paired with dismissProgressDialog in onFinish, which follows success and failure
				// alike.
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter adapter) {
				super.onSuccess(statusCode, headers, adapter);
				adapter.convert(CONVERTER);
				HttpMessageStatus status = adapter.getHttpMessageStatus();
				// A refused request shows the server's message and leaves the screen as it is.
				if (!adapter.success()) {
					Toast.makeText($CONTEXT, status.getMessage(), Toast.LENGTH_LONG).show();
				} else if (url.equals(API.GETCODE)) {
					// Once a code is sent, focus moves to the code field so the user can type it.
					edit_code.requestFocus();
				} else {
					onLogin(adapter.getJsonObject().optJSONObject(KEYS.DRIVER));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}
		});
	}

	private void onLogin(JSONObject driver) {
		// The driver is saved first and the cached UserInfo is cleared after, so the next
		// getCurrent rebuilds it from this saved JSON.
		Local.PREFS.edit().putString(KEYS.DRIVER, driver.toString()).commit();
		UserInfo.setCurrent(null);
		MainActivity activity = (MainActivity) getActivity();
		activity.inSocket();
		activity.fillDrawer();
		redirect(HomeFragment_.class);
	}
}
