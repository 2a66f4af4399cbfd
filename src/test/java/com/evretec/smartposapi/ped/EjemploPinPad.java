package com.evretec.smartposapi.ped;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.example.edwingaleano.taquilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ejemplo de la pieza de PIN-pad (fuera de la corrida de pruebas por defecto):
 *   mvn -B test -Dtest=EjemploPinPad -Dsurefire.failIfNoSpecifiedTests=false
 * Hace la parte del anfitrion: un Context cuyo getSystemService("SoSDKService") da el SoSDKManager,
 * dispone el PIN-pad tactil (setPinPadLayout), inicia una entrada de PIN, toca teclas en el Ped y
 * escribe las llamadas del listener; luego maneja PinKeyboardUtil con su teclado res/xml/teclado_pin.
 */
@RunWith(RobolectricTestRunner.class)
public class EjemploPinPad {

    static final String PAN = "4000123456789010";
    static final byte[] CLAVE = hex("0123456789ABCDEFFEDCBA9876543210");

    @Test
    public void ejemplo() throws Exception {
        // PIN tactil: clave 3DES en el indice 1, longitudes 4 a 6, teclas de 180x120 desde y=600
        Ped.getInstance().cargarClave(1, CLAVE);
        PedTouchPin pad = PedTouchPin.getInstance(anfitrion());
        pad.setPinLength(6, 4);
        byte[] cifras = pad.setPinPadLayout(disposicion());
        System.out.println("setPinPadLayout -> " + new String(cifras, StandardCharsets.US_ASCII));
        Registro registro = new Registro(true);
        pad.startPinInput(1, PAN, new byte[]{4, 5, 6}, registro);
        String teclas = "1239B4E";
        System.out.println("toques: " + teclas);
        for (char c : teclas.toCharArray()) {
            Ped.pulsar(c);
        }
        registro.esperar();
        System.out.println("bloque PIN descifrado con la clave 1: " + descifrar(registro.datos));

        // Teclado en pantalla: PinKeyboardUtil con un KeyboardView en una actividad
        KeyboardView vista = teclado();
        PinKeyboardUtil util = new PinKeyboardUtil(vista.getContext(), vista, R.xml.teclado_pin, new PinKeyBoardListener() {
            @Override
            public void onInputResult(PINPADException result, byte[] data) {
                System.out.println("onInputResult(code=" + result.getErrCode() + ", data=" + (data == null ? null : hexa(data)) + ")");
                if (data != null) {
                    System.out.println("bloque PIN descifrado con la clave 1: " + descifrar(data));
                }
            }

            @Override
            public void onKeyCodeCallback(int keyCode) {
                System.out.println("onKeyCodeCallback(" + keyCode + ")");
            }
        });
        util.setPinEncryptParams(PAN.getBytes(StandardCharsets.US_ASCII), 1, 0);
        StringBuilder rotulos = new StringBuilder();
        for (Keyboard.Key k : vista.getKeyboard().getKeys()) {
            rotulos.append('[').append(k.label).append(']');
        }
        System.out.println("teclado: " + rotulos);
        for (String t : new String[]{"5", "6", "7", "Borrar", "8", "9", "Aceptar"}) {
            System.out.println("toca " + t);
            tocar(vista, t);
        }
    }

    /** El Context del anfitrion: da el servicio del terminal bajo el nombre "SoSDKService". */
    static Context anfitrion() {
        final SoSDKManager sdk = new SoSDKManager();
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return "SoSDKService".equals(name) ? sdk : super.getSystemService(name);
            }
        };
    }

    /** 15 rectangulos x1,y1,x2,y2 (16 bits big endian), 4 por fila, 180x120 pixeles desde y=600. */
    static byte[] disposicion() {
        byte[] b = new byte[120];
        for (int s = 0; s < 15; s++) {
            int x = (s % 4) * 180, y = 600 + (s / 4) * 120;
            int[] r = {x, y, x + 179, y + 119};
            for (int j = 0; j < 4; j++) {
                b[s * 8 + j * 2] = (byte) (r[j] >> 8);
                b[s * 8 + j * 2 + 1] = (byte) r[j];
            }
        }
        return b;
    }

    static KeyboardView teclado() {
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardView vista = new KeyboardView(actividad, null);
        actividad.setContentView(vista);
        shadowOf(Looper.getMainLooper()).idle();
        return vista;
    }

    /** Toca en el KeyboardView el centro de la tecla con ese rotulo. */
    static void tocar(KeyboardView vista, String rotulo) {
        for (Keyboard.Key k : vista.getKeyboard().getKeys()) {
            if (rotulo.contentEquals(k.label)) {
                int x = vista.getPaddingLeft() + k.x + k.width / 2, y = vista.getPaddingTop() + k.y + k.height / 2;
                long t = SystemClock.uptimeMillis();
                vista.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                vista.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("sin tecla " + rotulo);
    }

    /** 3DES (clave de 16 bytes como k1 k2 k1), ECB, sin relleno: el bloque PIN claro en hex. */
    static String descifrar(byte[] bloque) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(CLAVE, 0, k, 0, 16);
            System.arraycopy(CLAVE, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return hexa(c.doFinal(bloque));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hexa(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Listener del PIN tactil: anota (y si se pide escribe) cada llamada; esperar() aguarda el final. */
    static class Registro implements OperationPinListener {
        final List<String> eventos = new ArrayList<String>();
        final CountDownLatch fin = new CountDownLatch(1);
        final boolean imprimir;
        volatile byte[] datos;

        Registro(boolean imprimir) {
            this.imprimir = imprimir;
        }

        private synchronized void anotar(String e) {
            eventos.add(e);
            if (imprimir) {
                System.out.println(e);
            }
        }

        @Override
        public void onInput(int len, int key) {
            anotar("onInput(" + len + ", " + key + ")");
        }

        @Override
        public void onConfirm(byte[] data, boolean isNonePin) {
            datos = data;
            anotar("onConfirm(" + (data == null ? null : hexa(data)) + ", " + isNonePin + ")");
            fin.countDown();
        }

        @Override
        public void onCancel() {
            anotar("onCancel()");
            fin.countDown();
        }

        @Override
        public void onError(int errorCode) {
            anotar("onError(" + errorCode + ")");
            fin.countDown();
        }

        /** Aguarda la llamada final y que la tarea de entrada termine (deja el modo tactil). */
        List<String> esperar() throws InterruptedException {
            if (!fin.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("sin respuesta del PIN-pad: " + eventos);
            }
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof TouchPinAsynTask) {
                    t.join(5000);
                }
            }
            synchronized (this) {
                return new ArrayList<String>(eventos);
            }
        }
    }
}
