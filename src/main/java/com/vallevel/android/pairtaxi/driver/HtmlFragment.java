/*
 * Shows a web page in a WebView, with the title and address taken from its fragment arguments and
 * a back action on the action bar.
 */
package com.vallevel.android.pairtaxi.driver;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrerel.android.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the web page given as "http" under the title given as "title".
 */
@EFragment(R.layout.fragment_html)
public class HtmlFragment extends BaseFragment {

	@FragmentArg
	String title;

	@FragmentArg
	String http;

	@ViewById
	WebView web_html;

	@AfterViews
	void afterOnCreate() {
		// Not kept for reuse, so each visit is a new instance that reads its own arguments.
		removeSelf();
		buildActionBarView();
		web_html.loadUrl(http);
	}

	private void buildActionBarView() {
		MainActivity activity = (MainActivity) getActivity();
		// Unlike the login screen, this screen leaves the menu drawer on.
		activity.enableMenuDrawer(true);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title)).setText(title);
		overlay.findViewById(R.id.action_home).setVisibility(View.GONE);
		View action_back = overlay.findViewById(R.id.action_back);
		action_back.setVisibility(View.VISIBLE);
		action_back.setOnClickListener(activity.action_back_listener);
		overlay.findViewById(R.id.action_do).setVisibility(View.GONE);
	}
}
