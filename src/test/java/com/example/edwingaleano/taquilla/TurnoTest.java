package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evretec.smartposapi.printer.Printer2;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TurnoTest extends PruebaBase {

    /** Abre la pantalla desde el menu lateral de principal, como lo hace el operario. */
    private <T extends Activity> T desdeMenu(Class<T> pantalla, int opcion) {
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        ((NavigationView) p.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(opcion, 0);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, i).setup().get();
    }

    private static String uno(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    /** Turno 5 abierto de OPE1 con despacho, comprobantes de tercero y de afiliado y una encomienda. */
    private SQLiteDatabase turnoSembrado() {
        SQLiteDatabase db = local();
        for (String t : new String[]{"taturnos", "taconcep", "tadetdes", "tacomegrt", "tacomegra", "taencom", "tapago", "taempresa", "tadespac", "tatiquet"})
            db.delete(t, null, null);
        db.execSQL("insert into taturnos values('1','1','OPE1','2024-05-02','50000','A',5,'N','06:00:00',null)");
        db.execSQL("insert into taempresa values('900123','EXPRESO SUR','S','A')");
        db.execSQL("insert into taconcep(cpcodcpt,cpnomcpt,cptipcpt,cpefecpt,cpnatefe) values"
                + "('01','TIQUETES','E','S','E'),('10','PEAJES','S','S','S'),('20','LAVADO','S','N','S'),('30','ANTICIPO','S','N','S')");
        db.execSQL("insert into tadespac values(3,'2024-05-02','07:00',101,'R1','1','',1,'I','OPE1','C1','N','ABC123',5,'N')");
        db.execSQL("insert into tadetdes values(3,'01',60000,'1','2024-05-02','OPE1',5),(3,'01',15000,'1','2024-05-02','OPE1',5),"
                + "(3,'10',8000,'1','2024-05-02','OPE1',5)");
        db.execSQL("insert into tacomegrt(cecodceg,cecodtur,dccodcpt,dcveldce) values(1,5,'20',12000)");
        db.execSQL("insert into tacomegra(cecodceg,cecodtur,dccodcpt,dcveldce) values(1,5,'30',9000)");
        db.execSQL("insert into tapago(tacodpag,tanampag) values('CON','CONTADO')");
        db.execSQL("insert into taencom(encodenc,encodage,encodpag,entotenc,enestenc,encodtur) values(1,'1','CON',20000,'A',5)");
        return db;
    }

    @Test
    public void abrirTurnoGuardaFilaYNumero() {
        sesion();
        mGlobales.sNumTurno = "";
        SQLiteDatabase db = local();
        db.delete("taturnos", null, null);
        db.execSQL("insert into taturnos(tucodage,tucodtur,tuesttur) values('1',7,'I'),('2',40,'I')");
        addturno a = desdeMenu(addturno.class, R.id.nav_share);
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("TERMINAL NORTE|1|OPERADOR UNO|" + hoy, ((TextView) a.findViewById(R.id.tAgencia)).getText() + "|"
                + ((TextView) a.findViewById(R.id.tCaja)).getText() + "|" + ((TextView) a.findViewById(R.id.tUsuario)).getText()
                + "|" + ((TextView) a.findViewById(R.id.tFecha)).getText());

        ((EditText) a.findViewById(R.id.tBase)).setText("50000");
        a.findViewById(R.id.bRegistrar).performClick();

        assertEquals("1|1|OPE1|" + hoy + "|50000|A|8|N", uno(db, "select tucodage||'|'||tucodcaj||'|'||tucodope||'|'||tufectur||'|'"
                + "||tubase||'|'||tuesttur||'|'||tucodtur||'|'||tuestexp from taturnos where tuesttur='A'"));
        assertTrue(uno(db, "select tuhorini from taturnos where tucodtur=8").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("8", mGlobales.sNumTurno);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cerrarTurnoGuardaFinEImprimeDosCopias() {
        sesion();
        SQLiteDatabase db = turnoSembrado();
        Printer2.borrar();
        cerrarTurno c = desdeMenu(cerrarTurno.class, R.id.nav_send);
        TableLayout tabla = c.findViewById(R.id.tableLayout);
        int n = tabla.getChildCount();
        assertEquals("95000", ((TextView) ((TableRow) tabla.getChildAt(n - 2)).getChildAt(2)).getText().toString());
        assertEquals("29000", ((TextView) ((TableRow) tabla.getChildAt(n - 1)).getChildAt(2)).getText().toString());

        c.findViewById(R.id.bRegistrar).performClick();

        assertEquals("I|N", uno(db, "select tuesttur||'|'||tuestexp from taturnos where tucodtur=5"));
        assertTrue(uno(db, "select tuhorfin from taturnos where tucodtur=5").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Turno cerrado con éxito", ShadowToast.getTextOfLatestToast());
        String copia = Printer2.textoImpreso();
        for (String linea : new String[]{"EXPRESO SUR", "Turno\n5\n", "Fecha. 2024-05-02", "TIQUETES     75000", "PEAJES     8000",
                "LAVADO     12000", "ANTICIPO     9000", "ENCOMIENDAS     20000", "SALDO             66000.0",
                "3       101     75,000   8,000", "OPERADOR UNO"})
            assertTrue(linea, copia.contains(linea));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ocioso();
        assertEquals(copia + copia, Printer2.textoImpreso());
        assertEquals("", mGlobales.sNumTurno);
        assertTrue(c.isFinishing());
    }

    @Test
    public void cerrarTurnoImprimeDosCopiasPorBluetooth() throws Exception {
        sesion();
        turnoSembrado();
        BluetoothDevice d = impresoraBluetooth("InnerPrinter");
        InputStream papel = conectar(d);
        cerrarTurno c = desdeMenu(cerrarTurno.class, R.id.nav_send);

        c.findViewById(R.id.bRegistrar).performClick();
        String copia = leer(papel);
        for (String linea : new String[]{"CIERRE DE TURNO", "Turno       5", "TIQUETES                75,000", "LAVADO                  12,000",
                "ANTICIPO                 9,000", "ENCOMIENDAS             20,000", "SALDO                   66,000", "SALDO EFECTIVO          67,000",
                "3       101     75,000    8,000", "TOTAL DESPACHOS             1.0"})
            assertTrue(linea, copia.contains(linea));

        // La impresora acepta una conexion nueva, como un equipo real despues de closeBT.
        ShadowBluetoothDevice.reset();
        papel = conectar(d);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ocioso();
        assertEquals(copia, leer(papel));
    }

    private static InputStream conectar(BluetoothDevice d) throws Exception {
        BluetoothSocket s = d.createRfcommSocketToServiceRecord(UUID.randomUUID());
        PipedInputStream in = new PipedInputStream(1 << 16);
        shadowOf(s).setOutputStream(new PipedOutputStream(in));
        return in;
    }

    private static String leer(InputStream in) throws Exception {
        byte[] b = new byte[in.available()];
        in.read(b);
        return new String(b);
    }

    @Test
    public void baseVaciaNoGuardaTurno() {
        sesion();
        SQLiteDatabase db = local();
        db.delete("taturnos", null, null);
        addturno a = Robolectric.buildActivity(addturno.class).setup().get();
        a.findViewById(R.id.bRegistrar).performClick();
        assertEquals("No se ha digitado la Base", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("0", uno(db, "select count(*) from taturnos"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void impresoraBluetoothNoEncontradaDejaTurnoAbierto() {
        sesion();
        mGlobales.sImpresora = "IMPRESORA-BT";
        SQLiteDatabase db = turnoSembrado();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        cerrarTurno c = Robolectric.buildActivity(cerrarTurno.class).setup().get();
        c.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Impresora no Disponible", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("A", uno(db, "select tuesttur from taturnos where tucodtur=5"));
    }
}
