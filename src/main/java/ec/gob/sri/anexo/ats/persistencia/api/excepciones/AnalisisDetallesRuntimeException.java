package ec.gob.sri.anexo.ats.persistencia.api.excepciones;

/**
 * Error al analizar los detalles de una sección del anexo que no es la sección en curso.
 */
public class AnalisisDetallesRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AnalisisDetallesRuntimeException(String mensaje) {
        super(mensaje);
    }
}
