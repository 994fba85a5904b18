package com.brilabex.aura.feature.phone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilabex.aura.BrilabexMain;

/**
 * Phone calls asked for by the engine. createInstance returns a new instance on each call.
 */
public class LowPhoneFeature {

    /**
     * Request code of the CALL_PHONE permission request; the activity answers it with retryCall.
     */
    public static final int REQUEST_CALL_PHONE = 2;

    private final Context mContext;
    private String mPendingNumber = null;

    LowPhoneFeature(Context context) {
        mContext = context;
    }

    public static LowPhoneFeature createInstance(Context context) {
        return new LowPhoneFeature(context);
    }

    /**
     * Calls number at once when CALL_PHONE is granted. Otherwise the number is kept and the
     * permission is asked for; retryCall places the call once it is granted.
     */
    public void call(String number) {
        if (hasCallPermission()) {
            placeCall(number);
            return;
        }
        mPendingNumber = number;
        Activity activity = mContext instanceof Activity ? (Activity) mContext : BrilabexMain.getActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }

    /**
     * Places the kept call if the permission is now granted; the number is dropped either way.
     */
    public void retryCall() {
        String number = mPendingNumber;
        mPendingNumber = null;
        if (number != null && hasCallPermission()) {
            placeCall(number);
        }
    }

    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    private void placeCall(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
