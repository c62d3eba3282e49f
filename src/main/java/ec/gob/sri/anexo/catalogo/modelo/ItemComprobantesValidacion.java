package ec.gob.sri.anexo.catalogo.modelo;

import java.util.Date;

/**
 * Tipo de comprobante del catálogo con su fecha de vigencia.
 */
public class ItemComprobantesValidacion {

    private final Date fechaValidez;

    public ItemComprobantesValidacion(Date fechaValidez) {
        this.fechaValidez = fechaValidez;
    }

    /**
     * Fecha desde la que el tipo de comprobante es válido, o null si lo es siempre.
     */
    public Date getFechaValidez() {
        return fechaValidez;
    }
}
