package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.PaisExcluidoEnum;
import ec.gob.sri.anexo.catalogo.modelo.ParaisoFiscal;
import ec.gob.sri.anexo.texto.util.StringUtil;

import org.joda.time.LocalDate;

/**
 * Validador del bloque exterior del anexo de operacion.
 *
 */
public class PagoTipoRegimenExteriorValidador {
    /**
     * Válida los datos de operaciones a sujetos no residentes del anexo de transacciones.
     * @param fechaDeclaracion periodo inicial a partir del cual se desea declarar operaciones a sujetos no residentes.
     * @param fiscalidadInternacional datos de operaciones sobre no residentes (incluye: tipo de régimen, país y paraiso fiscal).
     * @param esMicroEmpresa indicador de contribuyente del tipo microempresa.
     * @return un objecto con mensajes informativos, advertencia o error si se ha fallado la validación, sino devuelve un objeto vacío.
     */
    public Optional<AyudanteMensajes> validar(LocalDate fechaDeclaracion, FiscalidadInternacional fiscalidadInternacional, boolean esMicroEmpresa) {

        // The general régimen is tested first. Every other code, recognised or not, goes to
        // validarOtrosRegimenes.
        if (TiposRegimenes.GENERAL.getCodigo().equals(fiscalidadInternacional.getTipoRegimen())) {
            return validarRegimenGeneral(fiscalidadInternacional);
        } else {
            return validarOtrosRegimenes(fechaDeclaracion, fiscalidadInternacional);
        }
    }

    /**
     * Valida el tipo de régimen General.
     *
     * @param fiscalidadInternacional datos de operaciones sobre no residentes (incluye: tipo de régimen, país y paraiso fiscal).
     * @return un objecto con mensajes informativos, advertencia o error si se ha fallado la validación, sino devuelve un objeto vacío.
     */
    private Optional<AyudanteMensajes> validarRegimenGeneral(FiscalidadInternacional fiscalidadInternacional) {
        // Checks run in a fixed order: empty country, Ecuador, other régimens' fields, then the
        // catalog. Only the first failing rule produces a message.
        if (StringUtil.isNullOrEmpty(fiscalidadInternacional.getPaisRegimenGeneral())) {
            return generarError("Debe seleccionar el país de residencia o establecimiento permanente a quien se efectúa el pago cuando es del tipo régimen general");
        } else if (CodigosPaises.ECUADOR.getCodigo().equals(fiscalidadInternacional.getPaisRegimenGeneral())) {
            return generarError("El país de residencia o establecimiento permanente a quien se efectúa el pago régimen general no puede ser 593");
        } else if (!StringUtil.isNullOrEmpty(fiscalidadInternacional.getParaisoFiscal()) || !StringUtil.isNullOrEmpty(fiscalidadInternacional.getDenominacion())) {
            // A general-régimen payment must leave the tax-haven and denomination fields empty.
            return generarError("Los campos no relacionados al tipo régimen no deben ser llenados (paisEfecPagoParFis, denopagoRegFis)");
        } else {
            return validarPaisRegimenGeneral(fiscalidadInternacional);
        }
    }

    /**
     * Válida el país en el tipo de régimen general.
     *
     * @param fiscalidadInternacional datos de operaciones sobre no residentes (incluye: tipo de régimen, país y paraiso fiscal).
     * @return un objecto con mensajes informativos, advertencia o error si se ha fallado la validación, sino devuelve un objeto vacío.
     */
    private Optional<AyudanteMensajes> validarPaisRegimenGeneral(FiscalidadInternacional fiscalidadInternacional) {
        UtilCatalogos catalogos = UtilCatalogos.crearInstancia();

        String codigoPais = fiscalidadInternacional.getPaisRegimenGeneral();
        // The code must both exist in the catalog and be absent from PaisExcluidoEnum.
        if (!catalogos.existePais(codigoPais)) {
            return generarError(String.format("El código de país %s no ha podido ser reconocido", codigoPais));
        } else if (esPaisExcluido(codigoPais)) {
            return generarError(String.format("El código de país %s no puede ser reconocido", codigoPais));
        } else if (!codigoPais.equals(fiscalidadInternacional.getPaisDestinoPago())) {
            return generarError("El país de residencia o establecimiento permanente a quien se efectúa el pago debe coincidir con el país de régimen general");
        }
        return Optional.absent();
    }

    /**
     * Válida el resto de tipos de regimenes soportados en caso que no sea un regimen general.
     *
     * @param fiscalidadInternacional datos de operaciones sobre no residentes (incluye: tipo de régimen, país y paraíso fiscal).
     * @return un objecto con mensajes informativos, advertencia o error si se ha fallado la validación, sino devuelve un objeto vacío.
     */
    private Optional<AyudanteMensajes> validarOtrosRegimenes(LocalDate fechaDeclaracion, FiscalidadInternacional fiscalidadInternacional) {

        // Only tax-haven and preferential-régimen types have rules. Any other code returns no
        // messages.
        if (TiposRegimenes.PARAISO_FISCAL.getCodigo().equals(fiscalidadInternacional.getTipoRegimen())) {
            return validarParaisoFiscal(fechaDeclaracion, fiscalidadInternacional);
        }else if (TiposRegimenes.FISCAL_PREFERENTE_O_JURISDICCION_MENOR_IMPOSICION.getCodigo().equals(fiscalidadInternacional.getTipoRegimen())) {
            return validarDenominacion(fiscalidadInternacional);
        }
        // No se realizan validaciones para otros tipos de regímenes.
        return Optional.absent();
    }

