/*
 * Keeps two hidden 1x1 edits, one for text and one for numbers, as targets for the soft keyboard,
 * and relays what is typed into them to BrilabexMain through one SimpleTextWatcher per edit.
 * setEditText and setEditNumber register the edits, and setKeyboardLayout picks mCurrentEdit from
 * them. Until that happens, showKeyboard, setEditString and appendChar do nothing, and
 * removeLastChar only sends a DEL key. Most view work is posted to mHandler and done under
 * mEditLock. While the keyboard is wanted, a Timer polls the surface's visible frame and reports
 * the keyboard height to BrilabexMain.
 */
package com.brilabex.aura.feature.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.feature.connectivity.sdl.SmartDeviceLinkService;

import java.util.Timer;
import java.util.TimerTask;

class LowKeyboardFeatureBase extends LowKeyboardFeature implements SimpleTextWatcher.OnEditTextModifiedListener {
    private KbEditText mEditText = null;
    private KbEditText mEditNumber = null;
    /**
     * The edit that input goes to: mEditText or mEditNumber as chosen by setKeyboardLayout, or
     * null before any layout is set. It is written only under mEditLock.
     */
    private KbEditText mCurrentEdit = null;

    private View mSurface;
    private Timer mTimerKeybCheck;
    private final Object mEditLock = new Object();

    /**
     * Last value passed to showKeyboard. The height poll is only started while this is true.
     */
    private boolean m_bKeyboardVisible = false;
    /**
     * Last height passed to BrilabexMain, so the same height is not reported twice in a row.
     */
    private int m_nKeyboardHeight = 0;
    /**
     * Time of the first cancelTimer call that found the timer running, or 0 when no stop is
     * pending. cancelTimer stops the timer only once this stamp is more than 1000 ms old.
     */
    private long mKbHiddenTime = 0;
    private final Resources mResources;
    private final Handler mHandler;
    private final InputMethodManager mInputMethodManager;
    private final WindowManager mWindowManager;

