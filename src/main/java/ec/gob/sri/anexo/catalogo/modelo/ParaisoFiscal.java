package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Paraíso fiscal del catálogo, con el país al que corresponde.
 */
public class ParaisoFiscal {

    private final Long codigoPais;

    public ParaisoFiscal(Long codigoPais) {
        this.codigoPais = codigoPais;
    }

    /**
     * Código numérico del país del paraíso fiscal.
     */
    public Long getCodigoPais() {
        return codigoPais;
    }
}
