/*
 * Runs on its own thread to follow a PIN typed on the touch screen: every 50 ms it reads a status
 * buffer from Ped.getTouchScreenState and turns it into OperationPinListener calls. Byte 0 is a
 * status and byte 1 the number of digits entered. Changes in that count become onInput events,
 * while user cancel, confirm, timeout and unknown statuses end the loop after
 * PedTouchPin.setTouchPinModel(false). On confirm, the PIN data from byte 5 onward is passed back
 * in plain form or encrypted under keyIndex and pinAlgMode. cancel() may be called from another
 * thread; the volatile flag it sets is checked before each poll and before each callback.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.util.Log;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.device.Beeper;
import com.evretec.utils.StringUtil;

import java.util.List;

/**
 *  the software touch pin asyntask
 * 
 *
 */
public class TouchPinAsynTask extends Thread {
	private static final String TAG = TouchPinAsynTask.class.getSimpleName();

    private Context mContext = null;
    private int keyIndex = 1;
    private int pinAlgMode = 2;
    private String mPan = null;
    private boolean isEncrypt = false;
    private List<PedTouchPin.KeyCoord> mLstCoord = null;
    private OperationPinListener mListener = null;

    /**
     * Digit count from the last status-0 poll; the confirm handlers treat 0 as a bypass and report
     * onConfirm(null, true).
     */
    private int inputedLen = 0;

	/**
	 * Previous digit count, compared with each new count to tell an added digit from a deleted
	 * one.
	 */
	protected int lastPwdNum = 0;
	/**
	 * volatile so that the polling thread sees a cancel() made on another thread.
	 */
	private volatile boolean isInputCanceled = false;
	
	/**
	 * 
	 * @param context
	 * @param keyIndex
	 * @param pinAlgMode
	 * @param pan
	 * @param isEncrypt
	 * @param mLstCoord
	 * @param listener
	 */
	public TouchPinAsynTask(Context context, int keyIndex, int pinAlgMode, String pan, 
			boolean isEncrypt, List<PedTouchPin.KeyCoord> mLstCoord, OperationPinListener listener) {

		mContext = context;
		this.keyIndex = keyIndex;
		this.pinAlgMode = pinAlgMode;
		this.mPan = pan;
		this.isEncrypt = isEncrypt;
		this.mLstCoord = mLstCoord;
		this.mListener = listener;
	}

