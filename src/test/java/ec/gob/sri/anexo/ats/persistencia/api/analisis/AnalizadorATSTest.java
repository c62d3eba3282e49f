/*
 * Streams an in-memory ATS document through AnalizadorATS and fixes the call order it requires.
 * The header is read first and verificarContenido is called once after it. Each section is then
 * checked with isTieneCompras or isTieneVentas and read in batches of the requested size until
 * isTieneMasDetalles turns false. verificarContenido closes the section, and terminarAnalisis ends
 * the run. Breaking that order throws one of the two runtime exceptions caught below.
 */
package ec.gob.sri.anexo.ats.persistencia.api.analisis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ec.gob.sri.anexo.ats.persistencia.api.excepciones.AnalisisDetallesRuntimeException;
import ec.gob.sri.anexo.ats.persistencia.api.excepciones.VerificacionContenidoRuntimeException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class AnalizadorATSTest {

    /**
     * The document has three purchases and two sales. Only the first purchase carries pagoExterior
     * and formasDePago, so the test can compare nested values against a detail that lacks them.
     */
    private static final String ANEXO = "<iva><Anio>2017</Anio><Mes>06</Mes><compras>"
            + "<detalleCompras><secuencial>1</secuencial><pagoExterior><pagoLocExt>02</pagoLocExt><tipoRegi>01</tipoRegi>"
            + "</pagoExterior><formasDePago><formaPago>01</formaPago></formasDePago></detalleCompras>"
            + "<detalleCompras><secuencial>2</secuencial></detalleCompras><detalleCompras><secuencial>3</secuencial></detalleCompras>"
            + "</compras><ventas><detalleVentas><tpIdCliente>04</tpIdCliente></detalleVentas>"
            + "<detalleVentas><tpIdCliente>05</tpIdCliente></detalleVentas></ventas></iva>";

    @Test
    public void leeSeccionesPorLotesYLasTerminaEnOrden() {
        AnalizadorATS analizador = new AnalizadorATS(new ByteArrayInputStream(ANEXO.getBytes(StandardCharsets.UTF_8)));
        assertEquals("2017", analizador.analizarCabecera().getValorIndividual("Anio"));
        analizador.verificarContenido();

        assertTrue(analizador.isTieneCompras());
        // With a batch size of 2 over three purchases, this call returns purchases 1 and 2 and
        // leaves purchase 3 pending.
        List<UnidadInformacion> compras = analizador.analizarCompras(2);
        assertEquals(2, compras.size());
        UnidadInformacion compra = compras.get(0);
        // Simple values nested inside pagoExterior are read straight from the purchase by name.
        // formasDePago instead becomes a list of UnidadInformacion.
        assertEquals("02", compra.getValorIndividual("pagoLocExt"));
        assertEquals("01", compra.getValorIndividual("tipoRegi"));
        assertEquals(1, compra.getListaDatos("formasDePago").size());
        assertEquals("01", compra.getListaDatos("formasDePago").get(0).getValorIndividual("formaPago"));
        // A detail without formasDePago gives null, not an empty list.
        assertNull(compras.get(1).getListaDatos("formasDePago"));
        // Sales cannot be requested while the purchase section still has unread details.
        try {
            analizador.analizarVentas(1);
            fail("Ventas no esta en curso");
        } catch (AnalisisDetallesRuntimeException e) {
            // esperado
        }
        // This check fails because purchase 3 has not been read yet.
        try {
            analizador.verificarContenido();
            fail("Queda una compra sin analizar");
        } catch (VerificacionContenidoRuntimeException e) {
            // esperado
        }
        // The second batch of 2 holds only the one remaining purchase. After it, no details
        // remain, the section verifies, and isTieneCompras turns false.
        assertEquals("3", analizador.analizarCompras(2).get(0).getValorIndividual("secuencial"));
        assertFalse(analizador.isTieneMasDetalles());
        analizador.verificarContenido();
        assertFalse(analizador.isTieneCompras());

        assertTrue(analizador.isTieneVentas());
        // With a batch size of 1 over two sales, more details remain after the first call but not
        // after the second.
        assertEquals("04", analizador.analizarVentas(1).get(0).getValorIndividual("tpIdCliente"));
        assertTrue(analizador.isTieneMasDetalles());
        assertEquals("05", analizador.analizarVentas(1).get(0).getValorIndividual("tpIdCliente"));
        analizador.verificarContenido();
        assertFalse(analizador.isTieneVentas());
        analizador.terminarAnalisis();
    }
}
