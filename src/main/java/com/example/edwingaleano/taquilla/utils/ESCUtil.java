package com.example.edwingaleano.taquilla.utils;

// Comandos ESC/POS de la impresora
public class ESCUtil {

    public static final byte ESC = 0x1B;
    public static final byte FS = 0x1C;
    public static final byte LF = 0x0A;

    // ESC E n: negrilla
    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 0x01};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }

    // ESC - n: subrayado de un punto
    public static byte[] underlineWithOneDotWidthOn() {
        return new byte[]{ESC, 0x2D, 0x01};
    }

    public static byte[] underlineOff() {
        return new byte[]{ESC, 0x2D, 0x00};
    }

    // FS . : sale del modo de caracteres de dos bytes
    public static byte[] singleByte() {
        return new byte[]{FS, 0x2E};
    }

    // FS & : entra al modo de caracteres de dos bytes
    public static byte[] singleByteOff() {
        return new byte[]{FS, 0x26};
    }

    // ESC t n: pagina de codigos de un byte
    public static byte[] setCodeSystemSingle(byte charset) {
        return new byte[]{ESC, 0x74, charset};
    }

    // FS C n: sistema de codigos de dos bytes
    public static byte[] setCodeSystem(byte charset) {
        return new byte[]{FS, 0x43, charset};
    }

    // n saltos de linea
    public static byte[] nextLine(int lineNum) {
        byte[] result = new byte[lineNum];
        for (int i = 0; i < lineNum; i++) {
            result[i] = LF;
        }
        return result;
    }
}
