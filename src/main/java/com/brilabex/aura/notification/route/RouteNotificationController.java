/*
 * Keeps a route guidance notification in step with the latest turn instruction, drawn in both a
 * small and a big RemoteViews layout. setInstruction hands the instruction to one reused runnable
 * posted on the current activity's UI thread. The runnable copies the icon, the HTML text and the
 * distance into fields, and redraws only while showNotification(true) is in effect.
 * showNotification(false) cancels the notification. A failure while posting sets a disabled flag
 * that blocks later instruction updates and redraws for the rest of this object's life.
 */
package com.brilabex.aura.notification.route;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;

import com.brilabex.aura.R;
import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.utils.GuiUtils;

public class RouteNotificationController {

    private final Context mContext;

    private boolean mShow;
    private boolean mDisabled;

    @DrawableRes
    private int mInstructionDrawable;
    private String mInstructionDistance;
    private Spanned mInstructionText;

    private RemoteViews mSmallNotificationView;
    private RemoteViews mBigNotificationView;

    /**
     * The runnable is reused and its instruction is set before posting, so a post still pending
     * runs with the newest instruction and rapid updates may collapse into the last one.
     */
    private final SetRouteNotificationRunnable mRunnable = new SetRouteNotificationRunnable();

    public RouteNotificationController(Context context) {
        mContext = context;
        mShow = false;
        mDisabled = false;

        mBigNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.notification_route);
        mSmallNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.notification_route_small);
    }

    /**
     * Both layouts get the same data before posting, so the notification looks alike in either
     * size.
     */
    private void refreshRouteNotification() {
        refreshNotificationView(mSmallNotificationView, mInstructionDrawable, mInstructionDistance, mInstructionText);
        refreshNotificationView(mBigNotificationView, mInstructionDrawable, mInstructionDistance, mInstructionText);

        try {
            GuiUtils.showRouteNotification(mContext, mInstructionDrawable, mBigNotificationView, mSmallNotificationView);
        } catch (Throwable e) {
            // disable refresh for this session
            mDisabled = true;
        }
    }

    /**
     * A null or empty distance hides the distance field. A drawable of 0 falls back to brilabex_bar.
     * An exception logs and skips the remaining steps for that view only.
     */
    private void refreshNotificationView(RemoteViews view, @DrawableRes int drawable, String distance, Spanned text) {
        try {
            if (TextUtils.isEmpty(distance)) {
                view.setViewVisibility(R.id.routeNotificationDistance, View.GONE);
            } else {
                view.setViewVisibility(R.id.routeNotificationDistance, View.VISIBLE);
                view.setTextViewText(R.id.routeNotificationDistance, distance);
            }
            view.setTextViewText(R.id.routeNotificationInstruction, text);
            view.setImageViewResource(R.id.routeNotificationSign, (drawable == 0) ? R.drawable.brilabex_bar : drawable);
        } catch (Exception e) {
            BrilabexApplication.logException(e);
        }
    }

    public void showNotification(boolean show) {
        mShow = show;

        // Hiding always cancels, even when disabled; showing redraws from the stored fields.
        if (!show) {
            GuiUtils.cancelRouteNotification(mContext);
        } else if (!mDisabled) {
            refreshRouteNotification();
        }
    }

    public void setInstruction(RouteNotificationInstruction instruction) {
        if (mDisabled) {
            return;
        }
        mRunnable.instruction = instruction;
        // With no current activity the instruction is not applied at all.
        if (BrilabexMain.getActivity() != null) {
            BrilabexMain.getActivity().runOnUiThread(mRunnable);
        }
    }

    private class SetRouteNotificationRunnable implements Runnable {
        RouteNotificationInstruction instruction;

        @Override
        public void run() {
            mInstructionDrawable = instruction.getCommandDrawable();
            mInstructionText = Html.fromHtml(instruction.text);
            mInstructionDistance = instruction.distance;

            // While hidden the fields still update, so the next showNotification(true) draws the
            // latest instruction.
            if (mShow) refreshRouteNotification();
        }
    }
}
