package ec.gob.sri.anexo.ats.validacion;

/**
 * Enumerado que almacena las notas de crédito.
 */
public enum NotasDeCredito {

    /**
     * Nota de crédito.
     */
    NOTA_DE_CREDITO("04"),
    /**
     * Nota de crédito por reembolso emitida por el intermediario.
     */
    NOTA_DE_CREDITO_POR_REEMBOLSO_EMITIDA_POR_INTERMEDIARIO("47"),
    /**
     * Nota de crédito a públicas con ingreso exento de renta.
     */
    NOTA_DE_CREDITO_A_PUBLICAS_CON_INGRESO_EXENTO_DE_RENTA("51");

    /**
     * Voucher-type code that contieneCodigo compares against tipoComprobante.
     */
    private final String codigo;

    NotasDeCredito(String codigo) {
        this.codigo = codigo;
    }

    /**
     * Obtiene el codigo de la nota de crédito.
     * @return El codigo de la nota de crédito.
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * Verifica si existe alguna nota de crédito con el código dado como parámetro.
     *
     * @param codigo código de la nota de crédito a buscar.
     * @return <strong>true</strong> si existe alguna nota de crédito con el código dado, <strong>false</strong> en caso contrario.
     */
    public static boolean contieneCodigo(String codigo) {
        // Se Recorre los elementos del enumerado
        for (NotasDeCredito notaDeCredito : NotasDeCredito.values()) {
            // The match uses equals on the stored code, so null, or a code with surrounding
            // spaces, matches nothing and yields false.
            if (notaDeCredito.getCodigo().equals(codigo)) {
                // Si el código está presente
                return true;
            }
        }
        // Si el código no está presente
        return false;
    }
}
