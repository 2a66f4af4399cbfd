package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArranqueTest extends PruebaBase {

    @Test
    public void instalacionNuevaMuestraDialogoDeConfiguracion() throws Exception {
        vaciar(SOPORTE, "separame", "prproyecto");
        servidor(SOPORTE, "INSERT INTO separame(pacodpar,pavalpar) VALUES('VTA',?)", mGlobales.sVersionSistema);
        servidor(SOPORTE, "INSERT INTO prproyecto(prcodpro,prnompro,prtippro,prusucli) VALUES('P1','EXPRESO SUR','SAGET','taquilla')");

        Robolectric.buildActivity(MainActivity.class).setup();
        ocioso();

        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        Spinner proyectos = dialogo.findViewById(R.id.sCliente);
        assertEquals("EXPRESO SUR", proyectos.getSelectedItem());
    }

    @Test
    public void sinServidorDeSoporteValidarAvisaElError() throws Exception {
        String soporte = mGlobales.sSoporte;
        mGlobales.sSoporte = "127.0.0.2";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ocioso();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cargar).performClick();
            assertEquals("Error en Consulta", ShadowToast.getTextOfLatestToast());
        } finally {
            mGlobales.sSoporte = soporte;
        }
    }
}
