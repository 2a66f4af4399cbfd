// Stand-in: the device SDK's (com.evretec) PIN-pad exception, also used as a result code.
package com.evretec.exception;

public class PINPADException extends Exception {

    public static final int PINPAD_CODE_OK = 0;
    public static final int PINPAD_CODE_ERR_KEYIDX_INVALID = 1;
    public static final int PINPAD_CODE_ERR_PAN_ERROR = 2;
    public static final int PINPAD_CODE_ERR_KEY_LENGTH = 3;
    public static final int PINPAD_CODE_ERR_PARAM_ERROR = 4;
    public static final int PINPAD_CODE_ERR_OTHER = 5;

    private final int errCode;

    public PINPADException(int errCode) {
        super("PINPAD code " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
