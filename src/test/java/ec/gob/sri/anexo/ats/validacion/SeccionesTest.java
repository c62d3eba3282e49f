/*
 * Builds each detail with compra, venta and exportacion, which fill every field with fixed values
 * and vary only the parameters under test. Other fields are changed by String.replace on the built
 * XML. Most tests compare the exact ordered list of messages in a block, so both the count and the
 * order of messages matter. Warnings are checked separately through advertencias. A few tests call
 * a validator or the date parser directly.
 */
package ec.gob.sri.anexo.ats.validacion;

import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.anexo;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.advertencias;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.detalle;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.e;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.errores;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.validar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Cada sección validada por ValidacionAnexoAts.validar sobre un anexo propio: el registro errado
 * recibe el mensaje de su regla bajo su encabezado y el correcto no recibe nada.
 */
public class SeccionesTest {

    /**
     * One establishment 001 with 200.00 in sales, which matches two sales from venta at 100.00
     * each.
     */
    private static final String ESTABLECIMIENTO_200 = e("ventasEstablecimiento", detalle("ventaEst", "codEstab", "001", "ventasEstab", "200.00"));

    /**
     * All withholding fields are 0.00, so a test can raise a single one with replace. pagoExterior
     * is a ready-made element, which detalle inserts as is.
     */
    private static String compra(String tpIdProv, String idProv, String baseImpGrav, String montoIva, String pagoExterior) {
        return detalle("detalleCompras", "codSustento", "01", "tpIdProv", tpIdProv, "idProv", idProv, "tipoComprobante", "01",
                "establecimiento", "001", "puntoEmision", "001", "secuencial", "1", "baseImpGrav", baseImpGrav, "montoIva", montoIva,
                "valRetBien10", "0.00", "valRetServ20", "0.00", "valorRetBienes", "0.00", "valRetServ50", "0.00",
                "valorRetServicios", "0.00", "valRetServ100", "0.00", "pagoExterior", pagoExterior,
                "formasDePago", e("formasDePago", e("formaPago", "20")));
    }

    /**
     * Every sale has a taxed base of 100.00 and IVA of 14.00, so sales totals equal 100.00 times
     * the number of sales. An empty compensaciones gives an empty element.
     */
    private static String venta(String tpIdCliente, String idCliente, String compensaciones) {
        return detalle("detalleVentas", "tpIdCliente", tpIdCliente, "idCliente", idCliente, "parteRelVtas", "NO",
                "tipoComprobante", "18", "tipoEmision", "F", "baseNoGraIva", "0.00", "baseImponible", "0.00", "baseImpGrav", "100.00",
                "montoIva", "14.00", "montoIce", "0.00", "compensaciones", compensaciones,
                "formasDePago", e("formasDePago", e("formaPago", "01")));
    }

    /**
     * paisEfecPagoGen also fills paisEfecExp. fechaEmision is fixed at 10/07/2016 while
     * fechaEmbarque varies, and fechaEmbarque is the date the period rule reports.
     */
    private static String exportacion(String idClienteEx, String paisEfecPagoGen, String fechaEmbarque) {
        return detalle("detalleExportaciones", "tpIdClienteEx", "21", "idClienteEx", idClienteEx, "parteRelExp", "NO",
                "tipoCli", "01", "denoExpCli", "CLIENTE", "tipoRegi", "01", "paisEfecPagoGen", paisEfecPagoGen, "paisEfecExp", paisEfecPagoGen,
                "exportacionDe", "02", "tipoComprobante", "01", "fechaEmbarque", fechaEmbarque, "establecimiento", "001",
                "puntoEmision", "001", "secuencial", "1", "fechaEmision", "10/07/2016");
    }

    @Test
    public void compras() throws Exception {
        String local = e("pagoExterior", e("pagoLocExt", "01"));
        // The foreign payment uses the general regime 01 with country 593 in both country fields.
        String exterior = e("pagoExterior", e("pagoLocExt", "02"), e("tipoRegi", "01"), e("paisEfecPagoGen", "593"), e("paisEfecPago", "593"));
        ContextoErrores contexto = validar(anexo("2016", "07",
                e("compras", compra("01", "0102030400001", "100.00", "14.00", local), compra("03", "A1", "50.00", "6.00", exterior))));

        // The correct local purchase produces no block under its supplier id.
        assertEquals(Collections.emptyList(), errores(contexto, "0102030400001"));
        // The foreign supplier with id type 03 gets two errors: a missing company name after May
        // 2016, and country 593.
        assertEquals(Arrays.asList("A partir de mayo-2016 debe indicar la razón o denominación social del proveedor",
                "El país de residencia o establecimiento permanente a quien se efectúa el pago régimen general no puede ser 593"),
                errores(contexto, "PROVEEDOR [Tipo: 03, A1]"));
        // The IVA of 6.00 does not match 50.00 at the 0.14 rate UtilCatalogosTest reads for July
        // 2016, which gives 7.00. It still appears only as a warning, not as an error.
        assertTrue(advertencias(contexto).contains("El MONTO DE IVA [6.00] es diferente al producto de la multiplicacion entre la BASE IMPONIBLE GRAVADA [50.00]"));
    }

