/*
 * Appends semicolon-separated records, one line per event, to a new CSV file named after its
 * creation time. Each row has a type field, 20 GPS fields, 20 fused fields, two satellite counts
 * and two compass values, giving 45 columns in all. Each record fills only its own columns and
 * leaves the rest empty, so every row lines up with the header. Every write opens the file in
 * append mode and closes it again. If the folder or the file cannot be created, mFile is null and
 * every log call does nothing.
 */
package com.brilabex.aura.feature.gps;

import android.location.LocationManager;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.clazz.LocationInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import static com.brilabex.aura.feature.gps.LocationProvidersListener.FUSED_LOCATION_PROVIDER;

public class Logger {

    private File mFile;
    private String mFolder;

    public Logger(String folder) {
        mFolder = folder;

        prepareFile();
    }

    private void prepareFile() {
        Calendar c = Calendar.getInstance();

        // Calendar months start at 0, hence the + 1. Month, day, hour, minute and second are
        // padded to two digits, so 9:05:03 ends the name with 090503.
        String name = String.format("%d%02d%02d%02d%02d%02d.csv",
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE),
                            c.get(Calendar.SECOND));

        mFile = new File(mFolder, name);

        File parent = mFile.getParentFile();
        // mkdirs creates any missing folders. If that fails, this Logger writes nothing.
        if (!parent.exists() && !parent.mkdirs()) {
            mFile = null;
            return;
        }
        try {
            // An existing file with the same name, for example from a second Logger created in the
            // same second, also leaves this Logger writing nothing.
            if (!mFile.createNewFile()) {
                mFile = null;
            }
        } catch (IOException e) {
            mFile = null;
        }

        if (mFile == null) {
            return;
        }

        // The header names the 20 fields twice, once for the GPS block and once for the fused
        // block. LocationLogPlayer skips this line because it starts with neither "gps" nor
        // "satellite".
        logLine("Provider;" +
                "dLng;dLat;dSpd;dCourse;dAlt;dHorizAccur;dVertAccur;dAccur;dHdop;dVdop;dPdop;nYear;nMonth;nDay;nHour;nMinute;nSecond;nSatNum;nFix;lTime;" +
                "dLng;dLat;dSpd;dCourse;dAlt;dHorizAccur;dVertAccur;dAccur;dHdop;dVdop;dPdop;nYear;nMonth;nDay;nHour;nMinute;nSecond;nSatNum;nFix;lTime;" +
                "SatsWithNonzeroStrength;SatsInUse;" +
                "CompassDegrees;CompassAccuracy");
    }

    private String getString(final LocationInfo info) {
        StringBuilder stringBuilder = new StringBuilder();

        // A null info writes 20 empty fields, so the other provider's block stays in its columns.
        if (info == null) {
            stringBuilder.append(getEmptyProviderString());
        } else {
            stringBuilder.append(info.dLng)
                    .append(";")
                    .append(info.dLat)
                    .append(";")
                    .append(info.dSpd)
                    .append(";")
                    .append(info.dCourse)
                    .append(";")
                    .append(info.dAlt)
                    .append(";")
                    .append(info.dHorizAccur)
                    .append(";")
                    .append(info.dVertAccur)
                    .append(";")
                    .append(info.dAccur)
                    .append(";")
                    .append(info.dHdop)
                    .append(";")
                    .append(info.dVdop)
                    .append(";")
                    .append(info.dPdop)
                    .append(";")
                    .append(info.nYear)
                    .append(";")
                    .append(info.nMonth)
                    .append(";")
                    .append(info.nDay)
                    .append(";")
                    .append(info.nHour)
                    .append(";")
                    .append(info.nMinute)
                    .append(";")
                    .append(info.nSecond)
                    .append(";")
                    .append(info.nSatNum)
                    .append(";")
                    .append(info.nFix)
                    .append(";")
                    .append(info.lTime)
                    .append(";");
        }

        return stringBuilder.toString();
    }

    /**
     * The 20 separators match the 20 fields that getString writes for one block.
     */
    private String getEmptyProviderString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < 20; ++i) {
            stringBuilder.append(';');
        }

        return stringBuilder.toString();
    }

    private void logLine(String line) {
        if (mFile == null) {
            return;
        }

        // Adds the newline here so callers pass bare records.
        if (!line.endsWith("\n")) {
            line = line + "\n";
        }

        FileWriter fw = null;
        try {
            // Append mode adds to the file; the stream is closed in finally even when the write
            // fails.
            fw = new FileWriter(mFile, true);
            fw.write(line);
            fw.flush();
        } catch (IOException e) {
            BrilabexApplication.logException(e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    BrilabexApplication.logException(e);
                }
            }
        }
    }

    void logProvider(final String provider, final LocationInfo info) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(provider).append(";");
        // A "gps" fix fills the first block and a "fused" fix fills the second. Any other provider
        // name leaves both blocks empty.
        stringBuilder.append(getString(provider.equals(LocationManager.GPS_PROVIDER) ? info : null))
                .append(getString(provider.equals(FUSED_LOCATION_PROVIDER) ? info : null))
                .append(";;;");

        logLine(stringBuilder.toString());
    }

    void logSatellites(final int satsWithStrength, final int satsInUse) {
        StringBuilder stringBuilder = new StringBuilder();
        // Columns 42 and 43 hold the counts, and the trailing ";;" leaves both compass columns
        // empty.
        stringBuilder.append("satellite;")
                .append(getEmptyProviderString())
                .append(getEmptyProviderString())
                .append(satsWithStrength)
                .append(";")
                .append(satsInUse)
                .append(";;");

        logLine(stringBuilder.toString());
    }

    void logCompass(final float compassDegrees, final float compassAccuracy) {
        StringBuilder stringBuilder = new StringBuilder();
        // The ";;" skips the two satellite columns, so the heading lands in column 44 and the
        // accuracy in column 45.
        stringBuilder.append("compass;")
                .append(getEmptyProviderString())
                .append(getEmptyProviderString())
                .append(";;")
                .append(compassDegrees)
                .append(";")
                .append(compassAccuracy);

        logLine(stringBuilder.toString());
    }
}