    LowKeyboardFeatureBase(Context context, Handler handler) {
        super(context, handler);
        mHandler = handler;
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mResources = context.getResources();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Registers one watcher as the text, key and editor-action listener of the edit, then adds the
     * edit to the activity's content at 1x1 size. The edit stays disabled until showKeyboard
     * enables it.
     */
    private void addNewEdit(KbEditText edit) {
        SimpleTextWatcher tw = new SimpleTextWatcher(this);
        edit.addTextChangedListener(tw);
        edit.setOnKeyListener(tw);
        edit.setOnEditorActionListener(tw);
        edit.setTextWatcher(tw);
        edit.setFocusable(true);
        edit.setEnabled(false);
        BrilabexMain.getActivity().addContentView(edit, new ViewGroup.LayoutParams(1, 1));
    }

    /**
     * Starts the height poll when the keyboard is wanted and no hardware keyboard is exposed;
     * otherwise it counts toward stopping the poll. It does nothing until the window manager, the
     * surface and a current edit are all set.
     */
    private synchronized void runKeyboardVisibilityCheck() {
        if (mWindowManager == null || mSurface == null || mCurrentEdit == null) {
            return;
        }

        if (m_bKeyboardVisible && mResources.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            synchronized (this) {
                // The keyboard is wanted again, so a hide before this no longer counts.
                mKbHiddenTime = 0;
                // Only one timer runs at a time, so a repeated showKeyboard(true) only clears the
                // pending hide stamp.
                if (mTimerKeybCheck == null) {
                    // Timer runs the check on its own thread, first after 500 ms and then every
                    // 200 ms. The height is therefore reported from that thread, while the edit is
                    // only touched through mHandler.
                    mTimerKeybCheck = new Timer();
                    // Poll the visible frame to find out how much of the surface the soft keyboard covers
                    mTimerKeybCheck.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            mSurface.getWindowVisibleDisplayFrame(r);

                            // Height hidden below the visible frame. For example, a surface 1080
                            // high with the frame bottom at 700 gives 380, while 0 or less means
                            // nothing covers the surface.
                            int nHeight = mSurface.getHeight() - r.bottom;

                            if (nHeight > 0) {
                                setKeyboardHeight(nHeight);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (mEditLock) {
                                            mCurrentEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                                        }
                                    }
                                });
                            } else {
                                // A zero height counts toward stopping; the first such tick only
                                // records the time.
                                cancelTimer();
                            }
                        }
                    }, 500, 200);
                }
            }
        } else {
            cancelTimer();
        }
    }

    /**
     * Stops the poll in two steps: the first call records the time, and a later call more than
     * 1000 ms after it cancels the timer and reports height 0. For example, with uncovered ticks
     * every 200 ms from time t, the tick at t+1000 is not yet past the limit, so the one at t+1200
     * cancels.
     */
    private synchronized void cancelTimer() {
        if (mTimerKeybCheck == null) {
            return;
        }

        if (mKbHiddenTime == 0) {
            mKbHiddenTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - mKbHiddenTime > 1000) {
                mTimerKeybCheck.cancel();
                mTimerKeybCheck.purge();
                mTimerKeybCheck = null;
                mKbHiddenTime = 0;
                setKeyboardHeight(0);
            }
        }
    }

    private void setKeyboardHeight(int nHeight) {
        // Only changes reach BrilabexMain. A height of 0 reports KeybSetHidden before
        // KeybSetHeight(0).
        if (m_nKeyboardHeight != nHeight) {
            // The new height is stored even when BrilabexMain does not exist, so that change is
            // not reported later.
            if (BrilabexMain.exists()) {
                if (nHeight == 0) {
                    BrilabexMain.getInstance().KeybSetHidden();
                }
                BrilabexMain.getInstance().KeybSetHeight(nHeight);
            }
            m_nKeyboardHeight = nHeight;
        }
    }

    @Override
    public void showKeyboard(final boolean bVisible) {
        if (mInputMethodManager == null || mCurrentEdit == null) {
            return;
        }

        m_bKeyboardVisible = bVisible;
        if (bVisible) {
            SmartDeviceLinkService sdlService = BrilabexMain.getSdlService();
            if (sdlService != null) {
                // With an SDL service present, the keyboard is shown there, the edit stays
                // disabled and no height poll starts.
                sdlService.showKeyboard();
                return;
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mEditLock) {
                            // This runs later on the handler's thread, so mCurrentEdit is checked
                            // again under the lock.
                            if (mCurrentEdit == null) {
                                return;
                            }

                            mCurrentEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                            mCurrentEdit.setEnabled(true);
                            mCurrentEdit.requestFocus();
                            mInputMethodManager.showSoftInput(mCurrentEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        } else {
            // A hide normally only stamps the time here and again in runKeyboardVisibilityCheck
            // below. The timer is cancelled by a later zero-height tick or call more than 1000 ms
            // after that stamp.
            cancelTimer();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mEditLock) {
                        mInputMethodManager.hideSoftInputFromWindow(mCurrentEdit.getWindowToken(), 0);
                    }
                }
            });
        }

        // Runs for both values; for false it takes the stopping branch.
        runKeyboardVisibilityCheck();
    }

    @Override
    public void setEditText(@NonNull KbEditText edit) {
        synchronized (mEditLock) {
            mEditText = edit;
            mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            addNewEdit(mEditText);
        }
    }

    @Override
    public void setEditNumber(KbEditText edit) {
        synchronized (mEditLock) {
            mEditNumber = edit;
            addNewEdit(mEditNumber);
        }
    }

    @Override
    public void setEditString(boolean sendChars, String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mEditLock) {
                    if (mCurrentEdit == null) {
                        return;
                    }

                    // If the text is unchanged, the edit is left alone and the watcher sees no
                    // change.
                    if (!mCurrentEdit.getText().toString().equals(text)) {
                        mCurrentEdit.setSendChars(false);  //text set here is not forwarded as key events
                        mCurrentEdit.setText(text);
                        mCurrentEdit.setSendChars(true);
                        mCurrentEdit.setSelection(text.length());
                        // For empty text, the watcher's remembered text is also cleared to empty,
                        // whatever it held before.
                        if (TextUtils.isEmpty(text)) {
                            mCurrentEdit.onTextReset();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setKeyboardLayout(long keyboardLayout) {
        // A layout of -1 keeps the current edit.
        if (keyboardLayout != -1) {
            synchronized (mEditLock) {
                // Layouts below 999 and from 2000 up use the text edit; 999 to 1999 use the number
                // edit. For example, 1500 picks mEditNumber and 2500 picks mEditText.
                if (keyboardLayout < 999) {
                    mCurrentEdit = mEditText;
                } else if (keyboardLayout < 2000) {
                    mCurrentEdit = mEditNumber;
                } else {
                    mCurrentEdit = mEditText;
                }
            }
        }
    }

    @Override
    public void setSurface(View surface) {
        mSurface = surface;
    }

    @Override
    public void appendChar(int character) {
        synchronized (mEditLock) {
            if (mCurrentEdit != null) {
                // The code is narrowed to a char, so values above 0xFFFF keep only their low 16
                // bits. The append passes through the watcher, which sends the character on as a
                // key while send-chars is on.
                mCurrentEdit.append(Character.toString((char) character));
            }
        }
    }

    @Override
    public void removeLastChar() {
        synchronized (mEditLock) {
            if (mCurrentEdit != null) {
                String text = mCurrentEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    text = text.substring(0, text.length() - 1);
                    // Setting the shorter text lets the watcher send the matching DEL itself,
                    // because its length drops by one.
                    mCurrentEdit.setText(text);
                    mCurrentEdit.setSelection(text.length());
                    return;
                }
            }
        }
        // Reached when there is no edit or it is already empty, so the DEL still reaches
        // BrilabexMain.
        SimpleTextWatcher.sendKey(KeyEvent.KEYCODE_DEL, false);
    }

    @Override
    public void onEditTextModified(final String newText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mEditLock) {
                    if (mCurrentEdit != null) {
                        mCurrentEdit.setText(newText);
                    }
                }
            }
        });
    }
}
