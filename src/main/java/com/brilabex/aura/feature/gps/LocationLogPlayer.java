/*
 * Replays a semicolon-separated location log on a background thread. start() opens the file and
 * skips to the requested line, then launches a PlayerThread. The thread reads forward to each line
 * that begins with "gps" or "satellite", sleeps for the gap between the timestamps in field 20,
 * and turns each "gps" line into a LocationInfo. The volatile mThreadRunning flag is shared by
 * both sides. stop() clears that flag and closes the reader, and the thread ends at its next check
 * of the flag, at end of file, or on a read error.
 */
package com.brilabex.aura.feature.gps;

import android.util.Log;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.LocationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Replays a location log written by Logger. Each "gps" line is sent to BrilabexMain after waiting out
 * the gap between recorded timestamps, so the recording plays back at its original pace.
 */
class LocationLogPlayer {

    private static final String TAG = "LocationLogPlayer";

    private File mFile;
    private BufferedReader mReader;

    private long mLastTime = 0;
    /**
     * start() counts this down to 1 in place while skipping lines, so afterwards it no longer
     * holds the line that was asked for.
     */
    private int mStartLine;
    private volatile boolean mThreadRunning;

    LocationLogPlayer(String fileName, int startLine) {
        mFile = new File(fileName);
        mStartLine = startLine;
    }

    private void startThread() {
        // The flag must be set before the thread starts, or run() would exit at once. PlayerThread
        // copies mReader when it is constructed, so the reader has to be open and positioned
        // before this call.
        mThreadRunning = true;

        new PlayerThread().start();
    }

    boolean start() {
        if (!mFile.exists()) {
            Log.e(TAG, "file doesn't exist");
            return false;
        }

        mReader = null;

        try {
            mReader = new BufferedReader(new FileReader(mFile));

            if (mStartLine <= 0) {
                mStartLine = 1;
            }

            // skip the lines before the start line
            while (mStartLine > 1 && mReader.readLine() != null) {
                mStartLine--;
            }

            // If the file ends before the counter reaches one, the start line lies past the end
            // of the file and nothing is played.
            if (mStartLine > 1) {
                Log.e(TAG, "start line is higher than number of file lines");
                try {
                    mReader.close();
                    mReader = null;
                } catch (IOException e) {
                    BrilabexApplication.logException(e);
                }
                return false;
            } else {
                startThread();
            }
        } catch (Exception e) {
            BrilabexApplication.logException(e);
            return  false;
        }

        return  true;
    }

    /**
     * A thread that is sleeping is not interrupted; it finishes its current delay and then sees
     * the cleared flag.
     */
    void stop() {
        mThreadRunning = false;

        if (mReader != null) {
            try {
                mReader.close();
                mReader = null;
            } catch (IOException e) {
                BrilabexApplication.logException(e);
            }
        }
    }

    private class PlayerThread extends Thread {

        /**
         * Its own reference: stop() closes and clears mReader from another thread, and the next
         * read then ends the thread.
         */
        private final BufferedReader mThreadReader = mReader;

        /**
         * Skips the "Provider" header line and any "compass", "fused" or other line. Returns null
         * at end of file.
         */
        private String getNextLine() throws IOException {
            String line;
            do {
                line = mThreadReader.readLine();

                if (line == null) {
                    // EOF
                    return null;
                }
            } while (!line.startsWith("gps") && !line.startsWith("satellite"));

            return line;
        }

        /**
         * Reads fields 1 to 20 in the order of the first data block that Logger.logProvider
         * writes, so any line with fewer than 21 fields is dropped.
         */
        private void processGpsLine(String[] tokens) {
            if (tokens.length < 21) {
                return;
            }

            LocationInfo locInfo = new LocationInfo();

            locInfo.dLng = Double.parseDouble(tokens[1]);
            locInfo.dLat = Double.parseDouble(tokens[2]);
            locInfo.dSpd = Double.parseDouble(tokens[3]);
            locInfo.dCourse = Double.parseDouble(tokens[4]);
            locInfo.dAlt = Double.parseDouble(tokens[5]);
            locInfo.dHorizAccur = Double.parseDouble(tokens[6]);
            locInfo.dVertAccur = Double.parseDouble(tokens[7]);
            locInfo.dAccur = Double.parseDouble(tokens[8]);
            locInfo.dHdop = Double.parseDouble(tokens[9]);
            locInfo.dVdop = Double.parseDouble(tokens[10]);
            locInfo.dPdop = Double.parseDouble(tokens[11]);
            locInfo.nYear = Integer.parseInt(tokens[12]);
            locInfo.nMonth = Integer.parseInt(tokens[13]);
            locInfo.nDay = Integer.parseInt(tokens[14]);
            locInfo.nHour = Integer.parseInt(tokens[15]);
            locInfo.nMinute = Integer.parseInt(tokens[16]);
            locInfo.nSecond = Integer.parseInt(tokens[17]);
            locInfo.nSatNum = Integer.parseInt(tokens[18]);
            locInfo.nFix = Integer.parseInt(tokens[19]);
            locInfo.lTime = Long.parseLong(tokens[20]);

            // The parsed fix is discarded when BrilabexMain has no instance.
            if(BrilabexMain.exists()) {
                BrilabexMain.getInstance().GpsSetData(locInfo);
                Log.d(TAG , "Setting location: " + locInfo.dLat + ", " + locInfo.dLng);
            }
        }

        public void run() {
            String line;
            String[] tokens;
            long time, delay;

            while (mThreadRunning) {
                try {
                    line = getNextLine();
                } catch (IOException e) {
                    BrilabexApplication.logException(e);
                    mThreadRunning = false;
                    break;
                }

                if (line == null) {
                    // we reached end of file
                    mThreadRunning = false;
                    break;
                }

                tokens = line.split(";");

                try {
                    // Field 20 is a time in seconds, and the gap is turned into milliseconds: 100
                    // followed by 103 gives 3000 ms. The first timed line waits 2000 ms. Satellite
                    // lines written by Logger have an empty field 20, and short lines have none,
                    // so parsing throws, the line waits 10 ms, and mLastTime is left unchanged.
                    time = Long.parseLong(tokens[20]);

                    if (mLastTime == 0) {
                        delay = 2000;
                    } else {
                        delay = (time - mLastTime)*1000;
                    }
                    mLastTime = time;
                } catch (Exception e) {
                    delay = 10;
                }

                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // An interrupt is turned into a cleared flag, which the check below acts on.
                    mThreadRunning = false;
                }

                // Checked again after the sleep, so a stop() made during the wait sends no more
                // data.
                if (!mThreadRunning) {
                    break;
                }

                // Satellite lines only pace the playback; only "gps" lines deliver a position.
                if (tokens[0].equals("gps")) {
                    processGpsLine(tokens);
                }
            }
        }
    }
}
