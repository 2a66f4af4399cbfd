/*
 * Drives the startup screen end to end against a live MySQL server and the app's local SQLite
 * store: version check, first-time setup, restart from saved parameters, and login. Static seeders
 * fill the support database with the current version and the project row, and the company database
 * with one agency bound to this host's device id plus a second one bound to another id.
 * sembrarParametros writes what a finished setup leaves locally. reiniciar chains the three
 * seeders before starting the activity, so restart and login tests begin from a configured
 * install. esperar, parametro and cuenta let assertions poll background work and read local rows
 * afterwards.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arranque y version, configuracion inicial, reinicio con parametros, ingreso. */
public class MainActivityTest extends PruebaBase {

    /**
     * Company master rows used by sembrarEmpresa. A statement with a "?" gets one bound value
     * there: the taagenci row gets the device id, and the seusuario rows get the encrypted
     * password. The second agency carries a literal device id that differs from EQUIPO, which is
     * what agenciaDeOtroEquipoNoGuardaNada depends on. The tatiquet row (number 7) and the
     * tamovimi EGR row (number 4) set the maxima that setup reads back as 8 and 5.
     */
    static final String[] MAESTROS = {
            "INSERT INTO taciudad VALUES('C1','NORTE','S')",
            "INSERT INTO taagenci VALUES('1','TERMINAL NORTE','BUEN VIAJE','C1',?,'A')",
            "INSERT INTO taagenci VALUES('2','TERMINAL SUR','FELIZ VIAJE','C1','otro-equipo','A')",
            "INSERT INTO tacajas VALUES('1','1','CAJA 1','A')",
            "INSERT INTO seusuario VALUES('OPE1','OPERADOR UNO',?,'A')",
            "INSERT INTO seusuario VALUES('OPE2','ANA O''NEILL',?,'A')",
            "INSERT INTO taageusu VALUES('1','OPE1'),('1','OPE2')",
            "INSERT INTO sepermis VALUES('TAQ','OPE1','TIQUETES','S','S','S','S')",
            "INSERT INTO taconcep(cpcodcpt,cpnomcpt) VALUES('K1','TASA')",
            "INSERT INTO tacptdoc(ctcodage,ctcodcpt) VALUES('1','K1')",
            "INSERT INTO taruta VALUES('R1','NORTE-SUR','1')",
            "INSERT INTO tarutage VALUES('1','R1')",
            "INSERT INTO tatiptiq VALUES('T1','GENERAL','N')",
            "INSERT INTO taagetti VALUES('1','T1')",
            "INSERT INTO tatarifa VALUES('1','R1','C1','T1',20000,'N',15000)",
            "INSERT INTO tatipcon VALUES('TC','S')",
            "INSERT INTO taconduc VALUES('C100','JUAN','PEREZ','CALLE 1','300','TC','A')",
            "INSERT INTO taempresa VALUES('E1','EXPRESO','S','A')",
            "INSERT INTO taageemp VALUES('1','E1')",
            "INSERT INTO tavehicu VALUES('ABC123','B','101',40,'E1','AF1','T1','V','D1','TV','S','A')",
            "INSERT INTO tadecove VALUES('ABC123','C100','A')",
            "INSERT INTO tadocuco VALUES('LIC','LICENCIA','S')",
            "INSERT INTO tacondoc VALUES('C100','LIC','2024-01-01','2030-01-01','A')",
            "INSERT INTO tadocuve VALUES('SOAT','SOAT','S')",
            "INSERT INTO tavehdoc VALUES('ABC123','SOAT','2024-01-01','2030-01-01')",
            "INSERT INTO tapago(tacodpag,tanampag) VALUES('EF','EFECTIVO')",
            "INSERT INTO tavolumen(tacodvol,tanamvol) VALUES('V1','CAJA')",
            "INSERT INTO taservicios VALUES('S1','NORMAL')",
            "INSERT INTO taentrega VALUES('E1','OFICINA')",
            "INSERT INTO tatarifaenc(tacodage,tacodciu,tacodvol,tavaltar) VALUES('1','C1','V1',5000)",
            "INSERT INTO tadiseno(dicoddis,dinomdis,dinumpu) VALUES('D1','BUS 40',40)",
            "INSERT INTO tadetdis VALUES('D1',1,1,1,'P','D1')",
            "INSERT INTO tatiquet(ticodage,ticodtiq,tifectiq) VALUES('1',7,'2024-05-01')",
            "INSERT INTO tamovimi(macoddoc,manumdoc,macodage) VALUES('EGR',4,'1')",
    };
    /**
     * Every company table emptied before seeding, including several that MAESTROS never fills, so
     * rows left by other tests do not change counts or next numbers.
     */
    static final String[] TABLAS = {"taciudad", "taagenci", "tacajas", "seusuario", "taageusu", "sepermis",
            "taconcep", "tacptdoc", "taruta", "tarutage", "tatiptiq", "taagetti", "tatarifa", "tatipcon", "taconduc",
            "taempresa", "taageemp", "tavehicu", "tadecove", "tadocuco", "tacondoc", "tadocuve", "tavehdoc", "tapago",
            "tavolumen", "taservicios", "taentrega", "tatarifaenc", "tadiseno", "tadetdis", "tatiquet", "tamovimi",
            "tadespac", "tacomegrt", "taencom", "taturnos"};

