package com.zalmelor.gujaratiareacalculator.utils.normal_calculator

import android.app.Activity
import android.inputmethodservice.KeyboardView
import android.view.KeyEvent

/**
 * Turns each key of the on-screen keyboard into a key-down event for the activity, which passes
 * it to its focused view. Only the down event is sent: the activity's key listener reads every
 * event it gets, so a matching up event would type the key twice.
 */
class BasicOnKeyboardActionListener(private val activity: Activity) : KeyboardView.OnKeyboardActionListener {

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val eventTime = System.currentTimeMillis()
        // Down time and event time are the same, with repeat 0 and no meta state.
        // FLAG_KEEP_TOUCH_MODE stops the key from taking the screen out of touch mode.
        val event = KeyEvent(
            eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
            KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
        )
        activity.dispatchKeyEvent(event)
    }

    /**
     * Only onKey produces input. Presses, text from onText and swipes are ignored.
     */
    override fun onPress(primaryCode: Int) {}
    override fun onRelease(primaryCode: Int) {}
    override fun onText(text: CharSequence?) {}
    override fun swipeLeft() {}
    override fun swipeRight() {}
    override fun swipeDown() {}
    override fun swipeUp() {}
}
