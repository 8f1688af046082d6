/*
 * Runs the driver's on-the-road screen for a shared ride. It parses the passenger list from the
 * info argument, keeps riding passengers in details and dropped ones in removes, and shows a map
 * with a marker and a driving route to the current passenger's address. Location fixes passed to
 * onLocationChanged move the camera: first it frames the car and the target together, then it
 * follows the car. The driver can reorder who alights next, which is sent as S214, and can alight
 * the current passenger through a two-step price dialog, where S218 asks for the computed fare and
 * S203 confirms the drop-off. Server replies arrive through the onReceive methods, which refresh
 * the target or close dialogs; R205 hands over to the summary screen.
 */
package com.vallevel.android.pairtaxi.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.vallevel.android.pairtaxi.driver.message.SharingRoadChangeOrder_S214;
import com.vallevel.android.pairtaxi.driver.message.SharingRoadDriverComputePassengerPrice_S218;
import com.vallevel.android.pairtaxi.driver.message.SharingRoadDriverGetOffPassenger_S203;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.IAware;
import com.alrerel.android.adapter.ObjectsAdapter;
import com.alrerel.android.utils.LocationUtils;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own routing listener, map location source and location listener, so route
 * results, the map's my-location layer and location fixes all come back to this one instance.
 */
@EFragment(R.layout.fragment_road_by_order_sharing)
public class RoadByOrderSharingFragment extends BaseFragment implements Constant, RoutingListener, LocationSource, LocationListener {

    /**
     * JSON text holding a "detail" array of passenger entries plus the taxi stand fields read by
     * TaxiStandInfo; it is parsed once in afterOnCreate.
     */
    @FragmentArg
    String info;

    @ViewById
    Button action_alight;

    @ViewById
    TextView text_location;

    @ViewById
    View layout_target_address;

    SupportMapFragment fragment_map;

    GoogleMap googleMap;

    private OnLocationChangedListener mListener;

    /**
     * The passenger being driven to. It is always one of the objects held in details, which lets
     * details.indexOf(mCurrent) locate it when alighting.
     */
    JSONObject mCurrent;
    /**
     * ERP text entered at the last confirmed alight, used to prefill the next dialog; empty means
     * nothing has been entered yet.
     */
    String pre_erp_price = "";

    /**
     * Passengers still riding, in alighting order; the driver can reorder them through the order
     * dialog.
     */
    CopyOnWriteArrayList<JSONObject> details = new CopyOnWriteArrayList<>();
    /**
     * Passengers no longer riding; S214 sends them ahead of details.
     */
    CopyOnWriteArrayList<JSONObject> removes = new CopyOnWriteArrayList<>();
    /**
     * Route points visited so far: the taxi stand first, then each drop-off point. The last entry
     * is the origin of the next route request.
     */
    ArrayList<LatLng> lines = new ArrayList<>();

    /**
     * Route polylines keyed by the target LatLng's toString, so a target that has already been
     * routed is redrawn without a new request.
     */
    HashMap<String, PolylineOptions> linesCache = new HashMap<>();

