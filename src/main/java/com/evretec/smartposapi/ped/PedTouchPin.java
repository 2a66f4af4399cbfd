/*
 * Drives a touch-screen PIN pad. setPinPadLayout sends the device a coordinate string for thirteen
 * keys and turns its reply into a key map. startPinInput checks its arguments, puts the device
 * into touch PIN mode and starts a TouchPinAsynTask over the shared keyCoords list. Permitted PIN
 * lengths are stored in SharedPreferences as a min and max pair; when startPinInput gets a
 * different range, it stores it and reapplies the last layout so the device takeover uses the new
 * lengths. getInstance sets up the static context and preferences and must run before the other
 * methods.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PedTouchPin
{
    private static final String TAG = PedTouchPin.class.getSimpleName();

    /** static instance of PedTouchPin */
    private static PedTouchPin self = null;

    /** Touch panel shared preference data */
    private static SharedPreferences mPreferences = null;

    /** Save the device status bar state */
    private static boolean mStatusBarState = false;

    /** Screen wakelock */
    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * Captured only on the first getInstance call, and later contexts are ignored. The static
     * helpers use it, so they fail until getInstance has run.
     */
    private static Context mContext;

    /**
     * At most one input task is kept; startPinInput interrupts the previous one before replacing
     * it.
     */
    private TouchPinAsynTask mTask = null;

    /**
     * Type tags that start each key entry sent to the device; parseRandomKeyBoard only records
     * reply entries tagged N.
     */
    public static final String TAG_NUM = "N";

    public static final String TAG_DEL = "B";

    public static final String TAG_CONF = "E";

    public static final String TAG_CANCEL = "C";

    public static final String TAG_DEF = "Z";

    public static final String SEPARATOR_VERTICAL_LINE = "|";

    /**
     * Regex-escaped form for String.split, since a bare | is regex alternation and would split
     * between every character.
     */
    public static final String SEPARATOR_VERTICAL_LINE_DE = "\\|";

    public static final String SEPARATOR_HORIZONTAL_LINE = "-";

    /**
     * Ten digit keys plus the B, E and C keys built in getAllBtnCoordStr; also the size of the key
     * map.
     */
    private final int keyNum = 13;

    /**
     * Rebuilt by getAllBtnCoordStr in send order and passed by reference to the input task, which
     * sees the key values parseRandomKeyBoard sets on it.
     */
    private List<KeyCoord> keyCoords = new ArrayList<KeyCoord>();

    /** default permitted PIN lengths */
    public byte[] mPinLen = { 0, 1, 2, 3, 4, 5, 6 };

    /**
     * Last layout given to setPinPadLayout. startPinInput replays it when the length range
     * changes, and a null value there fails with a parameter error.
     */
    private byte[] mCoordBck = null;

    /** Input pin timeout in ms */
    private int timeout_ms = 60000;

    /**
     * constructor
     */
    public PedTouchPin()
    {

    }

    /**
     * get the static instance of this class
     * 
     * @param context
     * @return
     */
    public static PedTouchPin getInstance(Context context)
    {
        if (null == self)
        {
            self = new PedTouchPin();
            mContext = context;

            if (null == mPreferences)
            {
                mPreferences = context.getSharedPreferences("PinPadConfig", Context.MODE_PRIVATE);
            }
        }

        return self;
    }

    /**
     * start PIN input
     * 
     * @param byKeyIndex
     *            encryption index
     * @param pan
     *            (Primary Account Number)
     * @param permitedLens
     *            Available PIN lengths
     * @param pinpadListener
     *            input password listener
     * @throws PINPADException
     */
    public void startPinInput(int byKeyIndex, final String pan, byte[] permitedLens, final OperationPinListener pinpadListener) throws PINPADException
    {
        Log.d(TAG, "startPinInput=" + byKeyIndex);

        // Key index must be 1..100. The checks run in order, so only the first failing argument's
        // code is reported.
        if ((byKeyIndex < 1) || (byKeyIndex > 100))
        {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        else if (pan == null)
        {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }
        else if (permitedLens == null)
        {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }

        if (null == permitedLens)
        {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        if (timeout_ms < 0)
        {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Touch mode is turned on before the length update so that both failure paths below can
        // turn it off again.
        setTouchPinModel(mContext, true);

        // Sorts the caller's array in place. It must hold at least one value, since its first and
        // last elements are read as min and max.
        Arrays.sort(permitedLens);
        // A stored range replaces the default 0..6. With nothing stored, the default is compared,
        // so a first call with {4, 6} differs on the minimum and stores 4..6.
        if (null != getPinLength())
        {
            mPinLen = getPinLength();
        }
        Log.i(TAG, "old pin max= " + mPinLen[mPinLen.length - 1]);
        Log.i(TAG, "new pin max= " + permitedLens[permitedLens.length - 1]);

        Arrays.sort(mPinLen);
        // The smallest and largest lengths are compared. When either differs, just the range
        // min..max is stored, so {4, 6} is saved and later read back as {4, 5, 6}.
        if (mPinLen[mPinLen.length - 1] != permitedLens[permitedLens.length - 1] || mPinLen[0] != permitedLens[0])
        {
            setPinLength(permitedLens[permitedLens.length - 1], permitedLens[0]);
            Log.e(TAG, "set new pin length limite");
            try
            {
                // The screen is released and retaken by setPinPadLayout because the lengths reach
                // the device only in its takeover call.
                Ped.getInstance().releaseTouchScreen();
                setPinPadLayout(mCoordBck);
            }
            catch (SDKException e)
            {
                // Touch mode is undone before throwing so the keys and status bar are not left
                // taken over.
                setTouchPinModel(mContext, false);
                e.printStackTrace();
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
            catch (PINPADException e)
            {
                setTouchPinModel(mContext, false);
                throw e;
            }
        }

        // A running task is interrupted here, while cancelPinInput calls cancel instead.
        if (null != mTask)
        {
            mTask.interrupt();
        }

        mTask = null;
        // The task gets the same keyCoords list, holding the key values from the last
        // setPinPadLayout.
        mTask = new TouchPinAsynTask(mContext, byKeyIndex, 2, pan, true, keyCoords, pinpadListener);
        mTask.start();
    }

    /**
     * Cancel the input PIN operation
     */
    public void cancelPinInput()
    {
        Log.d(TAG, "cancelPinInput()");
        if (null != mTask)
        {
            // Cancels and drops the task; touch mode is not switched off here.
            mTask.cancel();
            mTask.isInterrupted();
        }

        mTask = null;
    }

    /**
     * set the touch panel layout.
     * 
     * @param coordBck
     * @return
     * @throws PINPADException
     */
    public byte[] setPinPadLayout(byte[] coordBck) throws PINPADException
    {
        Log.d(TAG, "setPinPadLayout=" + coordBck);
        if (null == coordBck)
        {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Saved before anything is parsed, so startPinInput can replay it even if the steps below
        // throw.
        mCoordBck = coordBck;
        String coordString = null;
        String pinLen_Str = "";
        byte errorRet[] = null;

        // Runs outside the try, so a coordinate array that is too short or has an odd length
        // surfaces as an out-of-bounds exception rather than a PINPADException.
        coordString = getAllBtnCoordStr(obtainButtonIndexs(coordBck));
        Log.i(TAG, "button coord str " + coordString);
        if (StringUtil.isEmpty(coordString))
        {
            throw new NullPointerException();
        }

        try
        {
            if (null != getPinLength())
            {
                mPinLen = getPinLength();
            }

            // Joins the lengths with |, so {4, 5, 6} gives "4|5|6" once the trailing separator is
            // trimmed below.
            for (int i = 0; i < mPinLen.length; i++)
            {
                pinLen_Str += mPinLen[i] + "|";
            }

            if (!StringUtil.isEmpty(pinLen_Str))
            {
                pinLen_Str = pinLen_Str.substring(0, pinLen_Str.length() - 1);
            }

            Log.i(TAG, "pinLength=" + pinLen_Str);
            // The timeout goes in whole seconds, so 60000 ms becomes 60.
            Log.d(TAG, "takeoverTouchScreen=" + Ped.getInstance().takeoverTouchScreen(pinLen_Str.getBytes(), (timeout_ms / 1000), (byte)0x00));
            Log.i(TAG, "touchScreenPinpad=" + coordString);
            // Sends the thirteen key entries. The reply lists keys with their assigned values and
            // becomes the key map returned to the caller.
            byte[] temp = Ped.getInstance().touchScreenPinpad((byte)0x01, keyNum, coordString.getBytes());

            Log.d(TAG, "paser random=" + new String(temp));
            errorRet = parseRandomKeyBoard(new String(temp));
        }
        catch (Exception e)
        {
            // Any failure in the device calls or in parsing, including a short reply, is reported
            // as PINPAD_CODE_ERR_OTHER.
            e.printStackTrace();
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }

        if (null != errorRet)
        {
            return errorRet;
        }

        return null;
    }

    /**
     * Reads the bytes as big-endian 16-bit values, so 0x01, 0x2C gives 300. The loop advances i
     * twice per pass, so after the inner increment i/2 is the pair index. An odd length reads past
     * the end and throws.
     */
    private int[] obtainButtonIndexs(byte[] coordBck)
    {
        int index = coordBck.length / 2;
        int indexs[] = new int[index];
        int n, m;

        for (int i = 0; i < coordBck.length; i++)
        {
            n = (coordBck[i++] & 0xFF) << 8;
            m = (coordBck[i] & 0xFF);

            if ((i / 2) < indexs.length)
            {
                indexs[(i / 2)] = (n | m);
                Log.i(TAG, "obtain indexs[" + (i / 2) + "]=" + indexs[i / 2]);
            }
        }

        return indexs;
    }

    /**
     * Builds one entry per key in a fixed order: ten N entries, then B, E and C, each followed by
     * a dash. The digits take rectangles 0-2, 4-6, 8-10 and 12, and the others take 7, 14 and 3.
     * Positions 11 and 13 are skipped, and the input needs at least 15 rectangles (60 values).
     * keyCoords is cleared first so it mirrors the string.
     */
    private String getAllBtnCoordStr(int coordArray[])
    {
        StringBuffer touchBtnCoords = new StringBuffer();
        String temp = null;
        keyCoords.clear();

        temp = getBtnCoordString(TAG_NUM, coordArray, 0);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 1);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 2);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 4);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 5);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 6);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 8);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 9);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 10);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_NUM, coordArray, 12);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_DEL, coordArray, 7);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_CONF, coordArray, 14);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");
        temp = getBtnCoordString(TAG_CANCEL, coordArray, 3);
        addKeyCoordToList(temp);
        touchBtnCoords.append(temp + "-");

        return touchBtnCoords.toString();
    }

    private void addKeyCoordToList(String coord)
    {
        KeyCoord keyCoord = new KeyCoord(coord);
        keyCoords.add(keyCoord);
    }

    /**
     * Entry format is type|Z|startX|startY|endX|endY, for example N|Z|0|0|100|80.
     */
    private String getBtnCoordString(String btnType, int coordArray[], int pos)
    {
        Log.i(TAG, "getBtnCoordString: " + getBtnCoordinate(coordArray, pos));
        return (btnType + SEPARATOR_VERTICAL_LINE + TAG_DEF + SEPARATOR_VERTICAL_LINE + getBtnCoordinate(coordArray, pos));
    }

    /**
     * Each button occupies four consecutive values, so position 3 reads values 12 to 15.
     */
    private String getBtnCoordinate(int coordArray[], int pos)
    {
        pos = pos * 4;
        return (coordArray[pos] + SEPARATOR_VERTICAL_LINE + coordArray[pos + 1] + SEPARATOR_VERTICAL_LINE + coordArray[pos + 2] + SEPARATOR_VERTICAL_LINE + coordArray[pos + 3]);
    }

    /**
     * Parse the coordinates returned by the touch pinpad and record the key values
     * 
     * @param rsp
     * @return
     */
    private byte[] parseRandomKeyBoard(String rsp)
    {
        Log.d(TAG, "parseRandomKeyBoard=" + rsp);
        byte randomkey[] = new byte[keyNum];
        List<Integer> temporary = new ArrayList<Integer>();
        // Reply entries are split on a dash and then on |. Field 0 is the type, field 1 the value
        // and fields 2-5 the rectangle.
        String[] coordAll = rsp.split(SEPARATOR_HORIZONTAL_LINE);

        Log.i(TAG, "coord nums:" + coordAll.length);
        for (int i = 0; i < coordAll.length; i++)
        {
            String[] coordArray = coordAll[i].split(SEPARATOR_VERTICAL_LINE_DE);
            Log.i(TAG, "coordArray=" + coordAll[i]);
            // A reply entry is matched to a key by comparing its rectangle strings exactly, so the
            // formatting must match what was sent. Only N entries are recorded, in reply order.
            for (int j = 0; j < keyCoords.size(); ++j)
            {
                KeyCoord keyCoord = keyCoords.get(j);
                if (keyCoord.getStartX().equals(coordArray[2]) && keyCoord.getStartY().equals(coordArray[3]) && keyCoord.getEndX().equals(coordArray[4])
                        && keyCoord.getEndY().equals(coordArray[5]))
                {
                    if ("N".equals(coordArray[0]))
                    {
                        temporary.add(Integer.parseInt(coordArray[1]));
                        keyCoords.get(j).setKeyValue((byte)Integer.parseInt(coordArray[1]));
                        Log.d(TAG, "coord=" + coordArray[1]);
                        break;
                    }
                }
            }
        }

        // insert placeholder values at the positions of the non-digit keys
        temporary.add(3, 11);
        // After the three inserts, ten digits become thirteen entries: 1..9, 0 gives
        // 1,2,3,11,4,5,6,11,7,8,9,11,0. Fewer than ten digits leave the list short, and the
        // inserts or the loop below throw.
        temporary.add(7, 11);
        temporary.add(11, 11);

        for (int i = 0; i < randomkey.length; i++)
        {
            // Adding 48 turns 0-9 into ASCII digits and the placeholder 11 into a semicolon, so
            // the example returns "123;456;789;0".
            randomkey[i] = (byte)(temporary.get(i) + 48);
        }

        Log.i(TAG, "return coords=" + StringUtil.byteToStr(randomkey));

        return randomkey;
    }

    /**
     * Set the length of the password
     * 
     * @param maxLength
     * @param minLength
     */
    public void setPinLength(int maxLength, int minLength)
    {
        // Needs getInstance to have set mPreferences. commit writes synchronously, so getPinLength
        // sees the values at once.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("MaxPinLength", maxLength);
        editor.putInt("MinPinLength", minLength);
        editor.commit();
    }

    /**
     * get the permitted password lengths from the saved preferences.
     * 
     * @return
     */
    private byte[] getPinLength()
    {
        byte[] ret = null;
        if (null == mPreferences)
        {
            return null;
        }

        // -1 marks a missing key, and the values are narrowed to byte.
        byte maxLen = (byte)mPreferences.getInt("MaxPinLength", -1);
        byte minLen = (byte)mPreferences.getInt("MinPinLength", -1);

        if (-1 == minLen || -1 == maxLen)
        {
            return null;
        }
        else
        {
            // The range is inclusive, so min 4 and max 6 give len 3 and {4, 5, 6}. The stored
            // values are expected with min not above max.
            int len = maxLen - minLen + 1;
            byte[] temp = new byte[len];
            for (int i = 0; i < len; i++)
            {
                temp[i] = (byte)(minLen + i);
            }

            ret = temp;
        }

        return ret;
    }

    /** setting the work mode of Touch panel */
    public static void setTouchPinModel(Context context, boolean enable)
    {
        Log.d(TAG, "setTouchPinModel(" + enable + ")");
        SoSDKManager sdkService;

        // The given context is used here, but the status bar and wake lock helpers use the static
        // context from getInstance.
        sdkService = (SoSDKManager)context.getSystemService("SoSDKService");
        try
        {
            // On disable, the touch screen is released before the keys and status bar are
            // restored.
            if (enable == false)
            {
                Ped.getInstance().releaseTouchScreen();
            }

            // The status bar state is read before it is overwritten below, so a later disable can
            // restore it.
            if (enable == true)
            {
                /** get the current status bar state */
                getStatusBarState();
            }

            sdkService.setKeyPowerState(enable);
            // Enabling always passes true. Disabling restores the state saved by the last enable,
            // or false if none was saved.
            sdkService.setStatusbarState(enable ? enable : mStatusBarState);
            sdkService.setKeyHomeState(enable);
            sdkService.setK21UsingTP(enable);

            if (enable == true)
            {
                unlockSystemScreen();
            }
            else
            {
                releaseScreenLock();
            }
        }
        catch (RemoteException e)
        {
            // Failures are only logged, so callers cannot tell whether the mode changed. An
            // exception partway through skips the remaining settings and the wake lock step.
            e.printStackTrace();
        }
        catch (SDKException e)
        {
            e.printStackTrace();
        }
    }

    /** Keep the system screen awake */
    private static void unlockSystemScreen()
    {
        // Releasing first means this class holds at most one lock at a time.
        releaseScreenLock();
        PowerManager powermanager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DPA");
        mWakeLock.acquire();
    }

    /** Release the screen wake lock */
    private static void releaseScreenLock()
    {
        // The reference is kept when the lock is not held.
        if (null != mWakeLock && mWakeLock.isHeld())
        {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * get the current status bar state
     */
    private static void getStatusBarState()
    {
        SoSDKManager sdkService;
        sdkService = (SoSDKManager)mContext.getSystemService("SoSDKService");
        try
        {
            mStatusBarState = sdkService.getStatusbarState();
            Log.d(TAG, "status bar state=" + mStatusBarState);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Holds one key's rectangle as strings, in the same form as sent, plus the value the device
     * assigned. keyValue stays 0 until parseRandomKeyBoard sets it.
     */
    class KeyCoord
    {
        public KeyCoord(String coord)
        {
            // Expects at least six |-separated fields and skips the type and Z fields.
            String[] coordArray = coord.split(SEPARATOR_VERTICAL_LINE_DE);
            startX = coordArray[2];
            startY = coordArray[3];
            endX = coordArray[4];
            endY = coordArray[5];
        }

        private String startX;

        private String startY;

        private String endX;

        private String endY;

        private byte keyValue = 0;

        public String getStartX()
        {
            return startX;
        }

        public void setStartX(String startX)
        {
            this.startX = startX;
        }

        public String getStartY()
        {
            return startY;
        }

        public void setStartY(String startY)
        {
            this.startY = startY;
        }

        public String getEndX()
        {
            return endX;
        }

        public void setEndX(String endX)
        {
            this.endX = endX;
        }

        public String getEndY()
        {
            return endY;
        }

        public void setEndY(String endY)
        {
            this.endY = endY;
        }

        public void setKeyValue(byte keyValue)
        {
            this.keyValue = keyValue;
        }

        public byte getKeyValue()
        {
            return keyValue;
        }
    }

}
