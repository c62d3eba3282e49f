/*
 * Drives ProcesadorDuplicadosImpl directly with a single prepared duplicate entry and reads back
 * the messages it writes into ContextoErrores. procesar runs the whole sequence:
 * inicializarModoIndependiente, configurar with the shared map and hash set, procesarDuplicados
 * for one section and period, then terminarProcesamiento. After that sequence both shared
 * collections must be empty. The two tests cover a purchase with an internally repeated
 * withholding, and export messages that change wording with the period.
 */
package ec.gob.sri.anexo.ats.validacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.impl.ProcesadorDuplicadosImpl;
import ec.gob.sri.anexo.ats.validacion.util.InformacionDuplicado;
import ec.gob.sri.anexo.ats.validacion.util.TipoDetalleATS;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ProcesadorDuplicadosImplTest {

    /**
     * Holds only flat values and no nested lists. A repeated name overwrites the earlier value.
     */
    private static UnidadInformacion unidad(String... pares) {
        Map<String, String> datos = new HashMap<>();
        for (int i = 0; i < pares.length; i += 2) {
            datos.put(pares[i], pares[i + 1]);
        }
        return new UnidadInformacion(datos, Collections.<String, List<UnidadInformacion>>emptyMap());
    }

    private static ContextoErrores procesar(TipoDetalleATS tipo, InformacionDuplicado<UnidadInformacion> duplicado, int anio, int mes)
            throws Exception {
        ContextoErrores contexto = new ContextoErrores(100);
        Map<String, InformacionDuplicado<UnidadInformacion>> duplicados = new HashMap<>();
        duplicados.put("hash", duplicado);
        // The set holds exactly the key used in the map.
        Set<String> universoHashes = new HashSet<>(Arrays.asList("hash"));
        ProcesadorDuplicadosImpl procesador = new ProcesadorDuplicadosImpl();
        procesador.inicializarModoIndependiente();
        procesador.configurar(contexto, duplicados, universoHashes);
        // "air" and "reembolsos" name the nested lists searched for internal repeats.
        procesador.procesarDuplicados(tipo, new String[] {"air", "reembolsos"}, anio, mes);
        procesador.terminarProcesamiento();
        // The processor consumes both collections it was given. This assertion catches any entry
        // left behind.
        assertTrue(duplicados.isEmpty() && universoHashes.isEmpty());
        return contexto;
    }

    @Test
    public void comprasConRetencionRepetida() throws Exception {
        // Built with a count of 1, which the message below reports as "existen otros [1]".
        InformacionDuplicado<UnidadInformacion> compra = new InformacionDuplicado<>(
                unidad("codSustento", "01", "idProv", "0102030400001", "tipoComprobante", "01", "establecimiento", "001",
                        "puntoEmision", "001", "secuencial", "5", "autorizacion", "123"), 1);
        // The withholding, built with a count of 3, is reported below as "REPETIDA [2] veces".
        compra.agregarDuplicadosInternos("air", Arrays.asList(new InformacionDuplicado<>(unidad("codRetAir", "312"), 3)));

        ContextoErrores contexto = procesar(TipoDetalleATS.COMPRAS, compra, 2016, 7);

        assertEquals(1, contexto.getBloques().size());
        // Everything goes into one block. Its header is built with %n, so it starts with the
        // platform line separator.
        assertEquals(String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE COMPRAS."), contexto.getBloques().get(0).getKey());
        List<String> mensajes = AnexoPrueba.errores(contexto, "COMPRAS");
        // The three messages are the purchase line naming supplier and receipt, a heading line
        // ending in the authorization, and the repeated-withholding line.
        assertEquals(3, mensajes.size());
        assertTrue(mensajes.get(0).contains("al PROVEEDOR [0102030400001], con COMPROBANTE [Tipo: 01, 001-001-5, Autorizacion: 123], existen otros [1]"));
        assertTrue(mensajes.get(1).endsWith("Autorizacion: 123]:"));
        assertEquals("* ** La RETENCIÓN DE IMPUESTO A LA RENTA con CONCEPTO DE RETENCIÓN [312] se ha reportado REPETIDA [2] veces.", mensajes.get(2));
    }

    @Test
    public void exportacionesSegunPeriodo() throws Exception {
        // idClienteEx is lower case here and appears upper-cased as P1 in the message.
        UnidadInformacion exportacion = unidad("tpIdClienteEx", "21", "idClienteEx", "p1", "exportacionDe", "01");

        // The same export is run for February and for March 2015. Before March it is identified by
        // its type; from March it is identified by client id type and number.
        String antes = AnexoPrueba.errores(procesar(TipoDetalleATS.EXPORTACIONES, new InformacionDuplicado<>(exportacion, 1), 2015, 2), "EXPORTACIONES").get(0);
        String desde = AnexoPrueba.errores(procesar(TipoDetalleATS.EXPORTACIONES, new InformacionDuplicado<>(exportacion, 1), 2015, 3), "EXPORTACIONES").get(0);

        assertTrue(antes.startsWith("* Para la EXPORTACIÓN de TIPO [01]"));
        assertTrue(desde.startsWith("* Para la EXPORTACIÓN con TIPO_ID_CLIENTE [21] y NUMERO_ID_CLIENTE [P1]"));
    }
}
