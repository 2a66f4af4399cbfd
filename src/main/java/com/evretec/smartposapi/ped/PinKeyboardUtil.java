/*
 * Puts a number keyboard with shuffled digit keys on a KeyboardView and collects the pressed
 * characters into a PIN buffer. The constructor shuffles the layout and attaches the inner key
 * listener. setPinEncryptParams and setInputLen change how later key presses and the confirm key
 * behave. On confirm, a PIN whose length is in the allowed list goes to the PinKeyBoardListener,
 * either as plain bytes or, once a key index is set, as the bytes of the hex string Ped.encryptPIN
 * returns. Every key press is also reported through onKeyCodeCallback.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PinKeyboardUtil {
	private StringBuffer password = new StringBuffer();
	private byte[] PAN = null;
	/**
	 * mKeyIdx stays -1 until setPinEncryptParams is called; while it is -1, confirm returns the
	 * plain PIN instead of encrypting it.
	 */
	private int mKeyIdx = -1, pinAlgMode = -1;
	/**
	 * Allowed PIN lengths: the largest entry caps how many characters can be typed, and confirm
	 * accepts only an exact match. The 0 entry lets an empty PIN be confirmed.
	 */
	private int[] pinLen = { 0, 4, 6, 8, 10, 12 };

	private final String TAG = PinKeyboardUtil.class.getSimpleName();

	private KeyboardView mKeyboardView;
	private Keyboard keyboard_number;

	private PinKeyBoardListener keyBoardListener;

	/**
	 * PinKeyboardUtil contruct method
	 * @param context
	 * @param inputPassWord
	 * @param xmlId
	 * @param listener
	 */
	public PinKeyboardUtil(Context context, KeyboardView inputPassWord, int xmlId, PinKeyBoardListener listener) {
		mKeyboardView = inputPassWord;
		keyBoardListener = listener;
		keyboard_number = new Keyboard(context, xmlId);
		// Shuffling before setKeyboard means the view's first drawing already shows the random
		// layout.
		randomNumKey();
		mKeyboardView.setKeyboard(keyboard_number);
		mKeyboardView.setEnabled(true);
		mKeyboardView.setPreviewEnabled(false);
		// Field initializers run before the constructor body, so the listener field is already
		// non-null when it is attached here.
		mKeyboardView.setOnKeyboardActionListener(this.listener);
	}

	/**
	 * set pin encrypt parameters
	 * @param PAN
	 * @param mKeyIdx
	 * @param pinAlgMode
	 */
	public void setPinEncryptParams(byte[] PAN, int mKeyIdx, int pinAlgMode) {
		this.PAN = PAN;
		this.mKeyIdx = mKeyIdx;
		this.pinAlgMode = pinAlgMode;
	}
	
	/**
	 * set input length
	 * @param pinLen
	 */
	public void setInputLen(int[] pinLen) {
		// The array is kept by reference and sorted in place by onKey on each key press, so the
		// caller's array is reordered too.
		this.pinLen = pinLen;
	}

	/**
	 * show keyboard
	 */
	public void showKeyboard() {
		int visibility = mKeyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			mKeyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hide keyboard
	 */
	public void hideKeyboard() {
		if (mKeyboardView.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the view's layout space, and showKeyboard can restore from either
			// INVISIBLE or GONE.
			mKeyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * get keyboard visible status
	 * @return
	 */
	public boolean isShowKeyboard() {
		return (mKeyboardView.getVisibility() == View.VISIBLE);
	}

	/**
	 * random number key
	 */
	private void randomNumKey() {
		List<Key> keyList = keyboard_number.getKeys();
		// copy the keys and drop the ones that are not shuffled
		List<Key> newkeyList = new ArrayList<Key>();
		newkeyList.addAll(keyList);
		// The indices shift as keys are removed: after remove(3), each remove(10) takes the key
		// that slid into slot 10, so original keys 3, 11, 12 and 13 are dropped. With exactly 14
		// keys, the ten keys at original slots 0-2 and 4-10 are shuffled.
		newkeyList.remove(3);
		newkeyList.remove(10);
		newkeyList.remove(10);
		newkeyList.remove(10);

		SecureRandom random = new SecureRandom();
		int count = newkeyList.size();
		// Codes, labels and icons are swapped between Key objects, not the objects themselves, so every
		// key keeps its position and size and only its label and code move. A draw with t1 == t2
		// leaves the keys unchanged.
		for (int i = 0; i < count; i++) {
			int t1 = random.nextInt(count);
			int t2 = random.nextInt(count);
			int tempKey = newkeyList.get(t1).codes[0];
			Drawable tempkeyIcons = newkeyList.get(t1).icon;
			CharSequence tempLabel = newkeyList.get(t1).label;

			newkeyList.get(t1).codes[0] = newkeyList.get(t2).codes[0];
			newkeyList.get(t1).icon = newkeyList.get(t2).icon;
			newkeyList.get(t1).label = newkeyList.get(t2).label;

			newkeyList.get(t2).codes[0] = tempKey;
			newkeyList.get(t2).icon = tempkeyIcons;
			newkeyList.get(t2).label = tempLabel;
		}
		// These sets map copy slots back to original positions: copy slots 0-2 go to slots 0-2,
		// and copy slot 3 onward goes to slot 4 onward, up to copy slot 9 at slot 10.
		keyList.set(0, newkeyList.get(0));
		keyList.set(1, newkeyList.get(1));
		keyList.set(2, newkeyList.get(2));
		keyList.set(4, newkeyList.get(3));
		keyList.set(5, newkeyList.get(4));
		keyList.set(6, newkeyList.get(5));
		keyList.set(7, newkeyList.get(6));
		keyList.set(8, newkeyList.get(7));
		keyList.set(9, newkeyList.get(8));
		keyList.set(10, newkeyList.get(9));
	}

	/**
	 * Returns true when the lowercased string occurs as a run inside the alphabet, so "a" and "bc"
	 * match but "cb" does not.
	 */
	private boolean isWord(String str) {
		String wordStr = "abcdefghijklmnopqrstuvwxyz";
		if (wordStr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}

	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
			}
		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			boolean isNumber = false;
			boolean isOk = false;
			// Sorting on every press keeps the largest allowed length last, even when setInputLen
			// supplied an unsorted array.
			Arrays.sort(pinLen);
			int pinMaxLen = pinLen[pinLen.length - 1];
			switch (primaryCode) {
			// Code 8 removes the last character and does nothing on an empty buffer. Codes 24 and
			// 254 both discard the whole buffer.
			case 8:
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
				}
				break;
			case 24:
				password = new StringBuffer();

				break;
			// Confirm is accepted only when the length equals an allowed entry. With the default
			// list, 5 characters leaves isOk false and nothing reaches onInputResult, while 0
			// characters is accepted and reported as OK with null data.
			case 13:// 完成
				int pwdLen = password.length();
				for (int i = 0; i < pinLen.length; i++) {
					if (pwdLen == pinLen[i]) {
						isOk = true;
					}
				}
				Log.d(TAG, "isOk =" + isOk);
				
				if (isOk) {
					// In plain mode, the PIN text is sent as bytes from String.getBytes, using the
					// platform default charset.
					if (mKeyIdx == -1) {
						if (keyBoardListener != null) {
							if(!TextUtils.isEmpty(password.toString())) {
								keyBoardListener.onInputResult(
										new PINPADException(PINPADException.PINPAD_CODE_OK),
										password.toString().getBytes());
							} else {
								keyBoardListener.onInputResult(
										new PINPADException(PINPADException.PINPAD_CODE_OK), null);
							}
						}
					} else {
						try {
							if(!TextUtils.isEmpty(password.toString())) {
								// Ped returns the encrypted block as a hex string, which is
								// converted to bytes for the listener; a null result is reported
								// as PINPAD_CODE_ERR_OTHER.
								String pin = Ped.getInstance().encryptPIN(mKeyIdx,
										0, pinAlgMode, PAN,
										password.toString());
								if (keyBoardListener != null) {
									if (pin != null) {
										keyBoardListener.onInputResult(
												new PINPADException(PINPADException.PINPAD_CODE_OK),
												StringUtil.hexStr2Bytes(pin));
									} else {
										keyBoardListener.onInputResult(
												new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER),
												null);
									}
								}
							} else if (keyBoardListener != null) {
								keyBoardListener.onInputResult(
										new PINPADException(PINPADException.PINPAD_CODE_OK),
										null);
							}
						} catch (SDKException e) {
							// SDK failures map to ERR_OTHER, while a PINPADException from
							// encryptPIN is passed to the listener unchanged.
							e.printStackTrace();
							if(keyBoardListener != null) {
								keyBoardListener.onInputResult(
										new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER),
										null);
							}
						} catch (PINPADException e) {
							e.printStackTrace();
							if (keyBoardListener != null) {
								keyBoardListener.onInputResult(e, null);
							}
						}
					}
				}
				break;
			case 254:// empty
				password = new StringBuffer();
				break;
			case Keyboard.KEYCODE_CANCEL:// onRelease hides the keyboard
				break;
			default:
				// Any code not handled above counts as a typed character and is appended as one
				// char. Presses beyond the largest allowed length are ignored but still reported.
				isNumber = true;
				if (password.length() < pinMaxLen) {
					password.append(Character.toString((char) primaryCode));
				}
				break;
			}
			if (keyBoardListener != null) {
				if (isNumber) {
					// Character keys are reported as the fixed code 42, so the listener never
					// receives the typed character's code. Other keys, including a rejected
					// confirm, report their own code.
					keyBoardListener.onKeyCodeCallback(42);
				} else {
					keyBoardListener.onKeyCodeCallback(primaryCode);
				}
			}
		}
	};
}
