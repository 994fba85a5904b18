/*
 * Shows a screen that asks the user for startup permissions and finishes with RESULT_OK only when
 * nothing is denied; otherwise RESULT_CANCELED, set in onCreate, stays the result. The button
 * calls requestPermissions, which records the request time. The system answers in
 * onRequestPermissionsResult, which collects denials, switches the text to its denied wording and
 * may open the app settings screen. Coming back from settings asks again through onActivityResult.
 * Flags set along the way feed the analytics event sent from onDestroy, and the text mode survives
 * recreation through the saved bundle.
 */
package com.brilabex.aura.frw;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilabex.aura.R;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.analytics.AnalyticsLogger;
import com.brilabex.aura.utils.PermissionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionsActivity extends Activity {
    /**
     * Request code for the app details screen; onActivityResult matches it to ask for permissions
     * again on return.
     */
    private static final int RC_APP_SETTINGS = 1;

    private static final String KEY_CONTROLS_STATE = "key.controlsState";
    /**
     * Wall-clock time of the latest request, compared in onRequestPermissionsResult to tell an
     * instant denial from a real answer by the user.
     */
    private long askPermissionsTime = 0L;
    /**
     * True once a denial has been seen; it selects the denied wording and is written to the saved
     * bundle.
     */
    private boolean layoutControlsState;
    /**
     * Together with allPermissionsGranted this picks the approvedAll value logged in onDestroy.
     */
    private boolean hasRejectedPermissions = false;
    private boolean allPermissionsGranted = false;

    /**
     * Holds the denied permission names from the latest callback only, because each result clears
     * it first.
     */
    private Set<String> rejectedPermissions = new HashSet<>();

    private void setLayoutControls(boolean state) {
        layoutControlsState = state;

        TextView tvPermissionsText = findViewById(R.id.tvPermissionsText);
        // On Android 10 and later the _no_phone variant of each message is chosen, in both the ask
        // and the denied mode.
        boolean versionOverTen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        if(state) {
            if (versionOverTen) {
                tvPermissionsText.setText(_getString(R.string.com_brilabex_message_permissions_denied_no_phone));
            } else {
                tvPermissionsText.setText(_getString(R.string.com_brilabex_message_permissions_denied));
            }
        } else {
            if (versionOverTen) {
                tvPermissionsText.setText(_getString(R.string.com_brilabex_message_permissions_ask_no_phone));
            } else {
                tvPermissionsText.setText(_getString(R.string.com_brilabex_message_permissions_ask));
            }
        }
    }

    private void requestPermissions() {
        askPermissionsTime = System.currentTimeMillis();
        // When the utility returns 0 the screen finishes with RESULT_OK at once, without waiting
        // for a permission callback.
        if (PermissionsUtils.requestStartupPermissions(this) == 0)
        {
            allPermissionsGranted = true;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    private void goToSettings() {
        Intent intent = new Intent();
        final String pkgExtraFroyo = "pkg";
        final String pkgExtraOlder = "com.android.settings.ApplicationPkgName";
        String pkgExtra;

        final int sdkVersion = Build.VERSION.SDK_INT;
        // API 9 and later use the public app details action with a package URI; older releases
        // open the settings component directly and pass the package under an extra whose key
        // differs on API 8.
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            if (sdkVersion == Build.VERSION_CODES.FROYO)
                pkgExtra = pkgExtraFroyo;
            else
                pkgExtra = pkgExtraOlder;

            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(pkgExtra, getPackageName());
        }
        // Any failure to launch settings closes the screen with RESULT_CANCELED.
        try {
            startActivityForResult(intent, RC_APP_SETTINGS);
        }
        catch (Exception e) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Puts the app name in place of %app_name% before parsing the string as HTML, so message
     * resources may carry markup.
     */
    private CharSequence _getString(int message) {
        return Html.fromHtml(getString(message)
                .replace("%app_name%" ,getString(R.string.com_brilabex_app_name)));
    }

    /**
     * Builds the permissions analytics event. approvedAll is first_time_yes or exit when no denial
     * was seen, and repeated_yes or no otherwise; for example, a denial followed by granting from
     * settings logs repeated_yes.
     */
    private void logFlurryEvent() {
        Map<String, String> params = new HashMap<>();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.put("display", "portrait");
        } else {
            params.put("display", "landscape");
        }

        if (!hasRejectedPermissions) {
            if (allPermissionsGranted) {
                params.put("approvedAll", "first_time_yes");
            } else {
                params.put("approvedAll", "exit");
            }
        } else {
            if(allPermissionsGranted) {
                params.put("approvedAll", "repeated_yes");
            } else {
                params.put("approvedAll", "no");
                // Three denials are logged as all. Otherwise only storage, phone and location map
                // to labels joined with plus signs, so storage and location give files+loc, and a
                // set holding none of the three gives N/A.
                if (rejectedPermissions.size() == 3) {
                    params.put("rejected", "all");
                } else {
                    List<String> rejectedPermissionsFlurry = new ArrayList<>();
                    if (rejectedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        rejectedPermissionsFlurry.add("files");
                    }
                    if (rejectedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                        rejectedPermissionsFlurry.add("phone");
                    }
                    if (rejectedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        rejectedPermissionsFlurry.add("loc");
                    }
                    if (rejectedPermissionsFlurry.isEmpty()) {
                        params.put("rejected", "N/A");
                    } else {
                        params.put("rejected", TextUtils.join("+", rejectedPermissionsFlurry));
                    }
                }
            }
        }
        // The event is sent only when the main instance exists; otherwise it is dropped.
        if (BrilabexMain.exists()) {
            BrilabexMain.getFeature().getSystemFeature().logEvent("permissions", params,
                    AnalyticsLogger.EventType.Event);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default, so leaving by back or by any path other than the success
        // branches reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.permissions);

        // Restoring the mode lets a recreated screen keep the denied wording.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTROLS_STATE))
            layoutControlsState = savedInstanceState.getBoolean(KEY_CONTROLS_STATE);
        else
            layoutControlsState = false;

        findViewById(R.id.btnAllowAccess).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestPermissions();
            }
        });

        setLayoutControls(layoutControlsState);
    }

    @Override
    protected void onDestroy() {
        // Logging here captures the final outcome, including the exit case where the user leaves
        // without any denial or full grant.
        logFlurryEvent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An interrupted request delivers empty arrays: it is a cancellation, and the screen
        // stays as it was.
        if (grantResults.length == 0)
            return;

        // Only denials from this callback are kept, so the logged rejected list reflects the
        // latest answer.
        rejectedPermissions.clear();

        // startup permission request codes
        if (requestCode == PermissionsUtils.RC_ALL || requestCode == PermissionsUtils.RC_STARTUP) {
            // permissions and grantResults are parallel arrays. Any other request code leaves the
            // set empty, which is handled as all granted below.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    rejectedPermissions.add(permissions[i]);
                    setResult(RESULT_CANCELED);
                    setLayoutControls(true);

                    // an immediate denial means the system dialog was not shown, so open app
                    // settings, once for all denials of this callback
                    if(rejectedPermissions.size() == 1 && Math.abs(System.currentTimeMillis() - askPermissionsTime) < 400L)
                        goToSettings();

                }
            }
        }

        if (rejectedPermissions.isEmpty()) {
            allPermissionsGranted = true;
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // A denial keeps the screen open with the denied text, so the button can ask again.
            hasRejectedPermissions = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from app settings, whatever its result code, starts a new request, which
        // finishes at once if the user granted everything there.
        if(requestCode == RC_APP_SETTINGS)
            requestPermissions();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the text mode is saved; the rejected set and the outcome flags start fresh after
        // recreation.
        outState.putBoolean(KEY_CONTROLS_STATE, layoutControlsState);
    }
}
