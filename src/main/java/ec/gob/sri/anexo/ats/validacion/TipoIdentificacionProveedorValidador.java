/*
 * Checks the supplier's company name (denoProv) against the declaration period. From MAYO_2016 on,
 * it is required when tpIdProv equals the code of COMPRA_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR,
 * and it is free for other supplier types. Before that period it must be empty for every supplier.
 * A failed rule is returned as one error; absent means the record passes.
 */
package ec.gob.sri.anexo.ats.validacion;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.of;
import static ec.gob.sri.anexo.ats.validacion.TiposIdentificacionesProveedores.COMPRA_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR;
import static ec.gob.sri.anexo.texto.util.StringUtil.isNullOrEmpty;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

public class TipoIdentificacionProveedorValidador extends Validador {

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaDeclaracion, UnidadInformacion informacion, boolean esMicroEmpresa) {

        if (fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016)) {
            String tipoIdProveedor = (String) informacion.getValorIndividual("tpIdProv");
            // equals is called on the enum code, so a null tpIdProv simply fails the test.
            if (COMPRA_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR.getCodigo().equals(tipoIdProveedor)
                    && isNullOrEmpty(informacion.getDatosIndividuales().get("denoProv"))) {
                return generarError("A partir de %1$tB-%1$tY debe indicar la razón o denominación social del proveedor", NormativaPeriodos.MAYO_2016
                        .getFechaInicio().toDate());
            }

        } else {
            if (!isNullOrEmpty(informacion.getDatosIndividuales().get("denoProv"))) {
                return generarError("Antes de %1$tB-%1$tY no es necesario indicar la razón o denominación social del proveedor", NormativaPeriodos.MAYO_2016
                        .getFechaInicio().toDate());
            }
        }
        return absent();
    }

    /**
     * Takes exactly one argument, the period start date, which both %1$ specifiers in the message
     * reuse.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje, Object argumentos) {
        AyudanteMensajes errores = new AyudanteMensajes();
        errores.error(mensaje, argumentos);
        return of(errores);
    }
}
