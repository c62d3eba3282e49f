package ec.gob.sri.anexo.validacion.modelo;

/**
 * Mensaje de error o advertencia producido por la validación de un anexo.
 */
public class ErrorValidacion {

    /**
     * Gravedad del mensaje.
     */
    public enum Severidad {
        ERROR, WARN
    }

    private final String mensaje;
    private final Severidad severidad;

    public ErrorValidacion(String mensaje, Severidad severidad) {
        this.mensaje = mensaje;
        this.severidad = severidad;
    }

    public String getMensaje() {
        return mensaje;
    }

    public Severidad getSeveridad() {
        return severidad;
    }

    @Override
    public String toString() {
        return mensaje;
    }
}
