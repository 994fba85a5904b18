/*
 * Tests that the keyboard feature sends the engine's keyboard calls (layout, show, append, remove,
 * set string) to one of two edit fields. They also check that every change in an edit reaches the
 * engine as a KeyMessage down/up pair. Engine calls are read from the running log in
 * AndroidHost.engineCalls(); newKeys keeps a cursor so each assertion sees only the calls made
 * since the previous one. Setup must hand both edits to the feature before any layout or show
 * call.
 */
package com.brilabex.aura.feature.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's keyboard calls and the user's typing reach the engine as KeyMessage calls. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardFeatureTest {

	private ActivityController<Activity> activity;
	private LowKeyboardFeature keyboard;
	private KbEditText text;
	private KbEditText number;
	/**
	 * Number of KeyMessage lines newKeys has already returned; it is an offset into a log this
	 * test never clears.
	 */
	private int seen;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup();
		BrilabexMain.loadNativeLib(activity.get(), "Aura");
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		BrilabexMain.setActivity(activity.get());
		// As the activity core hands over its two edits.
		keyboard = BrilabexMain.getFeature().getKeyboardFeature();
		text = new KbEditText(activity.get());
		number = new KbEditText(activity.get());
		keyboard.setEditText(text);
		keyboard.setEditNumber(number);
	}

	@After
	public void tearDown() {
		BrilabexMain.clean();
		activity.destroy();
	}

	@Test
	public void typedTextAndEngineEditsReachTheEngineAsKeys() {
		// Layout 0 picks the text edit: showing the keyboard enables it and disables the number
		// edit.
		keyboard.setKeyboardLayout(0);
		keyboard.showKeyboard(true);
		// showKeyboard posts its work to the main looper, so the looper is drained before the
		// enabled states are read.
		idle();
		assertTrue(text.isEnabled());
		assertFalse(number.isEnabled());

		// Text typed into the edit sends 'h' and 'i'. appendChar('!') also sends its key, and
		// removeLastChar takes the '!' off again with a DEL. The Done action sends ENTER, so the
		// edit ends as "hi".
		text.getText().append("hi");
		keyboard.appendChar('!');
		keyboard.removeLastChar();
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("hi", text.getText().toString());
		assertEquals(keys("h", "i", "!", KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER), newKeys());

		// Text set by the engine is not sent back, but later edits count from it.
		keyboard.setEditString(true, "Main");
		// setEditString is posted as well; the set text itself sends no keys, only the DEL after
		// it does.
		idle();
		assertEquals("Main", text.getText().toString());
		keyboard.removeLastChar();
		assertEquals("Mai", text.getText().toString());
		assertEquals(keys(KeyEvent.KEYCODE_DEL), newKeys());

		// 1500 picks the number edit, so the '5' lands there and "Mai" in the text edit stays as
		// it was.
		keyboard.setKeyboardLayout(1500);
		keyboard.appendChar('5');
		assertEquals("5", number.getText().toString());
		assertEquals("Mai", text.getText().toString());
		assertEquals(keys("5"), newKeys());
	}

	@Test
	public void layoutChoiceAndKeyMapping() {
		keyboard.setKeyboardLayout(999);
		keyboard.setKeyboardLayout(-1);
		// After 999 and then -1, the next character lands in the number edit; after 2000, in the
		// text edit.
		keyboard.appendChar('1');
		keyboard.setKeyboardLayout(2000);
		keyboard.appendChar('a');
		assertEquals("1", number.getText().toString());
		assertEquals("a", text.getText().toString());
		keyboard.showKeyboard(true);
		idle();
		// Drops the keys sent so far so the checks below count from zero.
		newKeys();

		// A character landing in front of the text is sent and moved to the end.
		text.getText().insert(0, "x");
		idle();
		// The inserted 'x' was sent as a key, and the edit then reads "ax".
		assertEquals("ax", text.getText().toString());
		// Shrinking sends one DEL per removed character; a same-length change sends nothing.
		text.setText("");
		text.setText("q");
		text.setText("r");
		assertEquals(keys("x", KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, "q"), newKeys());

		// Hardware keys go to the event service.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// Key code 29 is KEYCODE_A; action 0 is down and 1 is up, and the unicode flag is false
		// for hardware keys.
		assertEquals(Arrays.asList("KeyMessage(29, 0, false)", "KeyMessage(29, 1, false)"), newKeys());

		// With the edit already empty, the DEL still reaches the engine.
		keyboard.setEditString(true, "");
		idle();
		keyboard.removeLastChar();
		assertEquals(keys(KeyEvent.KEYCODE_DEL), newKeys());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The KeyMessage lines reported since the last call. */
	private List<String> newKeys() {
		List<String> keys = new ArrayList<>();
		for (String call : AndroidHost.engineCalls()) {
			if (call.startsWith("KeyMessage(")) keys.add(call);
		}
		// Copied, because subList is a view of a list that is thrown away; moving the cursor to
		// the full size makes the next call return only newer lines.
		List<String> fresh = new ArrayList<>(keys.subList(seen, keys.size()));
		seen = keys.size();
		return fresh;
	}

	/** Down and up for each key: a String is a typed character, an Integer a key code. */
	private static List<String> keys(Object... typed) {
		List<String> lines = new ArrayList<>();
		for (Object key : typed) {
			boolean unicode = key instanceof String;
			// A String sends its first character's code with the unicode flag true ("h" gives
			// 104). An Integer sends the key code itself with the flag false.
			int code = unicode ? ((String) key).charAt(0) : (Integer) key;
			lines.add("KeyMessage(" + code + ", 0, " + unicode + ")");
			lines.add("KeyMessage(" + code + ", 1, " + unicode + ")");
		}
		return lines;
	}
}
