/*
 * Shows the summary of one shared-order trip. When the views are ready, it sets up the action bar
 * and turns the JSON string passed as the info argument into a TripInfo through TRIP_INFO_SERVICE.
 * It then writes the trip's start time, source, destination, code, income and boost into the text
 * views. The confirm button drops HomeFragment_ from mFragments, removes this fragment and
 * redirects to HomeFragment_.
 */
package com.vallevel.android.pairtaxi.driver;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.TripInfo;
import com.alrerel.android.BaseFragment;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_summary_by_order_sharing)
public class SummaryByOrderSharingFragment extends BaseFragment implements
		Constant, ServiceContextAware {

	@ViewById
	TextView trip_info_start;
	@ViewById
	TextView trip_info_source;
	@ViewById
	TextView trip_info_destination;

	@ViewById
	TextView trip_info_code;
	@ViewById
	TextView trip_info_income;
	@ViewById
	TextView trip_info_boost;

	@ViewById
	Button action_confirm;
	@FragmentArg
	String info;

	TripInfo mInfo;

	@AfterViews
	void afterOnCreate() {
		clearTop();
		buildActionBarView();
		Log.e(tag, "SummaryByOrderSharingFragment");
		// The argument is parsed only while mInfo is unset, so a later run of this method on the
		// same instance reuses the TripInfo already built.
		if (mInfo == null) {
			try {
				JSONObject jo = new JSONObject(info);
				mInfo = TRIP_INFO_SERVICE.L_CreateTripInfo(jo, 0);
				Log.e(tag, "create trip info with " + mInfo.getCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		fillView(mInfo);
	}

	void fillView(TripInfo info) {
		trip_info_start.setText(DateFormat.MMM_DD_HH_mm_0.format(new Date(info
				.getStartTime())));
		trip_info_source.setText(info.getSource());
		// Each "-->" in the destination becomes two line breaks, so the stops show as separate
		// paragraphs.
		trip_info_destination.setText(info.getDestination().replaceAll("-->",
				"\n\n"));
		trip_info_code.setText(info.getCode());
		String data_income = "Income: $" + info.getIncome();
		// The span starts one before the end of the prefix so the "$" is coloured along with the
		// amount; for "Income: $12" the prefix is 9 characters, so the span runs from index 8 to
		// 11, covering "$12".
		int startIndex_income = "Income: $".length() - 1, endIndex_income = data_income
				.length();
		SpannableString sps_display_income = new SpannableString(data_income);
		sps_display_income.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.driver_color)), startIndex_income,
				endIndex_income, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		trip_info_income.setText(sps_display_income);
		String data_boost = "Boost: $" + info.getExtra();
		// The boost line follows the same rule: the 8-character prefix puts the span start at
		// index 7, on the "$".
		int startIndex_boost = "Boost: $".length() - 1, endIndex_boost = data_boost
				.length();
		SpannableString sps_display_boost = new SpannableString(data_boost);
		sps_display_boost.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.driver_color)), startIndex_boost,
				endIndex_boost, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		trip_info_boost.setText(sps_display_boost);
	}

	@Click
	void action_confirm() {
		mFragments.remove(HomeFragment_.class);
		removeSelf();
		redirect(HomeFragment_.class);
	}

	/**
	 * Keeps the text before the first comma, so "A, B" gives "A", and a string with no comma comes
	 * back whole.
	 */
	private String makeDestination(String destination) {
		return destination.split(",")[0];
	}

	private void buildActionBarView() {
		// The cast requires the fragment to be hosted by MainActivity; the home button gets the
		// activity's listener but is hidden, as is the do button.
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(true);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title))
				.setText("Trip Summary");
		View action_home = overlay.findViewById(R.id.action_home);
		action_home.setOnClickListener(activity.action_home_listener);
		action_home.setVisibility(View.GONE);
		ImageButton action_do = (ImageButton) overlay
				.findViewById(R.id.action_do);
		action_do.setVisibility(View.GONE);
	}
}
