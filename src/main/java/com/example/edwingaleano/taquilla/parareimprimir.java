package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Chooses the vehicle (by its number) whose travel sheets imprimirplanilla lists for reprinting.
 */
public class parareimprimir extends AppCompatActivity {
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    Spinner sVehiculo;
    Button bAceptar, bCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parareimprimir);
        sVehiculo = findViewById(R.id.sVehiculo);
        bAceptar  = findViewById(R.id.bAceptar);
        bCancelar = findViewById(R.id.bCancelar);

        List<String> labels = msincro.CargaCombo(context, "select veplaveh,vecodveh from tavehicu order by vecodveh");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sVehiculo.setAdapter(dataAdapter);

        bAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sVehiculo.getSelectedItem() == null) return;
                mGlobales.sNumInterno = sVehiculo.getSelectedItem().toString();
                startActivity(new Intent(getApplicationContext(), imprimirplanilla.class));
                finish();
            }
        });
        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
