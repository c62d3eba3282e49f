/*
 * Loads catalogos.sql into a named in-memory H2 database and initializes UtilCatalogos from that
 * connection for the DIMM source. inicializarCatalogos runs before any lookup. The test checks
 * lookups that depend on a date or a period, and then the identification rule in
 * ValidacionesGlobales.
 */
package ec.gob.sri.anexo.ats.persistencia.catalogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;

import org.joda.time.LocalDate;
import org.junit.Test;

public class UtilCatalogosTest {

    @Test
    public void respondeSegunVigenciaYValidaIdentificaciones() throws Exception {
        try (Connection conexion = DriverManager.getConnection("jdbc:h2:mem:catalogosTest")) {
            conexion.createStatement().execute("RUNSCRIPT FROM 'classpath:/catalogos.sql'");
            UtilCatalogos catalogos = UtilCatalogos.crearInstancia();
            catalogos.inicializarCatalogos(conexion, FuenteEnum.DIMM);

            // Payment form 19 exists in July 2016 but not in January 2015, so the lookup honours
            // the validity dates in the script.
            assertTrue(catalogos.existeFormaPago("19", new LocalDate(2016, 7, 1).toDate()));
            assertFalse(catalogos.existeFormaPago("19", new LocalDate(2015, 1, 1).toDate()));

            // compareTo ignores scale, so 0.14 and 0.140 would both pass. A period with no rate,
            // such as 1990, gives null.
            assertEquals(0, new BigDecimal("0.14").compareTo(catalogos.obtenerPorcentajeIVA(2016, 7)));
            assertEquals(0, new BigDecimal("0.12").compareTo(catalogos.obtenerPorcentajeIVA(2015, 1)));
            assertNull(catalogos.obtenerPorcentajeIVA(1990, 1));
        }
        // Runs after the connection is closed. For type 'C', the two numbers differ only in their
        // last digit: one is accepted and the other rejected.
        assertTrue(ValidacionesGlobales.validaIdentificacion('C', "0102030400"));
        assertFalse(ValidacionesGlobales.validaIdentificacion('C', "0102030405"));
    }
}
