/*
 * Keeps the main screen's connection visuals in step with a three-value VPN state. initialize must
 * run first. It stores the activity and listener in static fields, looks up the views and loads
 * the animations that every other method uses, so calling any of them earlier fails on null
 * fields. updateState then moves currentState and, depending on the old and new value, repaints
 * the views through a changeUiModeTo method and tells the listener. firstInit does the same for
 * the first paint but skips the same-state check. All state is static, so only the views of the
 * last activity passed to initialize are held.
 */
package com.valtavo.euvpn.Helper;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.valtavo.euvpn.Interface.VpnUiListener;
import com.valtavo.euvpn.R;

public class UIHelper {
    
    /**
     * Looked up from the same id as txtTimeInfo, so both fields point at one view. This one is
     * used for visibility and txtTimeInfo for text.
     */
    private static TextView TimeInfo;
    private static ImageView imgCircle,imgCircle2,imgCircle3,imgSwitch;
    private static TextView txtStatus,txtTitleStatus,txtTimeInfo;
    /**
     * c3animation is one Animation instance started on both imgCircle and imgCircle3 while
     * connecting, so a single cancel call covers both.
     */
    private static Animation  c3animation, c2_down_animation, c2_up_animation;
    private static Activity activity;
    private static VpnUiListener vpnUiListener;



    /**
     * The three values only need to differ from each other. States are compared by equality, and
     * updateState ignores any other int.
     */
    public static final int STATE_DISCONNECTED = 4329;
    public static final int STATE_CONNECTING = 4309;
    public static final int STATE_CONNECTED = 3813;


    /**
     * Starts as disconnected, so a first updateState(STATE_DISCONNECTED) returns at once and
     * paints nothing. firstInit is what forces the initial look.
     */
    private static int currentState = STATE_DISCONNECTED;

    /**
     * Views are taken from the activity passed here, so a new activity needs a new call. The
     * lookups and animation loading both need activity to be set first.
     */
    public static void initialize(Activity activity,VpnUiListener vpnUiListener) {
        UIHelper.activity=activity;
        UIHelper.vpnUiListener=vpnUiListener;
        initializeUiComponent();
        initAnimations();
    }

    private static void initializeUiComponent() {
        TimeInfo = activity.findViewById(R.id.time_info_tv);
        txtTimeInfo = activity.findViewById(R.id.time_info_tv);
        imgCircle=activity.findViewById(R.id.imgCircle);
        imgCircle2=activity.findViewById(R.id.imgCircle2);
        imgCircle3=activity.findViewById(R.id.imgCircle3);
        imgSwitch=activity.findViewById(R.id.imgSwitch);
        
        txtStatus=activity.findViewById(R.id.txtStatus);
        txtTitleStatus=activity.findViewById(R.id.txtTitleStatus);
        
    }

    private static void initAnimations() {
        c3animation = AnimationUtils.loadAnimation(activity, R.anim.circle3);
        c2_down_animation = AnimationUtils.loadAnimation(activity, R.anim.circle2_scale_down);
        c2_up_animation = AnimationUtils.loadAnimation(activity , R.anim.circle2_scale_up);
    }

    /**
     * A repeat of the current state, or an unknown value, returns without changing currentState.
     * Example: from 4329 (disconnected), a call with 3813 goes straight to changeUiModeToConnected
     * and does not tell the listener. From 4309 (connecting), the same call only runs the
     * listener's onConnected and repaints nothing here.
     */
    public static void updateState(int newState) {
        if (currentState == newState) {
            return;
        }
        switch (newState) {
            case STATE_CONNECTED:
                if (currentState == STATE_DISCONNECTED) {
                    changeUiModeToConnected();
                } else {
                    onConnected();
                }
                currentState = newState;
                break;
            case STATE_DISCONNECTED:
                onDisconnected();
                currentState = newState;
                break;

            case STATE_CONNECTING:
                onConnecting();
                currentState = newState;
                break;
            default:
                break;
        }
    }
    /**
     * The listener is told before the views change. A null listener only skips the callback.
     */
    private static void onDisconnected() {
        if (vpnUiListener != null) {
            vpnUiListener.onDisconnected();
        }
        changeUiModeToDisconnected();
    }

