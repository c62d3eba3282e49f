/*
 * Validates establishment sales in two phases that share this instance's counters. Each call with
 * a non-null, non-empty list of detail units counts every unit and adds its ventasEstab amount to
 * a running sum. It also adds any ivaComp values to a context attribute shared across calls. A
 * later call with a null list closes the check: the count is compared with the declared number of
 * establishments and the sum with the declared total sales, and the errors and list warnings go to
 * the error context. A non-null empty list changes nothing.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.Constantes;
import ec.gob.sri.anexo.ats.validacion.util.RangosNumericos;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Clase que se encarga de validar las ventas por establecimiento
 *
 */
public class ValidacionVentasEstablecimiento {

    private static final Logger logger = Logger.getLogger(ValidacionVentasEstablecimiento.class);
    private final String numEstabRuc;
    private final String totalVentas;
    /**
     * Running sum of ventasEstab across every batch passed to this instance; it is compared with
     * totalVentasAsNumber only in the closing call.
     */
    private BigDecimal sumatoriaVentasEstab = BigDecimal.ZERO;
    /**
     * Stays zero when totalVentas is null or blank after trimming, so an absent total compares as
     * 0 in the closing checks.
     */
    private BigDecimal totalVentasAsNumber = BigDecimal.ZERO;
    /**
     * Number of detail units seen so far, one per unit whatever its amount; it decides which
     * closing branch runs.
     */
    private int sumatoriaNumEst;
    private final long secuencialAnexo;
    private int anio;
    private int mes;

    public ValidacionVentasEstablecimiento(int anio, int mes, String numEstabRuc, String totalVentas,
            long secuencialAnexo) {
        this.numEstabRuc = numEstabRuc;
        this.totalVentas = totalVentas == null ? null : totalVentas.trim();
        this.secuencialAnexo = secuencialAnexo;
        this.anio = anio;
        this.mes = mes;

        // A non-numeric total makes the BigDecimal constructor throw NumberFormatException here,
        // before any validation runs.
        if (this.totalVentas != null && !this.totalVentas.isEmpty()) {
            totalVentasAsNumber = new BigDecimal(this.totalVentas);
        }
    }

