// Stand-in: the POS terminal's system service "SoSDKService" (device SDK, com.evretec). It keeps
// the states it is set to; the host hands it out from Context.getSystemService("SoSDKService").
package com.evretec;

import android.os.RemoteException;

public class SoSDKManager {

    private boolean keyPowerState = true;
    private boolean statusbarState = true;
    private boolean keyHomeState = true;
    private boolean k21UsingTP = false;

    public void setKeyPowerState(boolean state) throws RemoteException {
        keyPowerState = state;
    }

    public void setStatusbarState(boolean state) throws RemoteException {
        statusbarState = state;
    }

    public boolean getStatusbarState() throws RemoteException {
        return statusbarState;
    }

    public void setKeyHomeState(boolean state) throws RemoteException {
        keyHomeState = state;
    }

    public void setK21UsingTP(boolean state) throws RemoteException {
        k21UsingTP = state;
    }
}