	/**
	 * cancel touch pin 
	 */
	public void cancel() {
		Log.d(TAG, "TouchPinAsynTask.cancel()");
		// Setting the flag first makes each later isCancelled check in run and in the confirm
		// handlers skip its callback.
		isInputCanceled = true;
		
		//leave the software touch pin model
		PedTouchPin.setTouchPinModel(mContext, false);
		
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	private boolean isCancelled() {
		return isInputCanceled;
	}
	
	@Override
	public void run() {

		// Polls every 50 ms until a terminal status, a cancel, an interrupt or an exception ends
		// the loop.
		while (true) {
			try {
				if (isCancelled()) {
					return;
				}

				byte[] touchPwdBuffer = Ped.getInstance().getTouchScreenState();
				Log.i(TAG, "getTouchScreenState length:" + (touchPwdBuffer == null ? 0 : touchPwdBuffer.length));

				// A null buffer or one shorter than 3 bytes is ignored, and polling continues.
				if(touchPwdBuffer != null && touchPwdBuffer.length >= 3) {
					byte status = touchPwdBuffer[0];
					byte nrs = touchPwdBuffer[1];
					if(status == 0) {
						/*input 0-12 numbers*/
						Log.i(TAG, "input pwd num="+nrs);
						
						// Only the change in count is reported, once per poll. For example, going
						// from 3 to 5 gives one beep and one onInput(5, 42), going from 5 to 4
						// gives onInput(4, 8), and an equal count reports nothing.
						int diffNum = nrs - lastPwdNum;
						if(diffNum > 0 ) {
							Beeper.getInstance().startBeep(mContext,3000,1,100,0);
							if(mListener != null && !isCancelled()) {
								mListener.onInput(nrs, 42);
							}
						} else if(diffNum < 0 && mListener != null && !isCancelled()) {
							mListener.onInput(nrs, 8);
						}
						
						lastPwdNum = nrs;
						inputedLen = nrs;
					} else if(status == 1) {
						Log.i(TAG,"user cancel");
						
						// With a null listener or after a cancel, this status does not return and
						// polling goes on; the same holds for statuses 2 and 3.
						if(mListener != null && !isCancelled()) {
							Beeper.getInstance().startBeep(mContext,3000,1,100,0);
							mListener.onInput(nrs, 24);
							PedTouchPin.setTouchPinModel(mContext, false);
							mListener.onCancel();
							return;
						}
					} else if(status == 2) {
						Log.d(TAG,"user confirm");
							
						if(mListener != null && !isCancelled()) {
							Beeper.getInstance().startBeep(mContext,3000,1,100,0);
							mListener.onInput(nrs, 13);
							
							// A PINPADException thrown here is caught below and reported as error
							// 255, after which touch mode is left.
							getTouchPwd(touchPwdBuffer);
							
							PedTouchPin.setTouchPinModel(mContext, false);
							return;
						}
					} else if(status == 3) {
						Log.e(TAG,"input timeout");
						if(mListener != null && !isCancelled()) {
							PedTouchPin.setTouchPinModel(mContext, false);
							mListener.onError(-2);
							return;
						}
					} else if(status == 4) {
						// Statuses 4 and 5 are only logged, and polling continues.
						Log.e(TAG,"输入密码达到最大个数");
					} else if(status == 5) {
						Log.e(TAG,"输入密码位数不足");
					} else {
						Log.e(TAG,"获取输入状态异常");
						// For any other status, error 254 is reported, touch mode is left and the
						// loop ends.
						Thread.sleep(15);
						
						if(mListener != null && !isCancelled()) {
							mListener.onError(254);
							PedTouchPin.setTouchPinModel(mContext, false);
							return;
						}
					}
				}
			} catch (Exception e) {
				// With a null listener or after a cancel, neither exceptions nor terminal statuses
				// end the loop. In that case only the cancel flag or an interrupt during the sleep
				// below stops the thread.
				e.printStackTrace();
				if(mListener != null && !isCancelled()) {
					mListener.onError(255);
					PedTouchPin.setTouchPinModel(mContext, false);
					return;
				}
			}
			
			if(isCancelled()) {
				return;
			}
			
			//wait the pin input
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt during the wait ends the thread without any callback and without
				// leaving touch mode.
				return;
			}
		}
	}

	
	/**
	 * get input pin result
	 * 
	 * @param pwd
	 * @throws PINPADException
	 */
	private void getTouchPwd(byte[] pwd) throws PINPADException {
		Log.d(TAG,"getTouchPwd length: " + pwd.length);
		// Bytes before index 5 are the status header; for example, a 9-byte buffer yields 4 bytes
		// of PIN data.
		if(pwd.length < 5 && mListener != null && !isCancelled()) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
		}
		byte[] pwdRes = new byte[pwd.length-5];
		System.arraycopy(pwd, 5, pwdRes, 0, pwdRes.length);
		
