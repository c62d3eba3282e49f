package ec.gob.sri.anexo.ats.validacion.util;

/**
 * Tipos de detalle del anexo ATS.
 */
public enum TipoDetalleATS {
    COMPRAS, VENTAS, VENTAS_ESTABLECIMIENTO, EXPORTACIONES, RECAPS, FIDEICOMISOS, ANULADOS, RENDIMIENTOS_FINANCIEROS
}
