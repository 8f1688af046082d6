/*
 * Lists the current driver's account transactions. When the views are ready, it sets up the action
 * bar and requests payment details with the driver's username and token encoded as userInfo. The
 * "paymentDetails" array of the reply replaces the shared dataSource list, and fill binds it to
 * the pull-to-refresh list. Each row shows a type label from TYPE_MAPPING, the amount, the ending
 * balance, the time and the transaction code.
 */
package com.vallevel.android.pairtaxi.driver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.adapter.ITagCreater;
import com.alrerel.android.adapter.ObjectsAdapter;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JacksonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_transactions)
public class TransactionsFragment extends BaseFragment implements Constant {

	/**
	 * Maps the server's transaction type codes to row labels; a code not listed yields null, and
	 * the title then shows empty.
	 */
	static HashMap<String, String> TYPE_MAPPING = new HashMap<>();

	static {
		TYPE_MAPPING.put("payment", "Bank Transfer");
		TYPE_MAPPING.put("adjustment", "Adjustment");
		TYPE_MAPPING.put("pair_credit", "PAIR Credit");
		TYPE_MAPPING.put("pair_ride", "PAIR Ride");
		TYPE_MAPPING.put("cash", "Cash");
	}

	@ViewById
	PullToRefreshListView list_trans;

	ObjectsAdapter<JSONObject> adapter;

	List<JSONObject> dataSource = new ArrayList<JSONObject>();

	@AfterViews
	void afterOnCreate() {
		removeSelf();
		buildActionBarView();
		load();
	}

	private void load() {
		RequestParams variables = new RequestParams();
		// If building the JSON fails, the request is still sent, only without the userInfo
		// parameter.
		try {
			UserInfo driver = UserInfo.getCurrent();
			variables.put(
					"userInfo",
					encode(new JSONObject().put("username",
							driver.getUserName())
					.put("token", driver.getToken()).toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		$ASYNC_CLIENT.get(
				"http://203.0.113.10/DriverAccountServer/driver/paymentdetail.json",
				variables, new JacksonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter adapter) {
						super.onSuccess(statusCode, headers, adapter);
						adapter.convert(CONVERTER);
						JSONArray details = adapter.getJsonObject()
								.optJSONArray("paymentDetails");
						// A reply without "paymentDetails" leaves the current list and its rows
						// unchanged.
						if (details == null) {
							return;
						}
						// The list is cleared and refilled in place because the adapter holds this
						// same list object, which is never reassigned.
						dataSource.clear();
						for (int i = 0; i < details.length(); i++) {
							dataSource.add(details.optJSONObject(i));
						}
						fill();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	private void fill() {
		// The adapter is built once; later loads reuse it and rely on notifyDataSetChanged to
		// redraw the rows.
		if (adapter == null) {
			adapter = new ObjectsAdapter<JSONObject>(getActivity(),
					R.layout.inc_trans_info, dataSource,
					new ITagCreater<ViewHolder>() {
						@Override
						public ViewHolder newInstance(View view) {
							ViewHolder holder = new ViewHolder();
							holder.text_ending_balance = (TextView) view.findViewById(R.id.text_ending_balance);
							holder.text_type_price = (TextView) view.findViewById(R.id.text_type_price);
							holder.text_type_title = (TextView) view.findViewById(R.id.text_type_title);
							holder.trans_info_start = (TextView) view.findViewById(R.id.trans_info_start);
							holder.trans_info_code = (TextView) view.findViewById(R.id.trans_info_code);
							return holder;
						}
					}) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View mView = super.getView(position, convertView, parent);
					JSONObject object = dataSource.get(position);
					// The row's tag is taken to be the ViewHolder made by newInstance above.
					ViewHolder holder = (ViewHolder) mView.getTag();
					holder.text_type_title.setText(TYPE_MAPPING.get(object
							.optString("type")));
					holder.text_type_price.setText("$ "
							+ object.optString("amount"));
					holder.text_ending_balance.setText("$ "
							+ object.optString("balance"));
					// "time" is read as epoch milliseconds, and a missing value gives 0.
					holder.trans_info_start.setText(DateFormat.MMM_DD_HH_mm
							.format(new Date(object.optLong("time"))));
					// An absent code shows as an empty string.
					holder.trans_info_code.setText(object.optString(
							"transactonCode", ""));
					return mView;
				}
			};
		}
		list_trans.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void buildActionBarView() {
		// The cast needs a MainActivity host; the title becomes "Transactions", home and do are
		// hidden, and back is shown and wired to the activity's back listener.
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(true);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title))
				.setText("Transactions");
		View action_home = overlay.findViewById(R.id.action_home);
		action_home.setVisibility(View.GONE);
		View action_back = overlay.findViewById(R.id.action_back);
		action_back.setVisibility(View.VISIBLE);
		action_back.setOnClickListener(activity.action_back_listener);
		ImageButton action_do = (ImageButton) overlay
				.findViewById(R.id.action_do);
		action_do.setVisibility(View.GONE);
	}

	/**
	 * Holds the five text views of one row, so getView need not look them up again when a row view
	 * is reused.
	 */
	class ViewHolder {
		TextView text_ending_balance;
		TextView text_type_price;
		TextView text_type_title;

		TextView trans_info_start;
		TextView trans_info_code;
	}

}
