package com.evretec.smartposapi.ped;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.PowerManager;

import com.evretec.exception.PINPADException;
import com.example.edwingaleano.taquilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evretec.smartposapi.ped.EjemploPinPad.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PinPadTest {

    /** PIN-pad tactil dispuesto para 4 a 6 cifras, clave en el indice 7, entrada iniciada con esas longitudes. */
    private Registro iniciar(byte[] longitudes) throws Exception {
        Ped.getInstance().cargarClave(7, CLAVE);
        PedTouchPin pad = PedTouchPin.getInstance(anfitrion());
        pad.setPinLength(6, 4);
        pad.setPinPadLayout(disposicion());
        Registro registro = new Registro(false);
        pad.startPinInput(7, PAN, longitudes, registro);
        return registro;
    }

    private void pulsar(String teclas) {
        for (char c : teclas.toCharArray()) {
            Ped.pulsar(c);
        }
    }

    @Test
    public void pinTactilConfirmadoLlegaCifradoAOnConfirm() throws Exception {
        Registro registro = iniciar(new byte[]{4, 5, 6});
        pulsar("2580E");

        List<String> eventos = registro.esperar();
        assertEquals(Arrays.asList("onInput(1, 42)", "onInput(2, 42)", "onInput(3, 42)", "onInput(4, 42)", "onInput(4, 13)"),
                eventos.subList(0, 5));
        assertEquals("onConfirm(" + hexa(registro.datos) + ", false)", eventos.get(5));
        // ISO 9564 formato 0: 042580FFFFFFFFFF xor 0000012345678901 (PAN sin su ultima cifra)
        assertEquals("042581DCBA9876FE", descifrar(registro.datos));
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            assertFalse(l.msg, l.msg.contains("12345678"));
        }
    }

    @Test
    public void soloSubirLaLongitudMinimaLlegaAlPinPad() throws Exception {
        Registro registro = iniciar(new byte[]{6});
        pulsar("2580E12E");

        // con 4 cifras no confirma; con 6: 06258012FFFFFFFF xor 0000012345678901
        registro.esperar();
        assertEquals("06258131BA9876FE", descifrar(registro.datos));
    }

    @Test
    public void segundaEntradaReemplazaALaPrimera() throws Exception {
        iniciar(new byte[]{4, 5, 6});
        PowerManager.WakeLock primera = ShadowPowerManager.getLatestWakeLock();
        Registro registro = new Registro(false);
        PedTouchPin.getInstance(anfitrion()).startPinInput(7, PAN, new byte[]{4, 5, 6}, registro);
        pulsar("2580E");

        List<String> eventos = registro.esperar();
        assertEquals(Arrays.asList("onInput(1, 42)", "onInput(2, 42)", "onInput(3, 42)", "onInput(4, 42)", "onInput(4, 13)"),
                eventos.subList(0, eventos.size() - 1));
        assertEquals("042581DCBA9876FE", descifrar(registro.datos));
        assertFalse(primera.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tecladoConfirmadoLlegaAOnInputResult() {
        Teclas teclas = new Teclas();
        KeyboardView vista = teclado();
        new PinKeyboardUtil(vista.getContext(), vista, R.xml.teclado_pin, teclas);
        for (String t : new String[]{"9", "Vaciar", "1", "3", "5", "7", "Aceptar"}) {
            tocar(vista, t);
        }

        assertEquals(Arrays.asList("0:1357"), teclas.resultados);
        assertEquals(Arrays.asList(42, 254, 42, 42, 42, 42, 13), teclas.codigos);
    }

    @Test
    public void indiceDeClaveFueraDe1a100() throws Exception {
        PedTouchPin pad = PedTouchPin.getInstance(anfitrion());
        for (int indice : new int[]{0, 101}) {
            try {
                pad.startPinInput(indice, PAN, new byte[]{4, 5, 6}, new Registro(false));
                fail("indice " + indice);
            } catch (PINPADException e) {
                assertEquals(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID, e.getErrCode());
            }
        }
    }

    @Test
    public void panNulo() throws Exception {
        try {
            PedTouchPin.getInstance(anfitrion()).startPinInput(1, null, new byte[]{4, 5, 6}, new Registro(false));
            fail();
        } catch (PINPADException e) {
            assertEquals(PINPADException.PINPAD_CODE_ERR_PAN_ERROR, e.getErrCode());
        }
    }

    @Test
    public void confirmarConLongitudNoAceptadaNoDaResultado() {
        Teclas teclas = new Teclas();
        KeyboardView vista = teclado();
        new PinKeyboardUtil(vista.getContext(), vista, R.xml.teclado_pin, teclas);
        for (String t : new String[]{"1", "2", "3", "Aceptar"}) {
            tocar(vista, t);
        }

        assertEquals(0, teclas.resultados.size());
        assertEquals(Arrays.asList(42, 42, 42, 13), teclas.codigos);
    }

    @Test
    public void teclaCancelarOcultaSinEntrarEnElPin() {
        Teclas teclas = new Teclas();
        KeyboardView vista = teclado();
        PinKeyboardUtil util = new PinKeyboardUtil(vista.getContext(), vista, R.xml.teclado_pin, teclas);
        // teclado de un llamador con la tecla estandar de cancelar (la que onRelease atiende)
        Keyboard.Key cancelar = vista.getKeyboard().getKeys().get(12);
        cancelar.codes[0] = Keyboard.KEYCODE_CANCEL;
        cancelar.label = "Cancelar";
        tocar(vista, "Cancelar");
        assertFalse(util.isShowKeyboard());
        util.showKeyboard();
        for (String t : new String[]{"1", "3", "5", "7", "Aceptar"}) {
            tocar(vista, t);
        }

        assertEquals(Arrays.asList("0:1357"), teclas.resultados);
        assertEquals(Arrays.asList(Keyboard.KEYCODE_CANCEL, 42, 42, 42, 42, 13), teclas.codigos);
    }

    @Test
    public void cancelarEnElPinPadTactil() throws Exception {
        Registro registro = iniciar(new byte[]{4, 5, 6});
        pulsar("1C");

        assertEquals(Arrays.asList("onInput(1, 42)", "onInput(1, 24)", "onCancel()"), registro.esperar());
    }

    static class Teclas implements PinKeyBoardListener {
        final List<String> resultados = new ArrayList<String>();
        final List<Integer> codigos = new ArrayList<Integer>();

        @Override
        public void onInputResult(PINPADException result, byte[] data) {
            resultados.add(result.getErrCode() + ":" + (data == null ? null : new String(data)));
        }

        @Override
        public void onKeyCodeCallback(int keyCode) {
            codigos.add(keyCode);
        }
    }
}