    /** Soporte: version vigente y el proyecto con las credenciales del servidor de la empresa. */
    static void sembrarSoporte(String version) throws Exception {
        // Both tables are cleared first so a single version row and a single project row exist
        // when MainActivity reads them.
        vaciar(SOPORTE, "separame", "prproyecto");
        // The version is a parameter: passing mGlobales.sVersionSistema lets startup continue,
        // while versionNuevaAbreLaDescargaYCierra passes another value to trigger the download
        // path.
        servidor(SOPORTE, "INSERT INTO separame VALUES('VTA','VERSION TAQUILLA',?)", version);
        // The project row holds the project user and key ("taquilla" / "clave1") that configurar
        // types, with the company database name bound as the parameter.
        servidor(SOPORTE, "INSERT INTO prproyecto VALUES('P1','EXPRESO SUR','SAGET','taquilla','clave1',"
                + "'127.0.0.1','','DB_USER','DB_PASSWORD',?,'C7')", EMPRESA);
    }

    /** Empresa: una agencia de este equipo (1) y otra de otro equipo (2), con todos sus maestros. */
    static void sembrarEmpresa() throws Exception {
        vaciar(EMPRESA, TABLAS);
        // The password is encrypted with the app's own mSincronizar.Encriptar, so logging in with
        // "1234" must go through the same encryption to match.
        String clave = new mSincronizar().Encriptar("1234");
        for (String sql : MAESTROS) {
            // Only statements that contain "?" take a value, and the table name decides which:
            // taagenci gets EQUIPO, every other one gets the encrypted password. Both seusuario
            // rows therefore share the password "1234".
            if (sql.contains("?")) servidor(EMPRESA, sql, sql.contains("taagenci") ? EQUIPO : clave);
            else servidor(EMPRESA, sql);
        }
    }

    /** Lo que la configuracion dejo guardado en SQLite (el ultimo usuario fue OPE2). */
    void sembrarParametros() {
        // Setup would normally write these rows, so a restart test can skip the configuration
        // dialog.
        SQLiteDatabase bd = local();
        // Flat key/value array holding 22 pairs. The last pair, UUS = OPE2, is the remembered user
        // that restart shows in the user-name field.
        String[] p = {"SER", "127.0.0.1", "DBS", EMPRESA, "USU", "DB_USER", "CLA", "DB_PASSWORD", "CAA", "1",
                "CCA", "1", "CIA", "sdk", "NID", "3", "NIT", "8", "NIE", "2", "NIA", "5", "NIN", "6", "NIU", "4",
                "TPD", "GENERAL", "AED", "2", "CLI", "C7", "VDV", "N", "VDC", "N", "CPE", "N", "VOL", "N",
                "TPF", "S", "UUS", "OPE2"};
        // Steps by two and reads p[i + 1], so the array must keep an even length or the last read
        // goes out of bounds.
        for (int i = 0; i < p.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put("pacodpar", p[i]);
            v.put("pavalpar", p[i + 1]);
            bd.insert("separame", null, v);
        }
        // The local tacajas row has a different column order from the server's, and restart takes
        // the box name "CAJA 1" from it (reinicioLeeLosParametrosGuardados checks
        // mGlobales.sNomCaj).
        bd.execSQL("insert into tacajas values('1','CAJA 1','1','A')");
        // Closed before the activity opens its own connection through the helper.
        bd.close();
    }

    /**
     * Seeds support with the running version, then the company, then the local parameters, so
     * startup neither redirects to a download nor opens the setup dialog. ocioso runs the work the
     * activity posted during setup before any assertion.
     */
    MainActivity reiniciar() throws Exception {
        sembrarSoporte(mGlobales.sVersionSistema);
        sembrarEmpresa();
        sembrarParametros();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ocioso();
        return act;
    }

    /**
     * Fills both login fields and clicks the sign-in button, returning the same activity so tests
     * can chain it after reiniciar().
     */
    MainActivity ingresar(MainActivity act, String usuario, String clave) {
        ((EditText) act.findViewById(R.id.etUserName)).setText(usuario);
        ((EditText) act.findViewById(R.id.etPass)).setText(clave);
        act.findViewById(R.id.btnSingIn).performClick();
        return act;
    }

