package ec.gob.sri.anexo.validacion.modelo;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resultado de la validación que el llamador entrega y luego lee: los bloques de errores con su
 * encabezado y las advertencias.
 */
public class ContextoErrores {

    private final int maximoErrores;
    private int numeroErrores;
    private final List<Map.Entry<String, ErrorDetalleAnexoValidacion>> bloques = new ArrayList<>();
    private final Set<WarningValidacion> warningsAcumulados = new LinkedHashSet<>();
    private final List<WarningValidacion> listaWarningsAcumulados = new ArrayList<>();

    /**
     * @param maximoErrores número de errores a partir del cual se detiene la validación
     */
    public ContextoErrores(int maximoErrores) {
        this.maximoErrores = maximoErrores;
    }

    /**
     * Guarda el bloque con su encabezado.
     *
     * @throws ExcepcionErroresExcedidos cuando los errores guardados superan el máximo
     */
    public void addErrorDetalleAnexoValidacion(ErrorDetalleAnexoValidacion detalle, String encabezado)
            throws ExcepcionErroresExcedidos {
        bloques.add(new SimpleImmutableEntry<>(encabezado, detalle));
        numeroErrores += detalle.getListaErrores().size();
        if (numeroErrores > maximoErrores) {
            throw new ExcepcionErroresExcedidos(String.format("Se ha superado el maximo de [%d] errores", maximoErrores));
        }
    }

    public void addAdvertencia(WarningValidacion advertencia) {
        warningsAcumulados.add(advertencia);
    }

    public void addAdvertenciaLista(WarningValidacion advertencia) {
        listaWarningsAcumulados.add(advertencia);
    }

    /**
     * Bloques en el orden en que se agregaron: encabezado y detalle.
     */
    public List<Map.Entry<String, ErrorDetalleAnexoValidacion>> getBloques() {
        return bloques;
    }

    public int getNumeroErrores() {
        return numeroErrores;
    }

    public Set<WarningValidacion> getWarningsAcumulados() {
        return warningsAcumulados;
    }

    public List<WarningValidacion> getListaWarningsAcumulados() {
        return listaWarningsAcumulados;
    }
}
