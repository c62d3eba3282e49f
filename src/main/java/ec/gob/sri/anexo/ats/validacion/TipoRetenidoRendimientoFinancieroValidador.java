/*
 * Checks the retained-party fields of one record. From the MAYO_2016 period on, when retenido
 * equals TX_RENDIMIENTOS_FINANCIEROS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR, the type of retained
 * party and its company name are required; in every other case both must be empty. validar reads
 * the three fields, checks them in a fixed order and returns the first failure as one error, or
 * absent when the record passes.
 */
package ec.gob.sri.anexo.ats.validacion;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.of;
import static ec.gob.sri.anexo.texto.util.StringUtil.isNullOrEmpty;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

public class TipoRetenidoRendimientoFinancieroValidador extends Validador {

    private final static String TX_RENDIMIENTOS_FINANCIEROS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR = "14";
    private final UtilCatalogos catalogo = UtilCatalogos.crearInstancia();

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, UnidadInformacion informacion, boolean esMicroEmpresa) {

        // retenido comes from the raw individual data map, while tipoRete and denoBenefi are cast
        // to String from getValorIndividual.
        String tipoIdCodigoRetenido = informacion.getDatosIndividuales().get("retenido");
        String tipoRetenido = (String) informacion.getValorIndividual("tipoRete");
        String razonSocial = (String) informacion.getValorIndividual("denoBenefi");

        // A record with code "14" before the period, or with any other code, goes to the else
        // branch.
        if (TX_RENDIMIENTOS_FINANCIEROS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR.equals(tipoIdCodigoRetenido) && fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016)) {
            if (isNullOrEmpty(tipoRetenido)) {
                return generarError("A partir de %1$tB-%1$tY debe indicar un tipo de retenido", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            }
            // Checked through the catalog's type-of-establishment lookup, and reached only with a
            // non-empty value.
            if (!catalogo.existeTipoEstablecimiento(tipoRetenido)) {
                return generarError("Es tipo de retenido %s es inválido", tipoRetenido);
            }

            if (isNullOrEmpty(razonSocial)) {
                return generarError("A partir de %1$tB-%1$tY debe indicar la razón social del retenido", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            }

        } else {
            // Outside the required case, any non-empty value is an error, even one that exists in
            // the catalog.
            if (!isNullOrEmpty(tipoRetenido)) {
                return generarError("El tipo de retenido debe ser indicado a pertir del periodo %1$tB-%1$tY solamente cuando el tipo de beneficiario es %2$s",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), TX_RENDIMIENTOS_FINANCIEROS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR);

            }
            if (!isNullOrEmpty(razonSocial)) {
                return generarError("La razón social del retenido debe ser indicada a pertir del periodo %1$tB-%1$tY solamente cuando el tipo de beneficiario es %2$s",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), TX_RENDIMIENTOS_FINANCIEROS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR);

            }
        }

        return absent();
    }

    /**
     * Each failure gets a new AyudanteMensajes holding exactly one error.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje, Object... argumentos) {
        AyudanteMensajes errores = new AyudanteMensajes();
        errores.error(mensaje, argumentos);
        return of(errores);
    }
}
