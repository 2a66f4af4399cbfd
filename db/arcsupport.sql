-- Base de datos del servidor de soporte (arcsupport).
-- La base la crea quien carga este archivo; aqui solo van las tablas.
-- MainActivity.onCreate:   SELECT pavalpar FROM separame WHERE pacodpar='VTA'
-- MainActivity.createConexion: prproyecto (lista de proyectos SAGET y credenciales del servidor de la empresa).

CREATE TABLE IF NOT EXISTS separame (
  pacodpar VARCHAR(10)  NOT NULL,
  panompar VARCHAR(100) NOT NULL DEFAULT '',
  pavalpar VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (pacodpar)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Un proyecto (cliente) con sus usuarios de la taquilla; cada usuario trae los datos del servidor de la empresa.
CREATE TABLE IF NOT EXISTS prproyecto (
  prcodpro VARCHAR(20)  NOT NULL,
  prnompro VARCHAR(100) NOT NULL DEFAULT '',
  prtippro VARCHAR(20)  NOT NULL DEFAULT '',
  prusucli VARCHAR(50)  NOT NULL,
  prclacli VARCHAR(100) NOT NULL DEFAULT '',
  prserpro VARCHAR(100) NOT NULL DEFAULT '',
  prserloc VARCHAR(100) NOT NULL DEFAULT '',
  prusupro VARCHAR(64)  NOT NULL DEFAULT '',
  prpwdpro VARCHAR(100) NOT NULL DEFAULT '',
  prdbspro VARCHAR(64)  NOT NULL DEFAULT '',
  prcodcli VARCHAR(20)  NOT NULL DEFAULT '',
  PRIMARY KEY (prcodpro, prusucli),
  KEY prproyecto_nompro (prnompro)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
