/*
 * Immutable catalog entry holding one valid combination of identification type, comprobante type
 * and transaction type, all set in the constructor. Callers read the comprobante type through its
 * getter.
 */
package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Combinación válida de tipo de identificación, tipo de comprobante y transacción.
 */
public class ItemSecuencialComprobanteValidacion {

    private final String tipoIdentificacion;
    private final String tipoComprobante;
    private final String tipoTransaccion;

    public ItemSecuencialComprobanteValidacion(String tipoIdentificacion, String tipoComprobante, String tipoTransaccion) {
        this.tipoIdentificacion = tipoIdentificacion;
        this.tipoComprobante = tipoComprobante;
        this.tipoTransaccion = tipoTransaccion;
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }
}