    private Optional<AyudanteMensajes> validarParaisoFiscal(LocalDate fechaDeclaracion, FiscalidadInternacional fiscalidadInternacional) {

        // A tax-haven payment needs the haven code and must leave the general-régimen country and
        // the denomination empty.
        if (StringUtil.isNullOrEmpty(fiscalidadInternacional.getParaisoFiscal())) {
            return generarError("Debe seleccionar el país de residencia o establecimiento permanente a quien se efectúa el pago cuando es del tipo paraíso fiscal");
        } else if (!StringUtil.isNullOrEmpty(fiscalidadInternacional.getPaisRegimenGeneral()) || !StringUtil.isNullOrEmpty(fiscalidadInternacional.getDenominacion())) {
            return generarError("Los campos no relacionados al tipo régimen no deben ser llenados (paisEfecPagoGen, denopagoRegFis)");
        } else {
            return validarPaisParaisoFiscal(fechaDeclaracion, fiscalidadInternacional);
        }
    }

    private Optional<AyudanteMensajes> validarPaisParaisoFiscal(LocalDate fechaDeclaracion, FiscalidadInternacional fiscalidadInternacional) {
        UtilCatalogos catalogos = UtilCatalogos.crearInstancia();

        // obtenerValorLong returns 0 for null or non-numeric text. A code written as "0" is
        // therefore rejected with the same message.
        Long paisParaiso = obtenerValorLong(fiscalidadInternacional.getParaisoFiscal());
        if (paisParaiso == null || paisParaiso == 0L) {
            return generarError("El codigo del paraiso fiscal no es numerico.");
        }

        // The lookup takes the declaration date as well as the numeric code.
        Optional<ParaisoFiscal> paraisoFiscalOptional = catalogos.obtenerParaisoFiscalPorCodigo(fechaDeclaracion, paisParaiso);
        if (!paraisoFiscalOptional.isPresent()) {
            return generarError(String.format("El código del paraíso fiscal %s no existe", fiscalidadInternacional.getParaisoFiscal()));
        }

        // Emptiness is checked separately so that a missing destination gets its own message
        // rather than the non-numeric one.
        String paisDestinoPagoStr = fiscalidadInternacional.getPaisDestinoPago();
        if (StringUtil.isNullOrEmpty(paisDestinoPagoStr)) {
            return generarError("Debe indicar el país de residencia o establecimiento permanente a quien se efectúa el pago");
        }
        Long paisEfecPago = obtenerValorLong(paisDestinoPagoStr);
        if (paisEfecPago == null || paisEfecPago == 0L) {
            return generarError("El pais de destino del pago no es numerico.");
        }

        // Both sides are compared as numbers, so "056" and "56" are treated as the same country.
        Long codigoPaisParaiso = paraisoFiscalOptional.get().getCodigoPais();
        if (!codigoPaisParaiso.equals(paisEfecPago)) {
            return generarError("El país de residencia o establecimiento permanente a quien se efectúa el pago debe coincidir con el país del paraíso fiscal");
        }

        return Optional.absent();
    }

    /**
     * Never returns null: null and unparsable text both give 0. Text is trimmed first, and a
     * leading sign is accepted, so "-5" gives -5.
     */
    private Long obtenerValorLong(String codigo) {
        if (codigo == null) {
            return 0L;
        }

        try {
            return Long.valueOf(codigo.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * A preferential-régimen payment requires a denomination and must leave both country fields of
     * the other régimens empty.
     */
    private Optional<AyudanteMensajes> validarDenominacion(FiscalidadInternacional fiscalidadInternacional) {

        if (StringUtil.isNullOrEmpty(fiscalidadInternacional.getDenominacion())) {
            return generarError("Debe ingresar la denominación cuando es del tipo denominación del régimen fiscal preferente o jurisdicción de menor imposición");
        } else if (!StringUtil.isNullOrEmpty(fiscalidadInternacional.getPaisRegimenGeneral()) || !StringUtil.isNullOrEmpty(fiscalidadInternacional.getParaisoFiscal())) {
            return generarError("Los campos no relacionados al tipo régimen no deben ser llenados (paisEfecPagoGen, paisEfecPagoParFis)");
        } else {
            return validarPaisDenominacion(fiscalidadInternacional);
        }
    }

    /**
     * Only emptiness and Ecuador are checked here; the destination country is not looked up in the
     * catalog.
     */
    private Optional<AyudanteMensajes> validarPaisDenominacion(FiscalidadInternacional fiscalidadInternacional) {

        if (StringUtil.isNullOrEmpty(fiscalidadInternacional.getPaisDestinoPago())) {
            return generarError("Debe seleccionar el país de residencia o establecimiento permanente a quien se efectúa el pago");
        } else if (CodigosPaises.ECUADOR.getCodigo().equals(fiscalidadInternacional.getPaisDestinoPago())) {
            return generarError("El país de residencia o establecimiento permanente a quien se efectúa el pago no puede ser 593");
        }

        return Optional.absent();
    }

    /**
     * Each error gets its own AyudanteMensajes holding a single message.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje) {
        AyudanteMensajes ayudanteMensajes = new AyudanteMensajes();
        ayudanteMensajes.error(mensaje);
        return Optional.of(ayudanteMensajes);
    }

    /**
     * A country counts as excluded when PaisExcluidoEnum.obtenerCodigo returns a non-null value
     * for its code.
     */
    private boolean esPaisExcluido(String codigoPaisRegimenGeneral) {
        return PaisExcluidoEnum.obtenerCodigo(codigoPaisRegimenGeneral) != null;
    }
}
