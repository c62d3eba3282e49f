package ec.gob.sri.anexo.catalogo.api.enums;

/**
 * Origen de la conexión de la que se cargan los catálogos.
 */
public enum FuenteEnum {

    /**
     * Conexión entregada por el DIMM; la cierra quien la entregó.
     */
    DIMM,
    /**
     * Conexión tomada del DataSource del servidor; se cierra al terminar la carga.
     */
    SERVIDOR
}