    private static void onConnecting() {
        if (vpnUiListener != null) {
            vpnUiListener.onConnecting();
        }
        changeUiModeToConnecting();
    }

    /**
     * Unlike the other two callbacks, this one changes no views itself.
     */
    private static void onConnected() {
        if (vpnUiListener != null) {
            vpnUiListener.onConnected();
        }
    }
        
    /**
     * Resets the counter text and shows the not-connected texts and yellow images. It also serves
     * as firstInit's fallback for unknown commands.
     */
    public static void changeUiModeToDisconnected(){
        String notConnected = activity.getString(R.string.notconnected);
        String tapdisconnect = activity.getString(R.string.taptoconnect);

        String COUNTER_TIME = " 00:00:00";
        txtTimeInfo.setText(COUNTER_TIME);
        txtTitleStatus.setText(notConnected);
        txtStatus.setText(tapdisconnect);
        txtStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        txtTitleStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        // Cancelling c3animation stops the pulse on both circles started while connecting.
        // imgCircle2 is scaled back up, and its scale-down animation is cancelled.
        c3animation.cancel();
        imgCircle2.startAnimation(c2_up_animation);
        c2_down_animation.cancel();
        imgSwitch.setImageResource(R.drawable.ic_switch_yellow);
        imgCircle.setImageResource(R.drawable.circle1_yellow);
        ImageViewCompat.setImageTintList(imgCircle2, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimaryLight)));
        TimeInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * The counter and txtStatus are reset, but txtTitleStatus is left untouched, so the title
     * keeps its previous text while connecting.
     */
    public static void changeUiModeToConnecting(){
        String COUNTER_TIME = " 00:00:00";
        txtTimeInfo.setText(COUNTER_TIME);
        imgCircle2.startAnimation(c2_down_animation);
        imgCircle3.startAnimation(c3animation);
        imgCircle.startAnimation(c3animation);
        txtStatus.setText(activity.getResources().getString(R.string.connecting));
        txtStatus.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        TimeInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors changeUiModeToDisconnected with green colors and images, and shows the time view
     * instead of hiding it.
     */
    public static void changeUiModeToConnected(){
        txtTitleStatus.setText(activity.getString(R.string.connected));
        txtTitleStatus.setTextColor(activity.getResources().getColor(R.color.green_text));
        txtStatus.setText(activity.getString(R.string.taptodisconnect));
        txtStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        ImageViewCompat.setImageTintList(imgCircle2, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.green_text)));
        imgSwitch.setImageResource(R.drawable.ic_switch_green);
        imgCircle.setImageResource(R.drawable.circle1_green);
        c3animation.cancel();
        imgCircle2.startAnimation(c2_up_animation);
        c2_down_animation.cancel();
        TimeInfo.setVisibility(View.VISIBLE);
    }

    /**
     * No path in this class reaches this method. It shows the connecting-style animations with
     * disconnecting text, and the time view stays visible.
     */
    public static void changeUiModeToDisconnecting(){
        txtStatus.setText(activity.getString(R.string.disconnecting));
        txtStatus.setTextColor(activity.getResources().getColor(R.color.green_text));
        imgCircle2.startAnimation(c2_down_animation);
        imgCircle3.startAnimation(c3animation);
        imgCircle.startAnimation(c3animation);
        TimeInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Repaints even when currentState already matches, because there is no equality check. Unknown
     * values fall back to disconnected: firstInit(0) paints the disconnected views and stores
     * 4329. The connected case only calls the listener and paints no views here.
     */
    public static void firstInit(int command) {

        switch (command) {
            case STATE_CONNECTED:
                onConnected();
                currentState = command;
                break;
            case STATE_DISCONNECTED:
                changeUiModeToDisconnected();
                currentState = STATE_DISCONNECTED;
                break;

            case STATE_CONNECTING:
                changeUiModeToConnecting();
                currentState = command;
                break;
            default:
                changeUiModeToDisconnected();
                currentState = STATE_DISCONNECTED;
                break;
        }
    }
}