		Log.i(TAG,"pwd res length: "+pwdRes.length);
		if(!isEncrypt) {
			getTouchPlaintextPwd(StringUtil.byteToStr(pwdRes));
		} else {
			getTouchEncryptPwd(StringUtil.byteToStr(pwdRes));
		}
	}

	private void getTouchPlaintextPwd(String pwd) throws PINPADException {
		try {
			// inputedLen comes from the last status-0 poll, not from the count in the confirm
			// buffer.
			if(inputedLen == 0) {
				if(mListener != null) {
					if(isCancelled()) {
						return;
					}
					
					mListener.onConfirm(null, true);
				}
			} else {
				if(!pwd.isEmpty()) {
					if(mListener != null) {
						if(isCancelled()) {
							return;
						}
						// The PIN data string is decoded as hex into bytes, and any failure there
						// is reported as error 255.
						mListener.onConfirm(StringUtil.hexStr2Bytes(pwd), false);
					}
				} else {
					if(mListener != null) {
						if(isCancelled()) {
							return;
						}
						mListener.onError(255);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mListener != null) {
				if(isCancelled()) {
					return;
				}
				mListener.onError(255);
			}
		}
	}
	
	/**
	 * get encrypt pin
	 * @param pwd
	 * @throws PINPADException
	 */
	private void getTouchEncryptPwd(String pwd) throws PINPADException {
		Log.d(TAG,"getTouchEncryptPwd");
		try {
			if (inputedLen == 0) {// bypass
				if (mListener != null) {
					if(isCancelled()) {
						return;
					}
					mListener.onConfirm(null, true);
				}
			} else {
				String encrytpPwd = "";
				// Mode 2 builds the clear PIN block here. It takes the PIN length as two lowercase
				// hex digits, then the PIN, then F padding to 16 hex digits, so "1234" gives
				// "041234FFFFFFFFFF". This is XORed byte by byte with the PAN block, and the
				// 8-byte result is encrypted with a null PAN.
				if(pinAlgMode == 2) {
					Log.d(TAG,"pan received");
					String pin = String.format("%02x", pwd.length()) + pwd.toString();
					int fill = 16 - pin.length();
					for(int i=0; i<fill; i++) {
						pin += "F";
					}
					Log.d(TAG,"pin formatted");
					
					//take the PAN digits before the last one, left padded to 13 with zeros, prefixed with four zeros
					int panLen = 13;
					if(mPan.length() < panLen) {
						int curlen = mPan.length();
						for(int i=curlen; i<panLen; i++) {
							mPan = "0"+mPan;
						}
					}
					// For the PAN "1234567890123456", indexStart is 3 and indexEnd is 15, so
					// panTmp is "456789012345" and pan becomes "0000456789012345". Padding
					// rewrites mPan itself, so later calls see the padded value.
					int indexEnd = mPan.length()-1;
					int indexStart = mPan.length() - panLen;
					String panTmp = mPan.substring(indexStart, indexEnd);
					
					String pan = "0000" + panTmp;
					Log.d(TAG,"pan formatted");
					
					byte[] panBytes = StringUtil.hexStr2Bytes(pan);
					byte[] pinBytes = StringUtil.hexStr2Bytes(pin);
					byte[] pinblock = new byte[8];
					for(int i=0; i<8; i++) {
						pinblock[i] = (byte) (panBytes[i] ^ pinBytes[i]);
					}
					
					Log.i(TAG,"pinblock built");
					encrytpPwd = Ped.getInstance().encryptPIN(keyIndex, 0, pinAlgMode, null, StringUtil.bytesToHexString(pinblock));
				} else { 
					// Other modes pass the PAN as bytes built from its hex text, together with the
					// plain PIN text, and leave building the block to encryptPIN.
					byte[] panBuffer = StringUtil.hexString2Bytes(StringUtil.str2HexStr(mPan).replace(" ", ""));
					Log.i(TAG,"pan buffer built");
					encrytpPwd = Ped.getInstance().encryptPIN(keyIndex, 0, pinAlgMode, panBuffer, pwd.toString());
				}
				
				if (mListener != null) {
					if (encrytpPwd != null) {
						if(isCancelled()) {
							return;
						}
						mListener.onConfirm(StringUtil.hexStr2Bytes(encrytpPwd), false);
					} else {
						if(isCancelled()) {
							return;
						}
						//发生异常情况
						mListener.onError(255);
					}
				}
			}
		} catch (SDKException e) {
			// Only SDKException is caught here; runtime errors, such as a null mPan in mode 2,
			// propagate through getTouchPwd to run, which reports error 255.
			e.printStackTrace();
			if (mListener != null) {
				if(isCancelled()) {
					return;
				}
				mListener.onError(255);
			}
		}
	}
}
