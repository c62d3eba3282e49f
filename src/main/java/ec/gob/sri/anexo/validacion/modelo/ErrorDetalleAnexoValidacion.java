package ec.gob.sri.anexo.validacion.modelo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Bloque de mensajes de un detalle del anexo: errores, advertencias sin repetir y advertencias
 * acumuladas en orden.
 */
public class ErrorDetalleAnexoValidacion {

    private final List<ErrorValidacion> listaErrores = new ArrayList<>();
    private final Set<WarningValidacion> listaWarnings = new LinkedHashSet<>();
    private final List<WarningValidacion> listaWarningsAcumulados = new ArrayList<>();

    public List<ErrorValidacion> getListaErrores() {
        return listaErrores;
    }

    public Set<WarningValidacion> getListaWarnings() {
        return listaWarnings;
    }

    public List<WarningValidacion> getListaWarningsAcumulados() {
        return listaWarningsAcumulados;
    }
}
