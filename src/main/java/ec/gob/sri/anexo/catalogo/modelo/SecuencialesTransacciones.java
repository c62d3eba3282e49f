package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Tipo de identificación admitido en una transacción.
 */
public class SecuencialesTransacciones {

    private final String codigoIdentificacion;

    public SecuencialesTransacciones(String codigoIdentificacion) {
        this.codigoIdentificacion = codigoIdentificacion;
    }

    /**
     * Letra de la clase de identificación: R (RUC), C (cédula), P (pasaporte), F (consumidor
     * final) o E (identificación del exterior).
     */
    public String getCodigoIdentificacion() {
        return codigoIdentificacion;
    }
}
