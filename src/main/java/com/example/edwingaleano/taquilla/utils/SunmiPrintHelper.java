package com.example.edwingaleano.taquilla.utils;

import android.content.Context;

import com.sunmi.peripheral.printer.InnerPrinterService;

// Impresion en la impresora interna del equipo a traves de su servicio
public class SunmiPrintHelper {

    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private InnerPrinterService sunmiPrinterService;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    // Se enlaza al servicio de la impresora; sin servicio no se imprime nada
    public void initSunmiPrinterService(Context context) {
        sunmiPrinterService = InnerPrinterService.bind(context);
    }

    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        if (sunmiPrinterService == null) {
            return;
        }
        sunmiPrinterService.setBold(isBold);
        sunmiPrinterService.setUnderline(isUnderLine);
        sunmiPrinterService.printTextWithFont(content, typeface, size);
    }

    public void feedPaper() {
        if (sunmiPrinterService == null) {
            return;
        }
        sunmiPrinterService.lineWrap(3);
    }
}