    /**
     * Este metodo se encarga de validar los detalles correspondientes a las ventas por establecimiento
     *
     * @param detallesVentasEstab la lista de detalle de ventas de establecimientos que se desean validar
     */
    public void validarVentasEstablecimientos(ContextoAnalizadorAts contexto, ContextoErrores ctxErrores,
            List<UnidadInformacion> detallesVentasEstab) throws ExcepcionErroresExcedidos {

        if (detallesVentasEstab != null && !detallesVentasEstab.isEmpty()) {

            BigDecimal sumatoriaIvaComp = null;

            for (UnidadInformacion unidadVentEstab : detallesVentasEstab) {

                sumatoriaNumEst++;

                // ventasEstab is read from the raw individual data and trimmed; a unit without it
                // fails with a NullPointerException that this method does not catch.
                sumatoriaVentasEstab = sumatoriaVentasEstab.add(
                        new BigDecimal(unidadVentEstab.getDatosIndividuales().get("ventasEstab").trim())
                );

                String ivaCompensacion = (String) unidadVentEstab.getValorIndividual("ivaComp");

                if (ivaCompensacion != null) {

                    // The stored context total is loaded only when the first ivaComp of this batch
                    // appears, so a batch without any leaves the attribute untouched. Values are
                    // added on top of the stored total: a stored 5.00 plus batch values 1.50 and
                    // 2.00 is written back as 8.50.
                    if (sumatoriaIvaComp == null) {
                        BigDecimal sumatoriaEnEstablecimientos
                                = (BigDecimal) contexto.getAtributo("iva.ventasEstablecimiento.ventaEst.ivaComp");

                        sumatoriaIvaComp = sumatoriaEnEstablecimientos == null
                                ? BigDecimal.ZERO : sumatoriaEnEstablecimientos;
                    }

                    sumatoriaIvaComp = sumatoriaIvaComp.add(new BigDecimal(ivaCompensacion));
                }
            }

            if (sumatoriaIvaComp != null) {
                contexto.putAtributo("iva.ventasEstablecimiento.ventaEst.ivaComp", sumatoriaIvaComp);
            }

        } else if (detallesVentasEstab == null) {

            AyudanteMensajes resumenErr;

            try {
                resumenErr = new AyudanteMensajes();

                // With establishments counted, a missing, blank or zero declared number is an
                // error; otherwise the count must match exactly, e.g. a declared "3" against two
                // detail units reports [3] versus [2]. A non-numeric declared number throws
                // NumberFormatException, which the generic catch below wraps.
                if (sumatoriaNumEst > 0) {
                    if (numEstabRuc == null || numEstabRuc.trim().isEmpty()
                            || Integer.parseInt(numEstabRuc.trim()) == 0) {
                        resumenErr.error("Debe ingresar un valor de NUMERO DE ESTABLECIMIENTOS diferente de 0. "
                                + anio + " " + mes);
                    } else if (sumatoriaNumEst != Integer.parseInt(numEstabRuc.trim())) {
                        resumenErr.error("El valor de NUMERO DE ESTABLECIMIENTOS [%s] es diferente al "
                                + "NUMERO TOTAL DE VENTAS DE ESTABLECIMIENTO [%d]", numEstabRuc, sumatoriaNumEst);
                    }

                    // compareTo ignores scale, so 100.0 and 100.00 count as equal; when the totals
                    // differ, valorEnRango with Constantes.UNO decides between a list warning on
                    // totalVentas and an error.
                    if (sumatoriaVentasEstab.compareTo(totalVentasAsNumber) != 0) {

                        if (RangosNumericos.valorEnRango(
                                sumatoriaVentasEstab, totalVentasAsNumber, Constantes.UNO
                        )) {
                            resumenErr.advertenciaLista("totalVentas",
                                    "El valor de TOTAL DE VENTAS [%s] no es igual a la sumatoria de las "
                                    + "VENTAS DE ESTABLECIMIENTO [%s]",
                                    Constantes.FORMATO_DECIMAL.format(totalVentasAsNumber),
                                    Constantes.FORMATO_DECIMAL.format(sumatoriaVentasEstab));
                        } else {
                            resumenErr.error("El valor de TOTAL DE VENTAS [%s] es diferente a la sumatoria de "
                                    + "las VENTAS DE ESTABLECIMIENTO [%s]",
                                    Constantes.FORMATO_DECIMAL.format(totalVentasAsNumber),
                                    Constantes.FORMATO_DECIMAL.format(sumatoriaVentasEstab));
                        }
                    }

                } else if (sumatoriaNumEst == 0) {

                    if (numEstabRuc != null && !numEstabRuc.trim().isEmpty()
                            && Integer.parseInt(numEstabRuc.trim()) != 0) {
                        resumenErr.error("No debe ingresar valor de NUMERO DE ESTABLECIMIENTOS.");
                    }

                    if (totalVentasAsNumber.compareTo(BigDecimal.ZERO) != 0) {
                        resumenErr.error("No debe ingresar el VALOR TOTAL DE VENTAS.");
                    }
                }

                // Warnings are appended to the accumulated warnings under their own header; when
                // there are no errors, resumenErr is replaced by an empty helper so the error
                // block below adds nothing, and when errors exist the same helper is kept so they
                // are still reported.
                if (resumenErr.hayAdvertenciasLista()) {
                    ctxErrores.addAdvertenciaLista(new WarningValidacion(
                            "--> LOS DETALLES DE LAS VENTAS DE ESTABLECIMIENTO, PRESENTA LAS SIGUIENTES ADVERTENCIAS:",
                            ErrorValidacion.Severidad.WARN, "AdvVentasEstab")
                    );

                    ctxErrores.getListaWarningsAcumulados().addAll(resumenErr.getContenedorMensajes()
                            .getListaWarningsAcumulados());

                    resumenErr = resumenErr.hayErrores() ? resumenErr : new AyudanteMensajes();
                }

                if (resumenErr.hayErrores()) {

                    ctxErrores.addErrorDetalleAnexoValidacion(
                            resumenErr.getContenedorMensajes(),
                            String.format(
                                    "%n--> LOS DETALLES DE LAS VENTAS DE ESTABLECIMIENTO, PRESENTAN LOS SIGUIENTES ERRORES:"));
                }

                resumenErr = null;

            } catch (ExcepcionErroresExcedidos ex) {
                logger.error("validarVentasEstablecimientos() --> Errores excedidos del anexo::"
                        + secuencialAnexo, ex);
                //IMPORTANTE: Se relanza esta exepcion para que el flujo termine cuando los errores hayan sido excedidos
                throw ex;
            } catch (Exception ex) {
                // Any other failure, such as a NumberFormatException from parsing the declared
                // number, is logged with the annex sequence number and rethrown as
                // ValidacionATSRuntimeException carrying the original message.
                logger.error(
                        "validarVentasEstablecimientos() --> Error al validar los detalles de Ventas Establecimiento del anexo::"
                        + secuencialAnexo, ex);
                throw new ValidacionATSRuntimeException(
                        "Error al validar los detalles de Ventas Establecimiento del Anexo:"
                        + secuencialAnexo + ", Mensage Error:" + ex.getMessage(), ex);
            }
        }
    }
}
