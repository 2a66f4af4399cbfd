package com.example.edwingaleano.taquilla;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pantallas de consulta: pendientes por exportar, check-in de tiquete y despachos de la agencia externa. */
public class ConsultaTest extends PruebaBase {

    /** Filas de un TableLayout despues del encabezado, cada una como "a|b|c". */
    static List<String> filasTabla(TableLayout t) {
        List<String> res = new ArrayList<>();
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < r.getChildCount(); j++) s.append(j > 0 ? "|" : "").append(((TextView) r.getChildAt(j)).getText());
            res.add(s.toString());
        }
        return res;
    }

    static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pendientesCuentaLoQueFaltaPorSubirDeCadaTipo() {
        sesion();
        SQLiteDatabase bd = local();
        for (String e : new String[]{"N", "N", "S"})
            bd.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh) values (1,'2024-05-01','08:00',101,'R1','1','1','I','OPE1','C1',?,'ABC123')", new String[]{e});
        bd.execSQL("insert into tatiquet(ticodtiq,tiestexp,ticoddep) values (1,'N',1),(2,'S',1)");
        bd.execSQL("insert into taturnos(tucodtur,tuestexp) values (1,'N')");
        bd.execSQL("insert into tacomegra(cecodceg,ceestexp) values (1,'N'),(2,'N'),(3,'N')");
        pendientesporexp p = Robolectric.buildActivity(pendientesporexp.class).setup().get();
        assertEquals(List.of("Despachos|2", "Tiquetes|1", "Encomiendas|0", "Turnos|1", "Egresos terceros|0", "Egresos afiliados|3"),
                filasTabla(p.findViewById(R.id.tableLayout)));
    }

    @Test
    public void checkinMuestraElTiqueteDeLaAgencia() {
        sesion();
        SQLiteDatabase bd = local();
        bd.execSQL("insert into taciudad(cicodciu,cinomciu) values ('05','MEDELLIN')");
        bd.execSQL("insert into tatiquet(ticodtiq,ticodage,ticedpas,tinompas,ticodciu,ticoddep,tifectiq,tiesttiq) values (15,'1','79111222','ANA RUIZ','05',4,'2024-05-01','I'),(15,'2','1','OTRA','05',9,'2024-05-02','A')");
        fchechin f = Robolectric.buildActivity(fchechin.class).setup().get();
        ((EditText) f.findViewById(R.id.tTiquete)).setText("15");
        f.findViewById(R.id.btnBuscar).performClick();
        assertEquals("79111222 ANA RUIZ|MEDELLIN|4|2024-05-01|ANULADO",
                String.join("|", texto(f, R.id.tPasajero), texto(f, R.id.tDestino), texto(f, R.id.tDespacho), texto(f, R.id.tFecha), texto(f, R.id.tEstado)));
    }

    @Test
    public void despachosExternosDeHoyConPuestosVendidosYLibres() throws Exception {
        sesion();
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        vaciar(EMPRESA, "tadestiq", "tatiquet", "tadespac", "taruta", "taconduc", "tavehicu");
        servidor(EMPRESA, "INSERT INTO taruta(rucodrut,runomrut) VALUES ('R1','NORTE - SUR')");
        servidor(EMPRESA, "INSERT INTO taconduc(cocodcon,conomcon,coapecon) VALUES ('C1','JUAN','PEREZ')");
        servidor(EMPRESA, "INSERT INTO tavehicu(veplaveh,vecodveh,vecapveh) VALUES ('ABC123','101',40)");
        String d = "INSERT INTO tadespac(dpcodage,dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodope,dpcodcon,dpplaveh) VALUES (?,?,?,?,'101','R1','OPE9','C1','ABC123')";
        servidor(EMPRESA, d, "2", 7, hoy, "08:30:00");
        servidor(EMPRESA, d, "2", 9, hoy, "10:15:00");
        servidor(EMPRESA, d, "1", 8, hoy, "09:00:00");
        servidor(EMPRESA, d, "2", 6, "2020-01-01", "07:00:00");
        String t = "INSERT INTO tatiquet(ticodage,ticodtiq,tinumpue,tiesttiq,tifectiq) VALUES ('2',?,?,?,?)";
        servidor(EMPRESA, t, 1, 3, "A", hoy);
        servidor(EMPRESA, t, 2, 2, "I", hoy);
        for (int n = 1; n <= 2; n++)
            servidor(EMPRESA, "INSERT INTO tadestiq VALUES ('2',?,7,?,'2','OPE9')", n, hoy);

        paradespaext p = Robolectric.buildActivity(paradespaext.class).setup().get();
        p.findViewById(R.id.btnConsultar).performClick();
        String f = new SimpleDateFormat("dd-MM-yy").format(new Date());
        assertEquals(List.of(f + " 10:15|101|NORTE - SUR|0|40", f + " 08:30|101|NORTE - SUR|3|37"),
                filasTabla(p.findViewById(R.id.tableLayout)));
    }

    @Test
    public void checkinDeTiqueteInexistenteDaMensaje() {
        sesion();
        fchechin f = Robolectric.buildActivity(fchechin.class).setup().get();
        ((EditText) f.findViewById(R.id.tTiquete)).setText("99");
        f.findViewById(R.id.btnBuscar).performClick();
        assertEquals("No se encuentra el tiquete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
