/*
 * Shows up to three shared-ride passengers waiting to board, lets the driver check each one in or
 * out, and decides what the main button does. The info argument is parsed into mObject once.
 * afterOnCreate fills one row view per user, while setConfirmCallBack and setPassengerCancel apply
 * server replies to the rows and copy them into mObject, so a rebuilt view shows the same state.
 * Each row's status is kept as an Integer tag on its q_number view, and checkStatus with
 * setActionGo derive the button's label, tag and enabled state from those tags and from the
 * countdown in mWaitTime. Messages go out through SocketClient: S201 for each passenger, S202 to
 * depart and S204 to cancel.
 */
package com.vallevel.android.pairtaxi.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.android.pairtaxi.driver.message.SharingBoardingConfirm_S201;
import com.vallevel.android.pairtaxi.driver.message.SharingBoardingDriverGo_S202;
import com.vallevel.android.pairtaxi.driver.message.SharingWaitingOrBoardingOnDriverCancelArrive_S204;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.alrerel.android.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_board_by_order_sharing)
public class BoardByOrderSharingFragment extends BaseFragment implements Constant {

    /**
     * Row and button states are stored as view tags and compared with ==, which matches because
     * every tag is set from these same Integer constants.
     */
    public final static Integer STATUS_NONE = 0;
    public final static Integer STATUS_CANCEL = -1;
    public final static Integer STATUS_WAIT = -2;
    public final static Integer STATUS_CONFIRM = 1;
    /**
     * Row views in the same order as the users array, so entry i of the array fills
     * views_q_numbers[i].
     */
    View[] views_q_numbers;

    @FragmentArg
    String info;

    @ViewById
    LinearLayout layout_q_numbers;
    @ViewById
    TextView text_wait_time;

    @ViewById
    View text_number_1;
    @ViewById
    View text_number_2;
    @ViewById
    View text_number_3;

    @ViewById
    Button action_go;

    /**
     * True when the users array had no entries; once the wait is over this alone enables the
     * button.
     */
    boolean isEmpty;

    /**
     * Seconds left before the driver may leave without every passenger checked in; the countdown
     * lowers it, and it is kept when the views of the same fragment are rebuilt.
     */
    int mWaitTime = 30;
    CountDown mCountDown;

    /**
     * Guards the edits that the two callbacks make to the users array in mObject.
     */
    final Object lock = new Object();

    /**
     * Parsed form of info; once set it is reused rather than parsed again, so callback edits
     * survive a later afterOnCreate.
     */
    JSONObject mObject;


    public BoardByOrderSharingFragment() {
        // Clamps the starting wait to zero or more; with the default of 30 it stays 30.
        mWaitTime = mWaitTime <= 0 ? 0 : mWaitTime;
    }

