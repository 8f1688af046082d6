/*
 * Shows the driver's Waiting screen. After views bind, it calls clearTop, builds an action bar
 * with a home button and a Cancel button, and shows a tip with WAIT and CANCEL coloured. Cancel
 * opens a confirmation dialog. YES shows a progress dialog and sends a
 * SharingWaitingOrBoardingOnDriverCancelArrive_S204 message through the default SocketClient;
 * Back, or tapping outside the dialog, sends nothing.
 */
package com.vallevel.android.pairtaxi.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallevel.android.pairtaxi.driver.message.SharingWaitingOrBoardingOnDriverCancelArrive_S204;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.alrerel.android.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_assign)
public class AssignFragment extends BaseFragment {

	@ViewById
	TextView text_toptip;

	@AfterViews
	void afterOnCreate() {
		clearTop();
		buildActionBarView();
		Log.e(tag, "AssignFragment");
		// Html.fromHtml turns the font tags into coloured spans for the two key words.
		text_toptip.setText(Html.fromHtml("Please <font color='#02adc6'>WAIT</font> for another passenger or <font color='#02adc6'>CANCEL</font> the order"));
	}

	private void buildActionBarView() {
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(true);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view_button);
		((TextView) overlay.findViewById(R.id.title)).setText("Waiting");
		View action_home = overlay.findViewById(R.id.action_home);
		action_home.setOnClickListener(activity.action_home_listener);
		Button action_other = (Button) overlay.findViewById(R.id.action_other);
		action_other.setText("Cancel");
		action_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Back listener is empty because AlertDialog dismisses itself after any button
				// click.
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.assign_action_cancel_confirm)).setNegativeButton("Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is shown before the socket send, so the screen shows
						// the cancel as pending while the message goes out.
						showProgressDialog(true);
						SocketClient.getDefault().send(new SharingWaitingOrBoardingOnDriverCancelArrive_S204());
					}
				}).create();
				// Tapping outside the dialog dismisses it without sending, just like Back.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

}
