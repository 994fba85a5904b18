package com.brilabex.aura.embedded;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Platform fragment that hands every lifecycle and input call to a BrilabexFragmentInner, which owns
 * the navigation view and the service binding.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BrilabexFragment extends Fragment {
    private BrilabexFragmentInner mFragment = new BrilabexFragmentInner();

    @Override
    public void onActivityCreated(Bundle inSavedInstanceState) {
        super.onActivityCreated(inSavedInstanceState);
        // Depends on onCreateView having run first, because the inner wrapper creates its core
        // there.
        mFragment.onActivityCreated(inSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState) {
        // The activity must be set before the view is built, since the view and its
        // BrilabexActivityCore are created from it.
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
        // Pause and destroy reach the inner wrapper before super. Start and resume reach it after
        // super.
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
        // The inner wrapper sees the result before the platform fragment does.
        mFragment.onActivityResult(inRequestCode, inResultCode, inData);
        super.onActivityResult(inRequestCode, inResultCode, inData);
    }

    @Override
    public void onLowMemory() {
        mFragment.onLowMemory();
        super.onLowMemory();
    }

    /**
     * This is not a Fragment callback. The hosting activity must forward it, and the same holds
     * for onPrepareDialog, onNewIntent and the key methods.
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
        // Also binds the navigation service. Until then, service events and
        // IApiCallback.onServiceConnected are not delivered.
        mFragment.startNavi();
    }

    /**
     * Ends the navigation application.
     * @param code exit code passed to the API
     */
    public void endApplication(int code) {
        mFragment.endApplication(code);
    }


    public void setCallback(IApiCallback callback) {
        // Events that arrive while no callback is set are dropped, except event 2000.
        mFragment.setCallback(callback);
    }

    public void setOnSoundListener(BrilabexFragmentInner.OnSoundListener soundListener) {
        mFragment.setOnSoundListener(soundListener);
    }

    public void setOnTtsListener(BrilabexFragmentInner.OnTtsListener ttsListener) {
        mFragment.setOnTtsListener(ttsListener);
    }
}
