/*
 * Checks a record's payment methods against the annex period. From the JUNIO_2016 period on, a
 * record that is not a credit note must list at least one payment method, and each code must exist
 * in the catalog for the declaration date; a credit note must list none. Before that period, any
 * list that is present is an error. validar chooses the branch by period and passes in-period
 * records to validarFormaPago; every path stops at the first failure and returns one error
 * message, or absent when valid.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

import java.util.Date;
import java.util.List;

/**
 * Valida los datos de la forma de pago.
 */
public class FormaPagoValidador extends Validador {

    private final UtilCatalogos catalogo = UtilCatalogos.crearInstancia();

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, UnidadInformacion informacion, boolean esMicroEmpresa) {
        // Null means the record has no "formasDePago" block. Before the period even an empty
        // non-null list is rejected, while in the period null and empty are both treated as
        // missing.
        List<UnidadInformacion> formasPagos = informacion.getListaDatos("formasDePago");
        if (fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.JUNIO_2016)) {
            return validarFormaPago(fechaAnexo, informacion, formasPagos);
        } else if (formasPagos != null) {
            AyudanteMensajes mensajes = new AyudanteMensajes();
            // One date argument fills both placeholders: %1$tB is the month name and %1$tY the
            // year of the period start.
            mensajes.error("Las formas de pago no son válidas en periodos previos a %1$tB-%1$tY", NormativaPeriodos.JUNIO_2016.getFechaInicio().toDate());
            return Optional.of(mensajes);
        }
        return Optional.absent();
    }

    private Optional<AyudanteMensajes> validarFormaPago(FechaAnexo fechaAnexo, UnidadInformacion informacion, List<UnidadInformacion> formasPagos) {
        // A null type matches no NotasDeCredito code, so it is treated as a non-credit-note
        // document.
        String tipoComprobante = (String) informacion.getValorIndividual("tipoComprobante");
        // An empty list is accepted only for credit-note codes 04, 47 and 51.
        if (formasPagos == null || formasPagos.isEmpty()) {
            if (!NotasDeCredito.contieneCodigo(tipoComprobante)) {
                AyudanteMensajes mensajes = new AyudanteMensajes();
                mensajes.error("A partir del periodo %1$tB-%1$tY debe indicar las formas de cobro", NormativaPeriodos.JUNIO_2016.getFechaInicio().toDate());
                return Optional.of(mensajes);
            }
        } else if (NotasDeCredito.contieneCodigo(tipoComprobante)) {
            AyudanteMensajes mensajes = new AyudanteMensajes();
            mensajes.error("Las formas de pago no aplican para notas de crédito");
            return Optional.of(mensajes);
        } else {
            // The annex date is the catalog lookup date, so a code valid only in other periods is
            // rejected.
            Date fechaDeclaracion = fechaAnexo.asLocalDate().toDate();
            // Only the first unknown code is reported; later entries are not checked.
            for (UnidadInformacion infoFormaPago : formasPagos) {
                String formaPago = infoFormaPago.getDatosIndividuales().get("formaPago");
                if (!catalogo.existeFormaPago(formaPago, fechaDeclaracion)) {
                    AyudanteMensajes mensajes = new AyudanteMensajes();
                    mensajes.error("La forma de pago %1$s no es válida para el periodo %2$tB-%2$tY", formaPago, fechaDeclaracion);
                    return Optional.of(mensajes);
                }
            }
        }
        return Optional.absent();
    }
}
