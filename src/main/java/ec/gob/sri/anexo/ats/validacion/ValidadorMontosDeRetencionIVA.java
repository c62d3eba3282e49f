/*
 * Checks the IVA retention amounts of one record against its IVA amount and records errors and
 * list warnings in the given AyudanteMensajes. validarMontosRetencionesIVA reads each retention
 * field and passes it to a helper. The helper parses it, compares any non-zero value with montoIva
 * times that retention's factor rounded to two decimals, and returns the parsed amount. Whether
 * the declaration date belongs to the JUNIO_2015 and ENERO_2016 periods decides which fields are
 * required, which are rejected and which enter the final sum checked against montoIva.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.Constantes;
import ec.gob.sri.anexo.ats.validacion.util.RangosNumericos;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ValidadorMontosDeRetencionIVA {

    /**
     * Compared as text against raw fields, so "0" or "0.0" do not match it; it is also the default
     * NC retention amount.
     */
    private static final String CEROD = "0.00";
    private static final int CERO = 0;
    
    /**
     * DOC_IFIS and SUSTENTO are the only document type and support codes under which a positive NC
     * retention is accepted in validarRetencionNC.
     */
    private static final String DOC_IFIS = "04";
    private static final String SUSTENTO = "15";
    public static final String SUMATORIA_CONCEPTO_MAYOR_MONTO_IVA
            = "La sumatoria de los valores por concepto de retenciones [%s] es mayor al valor de MONTO IVA [%s]:";

    public void validarMontosRetencionesIVA(UnidadInformacion unidadInformacion, BigDecimal montoIva,
            FechaAnexo fechaDeclaracion, AyudanteMensajes mensajes) {

        String valorRetencion;
        BigDecimal valorRetencionNC = BigDecimal.ZERO;
        BigDecimal valorRetencionBienes10 = BigDecimal.ZERO;
        BigDecimal valorRetencionBienes20 = BigDecimal.ZERO;
        // From JUNIO_2015 the 10% and 20% fields are required and checked. Before that period they
        // are checked only when both are present, each must then be exactly the text "0.00", and
        // they contribute zero to the sum either way.
        if (fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.JUNIO_2015)) {
            valorRetencionBienes10 = calcularRetencionBienes10(unidadInformacion, montoIva, mensajes);
            valorRetencionBienes20 = calcularRetencionBienes20(unidadInformacion, montoIva, mensajes);
        } else {
            String valorRetBienes10 = unidadInformacion.getDatosIndividuales().get("valRetBien10");
            String valorRetBienes20 = unidadInformacion.getDatosIndividuales().get("valRetServ20");
            if (valorRetBienes10 != null && valorRetBienes20 != null) {
                if (!CEROD.equals(valorRetBienes10)) {
                    mensajes.error("El valor de RETENCIÓN IVA BIENES 10%% debe ser registrado solo a partir de [06-2015].");
                }
                if (!CEROD.equals(valorRetBienes20)) {
                    mensajes.error("El valor de RETENCIÓN IVA BIENES 20%% debe ser registrado solo a partir de [06-2015].");
                }
            }
        }
        // The 50% helper applies its own period rule; the bienes, servicios and 100% fields are
        // parsed in every period, so each must be present or the BigDecimal constructor throws
        // NullPointerException.
        valorRetencion = (String) unidadInformacion.getValorIndividual("valRetServ50");
        BigDecimal valorRetencionServicios50 = calcularMontoIvaServicios50(montoIva, fechaDeclaracion, mensajes,
                valorRetencion);

        valorRetencion = (String) unidadInformacion.getValorIndividual("valorRetBienes");
        BigDecimal valorRetencionBienes = validarRetencionIvaBienes(montoIva, mensajes, valorRetencion);
        
        valorRetencion = (String) unidadInformacion.getValorIndividual("valorRetServicios");
        BigDecimal valorRetencionServicios = validarRetencionIvaServicios(montoIva, mensajes, valorRetencion);

        valorRetencion = (String) unidadInformacion.getValorIndividual("valRetServ100");
        BigDecimal valorRetencionServicio100 = validarRetencionIvaServicios100(montoIva, mensajes, valorRetencion);

        // NC retention is validated in every period but, like the 50% service retention, only
        // added to the sum when ENERO_2016 applies.
        valorRetencionNC = validarRetencionNC(montoIva, mensajes, unidadInformacion);

        BigDecimal sumaRetenciones;
        // The sum grows with the period: bienes, servicios and 100% always; the 10% and 20%
        // retentions from JUNIO_2015; the 50% and NC retentions only when ENERO_2016 also applies.
        if (fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.JUNIO_2015)) {
            if (fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.ENERO_2016)) {
                sumaRetenciones = BigDecimal.ZERO
                        .add(valorRetencionBienes)
                        .add(valorRetencionServicios)
                        .add(valorRetencionServicio100)
                        .add(valorRetencionBienes10)
                        .add(valorRetencionBienes20)
                        .add(valorRetencionServicios50)
                        .add(valorRetencionNC);
            } else {
                sumaRetenciones = BigDecimal.ZERO
                        .add(valorRetencionBienes)
                        .add(valorRetencionServicios)
                        .add(valorRetencionServicio100)
                        .add(valorRetencionBienes10)
                        .add(valorRetencionBienes20);
            }
        } else {
            sumaRetenciones = BigDecimal.ZERO
                    .add(valorRetencionBienes)
                    .add(valorRetencionServicios)
                    .add(valorRetencionServicio100);
        }

        // Reports only when the sum exceeds montoIva by at least Constantes.CINCO; a difference
        // exactly equal to CINCO is already reported.
        if (sumaRetenciones.subtract(montoIva).compareTo(Constantes.CINCO) >= 0) {
            mensajes.error(SUMATORIA_CONCEPTO_MAYOR_MONTO_IVA, sumaRetenciones, montoIva);
        }
    }

    /**
     * A missing field is an error and contributes zero. A non-zero value is compared with montoIva
     * times Constantes.CERO_DIEZ, and a mismatch per valorEnRango with Constantes.CINCO only adds
     * a list warning; the reported value is still returned for the sum.
     */
    private BigDecimal calcularRetencionBienes10(UnidadInformacion unidadInformacion, BigDecimal montoIva, AyudanteMensajes mensajes) {
        String valorRetencion = (String) unidadInformacion.getValorIndividual("valRetBien10");
        BigDecimal valorRetencionBienes10 = BigDecimal.ZERO;
        if (valorRetencion == null) {
            mensajes.error("El valor de RETENCIÓN IVA BIENES 10%% debe ser registrado a partir de [06-2015].");
        } else {
            valorRetencionBienes10 = new BigDecimal(valorRetencion);
            if (esNecesarioCalcularMontoRetenido(valorRetencionBienes10)) {
                // HALF_EVEN sends ties to the even digit, e.g. a product of 3.705 becomes 3.70 and
                // 3.715 becomes 3.72.
                BigDecimal montoCalculado = montoIva.multiply(Constantes.CERO_DIEZ).setScale(2, RoundingMode.HALF_EVEN);
                if (!RangosNumericos.valorEnRango(valorRetencionBienes10, montoCalculado, Constantes.CINCO)) {
                    mensajes.advertenciaLista("valRetBien10",
                            "El valor de RETENCIÓN IVA BIENES 10/100 reportado [%s] no coincide con el esperado [%s]",
                            valorRetencion, Constantes.FORMATO_DECIMAL.format(montoCalculado));
                }
            }
        }
        return valorRetencionBienes10;
    }

    /**
     * Same rules as the 10% check, but it reads valRetServ20 and scales by Constantes.CERO_VEINTE
     * through calcularMontoRetenidoPorPorcentaje.
     */
    private BigDecimal calcularRetencionBienes20(UnidadInformacion unidadInformacion, BigDecimal montoIva, AyudanteMensajes mensajes) {
        String valorRetencion;
        valorRetencion = (String) unidadInformacion.getValorIndividual("valRetServ20");
        BigDecimal valorRetencionBienes20 = BigDecimal.ZERO;
        if (valorRetencion == null) {
            mensajes.error("El valor de RETENCIÓN IVA BIENES 20%% debe ser registrado a partir de [06-2015].");
        } else {
            valorRetencionBienes20 = new BigDecimal(valorRetencion);
            if (esNecesarioCalcularMontoRetenido(valorRetencionBienes20)) {
                BigDecimal montoCalculado = calcularMontoRetenidoPorPorcentaje(montoIva, Constantes.CERO_VEINTE);
                if (!RangosNumericos.valorEnRango(valorRetencionBienes20, montoCalculado, Constantes.CINCO)) {
                    mensajes.advertenciaLista("valRetServ20",
                            "El valor de RETENCIÓN IVA BIENES 20/100 reportado [%s] no coincide con el esperado [%s]",
                            valorRetencion, Constantes.FORMATO_DECIMAL.format(montoCalculado));
                }
            }
        }
        return valorRetencionBienes20;
    }

    /**
     * From ENERO_2016 a missing value is an error whose message shows that period's start date as
     * month name and year. Before it, any present value, even zero, is an error. Only a present
     * value in the ENERO_2016 period is returned; all other cases return zero.
     */
    private BigDecimal calcularMontoIvaServicios50(BigDecimal montoIva, FechaAnexo fechaDeclaracion,
            AyudanteMensajes mensajes, String valorRetencion) {
        BigDecimal valorRetencionServicios50 = BigDecimal.ZERO;
        if (fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.ENERO_2016)) {
            if (valorRetencion == null) {
                mensajes.error("El valor de RETENCIÓN IVA SERVICIOS 50%% debe ser registrado a partir de %1$tB-%1$tY.",
                        NormativaPeriodos.ENERO_2016.getFechaInicio().toDate());
            } else {
                valorRetencionServicios50 = new BigDecimal(valorRetencion);
                if (esNecesarioCalcularMontoRetenido(valorRetencionServicios50)) {
                    BigDecimal montoCalculado = calcularMontoRetenidoPorPorcentaje(montoIva, Constantes.CERO_CINCUENTA);
                    if (!RangosNumericos.valorEnRango(valorRetencionServicios50, montoCalculado, Constantes.CINCO)) {
                        mensajes.advertenciaLista("valRetServ50",
                                "El valor de RETENCIÓN IVA SERVICIOS 50/100 reportado [%s] no coincide con el esperado [%s]",
                                valorRetencion, Constantes.FORMATO_DECIMAL.format(montoCalculado));
                    }
                }
            }
        } else if (valorRetencion != null) {
            mensajes.error("El valor de RETENCIÓN IVA SERVICIOS 50%% debe ser registrado solo a partir de [01-2016]",
                    NormativaPeriodos.ENERO_2016.getFechaInicio().toDate());
        }
        return valorRetencionServicios50;
    }

    /**
     * The expected 100% retention is montoIva itself, without scaling or rounding; a zero value
     * skips the comparison.
     */
    private BigDecimal validarRetencionIvaServicios100(BigDecimal montoIva, AyudanteMensajes mensajes, String valorRetencion) {
        BigDecimal valorRetencionServicio100 = new BigDecimal(valorRetencion);
        if (esNecesarioCalcularMontoRetenido(valorRetencionServicio100)
                && !RangosNumericos.valorEnRango(valorRetencionServicio100, montoIva, Constantes.CINCO)) {
            mensajes.advertenciaLista("valRetServ100",
                    "El valor de RETENCIÓN IVA 100%% reportado [%s] no coincide con el esperado [%s]",
                    valorRetencion, Constantes.FORMATO_DECIMAL.format(montoIva));
        }
        return valorRetencionServicio100;
    }

    /**
     * The expected value is montoIva times Constantes.CERO_SETENTA, rounded HALF_EVEN to two
     * decimals; a mismatch only adds a list warning on valorRetServicios.
     */
    private BigDecimal validarRetencionIvaServicios(BigDecimal montoIva, AyudanteMensajes mensajes,
            String valorRetencion) {
        BigDecimal valorRetencionServicios = new BigDecimal(valorRetencion);
        if (esNecesarioCalcularMontoRetenido(valorRetencionServicios)) {
            BigDecimal montoCalculado = montoIva.multiply(Constantes.CERO_SETENTA)
                    .setScale(2, RoundingMode.HALF_EVEN);
            if (!RangosNumericos.valorEnRango(valorRetencionServicios, montoCalculado, Constantes.CINCO)) {
                mensajes.advertenciaLista("valorRetServicios",
                        "El valor de RETENCIÓN IVA SERVICIOS reportado [%s] no coincide con el esperado [%s]",
                        valorRetencion, Constantes.FORMATO_DECIMAL.format(montoCalculado));
            }
        }
        return valorRetencionServicios;
    }

    /**
     * Runs only when value, document type and support code are all present, otherwise 0.00 is
     * returned without messages. A positive value is an error unless the support code is SUSTENTO
     * and the type DOC_IFIS, and a value above montoIva is a separate error, so one record can get
     * both.
     */
    private BigDecimal validarRetencionNC(BigDecimal montoIva, AyudanteMensajes mensajes, UnidadInformacion unidadInformacion) {
        BigDecimal valorRetencionNC = new BigDecimal(CEROD);
        String valorRetencion = (String) unidadInformacion.getValorIndividual("valorRetencionNc");
        String tipoComprobante = (String) unidadInformacion.getValorIndividual("tipoComprobante");
        String sustento = (String) unidadInformacion.getValorIndividual("codSustento");
        if (valorRetencion != null && tipoComprobante != null && sustento != null) {
            valorRetencionNC = new BigDecimal(valorRetencion);
            boolean mostrarError = false;
            if (!SUSTENTO.equals(sustento)) {
                mostrarError = true;
            }
            if (!DOC_IFIS.equals(tipoComprobante)) {
                mostrarError = true;
            }
            if (mostrarError
                    && valorRetencionNC.compareTo(new BigDecimal(CEROD)) > 0) {
                mensajes.error("La RETENCIÓN IVA NC reportada con el valor de [%s] solo es "
                        + "permitida para el sustento tributario [15 - Pagos efectuados por consumos propios "
                        + "y de terceros de servicios digitales] Y "
                        + "comprobante [04 NOTAS DE CRÉDITO]", valorRetencion);
            }
            if (esNecesarioCalcularMontoRetenido(valorRetencionNC) && valorRetencionNC.compareTo(montoIva) > 0) {
                mensajes.error("El valor de RETENCIÓN IVA NC reportado [%s] es mayor al monto de IVA", valorRetencion);
            }
        }
        return valorRetencionNC;
    }

    /**
     * The expected value is montoIva times Constantes.CERO_TREINTA, rounded HALF_EVEN to two
     * decimals; a mismatch adds a list warning on valorRetBienes, never an error.
     */
    private BigDecimal validarRetencionIvaBienes(BigDecimal montoIva, AyudanteMensajes mensajes, String valorRetencion) {
        BigDecimal valorRetencionBienes = new BigDecimal(valorRetencion);
        if (esNecesarioCalcularMontoRetenido(valorRetencionBienes)) {
            BigDecimal montoCalculado = montoIva.multiply(Constantes.CERO_TREINTA)
                    .setScale(2, RoundingMode.HALF_EVEN);
            if (!RangosNumericos.valorEnRango(valorRetencionBienes, montoCalculado, Constantes.CINCO)) {
                mensajes.advertenciaLista("valorRetBienes",
                        "El valor de RETENCIÓN IVA BIENES reportado [%s] no coincide con el esperado [%s]",
                        valorRetencion, Constantes.FORMATO_DECIMAL.format(montoCalculado));
            }
        }
        return valorRetencionBienes;
    }

    /**
     * compareTo ignores scale, so "0" and "0.00" both count as zero and skip the expected-amount
     * checks, while negative amounts are still checked.
     */
    private boolean esNecesarioCalcularMontoRetenido(BigDecimal valorRetencion) {
        return valorRetencion.compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Shared by the 20% and 50% checks; the other percentage checks repeat the same
     * multiply-and-round inline.
     */
    private BigDecimal calcularMontoRetenidoPorPorcentaje(BigDecimal montoIva, BigDecimal porcentaje) {
        return montoIva.multiply(porcentaje).setScale(2, RoundingMode.HALF_EVEN);
    }

}
