package com.zalmelor.gujaratiareacalculator.utils.normal_calculator

import android.app.Activity
import android.inputmethodservice.KeyboardView

class BasicOnKeyboardActionListener(private val activity: Activity) : KeyboardView.OnKeyboardActionListener {
    override fun onPress(primaryCode: Int) {}
    override fun onRelease(primaryCode: Int) {}
    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {}
    override fun onText(text: CharSequence?) {}
    override fun swipeLeft() {}
    override fun swipeRight() {}
    override fun swipeDown() {}
    override fun swipeUp() {}
}
