package ec.gob.sri.anexo.xml.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utilidades para los anexos que llegan comprimidos en zip.
 */
public class FileUploadUtil {

    /**
     * Escribe los bytes en un archivo .zip temporal; quien lo recibe lo elimina.
     */
    public File crearArchivoZipTemporalNoBuffer(byte[] bytes) throws IOException {
        File archivo = File.createTempFile("anexo", ".zip");
        Files.write(archivo.toPath(), bytes);
        return archivo;
    }

    /**
     * @return el contenido de la única entrada del zip
     * @throws IOException si el zip no tiene exactamente una entrada
     */
    public InputStream obtenerArchivoUnicoDeZip(ZipFile zip) throws IOException {
        if (zip.size() != 1) {
            throw new IOException(String.format("El archivo zip debe contener un solo archivo y contiene [%d]", zip.size()));
        }
        ZipEntry entrada = zip.entries().nextElement();
        return zip.getInputStream(entrada);
    }
}
