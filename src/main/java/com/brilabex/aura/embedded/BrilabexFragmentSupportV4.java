package com.brilabex.aura.embedded;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment wrapper based on {@link androidx.fragment.app.Fragment}
 *
 * Its view is a BrilabexTextureView created by the inner wrapper.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BrilabexFragmentSupportV4 extends Fragment {
    /**
     * Fragment from androidx that passes every call to its own BrilabexFragmentInner, which holds the
     * view, the core and the service binding.
     */
    private BrilabexFragmentInner mFragment = new BrilabexFragmentInner();

    @Override
    public void onActivityCreated(Bundle inSavedInstanceState) {
        super.onActivityCreated(inSavedInstanceState);
        // Relies on onCreateView having run before, since the inner core is created there and is
        // null until then.
        mFragment.onActivityCreated(inSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState) {
        // Set before building the view, because BrilabexActivityCore and BrilabexTextureView are both
        // made from this activity.
        mFragment.setAndroidActivity(getActivity());
        return mFragment.onCreateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragment.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragment.onStop();
    }

    @Override
    public void onPause() {
        // The inner wrapper is paused before super and resumed after it. Destroy follows the same
        // order as pause.
        mFragment.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragment.onResume();
    }

    @Override
    public void onDestroy() {
        mFragment.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int inRequestCode, int inResultCode, Intent inData) {
        // Inner handling runs first, then the androidx fragment handles the result.
        mFragment.onActivityResult(inRequestCode, inResultCode, inData);
        super.onActivityResult(inRequestCode, inResultCode, inData);
    }

    @Override
    public void onLowMemory() {
        mFragment.onLowMemory();
        super.onLowMemory();
    }

    /**
     * The androidx Fragment never calls this or the following input methods. The host activity
     * must forward them.
     */
    public Dialog onCreateDialog(int id) {
        return mFragment.onCreateDialog(id);
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        mFragment.onPrepareDialog(id, dialog);
    }

    public void onNewIntent(Intent inIntent) {
        mFragment.onNewIntent(inIntent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mFragment.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mFragment.onKeyUp(keyCode, event);
    }

    /**
     * Set to true if navigation should be closed when activity is destroyed.
     * If set to false {@link #shutdownNavigation()} should be called or service will stay active even
     * when application is closed.
     */
    public void setAutoShutdownNavigation(boolean enable) {
        mFragment.setAutoShutdownNavigation(enable);
    }

    /**
     * Sets the id and notification used for the foreground navigation service.
     */
    public void setServiceNotification(int foreground_id, Notification notification) {
        mFragment.setServiceNotification(foreground_id, notification);
    }

    /**
     * Only has an effect when {@link #setAutoShutdownNavigation(boolean)} was set to false.
     *
     * Shuts down service, should be called when application is exiting or when navigation service
     * is no more needed.
     */
    public void shutdownNavigation() {
        mFragment.shutdownNavigation();
    }

    /**
     * Enables or disables the route notification.
     */
    public void enableRouteNotification(boolean enable) {
        mFragment.enableRouteNotification(enable);
    }

    public void startNavi() {
        // Starts navigation and binds the service. Service events, including
        // IApiCallback.onServiceConnected, arrive only after this.
        mFragment.startNavi();
    }

    /**
     * Ends the navigation application.
     */
    public void endApplication(int code) {
        mFragment.endApplication(code);
    }

    public void setCallback(IApiCallback callback) {
        // When no callback is set, service events are dropped, except event 2000, which goes to
        // CallbacksManager.
        mFragment.setCallback(callback);
    }

    public void setOnSoundListener(BrilabexFragmentInner.OnSoundListener soundListener) {
        mFragment.setOnSoundListener(soundListener);
    }

    public void setOnTtsListener(BrilabexFragmentInner.OnTtsListener ttsListener) {
        mFragment.setOnTtsListener(ttsListener);
    }
}
