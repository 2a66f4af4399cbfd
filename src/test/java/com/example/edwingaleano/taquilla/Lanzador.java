/*
 * Starts the app's launcher activity under Robolectric with native graphics, and reports what
 * appears on screen without asserting anything. arrancar sets the support host system property and
 * the device ANDROID_ID, launches MainActivity, lets the main looper run, and passes the activity
 * window and each dialog still showing to mostrar. mostrar prints the visible texts through
 * textos, lays the view out at a fixed width, and saves a PNG of it.
 */
package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arranque de la app en el anfitrion Robolectric (fuera de la corrida de pruebas por defecto):
 * apunta el servidor de soporte a esta maquina, fija el ANDROID_ID del equipo (-Dandroid_id),
 * abre MainActivity desde su intent de lanzador, muestra los textos en pantalla y guarda una
 * captura PNG de cada ventana en target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

    @Test
    public void arrancar() throws Exception {
        System.setProperty("taquilla.soporte", "127.0.0.1");
        // The device id comes from the android_id system property and defaults to equipo-1.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("android_id", "equipo-1"));
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.example.edwingaleano.taquilla", MainActivity.class.getName());
        Activity actividad = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
        // Runs the work posted to the main looper, so dialogs and toasts raised during startup
        // exist before anything is captured.
        shadowOf(Looper.getMainLooper()).idle();
        mostrar("actividad", actividad.getWindow().getDecorView());
        int n = 0;
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing are captured. Their numbering counts only these,
            // starting at 1.
            if (dialogo.isShowing()) {
                mostrar("dialogo" + (++n), dialogo.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void mostrar(String nombre, View raiz) throws Exception {
        System.out.println("== " + nombre);
        textos(raiz);
        // The width is exactly 720 px and the height is at most 1280 px, so a taller view is cut
        // at that height.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        raiz.layout(0, 0, raiz.getMeasuredWidth(), raiz.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero width or height, so an empty view still gets a 1×1
        // image.
        Bitmap imagen = Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()), Bitmap.Config.ARGB_8888);
        raiz.draw(new android.graphics.Canvas(imagen));
        // The target directory must already exist, or FileOutputStream throws.
        File archivo = new File("target", nombre + ".png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("captura: " + archivo.getAbsolutePath());
    }

    static void textos(View v) {
        // Skips any view that is not VISIBLE, together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextView subclasses, so their text is printed too. A Spinner
        // shows its selected item in brackets.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            System.out.println("  [" + ((Spinner) v).getSelectedItem() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                textos(g.getChildAt(i));
            }
        }
    }
}