    @Test
    public void comprasRetencionesYParaisoFiscal() throws Exception {
        // Tax-haven payment with regime 02, paisEfecPagoParFis 1 and paisEfecPago 110, which the
        // rule reports as not matching the haven country.
        String paraiso = e("pagoExterior", e("pagoLocExt", "02"), e("tipoRegi", "02"), e("paisEfecPagoParFis", "1"), e("paisEfecPago", "110"));
        // Only the 100% IVA withholding is raised, to 20.00, which is above the purchase's 14.00
        // IVA.
        String compra = compra("01", "0102030400001", "100.00", "14.00", paraiso).replace("<valRetServ100>0.00<", "<valRetServ100>20.00<");
        ContextoErrores contexto = validar(anexo("2016", "07", e("compras", compra)));

        assertEquals(Arrays.asList("El país de residencia o establecimiento permanente a quien se efectúa el pago debe coincidir con el país del paraíso fiscal",
                "La sumatoria de los valores por concepto de retenciones [20.00] es mayor al valor de MONTO IVA [14.00]:"),
                errores(contexto, "0102030400001"));
        // The expected 14.00 is 100% of montoIva.
        assertTrue(advertencias(contexto).contains("El valor de RETENCIÓN IVA 100% reportado [20.00] no coincide con el esperado [14.00]"));
    }

    @Test
    public void ventasTotalYFormasDePagoPorPeriodo() throws Exception {
        // Two sales at 100.00 sum to 200.00 against a declared total of 300.00.
        ContextoErrores total = validar(anexo("2016", "07", e("numEstabRuc", "001"), e("totalVentas", "300.00"),
                e("ventas", venta("04", "0102030400001", ""), venta("04", "0102030400001", "")),
                e("ventasEstablecimiento", detalle("ventaEst", "codEstab", "001", "ventasEstab", "300.00"))));
        assertEquals(Arrays.asList("El valor de TOTAL DE VENTAS [300.00] es diferente a la sumatoria de las VENTAS [200.00]"),
                errores(total, "LOS DETALLES DE LAS VENTAS,"));

        // A May 2016 sale still carries formasDePago, which the rule rejects before June 2016.
        ContextoErrores mayo = validar(anexo("2016", "05", e("numEstabRuc", "001"), e("totalVentas", "100.00"),
                e("ventas", venta("04", "0102030400001", "")), e("ventasEstablecimiento", detalle("ventaEst", "codEstab", "001", "ventasEstab", "100.00"))));
        assertEquals(Arrays.asList("Las formas de pago no son válidas en periodos previos a junio-2016"), errores(mayo, "IDENTIFICACIÓN [0102030400001]"));
    }

    @Test
    public void ventas() throws Exception {
        // The second sale uses id type 05 with the number UtilCatalogosTest shows rejected for
        // 'C'. The message prints the type as [C].
        ContextoErrores contexto = validar(anexo("2016", "07", e("numEstabRuc", "001"), e("totalVentas", "200.00"),
                e("ventas", venta("04", "0102030400001", ""), venta("05", "0102030405", "")), ESTABLECIMIENTO_200));

        // Only one block appears: the first sale and the 200.00 totals pass.
        assertEquals(1, contexto.getBloques().size());
        assertEquals(Arrays.asList("El ID CLIENTE [0102030405] no es válido para el TIPO [C]."), errores(contexto, "IDENTIFICACIÓN [0102030405]"));
    }

