/*
 * Builds ATS XML documents from strings and writes them to temporary files. Each document is
 * validated by ValidacionAnexoAts against a fresh in-memory H2 database loaded with catalogos.sql.
 * Error messages and warnings are then pulled back out of the ContextoErrores. Test classes
 * compose e, detalle and anexo to build the input, call validar, and filter the result with
 * errores and advertencias.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Arma anexos de prueba y los valida por el origen DIMM con los catálogos del script en H2.
 */
final class AnexoPrueba {

    private AnexoPrueba() {
    }

    /**
     * Elemento XML: e("a", "1") es &lt;a&gt;1&lt;/a&gt;.
     */
    static String e(String nombre, String... contenido) {
        // Contents are joined verbatim without escaping, so a value containing '<' or '&' ends up
        // as raw markup.
        return "<" + nombre + ">" + String.join("", contenido) + "</" + nombre + ">";
    }

    /**
     * Elemento con hijos simples a partir de pares nombre, valor.
     */
    static String detalle(String nombre, String... pares) {
        StringBuilder hijos = new StringBuilder();
        // pares is read as name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < pares.length; i += 2) {
            // A value that starts with '<' is taken as a ready-made element and appended as is,
            // ignoring its name. For example, "formasDePago", e("formasDePago", ...) is not
            // wrapped twice. An empty value gives an empty element such as
            // <compensaciones></compensaciones>.
            hijos.append(pares[i + 1].startsWith("<") ? pares[i + 1] : e(pares[i], pares[i + 1]));
        }
        return e(nombre, hijos.toString());
    }

    static String anexo(String anio, String mes, String... contenido) {
        // Year and month always come first inside iva, followed by the section strings in the
        // order given.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + e("iva", e("Anio", anio), e("Mes", mes), String.join("", contenido));
    }

    static File archivo(String xml) throws Exception {
        File archivo = File.createTempFile("anexo", ".xml");
        archivo.deleteOnExit();
        Files.write(archivo.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return archivo;
    }

    static ContextoErrores validar(String xml) throws Exception {
        // Tests that need a different limit, such as 0, pass their own context.
        return validar(xml, new ContextoErrores(100));
    }

    static ContextoErrores validar(String xml, ContextoErrores contexto) throws Exception {
        // The unnamed in-memory database is private to this connection and vanishes when it
        // closes, so every call starts from a fresh catalog load.
        try (Connection conexion = DriverManager.getConnection("jdbc:h2:mem:")) {
            conexion.createStatement().execute("RUNSCRIPT FROM 'classpath:/catalogos.sql'");
            // Passing the connection and the file as extra arguments selects the mode that does
            // not read from the bean's data source.
            new ValidacionAnexoAts().validar(1L, contexto, conexion, archivo(xml));
        }
        return contexto;
    }

    /**
     * Mensajes de error de los bloques cuyo encabezado contiene el texto.
     */
    static List<String> errores(ContextoErrores contexto, String encabezado) {
        List<String> mensajes = new ArrayList<>();
        for (Map.Entry<String, ErrorDetalleAnexoValidacion> bloque : contexto.getBloques()) {
            // Headers are matched by substring, so one text can select several blocks. A text that
            // matches nothing gives an empty list.
            if (bloque.getKey().contains(encabezado)) {
                for (ErrorValidacion error : bloque.getValue().getListaErrores()) {
                    mensajes.add(error.getMensaje());
                }
            }
        }
        return mensajes;
    }

    static String advertencias(ContextoErrores contexto) {
        StringBuilder texto = new StringBuilder();
        for (WarningValidacion advertencia : contexto.getListaWarningsAcumulados()) {
            // Writes one newline-terminated line per warning, so tests can search the result with
            // contains.
            texto.append(advertencia.getMensaje()).append('\n');
        }
        return texto.toString();
    }
}
