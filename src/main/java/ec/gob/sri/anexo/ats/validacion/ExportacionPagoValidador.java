/*
 * Builds a FiscalidadInternacional from five export values and hands it to a new
 * PagoExteriorValidador, dated on the first day of the declared month. The pagoExterior values can
 * be read here as plain export values because AnalizadorATS merges them into the detail. A missing
 * element passes null.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

/**
 * Valida el pago al exterior de una exportación con las reglas de PagoExteriorValidador.
 */
public class ExportacionPagoValidador extends Validador {

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaDeclaracion, UnidadInformacion exportacion, boolean esMicroEmpresa) {
        FiscalidadInternacional fiscalidad = new FiscalidadInternacional((String) exportacion.getValorIndividual("tipoRegi"),
                (String) exportacion.getValorIndividual("paisEfecPagoGen"), (String) exportacion.getValorIndividual("paisEfecPagoParFis"),
                (String) exportacion.getValorIndividual("denopagoRegFis"), (String) exportacion.getValorIndividual("paisEfecExp"));
        return new PagoExteriorValidador().validar(fechaDeclaracion.asLocalDate(), fiscalidad, esMicroEmpresa);
    }
}
