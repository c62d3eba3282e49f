/*
 * Immutable carrier of four client values, set once in the constructor and read through getters.
 * It checks nothing itself, so any of the values may be null.
 */
package ec.gob.sri.anexo.ats.validacion;

/**
 * Datos del cliente que revisa TipoClienteValidador.
 */
public class ClienteInfo {

    private final TiposIdentificacionesProveedores tipoIdClienteEsperado;
    private final String tipoIdCliente;
    private final String tipoCliente;
    private final String razonSocial;

    /**
     * @param tipoIdClienteEsperado tipo de identificación que exige tipo de cliente y razón social
     */
    public ClienteInfo(TiposIdentificacionesProveedores tipoIdClienteEsperado, String tipoIdCliente, String tipoCliente,
            String razonSocial) {
        this.tipoIdClienteEsperado = tipoIdClienteEsperado;
        this.tipoIdCliente = tipoIdCliente;
        this.tipoCliente = tipoCliente;
        this.razonSocial = razonSocial;
    }

    public TiposIdentificacionesProveedores getTipoIdClienteEsperado() {
        return tipoIdClienteEsperado;
    }

    public String getTipoIdCliente() {
        return tipoIdCliente;
    }

    public String getTipoCliente() {
        return tipoCliente;
    }

    public String getRazonSocial() {
        return razonSocial;
    }
}