    @Test
    public void ventasEstablecimientoConCompensaciones() throws Exception {
        // Each sale carries a compensation of 2.00, so two sales sum to 4.00.
        String compensacion = e("compensaciones", e("compensacion", e("tipoCompe", "01"), e("monto", "2.00")));
        String ventas = e("ventas", venta("04", "0102030400001", compensacion), venta("04", "0102030400001", compensacion));
        String cabecera = e("numEstabRuc", "001") + e("totalVentas", "200.00");

        // ivaComp 4.00 equals the 2 × 2.00 from the sales, so no block is produced.
        ContextoErrores iguales = validar(anexo("2016", "06", cabecera, ventas,
                e("ventasEstablecimiento", detalle("ventaEst", "codEstab", "001", "ventasEstab", "200.00", "ivaComp", "4.00"))));
        assertEquals(0, iguales.getBloques().size());

        // ivaComp 2.00 against 4.00 gives the mismatch message, which starts with a tab.
        ContextoErrores distintas = validar(anexo("2016", "06", cabecera, ventas,
                e("ventasEstablecimiento", detalle("ventaEst", "codEstab", "001", "ventasEstab", "200.00", "ivaComp", "2.00"))));
        assertEquals(Arrays.asList("\tLa suma de compensaciones en ventas para la Ley de Solidaridad, debe ser igual a la suma"
                + " de compensaciones en establecimientos"), errores(distintas, "VALIDACIÓN DE IVA"));

        // The establishment has no ivaComp, and numEstabRuc says 002 while only one ventaEst is
        // listed. Each problem is reported in its own block.
        ContextoErrores sinCompensacion = validar(anexo("2016", "06", e("numEstabRuc", "002"), e("totalVentas", "200.00"), ventas,
                ESTABLECIMIENTO_200));
        assertEquals(Arrays.asList("\tSi registró compensaciones en ventas para la Ley de Solidaridad, debe también registrar"
                + " el valor correspondiente en establecimientos"), errores(sinCompensacion, "VALIDACIÓN DE IVA"));
        assertEquals(Arrays.asList("El valor de NUMERO DE ESTABLECIMIENTOS [002] es diferente al NUMERO TOTAL DE VENTAS DE ESTABLECIMIENTO [1]"),
                errores(sinCompensacion, "VENTAS DE ESTABLECIMIENTO"));
    }

    @Test
    public void exportaciones() throws Exception {
        // The second export has an empty id, country 593 and an August shipment date in a July
        // period. All three errors land in the single block for export type 02, in that order.
        ContextoErrores contexto = validar(anexo("2016", "07", e("exportaciones",
                exportacion("P1", "110", "10/07/2016"), exportacion("", "593", "10/08/2016"))));

        assertEquals(1, contexto.getBloques().size());
        assertEquals(Arrays.asList("El ID CLIENTE [] no es válido para el TIPO [P].",
                "El país de residencia o establecimiento permanente a quien se efectúa el pago régimen general no puede ser 593",
                "La FECHA DE LA TRANSACCION para la EXPORTACIÓN [10/08/2016] debe pertenecer al periodo informado [2016/7]"),
                errores(contexto, "EL DETALLE DE EXPORTACIONES [02]"));
    }

    @Test
    public void exportacionesConFechaMalFormadaOSinParteRelacionada() throws Exception {
        // Both the ISO date and the impossible 30 February fail to parse. The third export loses
        // parteRelExp by replacement, and the message shows the absent value as [null].
        ContextoErrores contexto = validar(anexo("2016", "07", e("exportaciones", exportacion("P1", "110", "2016-07-10"),
                exportacion("P2", "110", "30/02/2016"), exportacion("P3", "110", "10/07/2016").replace(e("parteRelExp", "NO"), ""))));

        assertEquals(Arrays.asList("No fue posible procesar la FECHA DE LA TRANSACCION de la exportación [2016-07-10]",
                "No fue posible procesar la FECHA DE LA TRANSACCION de la exportación [30/02/2016]",
                "El campo PARTE RELACIONADA EXPORTADOR [null] no es válido para el TIPO ID CLIENTE [21]."),
                errores(contexto, "EL DETALLE DE EXPORTACIONES [02]"));
    }

    @Test
    public void exportacionConVerificadorNoNumerico() throws Exception {
        // A 2012 export with refrendo fields and a non-numeric verificador. contains is used, so
        // other messages in the block do not matter.
        ContextoErrores contexto = validar(anexo("2012", "09", e("exportaciones", detalle("detalleExportaciones",
                "exportacionDe", "01", "tipoComprobante", "01", "distAduanero", "028", "anio", "2011", "regimen", "40",
                "correlativo", "123456", "verificador", "X", "docTransp", "D1", "fechaEmbarque", "10/09/2012",
                "fechaEmision", "10/09/2012", "fue", "1"))));

        assertTrue(errores(contexto, "EL DETALLE DE EXPORTACIONES [01]").contains("El CÓDIGO CORRELATIVO informado [123456] para una "
                + "EXPORTACIÓN con refrendo no es válido, o el VERIFICADOR reportado [X] no es correcto."));
    }

