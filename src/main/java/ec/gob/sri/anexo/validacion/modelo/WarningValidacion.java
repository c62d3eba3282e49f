package ec.gob.sri.anexo.validacion.modelo;

import java.util.Objects;

/**
 * Advertencia de validación, identificada por su mensaje y la etiqueta del campo que la produce.
 */
public class WarningValidacion extends ErrorValidacion {

    private final String etiqueta;

    public WarningValidacion(String mensaje, Severidad severidad, String etiqueta) {
        super(mensaje, severidad);
        this.etiqueta = etiqueta;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    /**
     * Dos advertencias con el mismo mensaje y etiqueta son la misma, para los conjuntos.
     */
    @Override
    public boolean equals(Object otro) {
        if (!(otro instanceof WarningValidacion)) {
            return false;
        }
        WarningValidacion warning = (WarningValidacion) otro;
        return Objects.equals(getMensaje(), warning.getMensaje()) && Objects.equals(etiqueta, warning.etiqueta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMensaje(), etiqueta);
    }
}