    @AfterViews
    void afterOnCreate() {
        clearTop();
        Log.e(tag, "RoadByOrderSFragment");
        try {
            JSONObject object = new JSONObject(info);
            JSONArray array = object.optJSONArray("detail");
            details.clear();
            removes.clear();
            // Splits the entries on their riding flag. For example, A (riding), B (not riding) and
            // C (riding) give details [A, C] and removes [B].
            for (int i = 0; i < array.length(); i++) {
                JSONObject detail = array.optJSONObject(i);
                if (detail.optBoolean("riding")) {
                    details.add(detail);
                } else {
                    removes.add(detail);
                }
            }
            // The first riding passenger becomes the target, so at least one entry must be riding;
            // get(0) on an empty list throws.
            setCurrent(details.get(0));
            // The stand position is added only while lines is empty, so drop-off points added
            // earlier are kept if the views are built again.
            if (lines.isEmpty()) {
                lines.add(TaxiStandInfo.getByTaxiStand(object).position);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // buildActionBarView reads details.size(), so it must run after the parsing above.
        buildActionBarView();
        onInitMap();
    }

    private void setCurrent(JSONObject object) {
        mCurrent = object;
    }

    /**
     * The button's tag carries the passenger's username, which action_alight later puts into S218.
     */
    private void setAlightQNumber(JSONObject object) {
        action_alight.setText("ALIGHT Q# " + object.optString("qnumber"));
        action_alight.setTag(object.optString("username"));
    }

    /**
     * Redraws everything for mCurrent. It opens a five-second window in which location fixes frame
     * both the car and the target, relabels the alight button, shows the address, replaces the
     * marker and requests the route. setMarker clears the map, so it must come before setRouting;
     * a cached route is drawn at once and would otherwise be erased.
     */
    private void refreshCurrent() {
        if (mCurrent != null) {
            mSuggestionZoomTime = SystemClock.uptimeMillis() + 5000;
            setAlightQNumber(mCurrent);
            setDestination(makeDestination(mCurrent.optString("address")));
            setMarker(mCurrent);
            setRouting(createTargetPosition(mCurrent));
        }
    }

    /**
     * Clears all markers and polylines, then places the first icon at the entry's address
     * coordinates. Nothing happens until the map exists.
     */
    private void setMarker(JSONObject detail) {
        if (googleMap == null) return;
        googleMap.clear();
        MarkerOptions options = new MarkerOptions();
        options.position(createTargetPosition(detail));
        options.icon(BitmapDescriptorFactory.fromResource(icons[0]));
        googleMap.addMarker(options);
    }

    private String makeDestination(String destination) {
        return destination;
    }

    private void setDestination(String destination) {
        // The address panel is shown the first time a destination is set.
        layout_target_address.setVisibility(View.VISIBLE);
        TextView address = ((TextView) layout_target_address.findViewById(R.id.text_address));
        address.setText("GO TO: " + destination);
    }

    /**
     * Takes over the activity's action bar with a fixed title, hides home and locks the drawer.
     * The order button appears only when more than one passenger is riding, because with one there
     * is nothing to reorder.
     */
    private void buildActionBarView() {
        MainActivity activity = (MainActivity) getActivity();
        activity.enableMenuDrawer(false);
        View overlay = activity.makeActionBarView(R.layout.abs_default_view);
        TextView title = (TextView) overlay.findViewById(R.id.title);
        title.setText("On The Road");
        View action_home = overlay.findViewById(R.id.action_home);
        action_home.setVisibility(View.GONE);
        ImageButton action_do = (ImageButton) overlay.findViewById(R.id.action_do);
        action_do.setImageResource(R.drawable.btn_order);
        action_do.setVisibility(details.size() > 1 ? View.VISIBLE : View.GONE);
        action_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // renders is a working copy, so taps in the list reorder only the copy and Back
                // leaves details unchanged.
                final ArrayList<JSONObject> renders = new ArrayList<>();
                renders.addAll(details);
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Commits the new order in place and targets its first entry. The screen
                        // refresh waits for the R214 reply.
                        details.clear();
                        details.addAll(renders);
                        setCurrent(details.get(0));
                        // The server receives the full list, dropped passengers first and then
                        // riding ones in the new order.
                        ArrayList<JSONObject> orders = new ArrayList<>();
                        orders.addAll(removes);
                        orders.addAll(details);
                        // The progress dialog stays up until
                        // onReceiveDriverSharingRoadChangeOrder_R214 dismisses it.
                        showProgressDialog(false);
                        SocketClient.getDefault().send(new SharingRoadChangeOrder_S214(orders));
                    }
                }).create();
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_road_change_order, null);
                TextView text_title = (TextView) root.findViewById(R.id.text_title);
                SpannableString sps_title_color = new SpannableString("Choose the next to alight");
                // Characters 11 to 14 of the title, the word "next", take the driver colour:
                // "Choose the " is 11 characters long and the end index 15 is exclusive.
                sps_title_color.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.driver_color)), 11, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                text_title.setText(sps_title_color);
                ListView list = (ListView) root.findViewById(R.id.list_order);
                // Each row shows the q number and address of the entry at the same position in
                // renders.
                final ObjectsAdapter adapter = new ObjectsAdapter<JSONObject>(getActivity(), R.layout.inc_qnumber_item, renders) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View mView = super.getView(position, convertView, parent);
                        JSONObject info = renders.get(position);
                        TextView number = ((TextView) mView.findViewById(R.id.text_qnumber));
                        number.setText(info.optString("qnumber"));
                        TextView address = ((TextView) mView.findViewById(R.id.text_address));
                        address.setText(info.optString("address"));
                        return mView;
                    }
                };
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the tapped passenger becomes the next to alight
                        renders.add(0, renders.remove(position));
                        // With renders [A, B, C], a tap on position 2 has just produced [C, A, B],
                        // and the list is redrawn in that order.
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.setView(root);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    @Click
    void action_location() {
        Log.e(tag, "action_location");
        if (source != null) {
            updateLocationSource(source);
        }
    }

    /**
     * Puts a new SupportMapFragment into content_google_map; the GoogleMap object itself is
     * fetched later, in onStart.
     */
    void onInitMap() {
        fragment_map = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_google_map, fragment_map);
        fragmentTransaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragment_map != null) {
            // getMap can return null while the map is not ready. setUpMapIfNeeded and setMarker
            // then skip their map work, but refreshCurrent still updates the button and the
            // address.
            googleMap = fragment_map.getMap();
            setUpMapIfNeeded();
            refreshCurrent();
        }
    }

    /**
     * Static, so it outlives a single instance of this fragment, and a recreated screen reopens at
     * the last camera.
     */
    private static CameraPosition mCameraPosition;

    /**
     * Turns off the built-in location button, zoom controls and rotation, since action_location
     * and tryZoomOnLocationChange drive the camera themselves.
     */
    private void setUpMapIfNeeded() {
        if (googleMap != null) {
            Log.e(tag, "setUpMapIfNeeded has googleMap");
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            // The map's my-location layer gets its fixes through activate and the listener stored
            // in mListener.
            googleMap.setLocationSource(this);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Every camera move, including the driver's own gestures, is remembered, so
                    // bestZoomLevel keeps the zoom the driver chose.
                    mCameraPosition = position;
                    Log.e(tag, "" + position.zoom);
                }
            });
            // Start position, in order of preference: the saved camera, else the latest fix or the
            // user's last known location, else a fixed centre point at the default zoom.
            if (mCameraPosition != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            } else {
                Location location = source != null ? source : UserInfo.getCurrent().getLastLocation();
                if (location != null) {
                    if (mListener != null) {
                        // Pushing the fix to the map layer shows the my-location dot at once
                        // instead of waiting for the next update.
                        mListener.onLocationChanged(location);
                    }
                    updateLocationSource(location);
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Local.CENTER_LATITUDE, Local.CENTER_LONGITUDE), ZoomLevel.DEFAULT));
                }
            }
        }
    }

    protected LatLng start;
    protected LatLng end;

    public void setRouting(LatLng target) {
        String key = target.toString();
        if (linesCache.containsKey(key)) {
            // A cache hit replays the stored polyline synchronously with a null Route, which
            // onRoutingSuccess does not read.
            onRoutingSuccess(linesCache.get(key), null);
        } else {
            Routing routing = new Routing(AbstractRouting.TravelMode.DRIVING, getString(R.string.google_api_url_key));
            routing.registerListener(this);
            // The route starts at the last entry of lines, which is the taxi stand or the latest
            // drop-off point.
            routing.execute(lines.get(lines.size() - 1), target);
        }
    }

    @Override
    public void onRoutingFailure() {
        // Failure is only logged; the marker stays without a route line.
        Log.e(tag, "onRoutingFailure");
    }

    @Override
    public void onRoutingStart() {
        Log.e(tag, "onRoutingStart");
    }

    @Override
    public void onRoutingSuccess(PolylineOptions options, Route route) {
        Log.e(tag, "onRoutingSuccess");
        // The result is cached under mCurrent's position at the time it arrives, in the same
        // toString form that setRouting looks up.
        linesCache.put(createTargetPosition(mCurrent).toString(), options);
        PolylineOptions polyOptions = new PolylineOptions();
        polyOptions.color(Color.parseColor("#0ddce9"));
        polyOptions.width(15);
        // The points are copied into a new polyline with a fixed colour and a width of 15.
        polyOptions.addAll(options.getPoints());
        if (googleMap != null) googleMap.addPolyline(polyOptions);
    }

    /**
     * Latest fix, null until the first one arrives; action_location and setUpMapIfNeeded read it.
     */
    private Location source;

    @Override
    public void onLocationChanged(Location location) {
        // Shows a readout of the raw fix when the layout has the text_location view.
        if (text_location != null) {
            text_location.setText(" provdide:" + location.getProvider() + "\n latitude:" + location.getLatitude() +
                    "\n longitude:" + location.getLongitude() + "\n bearing:" + location.getBearing() +
                    "\n speed:" + location.getSpeed() + "\n altitude:" + location.getAltitude());
        }
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
        if (mCurrent != null) {
            // Camera handling needs a target, so fixes before mCurrent is set only update the dot
            // and source.
            tryZoomOnLocationChange(location, createTargetPosition(mCurrent));
        }
        this.source = location;
    }

    private LatLng createTargetPosition(JSONObject detail) {
        // A missing coordinate key gives NaN from optDouble.
        return new LatLng(detail.optDouble("address_lat"), detail.optDouble("address_lng"));
    }

    /**
     * Zoom last chosen while following the car. The saved camera is rebuilt only when the distance
     * gives a different value.
     */
    float mZoomLevel;
    /**
     * Uptime deadline of the framing window set by refreshCurrent. It starts at 0 and is set to -1
     * once an expired window has been handled.
     */
    long mSuggestionZoomTime;

    private void tryZoomOnLocationChange(Location location, LatLng target) {
        LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
        // Distance between the car and the target from gps2m; it selects the zoom in both branches
        // below.
        double distances = LocationUtils.gps2m(current.latitude, current.longitude, target.latitude, target.longitude);
        Log.e(tag, "distances:" + distances);
        if (SystemClock.uptimeMillis() <= mSuggestionZoomTime) {
            // shortly after a new target is set, frame both the car and the target
            Log.e(tag, "on mSuggestionZoomTime");
            if (googleMap != null) {
                // Centres on the midpoint of car and target. For example, a car at (1.30, 103.80)
                // and a target at (1.34, 103.86) give a centre of (1.32, 103.83), zoomed to fit
                // their distance.
                mCameraPosition = CameraPosition.builder(googleMap.getCameraPosition()).target(new LatLng((current.latitude + target.latitude) / 2, (current.longitude + target.longitude) / 2)).zoom(ZoomLevel.getRouteSuggestionZoomLevel(distances)).build();
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(mCameraPosition);
                googleMap.moveCamera(update);
            }
        } else {
            Log.e(tag, "on mRoadingZoomTime");
            // Runs once per window: it drops the framed camera and marks the window as spent with
            // -1.
            if (mSuggestionZoomTime > 0) {
                mCameraPosition = null;
                mSuggestionZoomTime = -1;
            }

            // The zoom is derived from the distance; when it changes, the saved camera takes the
            // new zoom, and updateLocationSource then centres on the car at that saved zoom.
            float zoom = ZoomLevel.getRouteRoadingZoomLevel(distances);
            if (zoom != mZoomLevel && googleMap != null) {
                mZoomLevel = zoom;
                mCameraPosition = CameraPosition.builder(googleMap.getCameraPosition()).target(current).zoom(mZoomLevel).build();
            }
            updateLocationSource(location);
        }
    }

    private void updateLocationSource(Location location) {
        if (googleMap != null) {
            // Keeps the current camera's tilt and bearing and replaces only the target and the
            // zoom.
            CameraPosition position = CameraPosition.builder(googleMap.getCameraPosition()).target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(bestZoomLevel()).build();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            googleMap.moveCamera(update);
        }
    }

    private float bestZoomLevel() {
        // Uses the saved camera's zoom, which may come from a gesture or from
        // tryZoomOnLocationChange, otherwise the default level.
        return mCameraPosition == null ? ZoomLevel.DEFAULT : mCameraPosition.zoom;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map hands over its listener here and takes it back in deactivate; while it is null,
        // fixes are not forwarded.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Marker icons; setMarker uses only the first.
     */
    int[] icons = new int[]{R.drawable.ico_departure, R.drawable.ico_destination_01, R.drawable.ico_destination_02, R.drawable.ico_destination_03};

    public void onReceiveDriverSharingRoadChangeOrder_R214(JSONObject object) {
        // Called after the server answers S214; it redraws for the newly chosen first passenger
        // and closes the progress dialog.
        refreshCurrent();
        dismissProgressDialog();
    }

    /**
     * Views of the open alight dialog, or null when none is open, so price replies that arrive
     * later are ignored.
     */
    DialogPriceHolder mHolder;
    /**
     * Uptime of the last confirmed drop-off; it starts the 30-second same-address window.
     */
    long mIsSameAddressTime;
    boolean mIsSameAddress;
    /**
     * Fills the open dialog with the server's figures from the S218 reply, re-enables both buttons
     * and hides the pay-by section.
     */
    public void onReceivedDriverComputePassengerPrice_R218(JSONObject object) {
        if (mHolder != null) {
            mHolder.edit_price.setText("$ " + object.optString("price"));
            mHolder.edit_erp_price.setText("$ " + object.optString("erp_price"));

            mHolder.text_est_meter_fare.setText("$ " + object.optString("meter_fare"));
            mHolder.text_surcharges.setText("$ " + object.optString("surcharge"));
            mHolder.text_collect.setText("$ " + object.optString("pay_price"));
            mHolder.action_back.setEnabled(true);
            mHolder.action_next.setEnabled(true);
            // payment type is fixed to card
            Integer paymentType = VALUES.PAYMENT_TYPE_CARD;
            if (paymentType == VALUES.PAYMENT_TYPE_CARD) {
                mHolder.action_next.setText("Completed");
            } else if (paymentType == VALUES.PAYMENT_TYPE_CASH) {
                mHolder.action_next.setText("CASH Received");
            }
            mHolder.layout_pay_by.setVisibility(View.GONE);
            mHolder.line_pay_by.setVisibility(View.GONE);
        }
    }

    @Click
    void action_alight() {
        // alighting within 30 seconds of the previous drop-off counts as the same address
        mIsSameAddress = SystemClock.uptimeMillis() <= mIsSameAddressTime + 30000l;
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Clearing these flags lets the dialog's text fields take focus and bring up the keyboard,
        // which is then kept visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_road_input_price, null);
        root.setTag(null);
        dialog.getWindow().setContentView(root);
        mHolder = new DialogPriceHolder(dialog, root);
        // Prefills the ERP field with the value confirmed at the previous alight.
        if (!pre_erp_price.equals("")) {
            mHolder.edit_erp_price.setText(pre_erp_price);
        }
        mHolder.action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the confirm stage, Back returns to entry: it unlocks the fields, restores the
                // previous ERP value and clears the computed figures. In the entry stage it closes
                // the dialog.
                if (root.getTag() != null) {
                    mHolder.edit_price.setEnabled(true);
                    mHolder.edit_erp_price.setEnabled(true);
                    if (!pre_erp_price.equals("")) {
                        mHolder.edit_erp_price.setText(pre_erp_price);
                    }
                    mHolder.action_next.setText("Submit");
                    mHolder.text_est_meter_fare.setText("");
                    mHolder.text_collect.setText("");
                    mHolder.text_surcharges.setText("");
                    mHolder.layout_pay_by.setVisibility(View.VISIBLE);
                    mHolder.line_pay_by.setVisibility(View.VISIBLE);
                    root.setTag(null);
                } else {
                    dialog.dismiss();
                }
            }
        });
        mHolder.action_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (root.getTag() == null) {
                    String price = mHolder.edit_price.getText().toString();
                    String erp_price = mHolder.edit_erp_price.getText().toString();
                    // The username comes from the tag that setAlightQNumber put on the alight
                    // button.
                    String username = action_alight.getTag().toString();
                    Integer payment_type = VALUES.PAYMENT_TYPE_CARD;
                    // An empty field counts as 0, which the check below rejects with a toast.
                    double price_d = price.isEmpty() ? 0.0d : Double.parseDouble(price);
                    if (price_d <= 0.0d) {
                        Toast.makeText(IAware.$CONTEXT, "Prices cannot be zero", Toast.LENGTH_LONG).show();
                    } else {
                        double erp_price_d = erp_price.isEmpty() ? 0.0d : Double.parseDouble(erp_price);
                        mHolder.edit_price.setEnabled(false);
                        mHolder.edit_erp_price.setEnabled(false);
                        mHolder.action_back.setEnabled(false);
                        // Both buttons stay locked until
                        // onReceivedDriverComputePassengerPrice_R218 enables them again.
                        mHolder.action_next.setEnabled(false);
                        final SharingRoadDriverComputePassengerPrice_S218 s218 = new SharingRoadDriverComputePassengerPrice_S218(username, price_d, erp_price_d, mIsSameAddress, payment_type);
                        SocketClient.getDefault().send(s218);
                        // Storing the request switches the dialog to the confirm stage; S203
                        // reuses it below.
                        root.setTag(s218);
                    }
                } else {
                    // Confirm stage: the fields were locked at submit, so these are the submitted
                    // values unless Back unlocked them again.
                    String price = mHolder.edit_price.getText().toString();
                    String erp_price = mHolder.edit_erp_price.getText().toString();
                    double price_d = price.isEmpty() ? 0.0d : Double.parseDouble(price);
                    if (price_d <= 0.0d) {
                        Toast.makeText(IAware.$CONTEXT, "Prices cannot be zero", Toast.LENGTH_LONG).show();
                    } else {
                        double erp_price_d = erp_price.isEmpty() ? 0.0d : Double.parseDouble(erp_price);
                        mHolder.action_back.setEnabled(false);
                        mHolder.action_next.setEnabled(false);
                        try {
                            mCurrent.put("riding", false);
                            int position = details.indexOf(mCurrent);
                            // The drop-off point is appended, so the next route starts here.
                            lines.add(createTargetPosition(mCurrent));
                            // Advances the target. With details [A, B, C] and B current (position
                            // 1), C becomes current and details becomes [A, C]. If A is the only
                            // entry, nothing is removed and A stays current.
                            if (position == 0 || position == 1) {
                                if (position + 1 < details.size()) {
                                    JSONObject target = details.get(position + 1);
                                    details.remove(mCurrent);
                                    removes.add(mCurrent);
                                    setCurrent(target);
                                }
                            }
                            // From position 2 the target wraps to the first entry: with C current
                            // in [A, B, C], A becomes current and details becomes [A, B].
                            if (position == 2) {
                                JSONObject target = details.get(0);
                                details.remove(mCurrent);
                                removes.add(mCurrent);
                                setCurrent(target);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Kept to prefill the ERP field at the next alight.
                        pre_erp_price = erp_price;
                        // S203 carries the earlier S218 request together with the final prices.
                        SocketClient.getDefault().send(new SharingRoadDriverGetOffPassenger_S203((SharingRoadDriverComputePassengerPrice_S218) root.getTag(), price_d, erp_price_d));
                    }
                }
            }
        });
    }

    /**
     * Confirms the drop-off: it closes the dialog, redraws for the new current passenger and
     * starts the 30-second same-address window.
     */
    public void onReceivedDriverGetOffPassenger_R203(JSONObject value) {
        if (mHolder != null) {
            mHolder.dialog.dismiss();
            mHolder = null;
            refreshCurrent();
            mIsSameAddress = false;
            mIsSameAddressTime = SystemClock.uptimeMillis();
        }
    }


    /**
     * The trip summary reply is passed on as the "info" argument of the summary screen, and this
     * fragment removes itself first.
     */
    public void onReceivedDriverTripSummary_R205(JSONObject value) {
        if (mHolder != null) {
            mHolder.dialog.dismiss();
        }
        Bundle args = new Bundle();
        args.putString("info", value.toString());
        removeSelf();
        mFragment.redirect(SummaryByOrderSharingFragment_.class, args);
    }

    @Override
    public void onDetach() {
        // Closes any open price dialog so it does not outlive the fragment.
        if (mHolder != null) {
            mHolder.dialog.dismiss();
        }
        super.onDetach();
    }

    /**
     * Holds the price dialog's views and wires the payment type choices.
     */
    class DialogPriceHolder {
        public final AlertDialog dialog;
        /**
         * Highlight colour for each payment type value.
         */
        public final HashMap<Integer, Integer> colors;
        public final EditText edit_price;
        public final EditText edit_erp_price;
        public final Button action_back;
        public final Button action_next;
        public final TextView text_est_meter_fare;
        public final TextView text_surcharges;
        public final TextView text_collect;
        public final View layout_payment_type;
        public final View layout_pay_by;
        public final View line_pay_by;
        public final TextView text_cash;
        public final TextView text_card;
        public final TextView text_card_raw;
        View root;
        /**
         * Moves the highlight from the type stored in layout_payment_type's tag to the tapped
         * view, then stores the new type there.
         */
        View.OnClickListener paymentTypeListener = new View.OnClickListener() {
            void on(TextView v) {
                // The tags are set as Integer values in the constructor; toString and valueOf read
                // them back.
                Integer type = Integer.valueOf(v.getTag().toString());
                v.setBackgroundColor(colors.get(type));
                v.setTextColor(getResources().getColor(android.R.color.white));
            }

            void off(TextView v) {
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                v.setTextColor(getResources().getColor(R.color.default_text_color));
            }

            @Override
            public void onClick(View v) {
                Integer currentType = Integer.valueOf(layout_payment_type.getTag().toString());
                Integer newType = Integer.valueOf(v.getTag().toString());

                if (currentType != newType) {
                    if (currentType == VALUES.PAYMENT_TYPE_CASH) {
                        off(text_cash);
                    } else if (currentType == VALUES.PAYMENT_TYPE_CARD) {
                        off(text_card);
                    }
                    on((TextView) v);
                    layout_payment_type.setTag(newType);
                }
            }
        };

        DialogPriceHolder(AlertDialog dialog, View view) {
            root = view;
            this.dialog = dialog;
            colors = new HashMap<>();
            colors.put(VALUES.PAYMENT_TYPE_CASH, IAware.$CONTEXT.getResources().getColor(R.color.road_note_color));
            colors.put(VALUES.PAYMENT_TYPE_CARD, IAware.$CONTEXT.getResources().getColor(R.color.driver_color));
            edit_price = ((EditText) root.findViewById(R.id.edit_price));
            edit_erp_price = ((EditText) root.findViewById(R.id.edit_erp_price));
            action_back = ((Button) root.findViewById(R.id.action_back));
            action_next = ((Button) root.findViewById(R.id.action_next));
            text_est_meter_fare = ((TextView) root.findViewById(R.id.text_est_meter_fare));
            text_surcharges = ((TextView) root.findViewById(R.id.text_surcharges));
            text_collect = ((TextView) root.findViewById(R.id.text_collect));
            layout_payment_type = root.findViewById(R.id.layout_payment_type);

            layout_pay_by = root.findViewById(R.id.layout_pay_by);
            line_pay_by = root.findViewById(R.id.line_pay_by);
            text_cash = ((TextView) root.findViewById(R.id.text_cash));
            // Each choice view's tag holds its payment type value, which the listener reads.
            text_cash.setTag(VALUES.PAYMENT_TYPE_CASH);
            text_cash.setOnClickListener(paymentTypeListener);
            text_card = ((TextView) root.findViewById(R.id.text_card));
            text_card.setTag(VALUES.PAYMENT_TYPE_CARD);
            text_card.setOnClickListener(paymentTypeListener);
            text_card_raw = ((TextView) root.findViewById(R.id.text_card_raw));
            // Carries the card value in its tag but gets no click listener.
            text_card_raw.setTag(VALUES.PAYMENT_TYPE_CARD);

            modifyEditTextLikeSingaporeInputPrice(edit_price);
            modifyEditTextLikeSingaporeInputPrice(edit_erp_price);
        }
    }
}