    @Test
    public void exportacionDeServiciosConCampoFaltanteNoAfectaALaSiguiente() throws Exception {
        validar(anexo("2016", "07"));
        FechaAnexo julio = new FechaAnexo(2016, 7);
        // The validator is called directly with null nested lists. A service export (03) without
        // tipIngExt gives a present result. Adding tipIngExt and ingExtGravOtroPais then gives an
        // empty one, so the earlier failure does not carry over.
        TipoExportacionImportacionValidador validador = new TipoExportacionImportacionValidador();
        Map<String, String> sinTipoIngreso = new HashMap<>();
        sinTipoIngreso.put("exportacionDe", "03");
        // A copy, so both maps share exportacionDe 03 and differ only in the two fields added
        // next.
        Map<String, String> completa = new HashMap<>(sinTipoIngreso);
        completa.put("tipIngExt", "01");
        completa.put("ingExtGravOtroPais", "NO");

        assertTrue(validador.validar(julio, new UnidadInformacion(sinTipoIngreso, null), false).isPresent());
        assertFalse(validador.validar(julio, new UnidadInformacion(completa, null), false).isPresent());
    }

    @Test(expected = ParseException.class)
    public void fechaMalFormadaEsParseException() throws Exception {
        // The same yyyy-MM-dd text that yields the processing message in the export test throws
        // ParseException here.
        new ThreadSafeSimpleDateFormat().parse("2016-07-10");
    }

    @Test
    public void recap() throws Exception {
        // Only the second recap has tipoEst 99. Its block header shows establecimientoRecap and
        // identificacionRecap as [Tipo: 11, R2].
        ContextoErrores contexto = validar(anexo("2016", "07", e("recap",
                detalle("detalleRecap", "establecimientoRecap", "11", "identificacionRecap", "R1", "numeroRecap", "1", "tipoEst", "01", "denoCliRecaps", "X"),
                detalle("detalleRecap", "establecimientoRecap", "11", "identificacionRecap", "R2", "numeroRecap", "2", "tipoEst", "99", "denoCliRecaps", "X"))));

        assertEquals(1, contexto.getBloques().size());
        assertEquals(Arrays.asList("Es tipo de establecimiento 99 es inválido"), errores(contexto, "[Tipo: 11, R2]"));
    }

    @Test
    public void fideicomisos() throws Exception {
        // The second trust lacks tipoBeneficiarioCli and denoBenefi. July 2016 falls after the May
        // 2016 threshold in the message.
        ContextoErrores contexto = validar(anexo("2016", "07", e("fideicomisos",
                detalle("detalleFideicomisos", "tipoBeneficiario", "17", "idBeneficiario", "B1", "rucFideicomiso", "F1",
                        "tipoBeneficiarioCli", "01", "denoBenefi", "X"),
                detalle("detalleFideicomisos", "tipoBeneficiario", "17", "idBeneficiario", "B2", "rucFideicomiso", "F2"))));

        assertEquals(1, contexto.getBloques().size());
        assertEquals(Arrays.asList("A partir de mayo-2016 debe indicar un tipo de beneficiario"), errores(contexto, "FIDEICOMISO [F2]"));
    }

    @Test
    public void anulados() throws Exception {
        // The range 9..10 passes. The second range gets two messages: an unauthorized type 99, and
        // a start of 20 after an end of 10.
        ContextoErrores contexto = validar(anexo("2016", "07", e("anulados",
                detalle("detalleAnulados", "tipoComprobante", "01", "secuencialInicio", "9", "secuencialFin", "10"),
                detalle("detalleAnulados", "tipoComprobante", "99", "secuencialInicio", "20", "secuencialFin", "10"))));

        assertEquals(1, contexto.getBloques().size());
        assertEquals(Arrays.asList("El TIPO DE COMPROBANTE ANULADO reportado [99] no corresponde a un tipo autorizado.",
                "El NUMERO SECUENCIAL INICIAL [20] de los comprobantes de TIPO [99] es posterior al NUMERO SECUENCIAL FINAL [10]."),
                errores(contexto, "TIPO [99]"));
    }

    @Test
    public void rendimientosFinancieros() throws Exception {
        // The second detail has retenido 01 and no denoBenefi. Only the start of its first message
        // is checked.
        ContextoErrores contexto = validar(anexo("2016", "07", e("rendFinancieros",
                detalle("detalleRendFinancieros", "retenido", "14", "idRetenido", "I1", "tipoRete", "01", "denoBenefi", "X"),
                detalle("detalleRendFinancieros", "retenido", "01", "idRetenido", "I2", "tipoRete", "01"))));

        assertEquals(1, contexto.getBloques().size());
        assertTrue(errores(contexto, "[Tipo: 01, I2]").get(0).startsWith("El tipo de retenido debe ser indicado a pertir del periodo"));
    }
}
