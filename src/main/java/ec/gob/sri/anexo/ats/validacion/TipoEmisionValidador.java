/*
 * Checks the optional tipoEmision value against the catalog of emission types valid at the annex
 * date. A missing value passes, and an unknown one produces a single error.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

import java.util.Date;

/**
 * Valida los datos de la información sobre el tipo de emisión.
 */
public class TipoEmisionValidador extends Validador {

    private final UtilCatalogos catalogo = UtilCatalogos.crearInstancia();

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, UnidadInformacion informacion, boolean esMicroEmpresa) {
        String tipoEmision = (String) informacion.getValorIndividual("tipoEmision");
        // Only null counts as absent; any other string, including an empty one, goes to the
        // catalog.
        if (tipoEmision == null) {
            return Optional.absent();
        }
        // The same Date drives the lookup and the message, so the error names the period that was
        // checked.
        Date fechaAnexoAsDate = fechaAnexo.asLocalDate().toDate();
        if (!catalogo.existeTipoEmisionComprobante(tipoEmision, fechaAnexoAsDate)) {
            AyudanteMensajes mensajes = new AyudanteMensajes();
            mensajes.error("El tipo de emisión de comprobante %1$s es inválido para el periodo %2$tB-%2$tY", tipoEmision, fechaAnexoAsDate);
            return Optional.of(mensajes);
        }
        return Optional.absent();
    }
}
