/*
 * Starts the download service and closes at once, reporting whether the main expansion file is
 * present.
 */
package com.brilabex.aura.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the expansion download and answers RESULT_OK once the file is there, else RESULT_CANCELED.
 */
public class DownloaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, BrilabexDownloaderService.class));
        // startService returns before any download runs, so the result only tells whether the file
        // was already there when the activity opened.
        setResult(Downloader.shouldUpdateResources(this) ? RESULT_CANCELED : RESULT_OK);
        finish();
    }
}
