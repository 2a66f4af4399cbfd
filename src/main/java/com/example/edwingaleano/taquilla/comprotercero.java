package com.example.edwingaleano.taquilla;

import androidx.appcompat.app.AppCompatActivity;

public class comprotercero extends AppCompatActivity {
}
