-- Base de datos del servidor de la empresa (SAGET).
-- La base la crea quien carga este archivo; aqui solo van las tablas.
-- Datos maestros: los descarga mSincronizar (Cargar*/Carga*) y el dialogo de parametros de MainActivity.
-- Movimientos: los sube principal.launchHilo cada tres minutos; las llaves primarias hacen que
-- "ON DUPLICATE KEY UPDATE" actualice el registro reenviado en vez de duplicarlo.
-- Fechas en DATE (yyyy-MM-dd), horas en TIME (HH:mm:ss), valores en DECIMAL, numeros de documento en INT.

-- ===================== Seguridad =====================

CREATE TABLE IF NOT EXISTS seusuario (
  uscodusu VARCHAR(20)  NOT NULL,
  usnomusu VARCHAR(100) NOT NULL DEFAULT '',
  uspasusu VARCHAR(100) NOT NULL DEFAULT '',
  usestusu VARCHAR(1)   NOT NULL DEFAULT 'A',
  PRIMARY KEY (uscodusu)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS taageusu (
  aucodage VARCHAR(20) NOT NULL,
  aucodusu VARCHAR(20) NOT NULL,
  PRIMARY KEY (aucodage, aucodusu)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sepermis (
  pacodmod VARCHAR(10) NOT NULL,
  pecodusu VARCHAR(20) NOT NULL,
  pecodpan VARCHAR(50) NOT NULL,
  pevizper VARCHAR(1)  NOT NULL DEFAULT 'N',
  peadiper VARCHAR(1)  NOT NULL DEFAULT 'N',
  peediper VARCHAR(1)  NOT NULL DEFAULT 'N',
  peborper VARCHAR(1)  NOT NULL DEFAULT 'N',
  PRIMARY KEY (pacodmod, pecodusu, pecodpan)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Agencias, cajas, ciudades =====================

CREATE TABLE IF NOT EXISTS taciudad (
  cicodciu VARCHAR(20)  NOT NULL,
  cinomciu VARCHAR(100) NOT NULL DEFAULT '',
  cigenenc VARCHAR(1)   NOT NULL DEFAULT 'N',
  PRIMARY KEY (cicodciu)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- agcodime: ANDROID_ID del dispositivo autorizado para la agencia
CREATE TABLE IF NOT EXISTS taagenci (
  agcodage VARCHAR(20)  NOT NULL,
  agnomage VARCHAR(100) NOT NULL DEFAULT '',
  agmenage VARCHAR(255) NOT NULL DEFAULT '',
  agcodciu VARCHAR(20)  NOT NULL DEFAULT '',
  agcodime VARCHAR(100) NOT NULL DEFAULT '',
  agestage VARCHAR(1)   NOT NULL DEFAULT 'A',
  PRIMARY KEY (agcodage),
  KEY taagenci_nomage (agnomage)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tacajas (
  cacodage VARCHAR(20)  NOT NULL,
  cacodcaj VARCHAR(20)  NOT NULL,
  canomcaj VARCHAR(100) NOT NULL DEFAULT '',
  caestcaj VARCHAR(1)   NOT NULL DEFAULT 'A',
  PRIMARY KEY (cacodage, cacodcaj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Parametros por agencia (la subida escribe UFZ = ultima fecha de sincronizacion, dd/MM/yyyy HH:mm)
CREATE TABLE IF NOT EXISTS taagepar (
  apcodage VARCHAR(20)  NOT NULL,
  apcodpar VARCHAR(10)  NOT NULL,
  apvalapa VARCHAR(255) NOT NULL DEFAULT '',
  apestexp VARCHAR(1)   NOT NULL DEFAULT 'N',
  PRIMARY KEY (apcodage, apcodpar)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Conceptos =====================

CREATE TABLE IF NOT EXISTS taconcep (
  cpcodcpt VARCHAR(20)  NOT NULL,
  cpnomcpt VARCHAR(100) NOT NULL DEFAULT '',
  cptipcpt VARCHAR(10)  NOT NULL DEFAULT '',
  cpdescpt VARCHAR(255) NOT NULL DEFAULT '',
  cpenccpt VARCHAR(1)   NOT NULL DEFAULT 'N',
  cpcptcea VARCHAR(1)   NOT NULL DEFAULT 'N',
  cpcptcet VARCHAR(1)   NOT NULL DEFAULT 'N',
  cpunicpt VARCHAR(10)  NOT NULL DEFAULT '',
  cpconsal VARCHAR(10)  NOT NULL DEFAULT '',
  cpmonsal VARCHAR(10)  NOT NULL DEFAULT '',
  cpurbcpt VARCHAR(1)   NOT NULL DEFAULT 'N',
  cpefecpt VARCHAR(1)   NOT NULL DEFAULT 'N',
  cpnatefe VARCHAR(10)  NOT NULL DEFAULT '',
  PRIMARY KEY (cpcodcpt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Conceptos del cierre de despacho por agencia: ctforctd es la formula y ctcrictd el criterio
-- (texto SQL que cerrardespa arma sobre la base local).
CREATE TABLE IF NOT EXISTS tacptdoc (
  ctcodage VARCHAR(20)  NOT NULL,
  ctcodcpt VARCHAR(20)  NOT NULL,
  ctforctd VARCHAR(500) NOT NULL DEFAULT '',
  ctcrictd VARCHAR(500) NOT NULL DEFAULT '',
  ctedicpt VARCHAR(1)   NOT NULL DEFAULT 'N',
  ctopccpt VARCHAR(10)  NOT NULL DEFAULT '',
  ctunicpt VARCHAR(10)  NOT NULL DEFAULT '',
  ctcarcpt VARCHAR(10)  NOT NULL DEFAULT '',
  ctfaccpt VARCHAR(10)  NOT NULL DEFAULT '',
  ctreccaj VARCHAR(10)  NOT NULL DEFAULT '',
  ctliqvac VARCHAR(10)  NOT NULL DEFAULT '',
  PRIMARY KEY (ctcodage, ctcodcpt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Encomiendas (maestros) =====================

CREATE TABLE IF NOT EXISTS tavolumen (
  tacodvol VARCHAR(20)  NOT NULL,
  tanamvol VARCHAR(100) NOT NULL DEFAULT '',
  tadesvol VARCHAR(255) NOT NULL DEFAULT '',
  taestvol VARCHAR(1)   NOT NULL DEFAULT 'A',
  PRIMARY KEY (tacodvol)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tatarifaenc (
  tacodage VARCHAR(20)   NOT NULL,
  tacodciu VARCHAR(20)   NOT NULL,
  tacodvol VARCHAR(20)   NOT NULL,
  tavaltar DECIMAL(14,2) NOT NULL DEFAULT 0,
  taeditar VARCHAR(1)    NOT NULL DEFAULT 'N',
  tavalseg DECIMAL(14,2) NOT NULL DEFAULT 0,
  tavaldom DECIMAL(14,2) NOT NULL DEFAULT 0,
  tavalkil DECIMAL(14,2) NOT NULL DEFAULT 0,
  tamindec DECIMAL(14,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (tacodage, tacodciu, tacodvol)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tapago (
  tacodpag VARCHAR(20)  NOT NULL,
  tanampag VARCHAR(100) NOT NULL DEFAULT '',
  tadespag VARCHAR(255) NOT NULL DEFAULT '',
  taestpag VARCHAR(1)   NOT NULL DEFAULT 'A',
  taefepag VARCHAR(1)   NOT NULL DEFAULT 'N',
  tapagenc VARCHAR(1)   NOT NULL DEFAULT 'N',
  tapagtiq VARCHAR(1)   NOT NULL DEFAULT 'N',
  PRIMARY KEY (tacodpag)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS taservicios (
  tacodser VARCHAR(20)  NOT NULL,
  tanamser VARCHAR(100) NOT NULL DEFAULT '',
  PRIMARY KEY (tacodser)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS taentrega (
  tacodent VARCHAR(20)  NOT NULL,
  tanament VARCHAR(100) NOT NULL DEFAULT '',
  PRIMARY KEY (tacodent)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Rutas, tarifas, tipos de tiquete =====================

CREATE TABLE IF NOT EXISTS taruta (
  rucodrut VARCHAR(20)  NOT NULL,
  runomrut VARCHAR(100) NOT NULL DEFAULT '',
  rucorrut VARCHAR(20)  NOT NULL DEFAULT '',
  PRIMARY KEY (rucodrut)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tarutage (
  racodage VARCHAR(20) NOT NULL,
  racodrut VARCHAR(20) NOT NULL,
  PRIMARY KEY (racodage, racodrut)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tatiptiq (
  ttcodtti VARCHAR(20)  NOT NULL,
  ttnomtti VARCHAR(100) NOT NULL DEFAULT '',
  ttrettti VARCHAR(1)   NOT NULL DEFAULT 'N',
  PRIMARY KEY (ttcodtti)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS taagetti (
  atcodage VARCHAR(20) NOT NULL,
  atcodtti VARCHAR(20) NOT NULL,
  PRIMARY KEY (atcodage, atcodtti)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tatarifa (
  tacodage VARCHAR(20)   NOT NULL,
  tacodrut VARCHAR(20)   NOT NULL,
  tacodciu VARCHAR(20)   NOT NULL,
  tacodtti VARCHAR(20)   NOT NULL,
  tavaltar DECIMAL(14,2) NOT NULL DEFAULT 0,
  taeditar VARCHAR(1)    NOT NULL DEFAULT 'N',
  tamintar DECIMAL(14,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (tacodage, tacodrut, tacodciu, tacodtti)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Conductores =====================

CREATE TABLE IF NOT EXISTS tatipcon (
  tccodtco   VARCHAR(20) NOT NULL,
  tcesconduc VARCHAR(1)  NOT NULL DEFAULT 'N',
  PRIMARY KEY (tccodtco)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS taconduc (
  cocodcon VARCHAR(20)  NOT NULL,
  conomcon VARCHAR(100) NOT NULL DEFAULT '',
  coapecon VARCHAR(100) NOT NULL DEFAULT '',
  codircon VARCHAR(255) NOT NULL DEFAULT '',
  cocelcon VARCHAR(50)  NOT NULL DEFAULT '',
  cocodtco VARCHAR(20)  NOT NULL DEFAULT '',
  coestcon VARCHAR(1)   NOT NULL DEFAULT 'A',
  PRIMARY KEY (cocodcon)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tadocuco (
  dccoddco VARCHAR(20)  NOT NULL,
  dcnomdco VARCHAR(100) NOT NULL DEFAULT '',
  dcvaldco VARCHAR(1)   NOT NULL DEFAULT 'N',
  PRIMARY KEY (dccoddco)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tacondoc (
  cdcodcon VARCHAR(20) NOT NULL,
  cdcoddco VARCHAR(20) NOT NULL,
  cdfecexp DATE        NOT NULL,
  cdfecven DATE        NOT NULL,
  cdestcdo VARCHAR(1)  NOT NULL DEFAULT 'A',
  PRIMARY KEY (cdcodcon, cdcoddco)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Vehiculos y empresas =====================

CREATE TABLE IF NOT EXISTS taempresa (
  emcodemp VARCHAR(20)  NOT NULL,
  emnomemp VARCHAR(100) NOT NULL DEFAULT '',
  emdefemp VARCHAR(1)   NOT NULL DEFAULT 'N',
  emestemp VARCHAR(1)   NOT NULL DEFAULT 'A',
  PRIMARY KEY (emcodemp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS taageemp (
  aecodage VARCHAR(20) NOT NULL,
  aecodemp VARCHAR(20) NOT NULL,
  PRIMARY KEY (aecodage, aecodemp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- El codigo interno que ve la taquilla es CONCAT(veprefijo, vecodveh)
CREATE TABLE IF NOT EXISTS tavehicu (
  veplaveh  VARCHAR(20) NOT NULL,
  veprefijo VARCHAR(10) NOT NULL DEFAULT '',
  vecodveh  VARCHAR(20) NOT NULL DEFAULT '',
  vecapveh  INT         NOT NULL DEFAULT 0,
  vecodemp  VARCHAR(20) NOT NULL DEFAULT '',
  veafiveh  VARCHAR(20) NOT NULL DEFAULT '',
  vecodtti  VARCHAR(20) NOT NULL DEFAULT '',
  veestvin  VARCHAR(10) NOT NULL DEFAULT '',
  vecoddis  VARCHAR(20) NOT NULL DEFAULT '',
  vecodtve  VARCHAR(20) NOT NULL DEFAULT '',
  vesalveh  VARCHAR(1)  NOT NULL DEFAULT 'S',
  vecodest  VARCHAR(1)  NOT NULL DEFAULT 'A',
  PRIMARY KEY (veplaveh)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tadecove (
  cvplaveh VARCHAR(20) NOT NULL,
  cvcodcon VARCHAR(20) NOT NULL,
  cvestcve VARCHAR(1)  NOT NULL DEFAULT 'A',
  PRIMARY KEY (cvplaveh, cvcodcon)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tadocuve (
  dvcoddve VARCHAR(20)  NOT NULL,
  dvnomdve VARCHAR(100) NOT NULL DEFAULT '',
  dvvaldve VARCHAR(1)   NOT NULL DEFAULT 'N',
  PRIMARY KEY (dvcoddve)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tavehdoc (
  vdplaveh VARCHAR(20) NOT NULL,
  vdcoddve VARCHAR(20) NOT NULL,
  vdfecexp DATE        NOT NULL,
  vdfecven DATE        NOT NULL,
  PRIMARY KEY (vdplaveh, vdcoddve)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Disenos de bus (planos de puestos); difotdis es la imagen, se descarga en base64
CREATE TABLE IF NOT EXISTS tadiseno (
  dicoddis VARCHAR(20)  NOT NULL,
  dinomdis VARCHAR(100) NOT NULL DEFAULT '',
  dinumpu  INT          NOT NULL DEFAULT 0,
  difotdis MEDIUMBLOB   NULL,
  PRIMARY KEY (dicoddis)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tadetdis (
  ddcoddis VARCHAR(20) NOT NULL,
  ddposx   INT         NOT NULL,
  ddposy   INT         NOT NULL,
  ddnumpue INT         NOT NULL DEFAULT 0,
  ddtipddi VARCHAR(10) NOT NULL DEFAULT '',
  dddisdis VARCHAR(20) NOT NULL DEFAULT '',
  PRIMARY KEY (ddcoddis, ddposx, ddposy)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===================== Movimientos (los sube la taquilla) =====================

-- Pasajeros, remitentes, destinatarios y terceros (cedula -> nombre)
CREATE TABLE IF NOT EXISTS tapasaje (
  pacodpas VARCHAR(20)  NOT NULL,
  panompas VARCHAR(100) NOT NULL DEFAULT '',
  PRIMARY KEY (pacodpas)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Turnos de caja: numerados por agencia
CREATE TABLE IF NOT EXISTS taturnos (
  tucodage VARCHAR(20)   NOT NULL,
  tucodtur INT           NOT NULL,
  tucodcaj VARCHAR(20)   NOT NULL DEFAULT '',
  tucodope VARCHAR(20)   NOT NULL DEFAULT '',
  tufectur DATE          NULL,
  -- base en texto: la subida la envia tal como la guarda la taquilla (texto local, '' o 'null' si falta)
  tubase   VARCHAR(20)   NOT NULL DEFAULT '0',
  tuesttur VARCHAR(1)    NOT NULL DEFAULT 'A',
  -- horas HH:mm:ss en texto: el reenvio de un turno abierto escribe tuhorfin = 'null'
  tuhorini VARCHAR(10)   NULL,
  tuhorfin VARCHAR(10)   NULL,
  tuliqtur VARCHAR(1)    NOT NULL DEFAULT 'N',
  PRIMARY KEY (tucodage, tucodtur)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Despachos: numerados por agencia
CREATE TABLE IF NOT EXISTS tadespac (
  dpcodage VARCHAR(20)   NOT NULL,
  dpcoddep INT           NOT NULL,
  dpfecdep DATE          NOT NULL,
  dphordep TIME          NULL,
  dpcodveh VARCHAR(20)   NOT NULL DEFAULT '',
  dpcodrut VARCHAR(20)   NOT NULL DEFAULT '',
  dpdesdep VARCHAR(255)  NULL,
  dpcodcaj VARCHAR(20)   NOT NULL DEFAULT '',
  dpestdep VARCHAR(1)    NOT NULL DEFAULT 'A',
  dpcodope VARCHAR(20)   NOT NULL DEFAULT '',
  dpcodcon VARCHAR(20)   NOT NULL DEFAULT '',
  dpestexp VARCHAR(1)    NOT NULL DEFAULT 'S',
  dpplaveh VARCHAR(20)   NOT NULL DEFAULT '',
  dpcanpue INT           NOT NULL DEFAULT 0,
  dpnumcie INT           NOT NULL DEFAULT 0,
  dptasdep DECIMAL(14,2) NOT NULL DEFAULT 0,
  dpmovdep VARCHAR(1)    NOT NULL DEFAULT 'N',
  PRIMARY KEY (dpcodage, dpcoddep),
  KEY tadespac_fecdep (dpfecdep)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Liquidacion del despacho por concepto; la subida borra y vuelve a insertar las lineas
CREATE TABLE IF NOT EXISTS tadetdes (
  ddcodage VARCHAR(20)   NOT NULL,
  ddcoddes INT           NOT NULL,
  ddfecdes DATE          NOT NULL,
  ddcodope VARCHAR(20)   NOT NULL DEFAULT '',
  ddcodcpt VARCHAR(20)   NOT NULL DEFAULT '',
  ddvaldde DECIMAL(14,2) NOT NULL DEFAULT 0,
  ddagereg VARCHAR(20)   NOT NULL DEFAULT '',
  ddnumtur INT           NOT NULL DEFAULT 0,
  ddopecie VARCHAR(20)   NOT NULL DEFAULT '',
  KEY tadetdes_despacho (ddcodage, ddcoddes, ddfecdes, ddcodope)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tiquetes: numerados por agencia (ticodage). tutiqori/tiageori: tiquete y agencia de origen.
CREATE TABLE IF NOT EXISTS tatiquet (
  ticodage VARCHAR(20)   NOT NULL,
  ticodtiq INT           NOT NULL,
  tivaltiq DECIMAL(14,2) NOT NULL DEFAULT 0,
  tinumpue INT           NOT NULL DEFAULT 0,
  tiesttiq VARCHAR(1)    NOT NULL DEFAULT 'A',
  tinompas VARCHAR(100)  NOT NULL DEFAULT '',
  ticedpas VARCHAR(20)   NOT NULL DEFAULT '',
  ticodciu VARCHAR(20)   NOT NULL DEFAULT '',
  titottiq DECIMAL(14,2) NOT NULL DEFAULT 0,
  ticodope VARCHAR(20)   NOT NULL DEFAULT '',
  tifectiq DATE          NOT NULL,
  tihortiq TIME          NULL,
  ticodcaj VARCHAR(20)   NOT NULL DEFAULT '',
  ticodtti VARCHAR(20)   NOT NULL DEFAULT '',
  -- turno en texto: la subida de los tiquetes de regreso (despacho 0) lo envia sin IFNULL, 'null' si falta
  tinumtur VARCHAR(20)   NOT NULL DEFAULT '0',
  tiestexp VARCHAR(1)    NOT NULL DEFAULT 'S',
  tinumimp INT           NOT NULL DEFAULT 0,
  tutiqori INT           NOT NULL DEFAULT 0,
  tiageori VARCHAR(20)   NOT NULL DEFAULT '',
  tinumrod INT           NOT NULL DEFAULT 0,
  tirefban VARCHAR(50)   NOT NULL DEFAULT '',
  titiptiq VARCHAR(1)    NOT NULL DEFAULT 'N',
  tinumman INT           NOT NULL DEFAULT 0,
  tifecreg DATE          NULL,
  PRIMARY KEY (ticodage, ticodtiq)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tiquete -> despacho (un tiquete va en un solo despacho)
CREATE TABLE IF NOT EXISTS tadestiq (
  dttiqage VARCHAR(20) NOT NULL,
  dtcodtiq INT         NOT NULL,
  dtcoddep INT         NOT NULL,
  dtfecdep DATE        NOT NULL,
  dtcodage VARCHAR(20) NOT NULL,
  dtcodope VARCHAR(20) NOT NULL DEFAULT '',
  PRIMARY KEY (dttiqage, dtcodtiq),
  KEY tadestiq_despacho (dtcodage, dtcoddep, dtfecdep, dtcodope)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Encomiendas: numeradas por agencia
CREATE TABLE IF NOT EXISTS taencom (
  encodage VARCHAR(20)   NOT NULL,
  encodenc INT           NOT NULL,
  enfecenc DATE          NOT NULL,
  enhorenc TIME          NULL,
  encodope VARCHAR(20)   NOT NULL DEFAULT '',
  encodvol VARCHAR(20)   NOT NULL DEFAULT '',
  encodpag VARCHAR(20)   NOT NULL DEFAULT '',
  encodser VARCHAR(20)   NOT NULL DEFAULT '',
  encodciu VARCHAR(20)   NOT NULL DEFAULT '',
  enpasori VARCHAR(20)   NOT NULL DEFAULT '',
  enpasdes VARCHAR(20)   NOT NULL DEFAULT '',
  encanenc INT           NOT NULL DEFAULT 0,
  enpesenc DECIMAL(12,2) NOT NULL DEFAULT 0,
  envaldec DECIMAL(14,2) NOT NULL DEFAULT 0,
  enfonpio DECIMAL(14,2) NOT NULL DEFAULT 0,
  envaldom DECIMAL(14,2) NOT NULL DEFAULT 0,
  envalenc DECIMAL(14,2) NOT NULL DEFAULT 0,
  entotenc DECIMAL(14,2) NOT NULL DEFAULT 0,
  endesenc VARCHAR(255)  NOT NULL DEFAULT '',
  enestenc VARCHAR(1)    NOT NULL DEFAULT 'A',
  encodtur INT           NOT NULL DEFAULT 0,
  enestexp VARCHAR(1)    NOT NULL DEFAULT 'S',
  enestpag VARCHAR(1)    NOT NULL DEFAULT 'S',
  ensegenc DECIMAL(14,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (encodage, encodenc)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Encomienda -> despacho (una encomienda va en un solo despacho)
CREATE TABLE IF NOT EXISTS tadesenc (
  deageenc VARCHAR(20) NOT NULL,
  decodenc INT         NOT NULL,
  decoddep INT         NOT NULL,
  defecdep DATE        NOT NULL,
  decodage VARCHAR(20) NOT NULL,
  decodope VARCHAR(20) NOT NULL DEFAULT '',
  PRIMARY KEY (deageenc, decodenc),
  KEY tadesenc_despacho (decodage, decoddep, defecdep, decodope)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Comprobantes de egreso a terceros: numerados por agencia.
-- ceestceg mide como un codigo de agencia: el reenvio le escribe cecodage (ON DUPLICATE KEY UPDATE ceestceg = cecodage).
CREATE TABLE IF NOT EXISTS tacomegrt (
  cecodage VARCHAR(20)  NOT NULL,
  cecodceg INT          NOT NULL,
  cefecceg DATE         NOT NULL,
  cecodope VARCHAR(20)  NOT NULL DEFAULT '',
  cecodter VARCHAR(20)  NOT NULL DEFAULT '',
  cenomter VARCHAR(100) NOT NULL DEFAULT '',
  cedesceg VARCHAR(255) NOT NULL DEFAULT '',
  ceestceg VARCHAR(20)  NOT NULL DEFAULT 'A',
  ceestexp VARCHAR(1)   NOT NULL DEFAULT 'S',
  cecodtur INT          NOT NULL DEFAULT 0,
  ceagereg VARCHAR(20)  NOT NULL DEFAULT '',
  PRIMARY KEY (cecodage, cecodceg)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tadetegrt (
  dccodage VARCHAR(20)   NOT NULL,
  dccodceg INT           NOT NULL,
  dccodcpt VARCHAR(20)   NOT NULL,
  dcveldce DECIMAL(14,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (dccodage, dccodceg, dccodcpt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Movimientos contables: los egresos a afiliados (tacomegra local) se suben como macoddoc='EGR'.
-- La subida no usa ON DUPLICATE KEY UPDATE: macodmov es autonumerico.
CREATE TABLE IF NOT EXISTS tamovimi (
  macodmov INT          NOT NULL AUTO_INCREMENT,
  macoddoc VARCHAR(10)  NOT NULL DEFAULT '',
  manumdoc INT          NOT NULL DEFAULT 0,
  macodmes VARCHAR(2)   NOT NULL DEFAULT '',
  mafecmov DATE         NULL,
  madocdes VARCHAR(20)  NOT NULL DEFAULT '',
  madesmov VARCHAR(255) NOT NULL DEFAULT '',
  maestmov VARCHAR(1)   NOT NULL DEFAULT 'A',
  macodveh VARCHAR(20)  NOT NULL DEFAULT '',
  mausureg VARCHAR(20)  NOT NULL DEFAULT '',
  maplaveh VARCHAR(20)  NOT NULL DEFAULT '',
  macodage VARCHAR(20)  NOT NULL DEFAULT '',
  manumtur INT          NOT NULL DEFAULT 0,
  macodter VARCHAR(20)  NOT NULL DEFAULT '',
  PRIMARY KEY (macodmov),
  KEY tamovimi_documento (macodage, macoddoc, manumdoc),
  KEY tamovimi_usuario (mausureg, macodmov)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tadetamo (
  dmcodmov INT           NOT NULL,
  dmcodcpt VARCHAR(20)   NOT NULL DEFAULT '',
  dmvaldmo DECIMAL(14,2) NOT NULL DEFAULT 0,
  dmafecua VARCHAR(1)    NOT NULL DEFAULT 'N',
  dmdesdmo VARCHAR(255)  NOT NULL DEFAULT '',
  KEY tadetamo_movimiento (dmcodmov)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
