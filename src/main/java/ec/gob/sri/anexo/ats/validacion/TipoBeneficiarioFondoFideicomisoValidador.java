/*
 * Checks the extra beneficiary fields of a record. When tipoBeneficiario is "17" and the annex
 * falls in the MAYO_2016 period, tipoBeneficiarioCli must be present and known to the
 * supplier-type catalog, and denoBenefi must be present. In every other case both fields must be
 * empty. Checks run in that order, and the first failure returns one error through generarError;
 * absent means all checks passed.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.texto.util.StringUtil;

public class TipoBeneficiarioFondoFideicomisoValidador extends Validador {

    /**
     * Only this beneficiary type, together with the period, makes the two extra fields required.
     */
    private static final String TX_FIDEICOMISOS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR = "17";

    private final UtilCatalogos catalogo = UtilCatalogos.crearInstancia();

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, UnidadInformacion informacion, boolean esMicroEmpresa) {
        String tipoBeneficiario = informacion.getDatosIndividuales().get("tipoBeneficiario");
        String tipoBeneficiarioCli = (String) informacion.getValorIndividual("tipoBeneficiarioCli");
        String razonSocial = (String) informacion.getValorIndividual("denoBenefi");

        // Both conditions are needed. A type "17" record from before the period falls to the else
        // branch, where the extra fields are rejected.
        if (TX_FIDEICOMISOS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR.equals(tipoBeneficiario) && fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016)) {
            if (StringUtil.isNullOrEmpty(tipoBeneficiarioCli)) {
                return generarError("A partir de %1$tB-%1$tY debe indicar un tipo de beneficiario", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            } else if (!catalogo.existeTipoProveedor(tipoBeneficiarioCli)) {
                return generarError("Es tipo de beneficiario %s es inválido", tipoBeneficiarioCli);
            } else {
                if (StringUtil.isNullOrEmpty(razonSocial)) {
                    return generarError("A partir de %1$tB-%1$tY debe indicar la razón social del beneficiario", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
                }
            }
        } else {
            // For example, type "01" with any tipoBeneficiarioCli fails here whatever the period.
            // The beneficiary type is checked before the razón social.
            if (!StringUtil.isNullOrEmpty(tipoBeneficiarioCli)) {
                return generarError("El tipo de beneficiario cliente debe ser indicado a pertir del periodo %1$tB-%1$tY solamente cuando el tipo de beneficiario es %2$s",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), TX_FIDEICOMISOS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR);
            } else if (!StringUtil.isNullOrEmpty(razonSocial)) {
                return generarError("La razón social del beneficiario debe ser indicada a pertir del periodo %1$tB-%1$tY solamente cuando el tipo de beneficiario es %2$s",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), TX_FIDEICOMISOS_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR);
            }
        }
        return Optional.absent();
    }

    /**
     * The varargs are passed to AyudanteMensajes.error as format arguments. Each call builds a new
     * helper holding exactly one error.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje, Object... argumentos) {
        AyudanteMensajes errores = new AyudanteMensajes();
        errores.error(mensaje, argumentos);
        return Optional.of(errores);
    }
}
