/*
 * Maps the foreign tax identification kinds for purchases, sales and exports to two-digit codes.
 * TipoIdentificacionProveedorValidador compares tpIdProv with the purchase code.
 */
package ec.gob.sri.anexo.ats.validacion;

public enum TiposIdentificacionesProveedores {

    COMPRA_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR("03"),
    VENTA_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR("06"),
    EXPORTACION_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR("21");

    private final String codigo;

    TiposIdentificacionesProveedores(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