    @AfterViews
    void afterOnCreate() {
        clearTop();
        dismissProgressDialog();
        buildActionBarView();

        Log.e(tag, "BoardByOrderSharingFragment");

        // All three rows are cleared and hidden first; setQNumber then shows only the rows that
        // have a user.
        views_q_numbers = new View[]{text_number_1, text_number_2, text_number_3};
        initQNumber(text_number_1);
        initQNumber(text_number_2);
        initQNumber(text_number_3);

        try {
            if (mObject == null) mObject = new JSONObject(info);
            JSONArray array = mObject.optJSONArray("users");

            isEmpty = array.length() == 0;

            // Expects at most three users, because views_q_numbers has only three slots.
            for (int i = 0; i < array.length(); i++) setQNumber(views_q_numbers[i], array.optJSONObject(i));

            // A fresh CountDown starts from the seconds still left and any earlier one is
            // cancelled, so two timers never update the same label; with zero left the label is
            // hidden at once.
            if (mWaitTime > 0) {
                if (mCountDown != null) mCountDown.cancel();
                mCountDown = new CountDown(mWaitTime * 1000, 1000);
                mCountDown.start();
            } else {
                mCountDown = null;
                setWaitTime(mWaitTime);
            }

            setActionGo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Click
    void action_go() {
        // The tag is CONFIRM only when setActionGo saw at least one checked-in passenger;
        // otherwise the button acts as cancel and sends S204 after the driver confirms.
        if (action_go.getTag() == STATUS_CONFIRM) {
            // Once the wait has run out, going with some but not all passengers checked in needs
            // an extra confirmation before S202 is sent.
            if (isCountDown && !isAllReady && hasReady) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.board_action_go_not_allready_confirm))
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(true);
                                SocketClient.getDefault().send(new SharingBoardingDriverGo_S202());
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            } else {
                // Reached while the wait is still running, which with the button enabled means
                // every row is confirmed or cancelled, or when all rows are ready. A meter dialog
                // that touches outside can't close is shown, and executeWait sends S202 two
                // seconds later.
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_board_turn_meter, null);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                //keep the dialog open until it is dismissed
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.show();
                alertDialog.getWindow().setContentView(root);
                executeWait(alertDialog);
            }
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.assign_action_cancel_confirm))
                    .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog(true);
                            SocketClient.getDefault().send(new SharingWaitingOrBoardingOnDriverCancelArrive_S204());
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Runs on the UI thread two seconds after the meter dialog opens: it closes the dialog, shows
     * progress, sends S202 and schedules executeCancel to remove the progress dialog five seconds
     * later, whether or not a reply has come.
     */
    @UiThread(delay = 2000)
    void executeWait(Dialog dialog) {
        if (dialog != null) dialog.dismiss();

        //send the go message
        showProgressDialog(true);
        SocketClient.getDefault().send(new SharingBoardingDriverGo_S202());
        executeCancel();
    }

    @UiThread(delay = 5000)
    public void executeCancel() {
        dismissProgressDialog();
    }


    private void initQNumber(View inc) {
        TextView q_number = (TextView) inc.findViewById(R.id.q_number);
        q_number.setText("");
        q_number.setTag(STATUS_NONE);

        ImageView q_check = (ImageView) inc.findViewById(R.id.q_check);
        q_check.setImageResource(android.R.color.transparent);

        inc.setVisibility(View.GONE);
    }

    /**
     * Builds the row's click handler from its current status: NONE asks to check the passenger in,
     * CONFIRM asks to unboard, and any other status returns null, so waiting or cancelled rows
     * can't be tapped.
     */
    View.OnClickListener getListener(final View inc, final TextView q_number, final ImageView q_check) {

        View.OnClickListener listenner = null;
        if (q_number.getTag() == STATUS_NONE) {
            listenner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(tag, "QNumber listener");

                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
								.setNegativeButton("Back", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).setPositiveButton("YES", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The status is checked again on YES because a server reply
									// may have changed the row while the dialog was open. The row
									// then turns to WAIT with a clock icon and loses its listener
									// until setConfirmCallBack rebuilds it.
									if (q_number.getTag() == STATUS_NONE) {
										q_number.setTag(STATUS_WAIT);
										q_check.setImageResource(R.drawable.ico_time_l);
										inc.setOnClickListener(null);

										// The row view's tag is the passenger username set by
										// setQNumber, which S201 carries.
										SocketClient.getDefault().send(new SharingBoardingConfirm_S201(inc.getTag().toString()));
									}
								}
							}).create();
					alertDialog.setCanceledOnTouchOutside(true);
					View dialog_content_view = LayoutInflater.from(getActivity()).inflate(R.layout.inc_qnumber_item, null);
					((TextView) dialog_content_view.findViewById(R.id.text_qnumber)).setText(q_number.getText().toString());
					((TextView)dialog_content_view.findViewById(R.id.text_address)).setText(q_check.getTag().toString());
					alertDialog.setView(dialog_content_view);
					alertDialog.show();
				}
			};

		} else if (q_number.getTag() == STATUS_CONFIRM)
			listenner = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(tag, "QNumber listener");

					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setMessage("UNBOARD passengers?")
							.setNegativeButton("Back", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setPositiveButton("YES", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Sends the same S201 request as check-in; the reply's status
									// flag, applied in setConfirmCallBack, decides whether the row
									// ends up confirmed or not.
									if (q_number.getTag() == STATUS_CONFIRM) {
										q_number.setTag(STATUS_WAIT);
										q_check.setImageResource(R.drawable.ico_time_l);
										inc.setOnClickListener(null);

										SocketClient.getDefault().send(new SharingBoardingConfirm_S201(inc.getTag().toString()));
									}
								}
							}).create();
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}
			};

		return listenner;
	}

	/**
	 * Applies a server reply for one passenger. The row found by its username tag becomes CONFIRM
	 * or NONE from the "status" flag, gets a new click handler, and the button is re-evaluated.
	 * The same flag is then written into mObject so a rebuilt view restores it. The username must
	 * match a shown row.
	 */
	public void setConfirmCallBack(JSONObject value) {
		String name = value.optString("username");
		View inc = layout_q_numbers.findViewWithTag(name);

		boolean status = value.optBoolean("status");

		TextView q_number = (TextView) inc.findViewById(R.id.q_number);
		q_number.setTag(status ? STATUS_CONFIRM : STATUS_NONE);

		ImageView q_check = (ImageView) inc.findViewById(R.id.q_check);
		q_check.setImageResource(status ? R.drawable.ico_check_l : android.R.color.transparent);

		inc.setOnClickListener(getListener(inc, q_number, q_check));

		setActionGo();

		synchronized (lock) {
			try {
				JSONArray array = mObject.optJSONArray("users");
				for (int i = 0; i < array.length(); i++) {
					JSONObject user = array.optJSONObject(i);

					if (user.optString("username").equals(name)) {
						user.put("status", status);
						array.put(i, user);
						break;
					}
				}
				mObject.put("users", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the named passenger's row cancelled with a cancel icon, refreshes the button and
	 * records "cancel": true in mObject. The username must match a shown row.
	 */
	public void setPassengerCancel(JSONObject value) {
		String name = value.optString("username");
		View inc = layout_q_numbers.findViewWithTag(name);

		TextView q_number = (TextView) inc.findViewById(R.id.q_number);
		q_number.setTag(STATUS_CANCEL);

		ImageView q_check = (ImageView) inc.findViewById(R.id.q_check);
		q_check.setImageResource(R.drawable.ico_cancel_l);

		setActionGo();

		synchronized (lock) {
			try {
				JSONArray array = mObject.optJSONArray("users");
				for (int i = 0; i < array.length(); i++) {
					JSONObject user = array.optJSONObject(i);

					if (user.optString("username").equals(name)) {
						user.put("cancel", true);
						array.put(i, user);
						break;
					}
				}
				mObject.put("users", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills one row from a user entry. The view tag becomes the username, qnumber is shown as text
	 * (0 when missing), and the address is kept as q_check's tag for the check-in dialog.
	 */
	private void setQNumber(View inc, JSONObject object) {
		String name = object.optString("username");
		inc.setTag(name);

		TextView q_number = (TextView) inc.findViewById(R.id.q_number);
		q_number.setText("" + object.optInt("qnumber"));

		ImageView q_check = (ImageView) inc.findViewById(R.id.q_check);
		q_check.setTag(object.optString("address"));

		// A cancel flag wins over status, so a user with both flags true shows as cancelled and
		// gets no click handler.
		if (object.optBoolean("cancel", false)) {
			q_check.setImageResource(R.drawable.ico_cancel_l);
			q_number.setTag(STATUS_CANCEL);
			inc.setOnClickListener(null);
		} else if (object.optBoolean("status", false)) {
			q_check.setImageResource(R.drawable.ico_check_l);
			q_number.setTag(STATUS_CONFIRM);
			inc.setOnClickListener(getListener(inc, q_number, q_check));
		} else {
			q_check.setImageResource(android.R.color.transparent);
			q_number.setTag(STATUS_NONE);
			inc.setOnClickListener(getListener(inc, q_number, q_check));
		}
		inc.setVisibility(View.VISIBLE);
	}

	/**
	 * Zero hides the label. For 12 the text is "in 12 secs" and both spans cover indexes 3 to 5,
	 * so only the number is drawn at double size in the driver colour.
	 */
	private void setWaitTime(int time) {
		if (time == 0) {
			text_wait_time.setVisibility(View.GONE);
		} else {
			String data = "in " + time + " secs";
			int startIndex = "in ".length();
			int endIndex = data.length() - " secs".length();
			SpannableString sps_wait_color = new SpannableString(data);
			sps_wait_color.setSpan(new RelativeSizeSpan(2.0f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sps_wait_color.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.driver_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text_wait_time.setText(sps_wait_color);
			text_wait_time.setVisibility(View.VISIBLE);
		}

	}

	private boolean isAllReady;
	private boolean isAllCancel;
	private boolean hasReady;
	private boolean hasCancel;
	private boolean isCountDown;


	/**
	 * Recomputes the four flags from visible rows only. Example: rows CONFIRM and CANCEL give
	 * isAllReady true, isAllCancel false, hasReady true and hasCancel true; with no visible rows,
	 * isAllReady and isAllCancel both stay true.
	 */
	private void checkStatus() {
		isAllReady = true;
		isAllCancel = true;
		hasReady = false;
		hasCancel = false;
		for (int i = 0; i < 3; i++) {
			View inc = views_q_numbers[i];
			if (inc.getVisibility() == View.GONE) continue;

			TextView q_number = (TextView) inc.findViewById(R.id.q_number);
			if (q_number.getTag() == STATUS_NONE || (q_number.getTag() == STATUS_WAIT))
				isAllReady = false;
			if (q_number.getTag() != STATUS_CANCEL) isAllCancel = false;
			if (q_number.getTag() == STATUS_CONFIRM) hasReady = true;
			if (q_number.getTag() == STATUS_CANCEL) hasCancel = true;
		}
	}

	private void setActionGo() {
		// isCountDown is true once no wait time remains, not while the timer runs.
		isCountDown = !(mWaitTime > 0);
		checkStatus();


		if (isCountDown && isEmpty) {
			action_go.setEnabled(true);
		} else {
			// While the wait runs, the button needs every row ready, and it is off whenever all
			// rows are cancelled. Example: wait running with rows CONFIRM and NONE gives
			// isAllReady false, so the button is disabled.
			action_go.setEnabled(!((!isCountDown && !isAllReady) || isAllCancel));
		}

		// The "Check In Passengers" label leaves the tag unchanged. In that state the rule above
		// always disables the button, because with no confirmed row, being all ready means all
		// cancelled.
		if (!(isCountDown) && !hasReady) {
			action_go.setText("Check In Passengers");
		} else if (hasReady) {
			action_go.setText("Go");
			action_go.setTag(STATUS_CONFIRM);
		} else {
			action_go.setText("Cancel");
			action_go.setTag(STATUS_CANCEL);
		}
	}


	private void buildActionBarView() {
		// Assumes the host activity is MainActivity; it turns off the menu drawer and shows a
		// "Boarding" bar with the home and action buttons hidden.
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(false);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title)).setText("Boarding");

		View action_home = overlay.findViewById(R.id.action_home);
		action_home.setVisibility(View.GONE);

		ImageButton action_do = (ImageButton) overlay.findViewById(R.id.action_do);
		action_do.setVisibility(View.GONE);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the timer so its callbacks no longer touch this fragment's views after it leaves
		// the activity.
		if (mCountDown != null) mCountDown.cancel();
	}

	/**
	 * Ticks every second and writes the whole seconds left into mWaitTime.
	 */
	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Forces the wait to zero, which hides the label and lets setActionGo switch to the
			// after-wait rules.
			if (mWaitTime >= 0) mWaitTime = 0;
			setWaitTime(mWaitTime);
			setActionGo();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 29,999 ms left shows as 29.
			mWaitTime = (int) (millisUntilFinished / 1000);
			setWaitTime(mWaitTime);
		}
	}

	/**
	 * Message
	 */

	public void onReceiveDriverCancelArrive_R204() {
		// Tells the driver with a long toast that the passengers are not ready.
		Toast.makeText(getActivity(), "The passengers are NOT ready.", Toast.LENGTH_LONG).show();
	}
}
