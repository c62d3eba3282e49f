package ec.gob.sri.anexo.ats.validacion;

/**
 * Códigos de país que nombran las reglas.
 */
public enum CodigosPaises {

    ECUADOR("593");

    private final String codigo;

    CodigosPaises(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