    /** Dialogo de configuracion con el proyecto validado (usuario/clave del proyecto). */
    AlertDialog configurar(String clave) throws Exception {
        // No local parameters exist at this point, so the latest dialog after setup is taken as
        // the configuration dialog. The project user "taquilla" is fixed, and the key is what each
        // test varies.
        Robolectric.buildActivity(MainActivity.class).setup();
        ocioso();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tUsuario)).setText("taquilla");
        ((EditText) d.findViewById(R.id.tClave)).setText(clave);
        // Loads the project; ocioso afterwards lets the fields it fills reach the dialog before
        // callers read them.
        d.findViewById(R.id.btn_cargar).performClick();
        ocioso();
        return d;
    }

    /**
     * Polls every 50 ms for up to 60 s, draining the main looper before each check so results
     * posted back by background threads become visible. It throws AssertionError when time runs
     * out, so a hung sync fails the test rather than blocking it.
     */
    static void esperar(BooleanSupplier listo) throws Exception {
        for (long fin = System.currentTimeMillis() + 60000; System.currentTimeMillis() < fin; Thread.sleep(50)) {
            ocioso();
            if (listo.getAsBoolean()) return;
        }
        throw new AssertionError("no termino a tiempo");
    }

    /**
     * Reads a TextView inside a dialog as a String, so a field left empty compares equal to "".
     */
    static String texto(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads one local parameter by code and returns null when the code was never stored.
     */
    String parametro(String codigo) {
        try (Cursor c = local().rawQuery("select pavalpar from separame where pacodpar = ?", new String[]{codigo})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The table name is concatenated into the SQL, so callers pass literal table names only.
     */
    int cuenta(String tabla) {
        try (Cursor c = local().rawQuery("select count(*) from " + tabla, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void versionNuevaAbreLaDescargaYCierra() throws Exception {
        // Seeds a version different from the app's, and no company data, since the app is expected
        // to leave at once.
        sembrarSoporte("6");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();

        // getNextStartedActivity also removes the intent, so it can be read only once here.
        Intent abierto = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://updates.example/taquilla/Taquilla_movil_plus.apk", abierto.getDataString());
        assertTrue(act.isFinishing());
        assertEquals("Descargue la nueva versíon del Sistema", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configuracionInicialGuardaParametrosYDescargaMaestros() throws Exception {
        // No local parameters are seeded, so startup goes to the configuration dialog.
        sembrarSoporte(mGlobales.sVersionSistema);
        sembrarEmpresa();
        AlertDialog d = configurar("clave1");
        // After the project loads, the dialog shows server values. Next numbers are one above the
        // seeded maxima: ticket 7 gives "8" and EGR movement 4 gives "5".
        assertEquals(EMPRESA, texto(d, R.id.tDbsdbs));
        assertEquals("TERMINAL NORTE", ((Spinner) d.findViewById(R.id.sAgencia)).getSelectedItem());
        assertEquals("8", texto(d, R.id.tNumIniTiq));
        assertEquals("5", texto(d, R.id.tNumIniCeAfi));
        assertEquals("1", ((Spinner) d.findViewById(R.id.sCaja)).getSelectedItem());
        // Toggles the two switches before saving; the saved VDC parameter then reads "S".
        d.findViewById(R.id.SwitchVehi).performClick();
        d.findViewById(R.id.SwitchConduc).performClick();
        // Standard output is captured while saving and restored in finally, even when the wait
        // times out, so the check at the end can scan everything printed.
        PrintStream consola = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            d.findViewById(R.id.btn_fire).performClick();
            // The dialog shown right after the save click is the progress dialog; waiting for it
            // to close means the master download has finished.
            AlertDialog espera = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(espera.isShowing());
            esperar(() -> !espera.isShowing());
        } finally {
            System.setOut(consola);
        }
        assertFalse(salida.toString().contains("'0325'"));

        assertFalse(d.isShowing());
        assertEquals("127.0.0.1", parametro("SER"));
        assertEquals("1", parametro("CAA"));
        assertEquals("5", parametro("NIA"));
        assertEquals("GENERAL", parametro("TPD"));
        assertEquals("S", parametro("VDC"));
        for (String t : new String[]{"seusuario", "taagenci", "tacajas", "taconcep", "tacptdoc", "taciudad", "taruta",
                "taconduc", "tavehicu", "taempresa", "tatiptiq", "tatarifa", "tadecove", "tapago", "tavolumen",
                "taservicios", "taentrega", "tatarifaenc", "sepermis", "tadiseno", "tadetdis", "tacondoc", "tavehdoc"}) {
            // Compares a 0/1 flag with the table name as the message, so a failure names the table
            // that stayed empty.
            assertEquals(t, 1, cuenta(t) > 0 ? 1 : 0);
        }
    }

    @Test
    public void claveDelProyectoErradaNoValida() throws Exception {
        sembrarSoporte(mGlobales.sVersionSistema);
        // A wrong project key must leave the server field empty and the save button disabled.
        AlertDialog d = configurar("otra");
        assertEquals("Usuario o Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        assertEquals("", texto(d, R.id.tSerDbs));
        assertFalse(d.findViewById(R.id.btn_fire).isEnabled());
    }

    @Test
    public void agenciaDeOtroEquipoNoGuardaNada() throws Exception {
        sembrarSoporte(mGlobales.sVersionSistema);
        sembrarEmpresa();
        AlertDialog d = configurar("clave1");
        ((Spinner) d.findViewById(R.id.sAgencia)).setSelection(1);
        ocioso();
        d.findViewById(R.id.btn_fire).performClick();
        ocioso();
        assertEquals("el codigo UUID de la agencia no coincide, verifique por favor", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Zero separame rows proves the refusal happened before any parameter was written.
        assertEquals(0, cuenta("separame"));
    }

    @Test
    public void reinicioLeeLosParametrosGuardados() throws Exception {
        // Cleared first so the "5" asserted afterwards can only come from the stored NIA
        // parameter.
        mGlobales.sNumIniEgrAfi = null;
        MainActivity act = reiniciar();
        assertEquals("5", mGlobales.sNumIniEgrAfi);
        assertEquals("8", mGlobales.sNumIniTiq);
        assertEquals(EMPRESA, mGlobales.bd);
        assertEquals("CAJA 1", mGlobales.sNomCaj);
        assertEquals("TERMINAL NORTE", ((TextView) act.findViewById(R.id.lAgencia)).getText().toString());
        // The user field is prefilled from UUS (OPE2), not from the user who last logged in on the
        // server.
        assertEquals("OPE2", ((EditText) act.findViewById(R.id.etUserName)).getText().toString());
        assertTrue(act.findViewById(R.id.btnSingIn).isEnabled());
        // Two local user rows, one per seeded server user.
        assertEquals(2, cuenta("seusuario"));
        // No dialog appears, because stored parameters replace the setup flow.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reinicioEnEquipoNoAutorizadoBloqueaElIngreso() throws Exception {
        // Overrides the device id that prepararAnfitrion set, so the stored agency's device id no
        // longer matches.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "equipo-ajeno");
        MainActivity act = reiniciar();
        assertFalse(act.findViewById(R.id.btnSingIn).isEnabled());
        assertEquals("Codigo de UUID no Autorizado equipo-ajeno", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ingresoCargaDatosRecuerdaUsuarioYAbreElMenu() throws Exception {
        // OPE1 and "1234" match the seeded encrypted password and the TIQUETES permission row.
        MainActivity act = ingresar(reiniciar(), "OPE1", "1234");
        assertEquals("bienvenido al sistema OPERADOR UNO", ShadowToast.getTextOfLatestToast());
        // Waits for two things: the menu intent being queued, and the activity's progress dialog
        // closing. Only then are the local downloads complete.
        esperar(() -> shadowOf(act).peekNextStartedActivity() != null);
        esperar(() -> !act.alertDialog.isShowing());

        Intent menu = shadowOf(act).getNextStartedActivity();
        assertEquals(principal.class.getName(), menu.getComponent().getClassName());
        // A successful login overwrites the remembered user: UUS goes from OPE2 to OPE1.
        assertEquals("OPE1", parametro("UUS"));
        assertEquals(1, cuenta("sepermis"));
        assertEquals(1, cuenta("tavehicu"));
        assertEquals(1, cuenta("taconduc"));
        // The menu started with the login intent must not finish at once.
        assertFalse(Robolectric.buildActivity(principal.class, menu).setup().get().isFinishing());
    }

    @Test
    public void claveErradaNoIngresa() throws Exception {
        // "9999" does not match the encrypted "1234", so no activity starts.
        MainActivity act = ingresar(reiniciar(), "OPE1", "9999");
        assertEquals("Clave o usuario incorrecto", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void turnoAbiertoDeOtroUsuarioBloqueaElIngreso() throws Exception {
        MainActivity act = reiniciar();
        // An open shift ('A') of OPE2 on agency 1, box 1 is added after restart and before login,
        // so only the login check can see it.
        local().execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tucodtur,tuesttur) values('1','1','OPE2',3,'A')");
        ingresar(act, "OPE1", "1234");
        assertEquals("Existe un turno abierto de  OPE2", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // A refused login leaves the remembered user unchanged.
        assertEquals("OPE2", parametro("UUS"));
    }
}
