/*
 * Shows the driver's name, bank details, balance and last payment. Name and bank come from the
 * cached UserInfo at once. The money fields start blank and are filled when the asynchronous
 * payment request returns. A click on the transactions button redirects to the transactions
 * screen.
 */
package com.vallevel.android.pairtaxi.driver;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.loopj.android.http.JacksonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_payment)
public class PaymentFragment extends BaseFragment	implements Constant
{
	@ViewById TextView text_name;
	@ViewById TextView text_bank_and_account;
	@ViewById TextView text_balance;
	@ViewById TextView text_last_payment_time;
	@ViewById TextView text_last_payment_price;
	
	
    /**
     * The back button uses the activity's shared back listener; the home and action buttons are
     * hidden.
     */
    private void buildActionBarView()
    {
    	MainActivity activity = (MainActivity)getActivity();
		activity.enableMenuDrawer( true);
		
		View customNav = activity.makeActionBarView( R.layout.abs_default_view);
		TextView text = (TextView)customNav.findViewById(R.id.title);
		text.setText( "Payment");
		
		View button = customNav.findViewById( R.id.action_home);
		button.setVisibility( View.GONE);
		
		button = customNav.findViewById( R.id.action_back);
        button.setVisibility( View.VISIBLE);
        button.setOnClickListener( activity.action_back_listener);
		ImageButton _button = (ImageButton)customNav.findViewById( R.id.action_do);
        _button.setVisibility( View.GONE);
    }  
    
	
    @AfterViews void afterOnCreate()
    {	
    	buildActionBarView();
    	
    	UserInfo driver = UserInfo.getCurrent();   	
    	// The last name is upper-cased, so "Ann" and "Lee" show as "Ann LEE".
    	text_name.setText( driver.getFirstName() + " " + driver.getLastName().toUpperCase());
    	text_bank_and_account.setText( driver.getBank() + " " + driver.getBankAccount());
    	// These fields are blanked until getPayment's response fills them; they stay blank if the
    	// response has no "payment" object.
    	text_balance.setText( "");
    	text_last_payment_time.setText( "");
    	text_last_payment_price.setText( "");
    	
    	getPayment();
    }
    
    
    @Click void action_transactions()
    {
    	redirect( TransactionsFragment_.class);  
    }
	
    
    private final void getPayment()
    {
    	// If the JSON cannot be built, the exception is only printed and the request is still sent
    	// without the userInfo parameter.
    	RequestParams variables = new RequestParams();		
		try 
		{	
			UserInfo userInfo = UserInfo.getCurrent();
	    	String jsonInfo = new JSONObject()
					.put("username", userInfo.getUserName())
					.put("token", userInfo.getToken()).toString();
	    	
	    	variables.put("userInfo", encode( jsonInfo));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    	
	    $ASYNC_CLIENT.get(
	    		"http://203.0.113.10/DriverAccountServer/driver/payment.json", 
	    		variables, 
	    		new JacksonHttpResponseHandler()
	    {		
			@Override
			public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter response)
			{
				super.onSuccess(statusCode, headers, response);
				response.convert( CONVERTER);
				
				JSONObject paymentJson = response.getJsonObject().optJSONObject("payment");
				// With no "payment" object in the response, nothing is updated and the blank
				// fields stay.
				if( paymentJson == null)
					return;
				// The double balance is turned into a BigDecimal with two decimals; for example a
				// balance of 7.5 shows as "$ 7.50".
				text_balance.setText( "$ " + new BigDecimal( paymentJson.optDouble("balance")).setScale( 2, BigDecimal.ROUND_HALF_DOWN));
				
				JSONObject lastPaymentJson = paymentJson.optJSONObject("lastPayment");
				if( lastPaymentJson != null)
				{
			    	// lastPaymentTime is read as epoch milliseconds; if there is no "lastPayment"
			    	// object, the last-payment fields stay blank.
			    	text_last_payment_time.setText( DateFormat.MMM_DD_HH_mm.format( new Date(lastPaymentJson.optLong("lastPaymentTime"))));
			    	text_last_payment_price.setText( "$ " + new BigDecimal( lastPaymentJson.optDouble("lastPaymentAmount")).setScale( 2, BigDecimal.ROUND_HALF_DOWN));
				}
			}


			@Override
			public void onFinish() 
			{
				super.onFinish();
			}
		});
    }  
}
