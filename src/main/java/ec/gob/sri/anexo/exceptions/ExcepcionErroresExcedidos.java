package ec.gob.sri.anexo.exceptions;

/**
 * Se lanza cuando los errores registrados superan el máximo permitido.
 */
public class ExcepcionErroresExcedidos extends Exception {

    private static final long serialVersionUID = 1L;

    public ExcepcionErroresExcedidos(String mensaje) {
        super(mensaje);
    }
}
