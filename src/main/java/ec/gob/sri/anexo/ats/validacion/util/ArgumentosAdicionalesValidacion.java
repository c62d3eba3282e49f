package ec.gob.sri.anexo.ats.validacion.util;

import java.io.File;
import java.sql.Connection;

/**
 * Argumentos del origen DIMM: la conexión a los catálogos (args[2]) y el archivo del anexo
 * (args[3]). Si faltan se lanza IndexOutOfBoundsException; si son de otro tipo,
 * IllegalStateException.
 */
public class ArgumentosAdicionalesValidacion {

    private final Connection conexion;
    private final File archivoAnexo;

    public ArgumentosAdicionalesValidacion(Object... args) {
        Object conexionArg = args[2];
        Object archivoArg = args[3];
        if (!(conexionArg instanceof Connection) || !(archivoArg instanceof File)) {
            throw new IllegalStateException("Se esperaba una conexion y un archivo como argumentos adicionales");
        }
        this.conexion = (Connection) conexionArg;
        this.archivoAnexo = (File) archivoArg;
    }

    public Connection getConexion() {
        return conexion;
    }

    public File getArchivoAnexo() {
        return archivoAnexo;
    }
}
