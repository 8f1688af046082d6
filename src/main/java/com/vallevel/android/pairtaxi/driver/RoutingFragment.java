/*
 * Abstract base for map screens that draw a driving route between two points. setRouting starts an
 * asynchronous routing request and registers this fragment as its listener. On success, the route
 * points are drawn as a polyline on the map that the subclass supplies. Start and failure are only
 * logged.
 */
package com.vallevel.android.pairtaxi.driver;

import android.graphics.Color;
import android.util.Log;

import com.alrerel.android.BaseFragment;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONObject;

public abstract class RoutingFragment extends BaseFragment implements RoutingListener
{
	
	public void setRouting( LatLng current, LatLng target)
	{
        // The request uses driving mode and the API key read from a string resource.
        Routing routing = new Routing( AbstractRouting.TravelMode.DRIVING, $CONTEXT.getString(R.string.google_api_url_key));
        routing.registerListener( this);
        routing.execute( current, target);                
	}
	
	
	@Override
	public void onRoutingFailure() 
	{
		Log.e( tag, "onRoutingFailure");
	}
	
	
	@Override
	public void onRoutingStart() 
	{
		Log.e( tag, "onRoutingStart");
	}
	
	
	@Override
	public void onRoutingSuccess( PolylineOptions options, Route route) 
	{
        Log.e( tag, "onRoutingSuccess");
        // The route's points are copied into new options so that a fixed color and a width of 15
        // are applied.
        PolylineOptions polyOptions = new PolylineOptions();
        polyOptions.color( Color.parseColor( "#0ddce9"));
        polyOptions.width( 15);
        polyOptions.addAll(options.getPoints());
        
        // No line is drawn if the subclass has no map yet.
        if( getRoutingGoogleMap() != null)
	        getRoutingGoogleMap().addPolyline( polyOptions);
	}
	
	
	protected LatLng createTargetPosition( JSONObject orderInfoJson)
	{
		// Missing coordinate keys make optDouble return NaN for that part of the position.
		return new LatLng( orderInfoJson.optDouble("address_lat"), orderInfoJson.optDouble("address_lng"));
	}
	
	
	protected abstract GoogleMap getRoutingGoogleMap();
}
