/*
 * Shows the public IP address, country and lookup time after the tunnel has been taken down, with
 * the same share and close actions as the connected screen. onCreate inflates the disconnected
 * layout, marks this screen as current in MainApplication and binds and wires the views in
 * findViews. It then runs a single lookup in GetPublicIP, whose reply fills the labels, so the
 * user sees the address they now have without the tunnel.
 */
package com.valtavo.euvpn.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valtavo.euvpn.Application.MainApplication;
import com.valtavo.euvpn.utils.IntentHelper;
import com.valtavo.euvpn.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisconnectActivity extends BaseActivity {
    private ImageView imgClose;
    private TextView txtLocation;
    private TextView txtIP;
    private TextView txtPing;
    private ImageView imgFlag;
    private LinearLayout direct;
    private LinearLayout gplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnected);

        MainApplication.currentActivity = "DisconnectActivity";
        findViews();
        // The lookup comes after findViews so that the callback finds txtIP, txtLocation and
        // txtPing assigned.
        GetPublicIP();
    }
    /**
     * Issues one GET to a public IP lookup service and shows the query and country fields plus the
     * elapsed time since just before the request was built. For example, start at 5000 ms and
     * reply at 5310 ms gives "310 ms", and that figure includes the queue startup and any retry.
     */
    private void GetPublicIP()
    {
        Map<String, String> params = new HashMap();
        JSONObject parameters = new JSONObject(params);
        long start = System.currentTimeMillis();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://ip-api.com/json/", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final long elapsedMilliSeconds = System.currentTimeMillis() - start;
                        // A missing key aborts before any setText runs, leaving all three labels
                        // unchanged.
                        try {
                            String ipAddress = response.getString("query");
                            String countryName = response.getString("country");
                            String flagkey = response.getString("countryCode").toLowerCase(Locale.ROOT);
                            txtIP.setText(getResources().getString(R.string.publicip) + ipAddress);
                            txtLocation.setText(getResources().getString(R.string.location) +  countryName);
                            txtPing.setText(getResources().getString(R.string.ping) + elapsedMilliSeconds + " ms");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so a failed lookup leaves the labels as laid out.
                error.printStackTrace();
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        // A fresh queue per lookup, stopped by this listener as soon as the one request finishes
        // either way.
        queue.addRequestFinishedListener(request -> queue.stop());
        // A 3000 ms first timeout with one retry, grown by Volley's default backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }
    private void findViews() {
        imgClose = findViewById(R.id.imgClose);
        txtLocation = findViewById(R.id.txtLocation);
        txtIP = findViewById(R.id.txtIP);
        txtPing = findViewById(R.id.txtPing);
        imgFlag = findViewById(R.id.imgFlag);
        direct = findViewById(R.id.direct);
        gplay = findViewById(R.id.gplay);
        // A single listener dispatches on the view id for both share routes and for closing the
        // screen.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.direct:
                        IntentHelper.DirectShare(DisconnectActivity.this);
                        break;
                    case R.id.gplay:
                        IntentHelper.GooglePlayShare(DisconnectActivity.this);
                        break;
                    case R.id.imgClose:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        imgClose.setOnClickListener(listener);
        direct.setOnClickListener(listener);
        gplay.setOnClickListener(listener);
    }
}
