/*
 * Validates each purchase record through the loop in ValidacionDetalles. The supplier
 * identification and payment form are checked by their validators. The foreign-payment validator
 * runs only when pagoLocExt equals Constantes.PAGO_EXTERIOR. The IVA withholding amounts are then
 * checked, and montoIva is compared with the taxable base times the period's IVA rate. Only errors
 * from the sub-validators are copied into the record's helper, while a rate mismatch is recorded
 * as a list warning. If an amount fails to parse, the exception leaves validarDetalle and
 * validarDetalles wraps it.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.Constantes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Valida los detalles de compras: proveedor, formas de pago, pago al exterior, retenciones de IVA y
 * monto de IVA.
 */
public class ValidacionCompras extends ValidacionDetalles {

    /**
     * Porcentaje de IVA del período; null cuando no existe y entonces no se compara el monto de IVA.
     */
    private final BigDecimal porcentajeIVA;

    /**
     * porcentajeIVA may be null, which turns off only the montoIva comparison. The section label
     * COMPRAS appears in the warning headers and in log messages.
     */
    public ValidacionCompras(long secuencialAnexo, FechaAnexo fechaDeclaracion, BigDecimal porcentajeIVA, boolean esMicroEmpresa) {
        super(secuencialAnexo, fechaDeclaracion, esMicroEmpresa, "COMPRAS");
        this.porcentajeIVA = porcentajeIVA;
    }

    public void validar(ContextoErrores ctxErrores, List<UnidadInformacion> compras) throws ExcepcionErroresExcedidos {
        validarDetalles(ctxErrores, compras);
    }

    @Override
    protected void validarDetalle(UnidadInformacion compra, AyudanteMensajes mensajes) {
        agregarErrores(mensajes, new TipoIdentificacionProveedorValidador().validar(fechaAnexo, compra, esMicroEmpresa));
        agregarErrores(mensajes, new FormaPagoValidador().validar(fechaAnexo, compra, esMicroEmpresa));
        // The constant is the receiver of equals, so a missing pagoLocExt skips the
        // foreign-payment checks instead of throwing.
        if (Constantes.PAGO_EXTERIOR.equals(compra.getValorIndividual("pagoLocExt"))) {
            FiscalidadInternacional fiscalidad = new FiscalidadInternacional((String) compra.getValorIndividual("tipoRegi"),
                    (String) compra.getValorIndividual("paisEfecPagoGen"), (String) compra.getValorIndividual("paisEfecPagoParFis"),
                    (String) compra.getValorIndividual("denopagoRegFis"), (String) compra.getValorIndividual("paisEfecPago"));
            agregarErrores(mensajes, new PagoExteriorValidador().validar(fechaAnexo.asLocalDate(), fiscalidad, esMicroEmpresa));
        }
        String montoIva = (String) compra.getValorIndividual("montoIva");
        // A null or non-numeric montoIva throws here, which aborts the whole section through the
        // wrapping in validarDetalles.
        BigDecimal montoIvaBD = new BigDecimal(montoIva);
        new ValidadorMontosDeRetencionIVA().validarMontosRetencionesIVA(compra, montoIvaBD, fechaAnexo, mensajes);
        if (porcentajeIVA != null) {
            String baseImpGrav = (String) compra.getValorIndividual("baseImpGrav");
            // Example with a rate of 0.12: a base of 10.05 gives 1.2060, which rounds half-even to
            // 1.21. Because compareTo ignores scale, a declared 1.21 or 1.210 both pass.
            BigDecimal producto = new BigDecimal(baseImpGrav).multiply(porcentajeIVA).setScale(2, RoundingMode.HALF_EVEN);
            if (producto.compareTo(montoIvaBD) != 0) {
                mensajes.advertenciaLista("montoIva",
                        "El MONTO DE IVA [%s] es diferente al producto de la multiplicacion entre la BASE IMPONIBLE GRAVADA [%s] y el PORCENTAJE IVA [%s] del PERIODO [%d/%d].",
                        montoIva, baseImpGrav, Constantes.FORMATO_DECIMAL.format(porcentajeIVA), fechaAnexo.getMes(), fechaAnexo.getAnio());
            }
        }
    }

    @Override
    protected String nombrarDetalle(UnidadInformacion compra) {
        return String.format("--> EL DETALLE DE COMPRA CON SUSTENTO TRIBUTARIO [%s], PROVEEDOR [Tipo: %s, %s] Y COMPROBANTE [Tipo: %s, %s-%s-%s]",
                compra.getValorIndividual("codSustento"), compra.getValorIndividual("tpIdProv"), compra.getValorIndividual("idProv"),
                compra.getValorIndividual("tipoComprobante"), compra.getValorIndividual("establecimiento"),
                compra.getValorIndividual("puntoEmision"), compra.getValorIndividual("secuencial"));
    }
}
