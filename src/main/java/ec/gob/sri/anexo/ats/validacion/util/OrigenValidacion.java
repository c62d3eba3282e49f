package ec.gob.sri.anexo.ats.validacion.util;

/**
 * Origen de una validación: el servidor (CORE) o el programa de escritorio (DIMM).
 */
public enum OrigenValidacion {
    CORE, DIMM
}
