/*
 * Maps excluded countries to their code strings and finds a constant from its code.
 */
package ec.gob.sri.anexo.ats.validacion.util;

/**
 * Enumera los países excluidos para validaciones ATS
 */
public enum PaisExcluidoEnum {

    CYPRUS("598");

    private final String codigoPais;

    PaisExcluidoEnum(String codigoPais) {
        this.codigoPais = codigoPais;
    }

    public String getCodigoPais() {
        return this.codigoPais;
    }

    /**
     * Scans all constants in order and returns null when none matches, including for a null code,
     * since equals(null) is false.
     */
    public static PaisExcluidoEnum obtenerCodigo(String codigoPais) {
        PaisExcluidoEnum paisEncontrado = null;
        for (PaisExcluidoEnum pais : PaisExcluidoEnum.values()) {
            if (pais.codigoPais.equals(codigoPais)) {
                paisEncontrado = pais;
                break;
            }
        }
        return paisEncontrado;
    }

}
