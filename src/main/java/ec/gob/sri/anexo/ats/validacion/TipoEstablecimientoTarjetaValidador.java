/*
 * Checks the establishment fields of one record. From the MAYO_2016 period on, when
 * establecimientoRecap equals TX_TC_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR, the type of
 * establishment and the company name are required; in every other case both must be empty. validar
 * reads the three fields, runs its checks in a fixed order and stops at the first failure, which
 * generarError wraps as one error; absent means the record passes.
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

public class TipoEstablecimientoTarjetaValidador extends Validador {

    private final static String TX_TC_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR = "11";
    /**
     * Catalog used to confirm that a non-empty type of establishment code exists.
     */
    private final UtilCatalogos catalogo = UtilCatalogos.crearInstancia();

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, UnidadInformacion informacion, boolean esMicroEmpresa) {

        // establecimientoRecap comes from the raw individual data map, while the other two come
        // through getValorIndividual and are cast to String.
        String establecimientoRecap = informacion.getDatosIndividuales().get("establecimientoRecap");
        String tipoEstablecimiento = (String) informacion.getValorIndividual("tipoEst");
        String razonSocial = (String) informacion.getValorIndividual("denoCliRecaps");

        // Both conditions must hold. A record with code "11" before the period, or with any other
        // code at any date, goes to the else branch, where both fields must be empty.
        if (TX_TC_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR.equals(establecimientoRecap) && fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016)) {
            if (isNullOrEmpty(tipoEstablecimiento)) {
                // %1$tB-%1$tY formats the one date argument twice, as month name and year, taken
                // from the period's start date.
                return generarError("A partir de %1$tB-%1$tY debe indicar un tipo de establecimiento", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            }
            // Reached only with a non-empty value, so the catalog never receives null or an empty
            // string.
            if (!catalogo.existeTipoEstablecimiento(tipoEstablecimiento)) {
                return generarError("Es tipo de establecimiento %s es inválido", tipoEstablecimiento);
            }

            if (isNullOrEmpty(razonSocial)) {
                return generarError("A partir de %1$tB-%1$tY debe indicar la razón social del establecimiento",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            }

        } else {
            if (!isNullOrEmpty(tipoEstablecimiento)) {
                return generarError("El tipo de establecimiento debe ser indicado a pertir del periodo %1$tB-%1$tY solamente cuando el establecimiento RECAP es %2$s",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), TX_TC_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR);

            }
            if (!isNullOrEmpty(razonSocial)) {
                return generarError("La razón social del establecimiento debe ser indicada a pertir del periodo %1$tB-%1$tY solamente cuando el establecimiento RECAP es %2$s",
                        NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), TX_TC_PASAPORTE_O_ID_TRIBUTARIA_DEL_EXTERIOR);

            }
        }

        return absent();
    }

    /**
     * Builds a new AyudanteMensajes holding one error, so each failure returns its own instance
     * and messages never pile up across checks.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje, Object... argumentos) {
        AyudanteMensajes errores = new AyudanteMensajes();
        errores.error(mensaje, argumentos);
        return of(errores);
    }
}
