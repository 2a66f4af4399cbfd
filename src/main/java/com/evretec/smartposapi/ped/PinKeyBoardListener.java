package com.evretec.smartposapi.ped;

import com.evretec.exception.PINPADException;

/**
 * Callbacks of PinKeyboardUtil: the result of a completed entry and the code of every key pressed
 * (42 for any digit).
 */
public interface PinKeyBoardListener {

    void onInputResult(PINPADException result, byte[] data);

    void onKeyCodeCallback(int keyCode);
}
