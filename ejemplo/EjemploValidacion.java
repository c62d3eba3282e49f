/*
 * Ejemplo que hace la parte del contenedor EJB: crea el bean ValidacionAnexoAts, le da la base de
 * catalogos (H2 en memoria, con los scripts del modulo) y muestra lo que deja en el ContextoErrores.
 *
 * Uso: java -cp <clases y dependencias> ejemplo/EjemploValidacion.java [--core] <anexo.xml>
 */
import ec.gob.sri.anexo.ats.validacion.ValidacionAnexoAts;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Runs one annex validation from the command line and prints what the context gathered. With
 * --core it zips the file into the ANEXO table under sequential 7, sets the bean's dataSource
 * field by reflection and validates by that sequential. Otherwise it hands the bean the open
 * connection and the file itself. In both cases the catalog script is loaded first. The report of
 * error blocks, warnings and the error count is printed after the connection is closed, including
 * when validation stops with ExcepcionErroresExcedidos.
 */
public class EjemploValidacion {

    public static void main(String[] args) throws Exception {
        // args[0] is read even when only the file is given; then it holds the file path and the
        // DIMM branch runs. With no arguments this throws ArrayIndexOutOfBoundsException.
        boolean core = args[0].equals("--core");
        // The file is always the last argument, so the same index works with or without the flag.
        File anexo = new File(args[args.length - 1]);
        ContextoErrores contexto = new ContextoErrores(1000);
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database until the JVM exits, so later
        // connections from this same data source still see the tables loaded here.
        dataSource.setURL("jdbc:h2:mem:ejemplo;DB_CLOSE_DELAY=-1");
        try (Connection conexion = dataSource.getConnection()) {
            // Both branches need the catalog tables, so this script runs before the branch is
            // chosen.
            conexion.createStatement().execute("RUNSCRIPT FROM 'classpath:/catalogos.sql'");
            ValidacionAnexoAts bean = new ValidacionAnexoAts();
            try {
                if (core) {
                    // This script runs only on the core branch, right before the insert into
                    // ANEXO.
                    conexion.createStatement().execute("RUNSCRIPT FROM 'classpath:/anexo.sql'");
                    try (PreparedStatement insercion = conexion.prepareStatement("INSERT INTO ANEXO (SECUENCIAL, ARCHIVO) VALUES (?, ?)")) {
                        // Sequential 7 must be the same value passed to validar below, or the bean
                        // is asked for a row that was never stored.
                        insercion.setLong(1, 7L);
                        // The file is stored as zip bytes with a single entry named after it, not
                        // as plain XML.
                        insercion.setBytes(2, comprimir(anexo));
                        insercion.executeUpdate();
                    }
                    // Lo que haria la inyeccion @Resource del contenedor.
                    Field campo = ValidacionAnexoAts.class.getDeclaredField("dataSource");
                    // getDeclaredField finds the field whatever its access, and setAccessible lets
                    // set write to it even if it is not public.
                    campo.setAccessible(true);
                    campo.set(bean, dataSource);
                    bean.validar(7L, contexto);
                } else {
                    bean.validar(1L, contexto, conexion, anexo);
                }
            } catch (ExcepcionErroresExcedidos e) {
                // Only the message is printed; execution falls through to the report, so whatever
                // the context holds up to that point is still shown.
                System.out.println(e.getMessage());
            }
        }
        // Each block prints its trimmed key, then each of its error messages trimmed and indented
        // four spaces.
        for (Map.Entry<String, ErrorDetalleAnexoValidacion> bloque : contexto.getBloques()) {
            System.out.println(bloque.getKey().trim());
            for (ErrorValidacion error : bloque.getValue().getListaErrores()) {
                System.out.println("    " + error.getMensaje().trim());
            }
        }
        for (WarningValidacion advertencia : contexto.getWarningsAcumulados()) {
            System.out.println(advertencia.getMensaje());
        }
        for (WarningValidacion advertencia : contexto.getListaWarningsAcumulados()) {
            // Messages that start with "-->" print flush left and all others are indented, so
            // those lines act as headings for the ones that follow.
            System.out.println((advertencia.getMensaje().startsWith("-->") ? "" : "    ") + advertencia.getMensaje());
        }
        System.out.printf("%d errores%n", contexto.getNumeroErrores());
    }

    /**
     * Reads the whole file into memory and returns it as a zip archive with one entry named after
     * the file.
     */
    private static byte[] comprimir(File anexo) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(anexo.getName()));
            zip.write(Files.readAllBytes(anexo.toPath()));
        }
        // The try-with-resources has already closed the ZipOutputStream, which finishes the
        // archive; read before that, the bytes would be incomplete.
        return bytes.toByteArray();
    }
}
