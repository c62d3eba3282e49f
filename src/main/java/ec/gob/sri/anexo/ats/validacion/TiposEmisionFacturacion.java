/*
 * Maps each invoicing emission kind, physical or electronic, to the one-letter code read through
 * getCodigo.
 */
package ec.gob.sri.anexo.ats.validacion;

public enum TiposEmisionFacturacion {

    FACTURACION_FISICA("F"),
    FACTURACION_ELECTRONICA("E");
    private final String codigo;

    TiposEmisionFacturacion(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
