// Stand-in: the PIN service listener interface of the device SDK (com.evretec), with the
// callbacks the PIN-pad library makes.
package com.evretec.aidl.pinservice;

public interface OperationPinListener {

    void onInput(int len, int key);

    void onConfirm(byte[] data, boolean isNonePin);

    void onCancel();

    void onError(int errorCode);
}
