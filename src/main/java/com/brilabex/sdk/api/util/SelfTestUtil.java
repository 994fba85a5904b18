/*
 * Parses a JSON request whose "command" field holds a test name and space-separated arguments,
 * runs the KillApp or Screenshot test, and wraps its "1" (OK) or "0" (not OK) code in a JSON
 * reply. Malformed JSON or an unknown test name yields null.
 */
package com.brilabex.sdk.api.util;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfTestUtil {

    private static final String RES_NOK = "0";
    private static final String RES_OK = "1";

    private SelfTestUtil() {};

    public static String run(String intentRequest) {
        try {
            JSONObject message = new JSONObject(intentRequest);
            final String command = message.getString("command");
            // For example, "KillApp 500" splits into ["KillApp", "500"].
            String[] parts = command.split(" ");
            String testName = parts[0];
            if (testName.equals("KillApp")) {
                return createResultJson(testName, testKillApp(parts));
            } else if (testName.equals("Screenshot")) {
                return createResultJson(testName, testScreenshot(parts));
            }
        } catch (JSONException ex) {
            BrilabexApplication.logException(ex);
        }
        return null;
    }

    private static String createResultJson(final String testName, final String resultValue) {
        // The reply joins test name and code with a newline, e.g. {"result":"KillApp\n1"}.
        JSONObject result = new JSONObject();
        try {
            result.put("result", testName + "\n" + resultValue);
        } catch (JSONException ex) {
            BrilabexApplication.logException(ex);
        }
        return result.toString();
    }

    private static String testKillApp(String[] parts) {
        int delayMs = 0;
        if (parts.length > 1) {
            delayMs = Integer.valueOf(parts[1]);
        }

        // A missing, zero or negative delay exits at once. A positive delay exits on a background
        // thread, so "1" can still be returned first.
        if (delayMs <= 0) {
            System.exit(1);
            return RES_OK; // never executed
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final int delayMillis = delayMs;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch(InterruptedException ex) {
                    BrilabexApplication.logException(ex);
                }
                // Reached even when the sleep is interrupted, so the process still exits early.
                System.exit(1);
            }
        }).start();

        return RES_OK;
    }

    private static String testScreenshot(String[] parts) {
        // 1. Check sdcard
        final File sandbox = Utils.getExternalSandboxDir(BrilabexMain.getActivity());
        if (sandbox == null) {
            return RES_NOK;
        }
        // 2. Create directory
        File screenshots = new File (sandbox, "screenshots");
        screenshots.mkdir();

        // Screenshot needs a file name in parts[1]. Canonical resolution turns a name like "../x"
        // into a path outside the screenshots directory, which is refused.
        if (!isInsideDir(screenshots, new File(screenshots, parts[1]))) {
            return RES_NOK;
        }

        // 3. Call native screenshot
        BrilabexMain.getInstance().TakeScreenshot(screenshots.getAbsolutePath() + File.separator + parts[1]);

        return RES_OK;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // Without the trailing separator, a sibling such as "screenshots2" would also pass the
            // prefix test.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            BrilabexApplication.logException(ex);
            return false;
        }
    }

}
