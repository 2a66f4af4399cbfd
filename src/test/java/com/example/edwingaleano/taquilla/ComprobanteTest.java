package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComprobanteTest extends PruebaBase {
    static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Conceptos de egreso (uno de tercero, uno de afiliado), terceros, un vehiculo y el turno 1 abierto. */
    SQLiteDatabase sembrar() {
        sesion();
        mGlobales.sNumIniEgr = "500";
        mGlobales.sNumIniEgrAfi = "900";
        SQLiteDatabase db = local();
        db.execSQL("insert into taconcep(cpcodcpt,cpnomcpt,cptipcpt,cpcptcea,cpcptcet) values('C01','PEAJE','S','N','S')");
        db.execSQL("insert into taconcep(cpcodcpt,cpnomcpt,cptipcpt,cpcptcea,cpcptcet) values('C02','ANTICIPO','S','S','N')");
        db.execSQL("insert into tapasaje values('3003','PEDRO RUIZ')");
        db.execSQL("insert into tapasaje values('4004','MARIA LOPEZ')");
        db.execSQL("insert into tavehicu(veplaveh,vecodveh,veafiveh) values('ABC123','101','4004')");
        db.execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tufectur,tuesttur,tucodtur) values('1','1','OPE1',?,'A',1)", new Object[]{HOY});
        return db;
    }

    /** Filas de la tabla de cerrarTurno: codigo (o concepto si no hay codigo) y valor. */
    static Map<String, String> cierre() {
        cerrarTurno c = Robolectric.buildActivity(cerrarTurno.class).setup().get();
        TableLayout t = c.findViewById(R.id.tableLayout);
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            String cod = ((TextView) r.findViewById(R.id.tcodigo)).getText().toString();
            m.put(cod.isEmpty() ? ((TextView) r.findViewById(R.id.tconcepto)).getText().toString() : cod,
                    ((TextView) r.findViewById(R.id.tvalor)).getText().toString());
        }
        return m;
    }

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    @Test
    public void comprobanteTerceroSumaEnCierreDeTurno() throws Exception {
        SQLiteDatabase db = sembrar();
        comprotercero a = Robolectric.buildActivity(comprotercero.class).setup().get();
        ocioso();
        assertEquals(View.GONE, a.findViewById(R.id.rVehiculo).getVisibility());
        assertEquals("500", ((EditText) a.findViewById(R.id.tNumero)).getText().toString());
        digitar(a, R.id.tCedula, "3003");
        a.findViewById(R.id.tCedula).requestFocus();
        a.findViewById(R.id.tValor).requestFocus();
        assertEquals("PEDRO RUIZ", ((EditText) a.findViewById(R.id.tNombre)).getText().toString());
        digitar(a, R.id.tValor, "15000");
        digitar(a, R.id.tDescripcion, "PEAJE NORTE");
        a.findViewById(R.id.bRegistrar).performClick();
        assertTrue(a.isFinishing());

        Cursor c = db.rawQuery("select cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,cedesceg,ceestceg,ceestexp,cecodtur,dccodcpt,dcveldce from tacomegrt", null);
        assertTrue(c.moveToFirst());
        assertEquals("500|" + HOY + "|OPE1|1|3003|PEDRO RUIZ|PEAJE NORTE|A|N|1|C01|15000", fila(c));
        Map<String, String> m = cierre();
        assertEquals("15000", m.get("C01"));
        assertEquals("15000", m.get("EGRESO"));
    }

    @Test
    public void comprobanteAfiliadoConVehiculoSumaEnCierreDeTurno() throws Exception {
        SQLiteDatabase db = sembrar();
        db.execSQL("insert into tacomegra(cecodceg,cecodage,cecodtur,dccodcpt,dcveldce) values(20,'1',1,'C02',1000)");
        comproAfiliado a = Robolectric.buildActivity(comproAfiliado.class).setup().get();
        ocioso();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rVehiculo).getVisibility());
        assertEquals("21", ((EditText) a.findViewById(R.id.tNumero)).getText().toString());
        // El vehiculo escogido trae su afiliado como tercero.
        assertEquals("MARIA LOPEZ", ((EditText) a.findViewById(R.id.tNombre)).getText().toString());
        digitar(a, R.id.tValor, "40000");
        a.findViewById(R.id.bRegistrar).performClick();
        assertTrue(a.isFinishing());

        Cursor c = db.rawQuery("select cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,ceplaveh,cecodveh,ceestceg,ceestexp,cecodtur,dccodcpt,dcveldce from tacomegra where cecodceg = 21", null);
        assertTrue(c.moveToFirst());
        assertEquals("21|" + HOY + "|OPE1|1|4004|MARIA LOPEZ|ABC123|101|A|N|1|C02|40000", fila(c));
        Map<String, String> m = cierre();
        assertEquals("41000", m.get("C02"));
        assertEquals("41000", m.get("EGRESO"));
    }

    @Test
    public void comprobanteSinValorNoGuarda() throws Exception {
        SQLiteDatabase db = sembrar();
        comprotercero a = Robolectric.buildActivity(comprotercero.class).setup().get();
        digitar(a, R.id.tCedula, "3003");
        a.findViewById(R.id.bRegistrar).performClick();
        assertEquals("No se ha digitado el Valor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, db.rawQuery("select * from tacomegrt", null).getCount());
        assertFalse(a.isFinishing());
    }

    static String fila(Cursor c) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
        return s.toString();
    }
}
