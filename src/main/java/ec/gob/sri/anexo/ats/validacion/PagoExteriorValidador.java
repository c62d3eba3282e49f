package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.texto.util.StringUtil;

import org.joda.time.LocalDate;

/**
 * Validador del bloque exterior del anexo de operacion.
 *
 * Aquel pago a sujetos no residentes está compuesto por el tipo de régimen, país y paraíso fiscal
 *
 */
public class PagoExteriorValidador {
    /**
     * Válida los datos de operaciones a sujetos no residentes del anexo de transacciones.
     * @param fechaDeclaracion periodo inicial a partir del cual se desea declarar operaciones a sujetos no residentes.
     * @param fiscalidadInternacional datos de operaciones sobre no residentes (incluye: tipo de régimen, país y paraiso fiscal).
     * @param esMicroEmpresa indicador de contribuyente del tipo microempresa.
     * @return un objecto con mensajes informativos, advertencia o error si se ha fallado la validación, sino devuelve un objeto vacío.
     */
    public Optional<AyudanteMensajes> validar(LocalDate fechaDeclaracion,
                                              FiscalidadInternacional fiscalidadInternacional, boolean esMicroEmpresa) {
        // A missing régimen type is reported here, so PagoTipoRegimenExteriorValidador never
        // receives a null or empty type. fiscalidadInternacional itself must not be null.
        String tipoRegimen = fiscalidadInternacional.getTipoRegimen();
        if (StringUtil.isNullOrEmpty(tipoRegimen)) {
            AyudanteMensajes ayudanteMensajes = new AyudanteMensajes();
            ayudanteMensajes.error("Debe seleccionar un tipo de régimen cuando el pago es a no residente");
            return Optional.of(ayudanteMensajes);
        }
        // Any non-empty type is forwarded, including codes no branch recognises; those pass
        // without further checks.
        return new PagoTipoRegimenExteriorValidador().validar(fechaDeclaracion, fiscalidadInternacional, esMicroEmpresa);
    }
}
