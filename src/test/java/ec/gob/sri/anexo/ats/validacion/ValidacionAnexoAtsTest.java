/*
 * Tests ValidacionAnexoAts end to end: header rules, the error limit, malformed input, extra
 * arguments of the wrong type, and the mode that reads a zipped document by id from the ANEXO
 * table through the bean's data source. ANULADO_ERRADO supplies exactly one known error, so the
 * limit test and the data-source test can count on it.
 */
package ec.gob.sri.anexo.ats.validacion;

import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.anexo;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.detalle;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.e;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.errores;
import static ec.gob.sri.anexo.ats.validacion.AnexoPrueba.validar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ec.gob.sri.anexo.ats.persistencia.api.excepciones.VerificacionContenidoRuntimeException;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class ValidacionAnexoAtsTest {

    /**
     * A single annulled range whose start of 20 lies after its end of 10.
     */
    private static final String ANULADO_ERRADO = e("anulados",
            detalle("detalleAnulados", "tipoComprobante", "01", "secuencialInicio", "20", "secuencialFin", "10"));

    @Test
    public void reglasDeCabecera() throws Exception {
        // The microenterprise regime may report only in months 06 and 12, so March fails and June
        // produces no blocks.
        ContextoErrores microEmpresa = validar(anexo("2021", "03", e("regimenMicroempresa", "SI")));
        assertEquals(Arrays.asList("Si requiere acogerse a reportar el anexo Transaccional Simplificado -ATS- semestral como parte del "
                + "Regimen Impositivo Microempresas solo puede informar en los meses 06 y 12."), errores(microEmpresa, "MICROEMPRESAS"));
        assertEquals(0, validar(anexo("2021", "06", e("regimenMicroempresa", "SI"))).getBloques().size());

        // 1999 has no IVA rate in the catalog. This is reported under general errors with the
        // period written as 05/1999.
        ContextoErrores sinIva = validar(anexo("1999", "05"));
        assertEquals(Arrays.asList("No fue posible determinar el porcentaje de IVA para el periodo reportado: 05/1999"),
                errores(sinIva, "ERRORES GENERALES"));
    }

    @Test(expected = ExcepcionErroresExcedidos.class)
    public void erroresExcedidosDetienenLaValidacion() throws Exception {
        // With a limit of 0, the single error from ANULADO_ERRADO already exceeds it and the
        // validation throws.
        validar(anexo("2016", "07", ANULADO_ERRADO), new ContextoErrores(0));
    }

    @Test(expected = VerificacionContenidoRuntimeException.class)
    public void anexoMalFormado() throws Exception {
        // The iva element is never closed, so content verification fails.
        validar("<iva><Anio>2016</Anio>");
    }

    @Test(expected = ValidacionATSRuntimeException.class)
    public void argumentosAdicionalesDeOtroTipo() throws Exception {
        // The extra arguments are strings instead of a Connection and a File.
        new ValidacionAnexoAts().validar(1L, new ContextoErrores(10), "conexion", "archivo");
    }

    @Test
    public void origenCore() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the named database alive after this setup connection closes, so
        // the bean's later connections still see the inserted row.
        dataSource.setURL("jdbc:h2:mem:servidor;DB_CLOSE_DELAY=-1");
        try (Connection conexion = dataSource.getConnection()) {
            conexion.createStatement().execute("RUNSCRIPT FROM 'classpath:/catalogos.sql'");
            // The insert below relies on ANEXO having two columns: an id and the zip bytes.
            conexion.createStatement().execute("RUNSCRIPT FROM 'classpath:/anexo.sql'");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            // The zip holds one entry. Closing the stream before toByteArray writes the complete
            // archive.
            try (ZipOutputStream salida = new ZipOutputStream(zip)) {
                salida.putNextEntry(new ZipEntry("anexo.xml"));
                salida.write(anexo("2016", "07", ANULADO_ERRADO).getBytes(StandardCharsets.UTF_8));
            }
            try (PreparedStatement insercion = conexion.prepareStatement("INSERT INTO ANEXO VALUES (?, ?)")) {
                insercion.setLong(1, 5L);
                insercion.setBytes(2, zip.toByteArray());
                insercion.executeUpdate();
            }
        }
        ValidacionAnexoAts bean = new ValidacionAnexoAts();
        // The bean reads its documents from the private dataSource field, which is set here by
        // reflection.
        Field campo = ValidacionAnexoAts.class.getDeclaredField("dataSource");
        campo.setAccessible(true);
        campo.set(bean, dataSource);

        ContextoErrores contexto = new ContextoErrores(10);
        // Only the id is given: the bean reads row 5, unzips and validates it, and records the one
        // annulled-range error.
        bean.validar(5L, contexto);
        assertEquals(1, errores(contexto, "COMPROBANTES ANULADOS DE TIPO [01]").size());

        // No row exists for id 6.
        assertThrows(ValidacionATSRuntimeException.class, () -> bean.validar(6L, new ContextoErrores(10)));
    }
}
