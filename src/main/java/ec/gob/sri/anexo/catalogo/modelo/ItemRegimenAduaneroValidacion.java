package ec.gob.sri.anexo.catalogo.modelo;

/**
 * Régimen aduanero del catálogo.
 */
public class ItemRegimenAduaneroValidacion {

    private final String tipoRegimen;

    public ItemRegimenAduaneroValidacion(String tipoRegimen) {
        this.tipoRegimen = tipoRegimen;
    }

    /**
     * Tipo del régimen, por ejemplo EXPORTACION o IMPORTACION.
     */
    public String getTipoRegimen() {
        return tipoRegimen;
    }
}
