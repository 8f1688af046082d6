/*
 * Builds the About screen, which shows the app version, a support phone number fetched over HTTP,
 * and four document links. Once views are bound, afterOnCreate sets up the action bar, fills in
 * the version and starts the phone request. The request's handler shows a progress dialog while it
 * runs and writes the phone text on success. Each link handler opens HtmlFragment_ with a title
 * and an address.
 */
package com.vallevel.android.pairtaxi.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.IConstant;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.loopj.android.http.JacksonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_about)
public class AboutFragment extends BaseFragment implements Constant {

	/**
	 * text_version is filled synchronously in afterOnCreate, while text_phone is filled only when
	 * the phone request succeeds.
	 */
	@ViewById
	TextView text_phone, text_version;

	/**
	 * Runs after injection has bound the views, so both TextViews are non-null here.
	 */
	@AfterViews
	void afterOnCreate() {
		buildActionBarView();
		text_version.setText("V" + IConstant.Assembly.versionName());
		syncInfo();
	}

	void syncInfo() {
		try {
			// The host is taken from the default SocketClient, so this HTTP request goes to the
			// same host the socket talks to. The try/catch covers only exceptions thrown while the
			// request is being issued.
			$ASYNC_CLIENT.get(String.format("http://%1$s/LogicServer/user/getPhone.json", SocketClient.getDefault().getHost()), new JacksonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// This is paired with dismissProgressDialog in onFinish, which the handler
					// calls after both success and failure, so the dialog does not stay open.
					AboutFragment.this.showProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter adapter) {
					super.onSuccess(statusCode, headers, adapter);
					// The response must go through CONVERTER before getJsonObject is read.
					adapter.convert(CONVERTER);
					// If the JSON has no "phone" key, optString returns an empty string, so the
					// label appears with no number after it.
					text_phone.setText("Support line : " + adapter.getJsonObject().optString("phone"));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					AboutFragment.this.dismissProgressDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the home and action_do buttons and shows back wired to the activity's shared listener.
	 */
	private void buildActionBarView() {
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(true);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title)).setText("About");
		View action_home = overlay.findViewById(R.id.action_home);
		action_home.setVisibility(View.GONE);
		View action_back = overlay.findViewById(R.id.action_back);
		action_back.setVisibility(View.VISIBLE);
		action_back.setOnClickListener(activity.action_back_listener);
		ImageButton action_do = ((ImageButton) overlay.findViewById(R.id.action_do));
		action_do.setVisibility(View.GONE);
	}

	@Click
	void action_user_agreement() {
		// Every link handler follows this pattern: a Bundle with "title" and "http" keys is passed
		// to HtmlFragment_ through redirect.
		Bundle args = new Bundle();
		args.putString("title", "User Agreement");
		args.putString("http", "http://www.driverhub.example/agree-driver-app.html");
		redirect(HtmlFragment_.class, args);
	}

	@Click
	void action_privacy_policy() {
		Bundle args = new Bundle();
		args.putString("title", "Privacy Policy");
		args.putString("http", "http://www.driverhub.example/privacypolicy-app.html");
		redirect(HtmlFragment_.class, args);
	}

	@Click
	void action_tips() {
		Bundle args = new Bundle();
		args.putString("title", "Tips");
		args.putString("http", "http://www.driverhub.example/rules-driver-app.html");
		redirect(HtmlFragment_.class, args);
	}

	@Click
	void action_faq() {
		Bundle args = new Bundle();
		args.putString("title", "FAQ");
		args.putString("http", "http://www.driverhub.example/faq-driver-app.html");
		redirect(HtmlFragment_.class, args);
	}

}
