// Stand-in: the device's inner printer service (the printer service built into the POS terminal,
// reached by utils.SunmiPrintHelper). A device, not code of this app: it keeps what it is given.
// Every printed line goes to standard output as "[InnerPrinter] ..." and the printed text can be
// read back with InnerPrinterService.textoImpreso().
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterService {

    private static final InnerPrinterService device = new InnerPrinterService();
    private static final StringBuilder impreso = new StringBuilder();
    private final StringBuilder linea = new StringBuilder();
    private boolean bold;
    private boolean underline;

    public static InnerPrinterService bind(Context context) {
        return device;
    }

    public static synchronized String textoImpreso() {
        return impreso.toString();
    }

    public static synchronized void borrar() {
        impreso.setLength(0);
        device.linea.setLength(0);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void printTextWithFont(String text, String typeface, float size) {
        synchronized (InnerPrinterService.class) {
            for (char c : String.valueOf(text).toCharArray()) {
                if (c == '\n') {
                    salida();
                } else {
                    linea.append(c);
                }
            }
        }
    }

    public void lineWrap(int n) {
        synchronized (InnerPrinterService.class) {
            if (linea.length() > 0) {
                salida();
            }
            for (int i = 0; i < n; i++) {
                salida();
            }
        }
    }

    private void salida() {
        System.out.println("[InnerPrinter] " + linea);
        impreso.append(linea).append('\n');
        linea.setLength(0);
    }
}
