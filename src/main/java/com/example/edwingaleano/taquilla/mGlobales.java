package com.example.edwingaleano.taquilla;

import android.content.Context;

import java.sql.Connection;
import java.sql.ResultSet;

public class mGlobales {
    // Servidor de soporte (arcsupport): se lee una vez de la propiedad del sistema taquilla.soporte
    public static String sSoporte = System.getProperty("taquilla.soporte", "203.0.113.10");
    public static String sVersionSistema = "5";
    public static String sCargaVersionSistema;

    // Conexiones y datos del servidor de la empresa
    public static Connection conexionMySQL;
    public static Connection conexionMySQLSVR;
    public static ResultSet resultSet;
    public static String Ip;
    public static String puerto;
    public static String bd;
    public static String login;
    public static String password;
    public static String sServer;
    public static mSincronizar db = new mSincronizar();
    public static Context contextGeneral;
    public static boolean estadohilo = false;
    public static int sContador = 0;

    // Parametros de la taquilla (separame)
    public static String sAgencia;
    public static String sNomAge;
    public static String sMensaje;
    public static String sNomCiuOri;
    public static String sCodIme;
    public static String sCaja;
    public static String sNomCaj;
    public static String sImpresora = "";
    public static String sNumIniDes;
    public static String sNumIniTiq;
    public static String sNumIniEgr;
    public static String sNumIniEgrAfi;
    public static String sNumIniEnc;
    public static String sNumIniTur;
    public static String stipoTiq;
    public static String sAgenciExt;
    public static String scodCli = "";
    public static String sVDV = "N";
    public static String sVDC = "N";
    public static String sVOL = "N";
    public static String sCPE = "N";
    public static String sUUS;

    // Sesion
    public static String sUsuarioSys;
    public static String sNombreSys;
    public static String sNumTurno;

    // Despacho en curso
    public static String sNumeroDespa;
    public static String sNumInterno;
    public static String sFechaDespa;
    public static String sAgenciDespa;
    public static String sOperaDespa;
}
