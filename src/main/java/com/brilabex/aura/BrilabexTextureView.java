/*
 * Shows texture content while letting the activity core claim key events. On key down or up, the
 * activity's isKeyDown or isKeyUp test decides whether the activity handles the event and supplies
 * the result; otherwise the default TextureView handling runs.
 */
package com.brilabex.aura;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

@TargetApi(14)
public class BrilabexTextureView extends TextureView {
    private BrilabexActivityCore mActivity;

    public BrilabexTextureView(@NonNull Context context, @NonNull BrilabexActivityCore activity) {
        super(context);

        // Wrap-content params are set up front, so the view already has layout params when it is
        // added to a parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mActivity = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mActivity.isKeyDown(keyCode, event)) {
            return mActivity.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mActivity.isKeyUp(keyCode, event)) {
            return mActivity.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
