package ec.gob.sri.anexo.ats.persistencia.api.excepciones;

/**
 * Error en el contenido del anexo: XML mal formado o detalles de una sección que quedaron sin analizar.
 */
public class VerificacionContenidoRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VerificacionContenidoRuntimeException(String mensaje) {
        super(mensaje);
    }

    public VerificacionContenidoRuntimeException(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
